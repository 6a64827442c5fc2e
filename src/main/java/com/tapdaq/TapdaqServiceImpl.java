/*
 * Turns the SDK's high-level calls into TapdaqIntegrationService requests. It joins applicationId
 * and clientKey into a credentials string, reads locale, screen size and device class from the
 * Context and Build, and picks the landscape or portrait endpoint. Status codes come back as
 * booleans through isHttpOk, and JSON responses become TapdaqInterstitial lists through
 * JSONToTapdaqInterstitialsTransformer. Initialization is two calls in order, activation then
 * boot-up, and boot-up is sent only after activation succeeds.
 */
package com.tapdaq;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

class TapdaqServiceImpl implements TapdaqService {

    /**
     * Always a new TapdaqIntegrationServiceImpl, created in the constructor and used for every
     * request.
     */
    private final TapdaqIntegrationService integrationService;

    TapdaqServiceImpl() {
        integrationService = new TapdaqIntegrationServiceImpl();
    }

    @Override
    public boolean initializeSDK(String applicationId, String clientKey, String consumerId, Context context) {
        boolean initializationSuccessful = false;

        Log.i("TAPDAQ", String.format("Activating the SDK. applicationId=%s, consumerId=%s", applicationId, consumerId));
        // A failed activation returns false without attempting boot-up, and
        // TapdaqInitializerRunnable then retries both steps from the start.
        int activationResponseCode = integrationService.activateSdk(getCredentials(applicationId, clientKey), consumerId);
        if (!isHttpOk(activationResponseCode)) {
            Log.e("TAPDAQ", "Activation failed. Responsecode=" + activationResponseCode);
        } else {
            Log.i("TAPDAQ", "Activation successful.");

            Log.i("TAPDAQ", "Booting up the SDK");
            // Boot-up sends the device's country and language.
            int bootUpResponseCode = integrationService.bootUpSdk(getCredentials(applicationId, clientKey), getLocation(context), getLanguage(context));
            if (!isHttpOk(bootUpResponseCode)) {
                Log.e("TAPDAQ", "Bootup failed. Responsecode=" + bootUpResponseCode);
            } else {
                Log.i("TAPDAQ", "Bootup successful.");

                initializationSuccessful = true;
            }
        }

        return initializationSuccessful;
    }

    @Override
    @Nullable
    public TapdaqInterstitial fetchFirstInterstitial(String applicationId, String clientKey, String consumerId, Context context, Orientation orientation) {
        Log.i("TAPDAQ", "Fetching interstitials. Orientation=" + orientation);

        JSONObject jsonObject;
        // Only LANDSCAPE takes the landscape endpoint; every other orientation value falls through
        // to portrait.
        if (orientation == Orientation.LANDSCAPE) {
            jsonObject = integrationService.fetchLandscapeInterstitials(
                    getCredentials(applicationId, clientKey), consumerId, Build.VERSION.RELEASE,
                    Build.MODEL, getLanguage(context), getLocation(context), getDeviceType(context),
                    getHeight(context), getWidth(context));
        } else {
            jsonObject = integrationService.fetchPortraitInterstitials(
                    getCredentials(applicationId, clientKey), consumerId, Build.VERSION.RELEASE,
                    Build.MODEL, getLanguage(context), getLocation(context), getDeviceType(context),
                    getHeight(context), getWidth(context));
        }

        // Null when the fetch returned no JSON.
        List<TapdaqInterstitial> interstitialList = validateAndTransformInterstitials(jsonObject, orientation);

        TapdaqInterstitial firstInterstitial;
        // When several interstitials come back, only the first is kept; an empty or null list
        // gives null.
        if (interstitialList != null && interstitialList.size() > 0) {
            firstInterstitial = interstitialList.get(0);
        } else {
            firstInterstitial = null;
        }

        return firstInterstitial;
    }

