// Stand-in for the store's billing service: it lists the products, holds no purchase and takes no payment.
package com.zaltebex.drawstory.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreBillingService implements BillingService {

    /**
     * The billing service IabHelper binds to at setup.
     */
    public static BillingService service = new StoreBillingService();

    private static final String[][] PRODUCTS = {
            {"com.zaltebex.ds.tier1", "Rainbow Pack", "Buy the rainbow pack", "\u00a30.79"},
            {"com.zaltebex.ds.tier2", "Epic Pack", "Buy the epic pack", "\u00a32.99"},
            {"com.zaltebex.ds.tier3", "Legendary Pack", "Buy the legendary pack", "\u00a34.99"}
    };

    @Override
    public int isBillingSupported() {
        return OK;
    }

    @Override
    public List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (skus.contains(product[0])) {
                details.add(String.format(Locale.ENGLISH,
                        "{\"productId\":\"%s\",\"type\":\"inapp\",\"title\":\"%s\",\"description\":\"%s\",\"price\":\"%s\"}",
                        product[0], product[1], product[2], product[3]));
            }
        }
        return details;
    }

    @Override
    public List<String> getPurchases() {
        return new ArrayList<>();
    }

    /**
     * Every buy request is refused with BILLING_UNAVAILABLE and no BUY_INTENT, though
     * isBillingSupported answers OK; a real store gives a purchase screen for a listed product.
     */
    @Override
    public Bundle getBuyIntent(String sku, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public int consume(String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
