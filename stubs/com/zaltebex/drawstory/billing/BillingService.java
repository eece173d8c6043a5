// Stand-in for the store's billing service: the calls IabHelper makes to it.
package com.zaltebex.drawstory.billing;

import android.content.Intent;

import java.util.List;

public interface BillingService {

    int OK = 0;
    int BILLING_UNAVAILABLE = 3;
    int ERROR = 6;
    int ITEM_NOT_OWNED = 8;

    // Extras of the purchase result data
    String RESPONSE_CODE = "RESPONSE_CODE";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    int isBillingSupported();

    /**
     * JSON (productId, type, title, description, price) of each listed product among skus.
     */
    List<String> getSkuDetails(List<String> skus);

    /**
     * Original JSON (orderId, productId, purchaseToken, developerPayload, ...) of each purchase held.
     */
    List<String> getPurchases();

    /**
     * The result data of the store's purchase screen: RESPONSE_CODE and, for a paid purchase,
     * INAPP_PURCHASE_DATA.
     */
    Intent purchase(String sku, String developerPayload);

    int consume(String purchaseToken);
}
