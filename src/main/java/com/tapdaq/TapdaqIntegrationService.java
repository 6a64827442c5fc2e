/*
 * Declares the raw HTTP calls to the Tapdaq server, each taking a credentials string that
 * TapdaqServiceImpl builds as applicationId:clientKey. The int methods return an HTTP status code
 * and the fetch methods return the parsed JSON body; in TapdaqIntegrationServiceImpl a failed
 * request yields 0 or null instead.
 */
package com.tapdaq;

import org.json.JSONObject;

interface TapdaqIntegrationService {

    int activateSdk(String credentials, String consumerId);

    int bootUpSdk(String credentials, String country, String language);

    int sendImpression(String credentials, String campaignId, String creativeId, String country, String language);

    int click(String credentials, String campaignId, String creativeId, String country, String language, String consumerId, String interstitialApplicationId);

    /**
     * pixelHeight and pixelWidth are screen sizes in pixels, sent as query parameters.
     */
    JSONObject fetchLandscapeInterstitials(String credentials, String consumerId, String osVersion, String deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth);

    JSONObject fetchMoreLandscapeInterstitials(String credentials, String consumerId, String osVersion, String deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth);

    JSONObject fetchPortraitInterstitials(String credentials, String consumerId, String osVersion, String deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth);

    JSONObject fetchMorePortraitInterstitials(String credentials, String consumerId, String osVersion, String deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth);

}
