/*
 * Parses one product JSON string from the billing service into its SKU (the productId key) and
 * price text; missing keys read as empty strings.
 */
package com.zaltebex.drawstory.IAB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product listed by the billing service.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
