/*
 * Reports queued interstitial statistics through TapdaqService. Each interstitial marked as
 * clicked is sent as a click, and every other one as an impression. Those the service reports as
 * sent are collected and handed to Tapdaq.tapdaq().removeUnsentStats in a single call after the
 * loop.
 */
package com.tapdaq;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

class TapdaqStatisticSenderRunnable
implements Runnable {

    private final String                        applicationId;
    private final String                        clientKey;
    private final String                        consumerId;
    private final Context                       context;
    private final TapdaqService                 service;
    /**
     * The queue is only iterated here, never drained; removing entries is left to
     * removeUnsentStats.
     */
    private final Queue<TapdaqInterstitial>     interstitials;

    //--------------------------------------------------------------------------

    TapdaqStatisticSenderRunnable(
      TapdaqService service,
      String applicationId,
      String clientKey,
      String consumerId,
      Context context,
      Queue<TapdaqInterstitial> interstitials) {
        this.service = service;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.consumerId = consumerId;
        this.context = context;
        this.interstitials = interstitials;
    }

    //--------------------------------------------------------------------------

    @Override
    public void run() {
        boolean                     isSent      = false;
        List<TapdaqInterstitial>    sentStats   = new ArrayList<>();

        for (TapdaqInterstitial interstitial : interstitials) {
            // A clicked interstitial is reported as a click only, not also as an impression.
            if (interstitial.hasBeenClicked()) {
                isSent = service.click(applicationId, clientKey, consumerId, interstitial, context);
            } else {
                isSent = service.sendImpression(applicationId, clientKey, interstitial, context);
            }

            // Example: with three queued and the second send failing, the list holds the first and
            // third.
            if (isSent) {
                sentStats.add(interstitial);
            }
        }

        // Called once even when nothing was sent, with an empty list.
        Tapdaq.tapdaq().removeUnsentStats(sentStats);
    }
}
