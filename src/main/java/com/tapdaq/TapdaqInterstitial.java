/*
 * Holds one downloaded interstitial ad: its campaign, creative and application ids, its target URL
 * and image, and whether it has been clicked. All fields are final except the clicked flag, which
 * only getClickedCopy sets, and it sets it on a new object, leaving the original unchanged.
 */
package com.tapdaq;

import android.graphics.Bitmap;

class TapdaqInterstitial {

    private final String campaignId;
    private final String creativeId;
    private final String url;
    private final Bitmap image;
    private boolean hasBeenClicked;
    private final String applicationId;

    public TapdaqInterstitial(String campaignId, String creativeId, String applicationId, String url, Bitmap image) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.applicationId = applicationId;
        this.url = url;
        this.image = image;

        this.hasBeenClicked = false;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getImage() {
        return image;
    }

    public TapdaqInterstitial getClickedCopy() {
        // The copy shares the same Bitmap object and does not duplicate the image.
        TapdaqInterstitial interstitial = new TapdaqInterstitial(campaignId,creativeId, applicationId, url, image);
        interstitial.hasBeenClicked = true;
        return interstitial;
    }

    public boolean hasBeenClicked() {
        return hasBeenClicked;
    }

}
