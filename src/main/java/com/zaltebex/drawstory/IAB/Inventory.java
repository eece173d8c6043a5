/*
 * Holds an inventory query's results in two maps keyed by SKU, filled only by IabHelper through
 * the package-private add methods. A second entry with the same SKU replaces the first, and the
 * getters return null for a SKU not present.
 */
package com.zaltebex.drawstory.IAB;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and purchases returned by an inventory query, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
