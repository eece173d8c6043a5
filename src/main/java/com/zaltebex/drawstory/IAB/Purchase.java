/*
 * Parses one purchase JSON string from the billing service into its order id, SKU (the productId
 * key), payload and token, keeping the raw string for getOriginalJson. optString yields an empty
 * string for a missing key, so only malformed JSON throws; token is package-private so
 * IabHelper.consumeAsync can read it.
 */
package com.zaltebex.drawstory.IAB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase held by the billing service, kept with the JSON it came in.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    final String token;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        developerPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
