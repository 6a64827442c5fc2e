/*
 * Declares the SDK's server operations in terms of app credentials, a Context for device details
 * and TapdaqInterstitial objects. TapdaqServiceImpl implements it over TapdaqIntegrationService
 * and reports results as booleans, interstitials or lists.
 */
package com.tapdaq;

import android.content.Context;

import java.util.List;

interface TapdaqService {

    boolean initializeSDK(String applicationId, String clientKey, String consumerId, Context context);

    TapdaqInterstitial fetchFirstInterstitial(String applicationId, String clientKey, String consumerId, Context context, Orientation orientation);

    List<TapdaqInterstitial> fetchMoreInterstitials(String applicationId, String clientKey, String consumerId, Context context, Orientation orientation);

    boolean sendImpression(String applicationId, String clientKey, TapdaqInterstitial interstitial, Context context);

    boolean click(String applicationId, String clientKey, String consumerId, TapdaqInterstitial interstitial, Context context);

}
