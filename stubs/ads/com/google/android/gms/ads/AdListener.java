/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here, and an ad service):
 * only the callbacks the app's Activity overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
