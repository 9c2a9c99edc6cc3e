// Stand-in for Google Play Billing's Purchase: a purchase as its JSON and signature (made by tests only).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject fields;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.fields = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Reads only productId, unlike Play Billing, which first takes a productIds array when the
     * JSON has one.
     */
    public ArrayList<String> getSkus() {
        return new ArrayList<String>(Collections.singletonList(fields.optString("productId")));
    }

    public String getPurchaseToken() {
        return fields.optString("purchaseToken");
    }

    public String getOrderId() {
        return fields.optString("orderId");
    }

    public String getDeveloperPayload() {
        return fields.optString("developerPayload");
    }
}
