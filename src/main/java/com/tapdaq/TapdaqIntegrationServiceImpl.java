/*
 * Sends each SDK request to the Tapdaq server through Apache HttpClient, with HTTP Basic
 * authorization built from the credentials string. Activation, boot-up, impression and click are
 * form-encoded POSTs through postRequest, which returns only the status code. The four
 * interstitial fetches differ only in URL path and orientation value, and each goes through
 * fetchInterstitials, which puts the device details into a query string, and then getRequestJSON,
 * which reads the body into a JSONObject. Network and parse failures are logged and turned into 0
 * or null, not thrown.
 */
package com.tapdaq;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Every request creates its own client through getNewHttpClient() and shuts its connections down
 * when done, and nothing is shared between calls.
 */
class TapdaqIntegrationServiceImpl implements TapdaqIntegrationService {

    @Override
    public int activateSdk(String credentials, String consumerId) {
        // The TapdaqUrls constants are joined by plain concatenation, and no slash is inserted
        // between them here.
        String sdkActivationUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.ACTIVATE;
        // The consumer id travels in the form body, not in the URL.
        List<NameValuePair> activationParameters = createParameters(
                createParameterPair(TapdaqUrlParameters.CONSUMER_ID, consumerId));

        return postRequest(credentials, sdkActivationUrl, activationParameters);
    }

    @Override
    public int bootUpSdk(String credentials, String country, String language) {
        String bootUpUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.BOOTUP;
        // Country and language come from the device locale read in TapdaqServiceImpl.
        List<NameValuePair> bootUpParameters = createParameters(
                createParameterPair(TapdaqUrlParameters.COUNTRY, country),
                createParameterPair(TapdaqUrlParameters.LANGUAGE, language));

        return postRequest(credentials, bootUpUrl, bootUpParameters);
    }

    @Override
    public int sendImpression(String credentials, String campaignId, String creativeId, String country, String language) {
        String impressionUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.IMPRESSION;
        List<NameValuePair> impressionParameters = createParameters(
                createParameterPair(TapdaqUrlParameters.CAMPAIGN_ID, campaignId),
                createParameterPair(TapdaqUrlParameters.CREATIVE_ID, creativeId),
                createParameterPair(TapdaqUrlParameters.COUNTRY, country),
                createParameterPair(TapdaqUrlParameters.LANGUAGE, language)
        );

        return postRequest(credentials, impressionUrl, impressionParameters);
    }

    @Override
    public int click(String credentials, String campaignId, String creativeId, String country, String language, String consumerId, String interstitialApplicationId) {
        // Besides the ids that an impression also sends, a click carries the consumer id and the
        // application id stored on the interstitial.
        String clickUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.CLICK;
        List<NameValuePair> clickParameters = createParameters(
                createParameterPair(TapdaqUrlParameters.CAMPAIGN_ID, campaignId),
                createParameterPair(TapdaqUrlParameters.CREATIVE_ID, creativeId),
                createParameterPair(TapdaqUrlParameters.COUNTRY, country),
                createParameterPair(TapdaqUrlParameters.LANGUAGE, language),
                createParameterPair(TapdaqUrlParameters.CONSUMER_ID, consumerId),
                createParameterPair(TapdaqUrlParameters.INTERSTITIAL_APPLICATION_ID, interstitialApplicationId));

        return postRequest(credentials, clickUrl, clickParameters);
    }

    @Override
    public JSONObject fetchPortraitInterstitials(String credentials, String consumerId, String osVersion, String
            deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth) {

        // The consumer id becomes a path segment after the interstitials path; for example,
        // consumer c42 gives BASEURL + INTERSTITIALS + "/c42".
        String interstitialUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.INTERSTITIALS.toString() + "/" + consumerId;
        return fetchInterstitials(interstitialUrl, credentials, osVersion, deviceModel, language, country, TapdaqUrlValue.PORTRAIT,
                deviceType, pixelHeight, pixelWidth);
    }

