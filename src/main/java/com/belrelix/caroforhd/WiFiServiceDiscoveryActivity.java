/*
 * Pairs two phones over Wi-Fi Direct and hands the resulting socket to the game screen. `onCreate`
 * advertises a DNS-SD service under `SERVICE_INSTANCE` and discovers peers, calling `connect` on
 * any peer advertising the same instance name. Each connection-changed broadcast asks for
 * connection info. Once a group is formed, `onConnectionInfoAvailable` opens one socket on a
 * background thread: the group owner listens on `SERVER_PORT` and the other phone connects with
 * retries. A `ChatManager` then runs on that thread, and its messages reach `handler` on the main
 * thread. That handler creates `WiFiChatFragment` on `MY_HANDLE` and routes each later text to it
 * by prefix.
 */
package com.belrelix.caroforhd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/* Tìm máy kia qua Wi-Fi Direct, nối socket rồi mở ván đấu (WiFiChatFragment) */
public class WiFiServiceDiscoveryActivity extends Activity
        implements WiFiChatFragment.MessageTarget, WifiP2pManager.ConnectionInfoListener {

    private static final String TAG = "WiFiServiceDiscovery";
    /**
     * The test shadow reads these constants too, so both sides agree on the instance name and
     * type.
     */
    static final String SERVICE_INSTANCE = "_caroforhd";
    static final String SERVICE_REG_TYPE = "_presence._tcp";
    static final int SERVER_PORT = 4545;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private WiFiChatFragment chatFragment;
    /**
     * Set before the socket thread starts, so repeated connection broadcasts cannot open a second
     * socket. It is never reset.
     */
    private boolean socketStarted = false;

    /**
     * Ignores the intent's extras and always asks the manager for fresh info, which arrives in
     * `onConnectionInfoAvailable`.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            manager.requestConnectionInfo(channel, WiFiServiceDiscoveryActivity.this);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * socket thread are handled on the main looper.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ChatManager.MY_HANDLE) {
                // `ChatManager` posts `MY_HANDLE` before reading anything, and messages on one
                // queue run in order. So `chatFragment` is always set before any `MESSAGE_READ` is
                // handled.
                chatFragment = new WiFiChatFragment();
                chatFragment.setChatManager((ChatManager) msg.obj);
                getFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
                // Runs the add at once, so the fragment's views exist before any queued message
                // reaches it.
                getFragmentManager().executePendingTransactions();
            } else if (msg.what == ChatManager.MESSAGE_READ) {
                // Decodes with the default charset, and the sending side also encodes with
                // `getBytes()`. The quit text must match exactly, while names, moves and chat are
                // told apart by their prefix.
                String message = new String((byte[]) msg.obj);
                if (message.startsWith("(name)")) {
                    chatFragment.pushname(message);
                } else if (message.startsWith("(data)")) {
                    chatFragment.pushData(message);
                } else if (message.equals(Finish_AsyncTask.QUIT_MESSAGE)) {
                    chatFragment.testFinish(message);
                } else {
                    chatFragment.pushMessage(message);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), null);
        // Registered before discovery starts, so a connection that forms quickly is not missed.
        // `onDestroy` unregisters it.
        registerReceiver(receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));

        // đăng ký dịch vụ của game rồi tìm dịch vụ đó trên máy khác
        manager.addLocalService(channel,
                WifiP2pDnsSdServiceInfo.newInstance(SERVICE_INSTANCE, SERVICE_REG_TYPE, new HashMap<String, String>()),
                null);
        manager.setDnsSdResponseListeners(channel, new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice device) {
                if (instanceName.equalsIgnoreCase(SERVICE_INSTANCE)) {
                    WifiP2pConfig config = new WifiP2pConfig();
                    config.deviceAddress = device.deviceAddress;
                    manager.connect(channel, config, null);
                }
            }
        }, null);
        // A service request is added before `discoverServices`, which searches for the requested
        // services.
        manager.addServiceRequest(channel, WifiP2pDnsSdServiceRequest.newInstance(), null);
        manager.discoverServices(channel, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        // `groupFormed` is false when the connection broadcast reports a disconnect.
        if (!info.groupFormed || socketStarted) {
            return;
        }
        socketStarted = true;
        // Socket work stays off the main thread, and this thread stays busy for the whole match
        // because `ChatManager.run` blocks it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket;
                    if (info.isGroupOwner) {
                        // Accepts exactly one peer, then closes the listener so the port stops
                        // taking connections.
                        ServerSocket serverSocket = new ServerSocket(SERVER_PORT);
                        socket = serverSocket.accept();
                        serverSocket.close();
                    } else {
                        socket = connectToOwner(info);
                    }
                    // `run()` is called directly, so reading happens on this background thread.
                    new ChatManager(socket, getHandler()).run();
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "Không nối được socket", e);
                }
            }
        }).start();
    }

    /* máy chủ nhóm có thể chưa mở cổng: thử lại vài lần */
    private Socket connectToOwner(WifiP2pInfo info) throws IOException, InterruptedException {
        // Tries up to 10 times, each with a 5000 ms connect timeout and a 500 ms pause after a
        // failure. In the worst case that is 10 × 5 s + 9 × 0.5 s = 54.5 s before the tenth
        // failure is rethrown. A new `Socket` is built each try, and a failed one is closed.
        for (int attempt = 1; ; attempt++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(info.groupOwnerAddress, SERVER_PORT), 5000);
                return socket;
            } catch (IOException e) {
                socket.close();
                if (attempt == 10) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Implements `WiFiChatFragment.MessageTarget` by returning the main-thread handler.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
}
