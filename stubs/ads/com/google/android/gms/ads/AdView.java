/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here, and an ad service).
 * A load shows a plain placeholder banner and reports onAdLoaded when the device is online, and
 * reports a network error otherwise. The answer is posted, as the real SDK answers later, so it
 * reaches a listener set right after loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    setText("Ad");
                    setGravity(Gravity.CENTER);
                    setTextColor(Color.WHITE);
                    setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
                    setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
