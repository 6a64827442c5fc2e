/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here, and an ad service):
 * an ad request carries nothing here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
