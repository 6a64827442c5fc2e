/*
 * Stores the SDK credentials and the orientation choice in private shared preferences, then blocks
 * its thread calling the service's initialization until it succeeds, pausing ten seconds between
 * attempts. After success it marks the object from Tapdaq.tapdaq() as initialized, fetches one
 * interstitial for each supported orientation into it, and asks it to top up its stock. The six
 * constructor arguments are kept and reused by every step, and the steps run in a fixed order:
 * preferences, initialization, flag, first fetch, top-up.
 */
package com.tapdaq;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class TapdaqInitializerRunnable implements Runnable {

    private final TapdaqService service;
    private final String applicationId;
    private final String clientKey;
    private final String consumerId;
    private final OrientationSupport orientationSupport;
    private final Context context;

    TapdaqInitializerRunnable(TapdaqService service, String applicationId, String clientKey, String consumerId, OrientationSupport orientationSupport, Context context) {
        this.service = service;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.consumerId = consumerId;
        this.orientationSupport = orientationSupport;
        this.context = context;
    }

    @Override
    public void run() {
        // Written before any network call, so the values are stored even when initialization keeps
        // failing and the loop below never ends.
        writeCredentialsToSharedPreferences(applicationId, clientKey, consumerId, orientationSupport, context);

        boolean initializationSuccessful = attemptInitialization();
        // There is no attempt limit; the loop exits only when initializeSDK returns true.
        while (!initializationSuccessful) {
            Log.i("TAPDAQ", "Retrying initialization of tapdaq (will repeat every 10 seconds)");

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                Log.e("TAPDAQ", "Initialization thread was interrupted!)");
                e.printStackTrace();
            }

            initializationSuccessful = attemptInitialization();
        }

        // Set only after a successful initialization, and before any interstitial is fetched.
        Tapdaq.tapdaq().setHasBeenInitialized();

        fetchOneInterstitialForEachSupportedOrientation();

        Tapdaq.tapdaq().fetchMoreInterstitialsIfWeAreRunningLow(context);
    }

    private void writeCredentialsToSharedPreferences(String applicationId, String clientKey, String consumerId, OrientationSupport orientationSupport, Context context) {
        SharedPreferences tapdaqSharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = tapdaqSharedPreferences.edit();
        editor.putString(TapdaqSharedPreferencesKeys.APPLICATION_ID, applicationId);
        editor.putString(TapdaqSharedPreferencesKeys.CLIENT_KEY, clientKey);
        editor.putString(TapdaqSharedPreferencesKeys.CONSUMER_ID, consumerId);
        // orientationSupport must be non-null here, and its toString() text is what gets stored.
        editor.putString(TapdaqSharedPreferencesKeys.ORIENTATION_SUPPORT, orientationSupport.toString());
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * A null result from the service, meaning a failed or empty fetch, is skipped, and that
     * orientation is left without a first interstitial.
     */
    private void fetchOneInterstitialForEachSupportedOrientation() {
        if (hasPortraitSupport()) {
            TapdaqInterstitial interstitial = service.fetchFirstInterstitial(applicationId, clientKey, consumerId, context, Orientation.PORTRAIT);
            if (interstitial != null) {
                Tapdaq.tapdaq().addPortraitInterstitial(interstitial);
            }
        }

        if (hasLandscapeSupport()) {
            TapdaqInterstitial interstitial = service.fetchFirstInterstitial(applicationId, clientKey, consumerId, context, Orientation.LANDSCAPE);
            if (interstitial != null) {
                Tapdaq.tapdaq().addLandscapeInterstitial(interstitial);
            }
        }
    }

    private boolean hasLandscapeSupport() {
        // True for LANDSCAPE and for LANDSCAPE_AND_PORTRAIT, so the combined value makes both
        // checks pass and both orientations are fetched.
        return orientationSupport == OrientationSupport.LANDSCAPE || orientationSupport == OrientationSupport.LANDSCAPE_AND_PORTRAIT;
    }

    private boolean hasPortraitSupport() {
        return orientationSupport == OrientationSupport.PORTRAIT || orientationSupport == OrientationSupport.LANDSCAPE_AND_PORTRAIT;
    }

    private boolean attemptInitialization() {
        return service.initializeSDK(applicationId, clientKey, consumerId, context);
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and the file name comes from
        // TapdaqSharedPreferencesKeys.NAME.
        return context.getSharedPreferences(TapdaqSharedPreferencesKeys.NAME, Context.MODE_PRIVATE);
    }

}
