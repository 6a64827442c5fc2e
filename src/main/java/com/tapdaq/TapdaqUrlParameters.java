/*
 * Query parameter names sent to the Tapdaq server; toString returns the name as sent, which often
 * differs from the constant name.
 */
package com.tapdaq;

enum TapdaqUrlParameters {

    CONSUMER_ID("consumerId"),
    DEVICE_MODEL("deviceModel"),
    /**
     * Example: OS_VERSION is sent as "deviceVersion" and LANGUAGE as "locale".
     */
    OS_VERSION("deviceVersion"),
    LANGUAGE("locale"),
    LOCATION("location"),
    COUNTRY("country"),
    OS("operatingSystem"),
    SIGNAL_STRENGTH("signalStrength"),
    CAMPAIGN_ID("campaignId"),
    CREATIVE_ID("creativeId"),
    /**
     * Sent as "receiverId", not as an application id name.
     */
    INTERSTITIAL_APPLICATION_ID("receiverId"),
    ORIENTATION("orientation"),
    HEIGHT("height"),
    WIDTH("width"),
    DEVICE_TYPE("deviceModelType");

    //--------------------------------------------------------------------------

    private final String parameter;

    //--------------------------------------------------------------------------

    TapdaqUrlParameters(String p)  {
    	parameter = p;
    }

    @Override
    public String toString() {
    	return parameter;
    }
}
