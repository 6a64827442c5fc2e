/*
 * Names JSON field keys as enum constants. toString() yields the key instead of the constant name;
 * for example, CREATIVE_ID gives "id".
 */
package com.tapdaq;

enum TapdaqJSONKeys {

    CAMPAIGNS("campaigns"),
    CREATIVE("creative"),
    CAMPAIGN_ID("campaignId"),
    APPLICATION_ID("appId"),
    CREATIVE_ID("id"),
    IMAGE_DATA("filedata"),
    URL("url");

    private final String jsonKey;

    TapdaqJSONKeys(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    @Override
    public String toString() {
        return this.jsonKey;
    }

}
