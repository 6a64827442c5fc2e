/*
 * Names of the Tapdaq SharedPreferences file and its keys; changing a value leaves previously
 * saved entries unread.
 */
package com.tapdaq;

final class TapdaqSharedPreferencesKeys {

    public static final String NAME = "tapdaq";

    public static final String APPLICATION_ID = "applicationId";
    public static final String CLIENT_KEY = "clientKey";
    public static final String CONSUMER_ID = "consumerId";
    public static final String ORIENTATION_SUPPORT = "orientationSupport";
}
