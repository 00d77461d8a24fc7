package com.belrelix.caroforhd;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Stands in for the phone's Wi-Fi Direct service in the tests, as Robolectric does not implement service
   discovery. Each channel that adds a local service is a phone, its device address its place in the list.
   Discovering reports the services of the other phones; connecting forms the group, the phone asked being
   the group owner at this machine's loopback address, and tells every phone that the connection changed. */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {
    private static final List<WifiP2pManager.Channel> phones = new ArrayList<>();
    private static final Map<WifiP2pManager.Channel, WifiP2pManager.DnsSdServiceResponseListener> listeners =
            new HashMap<>();

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel channel, WifiP2pServiceInfo service,
                                   WifiP2pManager.ActionListener listener) {
        phones.add(channel);
    }

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel channel,
                                             WifiP2pManager.DnsSdServiceResponseListener services,
                                             WifiP2pManager.DnsSdTxtRecordListener records) {
        listeners.put(channel, services);
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel channel, WifiP2pServiceRequest request,
                                     WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        for (WifiP2pManager.Channel phone : new ArrayList<>(phones)) {
            if (phone != channel) {
                WifiP2pDevice device = new WifiP2pDevice();
                device.deviceAddress = String.valueOf(phones.indexOf(phone));
                listeners.get(channel).onDnsSdServiceAvailable(WiFiServiceDiscoveryActivity.SERVICE_INSTANCE,
                        WiFiServiceDiscoveryActivity.SERVICE_REG_TYPE + ".local.", device);
            }
        }
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config,
                           WifiP2pManager.ActionListener listener) {
        setConnectionInfo(phones.get(Integer.parseInt(config.deviceAddress)), group(true));
        setConnectionInfo(channel, group(false));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    private static WifiP2pInfo group(boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }
}