    @Override
    @Nullable
    public List<TapdaqInterstitial> fetchMoreInterstitials(String applicationId, String clientKey, String consumerId, Context context, Orientation orientation) {
        Log.i("TAPDAQ", "Fetching more interstitials. Orientation=" + orientation);

        JSONObject jsonObject;
        if (orientation == Orientation.LANDSCAPE) {
            jsonObject = integrationService.fetchMoreLandscapeInterstitials(
                    getCredentials(applicationId, clientKey), consumerId, Build.VERSION.RELEASE,
                    Build.MODEL, getLanguage(context), getLocation(context), getDeviceType(context),
                    getHeight(context), getWidth(context));
        } else {
            jsonObject = integrationService.fetchMorePortraitInterstitials(
                    getCredentials(applicationId, clientKey), consumerId, Build.VERSION.RELEASE,
                    Build.MODEL, getLanguage(context), getLocation(context), getDeviceType(context),
                    getHeight(context), getWidth(context));
        }

        // Unlike fetchFirstInterstitial, this returns the whole list, which is null when the
        // request or the parse failed.
        return validateAndTransformInterstitials(jsonObject, orientation);
    }

    @Override
    public boolean sendImpression(String applicationId, String clientKey, TapdaqInterstitial interstitial, Context context) {
        Log.i("TAPDAQ", "Sending impression.");
        boolean success;

        // Only the campaign and creative ids of the interstitial are sent, together with the
        // device's country and language.
        int responseCode = integrationService.sendImpression(getCredentials(applicationId, clientKey),
                interstitial.getCampaignId(), interstitial.getCreativeId(), getLocation(context), getLanguage(context));

        // A failed POST arrives as status 0 and is reported as false, like any non-2xx code.
        if (isHttpOk(responseCode)) {
            Log.i("TAPDAQ", "Sending of impression successful.");
            success = true;
        } else {
            Log.e("TAPDAQ", "Sending of impression failed. Responsecode=" + responseCode);
            success = false;
        }

        return success;
    }

    @Override
    public boolean click(String applicationId, String clientKey, String consumerId, TapdaqInterstitial interstitial, Context context) {
        Log.i("TAPDAQ", "Sending click data.");
        boolean success;

        // The interstitial's own application id is sent separately from the applicationId used in
        // the credentials.
        int responseCode = integrationService.click(getCredentials(applicationId, clientKey),
                interstitial.getCampaignId(), interstitial.getCreativeId(), getLocation(context), getLanguage(context), consumerId, interstitial.getApplicationId());

        if (isHttpOk(responseCode)) {
            Log.i("TAPDAQ", "Sending of click data successful.");
            success = true;
        } else {
            Log.e("TAPDAQ", "Sending of click data failed. Responsecode=" + responseCode);
            success = false;
        }

        return success;
    }

    @Nullable
    private List<TapdaqInterstitial> validateAndTransformInterstitials(JSONObject jsonObject, Orientation orientation) {
        List<TapdaqInterstitial> result = null;
        if (jsonObject == null) {
            Log.e("TAPDAQ", String.format("Fetching of interstitials with orientation=%s failed.", orientation));
        } else {
            result = JSONToTapdaqInterstitialsTransformer.transform(jsonObject);
            // Logs how many interstitials the transformer produced.
            Log.i("TAPDAQ", String.format("Fetching and transformation of %d interstitials with orientation=%s successful.", result.size(), orientation));
        }

        return result;
    }

    private String getDeviceType(Context context) {
        return isTablet(context) ? TapdaqUrlValue.TABLET.toString() : TapdaqUrlValue.PHONE.toString();
    }

    private boolean isTablet(Context context) {
        // SCREENLAYOUT_SIZE_MASK isolates the size class from the other layout bits. Large and
        // extra-large screens count as tablets, and small and normal ones as phones.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isHttpOk(int responseCode) {
        // Any 2xx code counts, so 200 and 204 pass, while 0 (a failed POST), 301 and 404 fail.
        return 200 <= responseCode && 299 >= responseCode;
    }

    private String getCredentials(String applicationId, String clientKey) {
        // Joined with a colon, as HTTP Basic expects; for example, app id "app1" and key "k9" give
        // "app1:k9", which the integration service Base64-encodes.
        return applicationId + ":" + clientKey;
    }

    private String getLanguage(Context context) {
        // Language code of the configured locale, such as "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    private String getLocation(Context context) {
        // Country code of the same locale, such as "GB"; it is what gets sent as the location.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    private int getHeight(Context context) {
        // Pixel size from the display metrics of the current configuration.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

}
