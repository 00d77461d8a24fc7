/*
 * Robolectric tests for the menu activity. The first test checks that the three mode buttons start
 * their screens in order, and that a remove-ads click that ends unpaid leaves the button enabled
 * and unchanged. The second test feeds a reported purchase into `onPurchasesUpdated` and checks
 * that the remove-ads button is disabled and relabelled both at once and after the activity is
 * recreated.
 */
package com.belrelix.caroforhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Test
    public void menuButtonsOpenEachModeAndUnpaidBillingKeepsAds() {
        Main2Activity menu = Robolectric.setupActivity(Main2Activity.class);
        // Finds the button container through the remove-ads button, and expects its first three
        // children to be the mode buttons in the order of `opened`.
        ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.idremoveads).getParent();
        Class<?>[] opened = {WiFiServiceDiscoveryActivity.class, rival_computer.class, rival_human.class};
        for (int i = 0; i < opened.length; i++) {
            buttons.getChildAt(i).performClick();
            // `getNextStartedActivity` removes the intent it returns, so each loop step sees only
            // the activity its own click started.
            assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        Button removeAds = menu.findViewById(R.id.idremoveads);
        removeAds.performClick();
        // Expects this exact first log message under the `InAppBilling` tag after the click.
        assertEquals("User Canceled1", ShadowLog.getLogsForTag("InAppBilling").get(0).msg);
        assertTrue(removeAds.isEnabled());
        assertEquals("Gỡ quảng cáo", removeAds.getText().toString());
    }

    @Test
    public void reportedPurchaseDisablesRemoveAdsNowAndAtNextStart() {
        // A new purchase and an item already owned must both count as bought.
        int[] codes = {BillingClient.BillingResponse.OK, BillingClient.BillingResponse.ITEM_ALREADY_OWNED};
        for (int code : codes) {
            ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
            Main2Activity menu = controller.get();
            // Clears saved preferences, so the state read back after `recreate` can only come from
            // this iteration's update.
            menu.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
            menu.onPurchasesUpdated(code, Collections.singletonList(new Purchase(Main2Activity.ITEM_SKU_ADREMOVAL)));
            Button removeAds = menu.findViewById(R.id.idremoveads);
            assertFalse(removeAds.isEnabled());
            assertEquals(menu.getString(R.string.pref_ad_removal_purchased), removeAds.getText().toString());
            // `recreate` runs the activity's creation again, so the button must be disabled from
            // saved state alone.
            controller.recreate();
            assertFalse(controller.get().findViewById(R.id.idremoveads).isEnabled());
        }
    }
}
