/*
 * Stand-in for the Appodeal ads SDK: a plain local replacement that loads and shows no ads;
 * see README. After initialize with INTERSTITIAL among the ad types, an interstitial counts as
 * loaded; show only counts the interstitials "shown", for tests to read.
 */
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {

    public static final int INTERSTITIAL = 1;

    private static int initializedAdTypes;
    private static int interstitialsShown;

    private Appodeal() {
    }

    /** Starts the ad types given as a bit mask of the constants above; the app key is not used. */
    public static synchronized void initialize(Activity activity, String appKey, int adTypes) {
        initializedAdTypes |= adTypes;
    }

    public static synchronized boolean isLoaded(int adType) {
        // Any type other than INTERSTITIAL reads as not loaded even after initialize names it,
        // unlike Appodeal, which also loads the other ad types it was started with.
        return adType == INTERSTITIAL && (initializedAdTypes & INTERSTITIAL) != 0;
    }

    /** Records an interstitial as shown and returns true if one is loaded; false otherwise. */
    public static synchronized boolean show(Activity activity, int adType) {
        if (activity == null || !isLoaded(adType)) {
            return false;
        }
        interstitialsShown++;
        return true;
    }

    /** Test hook: how many interstitials show has counted since the start or the last reset. */
    public static synchronized int getInterstitialsShownForTest() {
        return interstitialsShown;
    }

    /** Test hook: back to not initialized, with no interstitial counted. */
    public static synchronized void resetForTest() {
        initializedAdTypes = 0;
        interstitialsShown = 0;
    }
}
