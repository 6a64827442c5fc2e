/*
 * Runs one fetch of interstitials for a single orientation on a worker thread, then appends the
 * result to the matching queue of the Tapdaq singleton. The singleton's per-orientation in-flight
 * flag makes any runnable for the same orientation that starts after it skip its fetch while this
 * one waits on the service.
 */
package com.tapdaq;

import android.content.Context;
import android.util.Log;

import java.util.List;

class TapdaqFetchAndAddMoreInterstitialsRunnable implements Runnable {

    private final TapdaqService service;
    private final String applicationId;
    private final String clientKey;
    private final String consumerId;
    private final Context context;
    private final Orientation orientation;

    TapdaqFetchAndAddMoreInterstitialsRunnable(TapdaqService service, String applicationId, String clientKey, String consumerId, Context context, Orientation orientation) {
        this.service = service;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.consumerId = consumerId;
        this.context = context;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        if (Tapdaq.tapdaq().isCurrentlyFetchingMoreInterstitialsOfOrientation(orientation)) {
            Log.i( "TAPDAQ", "Not fetching more interstitials of orientation=" + orientation +" at this time - we are still waiting for the response from the previous request.");
        } else {
            Tapdaq.tapdaq().setIsCurrentlyFetchingInterstitialsOfOrientation(orientation);
            // The service call blocks this thread until it returns. A null or empty result adds
            // nothing, and the flag is cleared afterwards in either case, so the next low-queue
            // check can fetch again.
            final List<TapdaqInterstitial> interstitials = service.fetchMoreInterstitials(applicationId, clientKey, consumerId, context, orientation);
            if ((interstitials != null) && (interstitials.size() != 0)) {
                // Results go to the queue of the orientation that was requested.
                if (orientation == Orientation.LANDSCAPE) {
                    Tapdaq.tapdaq().addLandscapeInterstitials(interstitials);
                } else {
                    Tapdaq.tapdaq().addPortraitInterstitials(interstitials);
                }
            }
            Tapdaq.tapdaq().setIsNoLongerFetchingInterstitialsOfOrientation(orientation);
        }
    }
}