    @Override
    public JSONObject fetchLandscapeInterstitials(String credentials, String consumerId, String osVersion, String
            deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth) {

        String interstitialUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.INTERSTITIALS.toString() + "/" + consumerId;
        return fetchInterstitials(interstitialUrl, credentials, osVersion, deviceModel, language, country, TapdaqUrlValue.LANDSCAPE,
                deviceType, pixelHeight, pixelWidth);
    }

    @Override
    public JSONObject fetchMoreLandscapeInterstitials(String credentials, String consumerId, String osVersion, String
            deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth) {

        // INTERSTITIALS_MORE is appended directly after the consumer id with no separator added.
        // Landscape and portrait share this URL and differ only in the orientation parameter.
        String interstitialUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.INTERSTITIALS.toString() + "/" + consumerId
                + TapdaqUrls.INTERSTITIALS_MORE;
        return fetchInterstitials(interstitialUrl, credentials, osVersion, deviceModel, language, country, TapdaqUrlValue.LANDSCAPE,
                deviceType, pixelHeight, pixelWidth);
    }

    @Override
    public JSONObject fetchMorePortraitInterstitials(String credentials, String consumerId, String osVersion, String
            deviceModel, String language, String country, String deviceType, int pixelHeight, int pixelWidth) {

        String interstitialUrl = TapdaqUrls.BASEURL.toString() + TapdaqUrls.INTERSTITIALS.toString() + "/" + consumerId
                + TapdaqUrls.INTERSTITIALS_MORE;
        return fetchInterstitials(interstitialUrl, credentials, osVersion, deviceModel, language, country, TapdaqUrlValue.PORTRAIT,
                deviceType, pixelHeight, pixelWidth);
    }

    /**
     * Public, unlike the other helpers, but not part of the interface. It takes a ready URL, so
     * the first and "more" variants for each orientation only choose the path and the orientation
     * value.
     */
    public JSONObject fetchInterstitials(String interstitialsUrl, String credentials, String osVersion, String
            deviceModel, String language, String country, TapdaqUrlValue orientation, String deviceType,
                                         int pixelHeight, int pixelWidth) {

        // Logs the same values that the query below carries.
        Log.i("TAPDAQ", "Fetching interstitials from Tapdaq server. Parameters: " + TapdaqUrlParameters.OS_VERSION + "=" + osVersion
                + ", " + TapdaqUrlParameters.DEVICE_MODEL + "=" + deviceModel
                + ", " + TapdaqUrlParameters.LANGUAGE + "=" + language
                + ", " + TapdaqUrlParameters.LOCATION + "=" + country
                + ", " + TapdaqUrlParameters.OS + "=" + TapdaqUrlValue.ANDROID
                + ", " + TapdaqUrlParameters.ORIENTATION + "=" + orientation
                + ", " + TapdaqUrlParameters.DEVICE_TYPE + "=" + deviceType
                + ", " + TapdaqUrlParameters.HEIGHT + "=" + pixelHeight
                + ", " + TapdaqUrlParameters.WIDTH + "=" + pixelWidth);

        // The order here is the order in the query string. OS is always the ANDROID value, and
        // height and width go out as decimal text, so 1920 becomes "1920".
        List<NameValuePair> parameters = createParameters(
                createParameterPair(TapdaqUrlParameters.OS_VERSION, osVersion),
                createParameterPair(TapdaqUrlParameters.DEVICE_MODEL, deviceModel),
                createParameterPair(TapdaqUrlParameters.LANGUAGE, language),
                createParameterPair(TapdaqUrlParameters.LOCATION, country),
                createParameterPair(TapdaqUrlParameters.OS, TapdaqUrlValue.ANDROID),
                createParameterPair(TapdaqUrlParameters.ORIENTATION, orientation),
                createParameterPair(TapdaqUrlParameters.DEVICE_TYPE, deviceType),
                createParameterPair(TapdaqUrlParameters.HEIGHT, Integer.toString(pixelHeight)),
                createParameterPair(TapdaqUrlParameters.WIDTH, Integer.toString(pixelWidth)));

        // Parameters go into the query string rather than a body because this is a GET.
        String interstitialUrl = generateUrlWithParameters(interstitialsUrl, parameters);
        return getRequestJSON(credentials, interstitialUrl);
    }

