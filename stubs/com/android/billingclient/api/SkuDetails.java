// Stand-in for Google Play Billing's SkuDetails: a product, as its JSON (made by tests only).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    final String sku;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getOriginalJson() {
        return json;
    }
}
