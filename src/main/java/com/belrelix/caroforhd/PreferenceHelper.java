/*
 * Keeps a static ad-free flag set through setAdFree; the private constructor blocks outside
 * instantiation.
 */
package com.belrelix.caroforhd;

public class PreferenceHelper {

    private static boolean mAdFree;

    private PreferenceHelper() {

    }

    public static void setAdFree(Boolean isAdFree) {
        if(isAdFree) {
            mAdFree = true;
        } else {
            mAdFree = false;
        }
    }

}