    private JSONObject getRequestJSON(String credentials, String url) {
        HttpGet request = new HttpGet(url);
        // HTTP Basic authorization is the Base64 of the applicationId:clientKey string, encoded
        // with NO_WRAP so that no line break ends up inside the header value.
        String base64EncodedCredentialsString = new String(
                Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        request.setHeader("Authorization", "Basic " + base64EncodedCredentialsString);

        JSONObject jsonObject = null;
        HttpClient client = getNewHttpClient();
        try {
            // The status code is not checked here, so any response whose body parses as JSON is
            // returned.
            HttpResponse response = client.execute(request);
             // The body is read inside the try, before the finally block shuts the connections
             // down; read after shutdown, it would find the connection closed.
             jsonObject = getJsonObject(response);
        } catch (IOException e) {
            Log.e("TAPDAQ", "Failed to fetch the landscape interstitials.");
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        // Null when execute throws or when the body could not be parsed.
        return jsonObject;
    }

    /**
     * Catching Exception covers a missing entity, read errors and JSONException alike, and each of
     * them gives null.
     */
    private JSONObject getJsonObject(HttpResponse response) {
        JSONObject object = null;
        try {
            StringBuilder responseStrBuilder = new StringBuilder();

            // try-with-resources closes the reader and the content stream before parsing starts,
            // even if reading fails.
            try (InputStream inputStream = response.getEntity().getContent();
                 BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {

                String inputStr;
                // readLine drops line endings, so the body is parsed as one joined line.
                while ((inputStr = streamReader.readLine()) != null) {
                    responseStrBuilder.append(inputStr);
                }
            }

            object = new JSONObject(responseStrBuilder.toString());
        } catch (Exception e) {
            Log.e("TAPDAQ", "Failed to transform response to JSON.");
            Log.e("TAPDAQ", "Exception: " + e.getClass().getName() + ", " + e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    private int postRequest(String credentials, String url, List<NameValuePair> parameters) {
        // Stays 0 when the request throws, a value that isHttpOk in TapdaqServiceImpl rejects.
        int responseCode = 0;

        HttpPost httppost = new HttpPost(url);
        String base64EncodedCredentialsString = new String(
                Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        httppost.setHeader("Authorization", "Basic " + base64EncodedCredentialsString);

        HttpClient httpClient = getNewHttpClient();
        try {
            // Inside the try because the UrlEncodedFormEntity constructor can throw
            // UnsupportedEncodingException, which is an IOException.
            httppost.setEntity(new UrlEncodedFormEntity(parameters));

            HttpResponse response = httpClient.execute(httppost);
            // Only the status code is kept from the response.
            responseCode = response.getStatusLine().getStatusCode();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The body is not read; shutting the client's connections down releases it.
            httpClient.getConnectionManager().shutdown();
        }

        return responseCode;
    }

    /**
     * Overload for fixed values such as the OS and the orientation; the value's toString() is what
     * gets sent.
     */
    private BasicNameValuePair createParameterPair(TapdaqUrlParameters parameterKey, TapdaqUrlValue parameterValue) {
        return new BasicNameValuePair(parameterKey.toString(), parameterValue.toString());
    }

    private BasicNameValuePair createParameterPair(TapdaqUrlParameters parameterKey, String parameterValue) {
        return new BasicNameValuePair(parameterKey.toString(), parameterValue);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, and adding to it throws
     * UnsupportedOperationException.
     */
    private List<NameValuePair> createParameters(NameValuePair... parameterPairs) {
        return Arrays.asList(parameterPairs);
    }

    private String generateUrlWithParameters(String baseUrl, List<NameValuePair> queryParameters) {
        // URLEncodedUtils.format encodes keys and values as UTF-8 form data and joins the pairs
        // with '&', so a space in the device model goes out as '+'. A '?' is always added, so
        // baseUrl must not already hold a query.
        return baseUrl + "?" + URLEncodedUtils.format(queryParameters, "UTF-8");
    }

    /**
     * Package-private and not final, so it can be overridden within the package to supply another
     * client; each request calls it afresh.
     */
    HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }

}
