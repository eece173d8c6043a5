// Stand-in for the store's billing service: the calls IabHelper makes to it.
package com.zaltebex.drawstory.billing;

import android.os.Bundle;

import java.util.List;

public interface BillingService {

    int OK = 0;
    int BILLING_UNAVAILABLE = 3;
    int ERROR = 6;
    int ITEM_NOT_OWNED = 8;

    // Keys of the buy intent bundle and extras of the purchase screen's result data
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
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
     * RESPONSE_CODE and, when it is OK, BUY_INTENT: the PendingIntent of the store's purchase
     * screen, whose result data holds RESPONSE_CODE and, for a paid purchase, INAPP_PURCHASE_DATA.
     */
    Bundle getBuyIntent(String sku, String developerPayload);

    int consume(String purchaseToken);
}
