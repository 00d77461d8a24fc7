// Stand-in for the Google Mobile Ads SDK: this build shows no ads, so starting the ad service does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
