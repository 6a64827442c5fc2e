/*
 * Turns a server response into interstitials. Each entry of the campaigns array supplies
 * application, campaign and creative ids, a URL, and a Base64-encoded image that is decoded into a
 * Bitmap. Entries whose creative lacks the image key are skipped. Any JSON error ends parsing
 * early, so the caller always gets a list, possibly partial or empty.
 */
package com.tapdaq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONToTapdaqInterstitialsTransformer {

    /**
     * A missing key or wrong type in, say, entry 3 throws out of the loop: entries 0 to 2, already
     * added, are kept, and everything after entry 3 is dropped.
     */
    public static List<TapdaqInterstitial> transform(JSONObject json) {
        List<TapdaqInterstitial> interstitials = new LinkedList<TapdaqInterstitial>();
        try {
            JSONArray entries = json.getJSONArray(TapdaqJSONKeys.CAMPAIGNS.toString());
            for (int i = 0; i < entries.length(); i++) {
                String applicationId = entries.getJSONObject(i).getString(TapdaqJSONKeys.APPLICATION_ID.toString());
                String campaignId = entries.getJSONObject(i).getString(TapdaqJSONKeys.CAMPAIGN_ID.toString());
                String url = entries.getJSONObject(i).getString(TapdaqJSONKeys.URL.toString());
                JSONObject creative =  entries.getJSONObject(i).getJSONObject(TapdaqJSONKeys.CREATIVE.toString());
                String creativeId = creative.getString(TapdaqJSONKeys.CREATIVE_ID.toString());

                if (hasFiledata(creative)) {
                    Bitmap image = getImageFiledata(creative);
                    interstitials.add(new TapdaqInterstitial(campaignId, creativeId, applicationId, url, image));
                }
            }
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Failed to convert JSON to TapdaqIntersitial.");
            e.printStackTrace();
        }
        return interstitials;
    }

    /**
     * Tests for the image key by walking the creative's keys; the first match ends the walk.
     */
    private static boolean hasFiledata(JSONObject creative) {
        boolean result = false;
        for (Iterator keys = creative.keys(); keys.hasNext(); ) {
            if (keys.next().equals(TapdaqJSONKeys.IMAGE_DATA.toString())) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static Bitmap getImageFiledata(JSONObject creative) throws JSONException {
        return stringToBitMap(creative.getString(TapdaqJSONKeys.IMAGE_DATA.toString()));
    }

    /**
     * Decodes with Base64.DEFAULT. Invalid Base64 throws IllegalArgumentException, which is caught
     * here, and BitmapFactory returns null for bytes that are not a decodable image, so either way
     * the result can be null.
     */
    private static Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }
}
