/*
 * Store screen callbacks: a list of SkuDetails on fetch, the SKU of a purchase, errors, and the
 * milliseconds left on the daily timer.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.IAB.SkuDetails;

import java.util.ArrayList;

public interface IStoreView {

    void fetchStoreItemsSuccess(ArrayList<SkuDetails> storeItems);

    void fetchStoreItemsFailed();

    void purchaseStoreItemSuccess(String sku);

    void purchaseStoreItemError();

    void purchasedValidatedAndConsumed();

    void updateDailyColorsTimer(long millisLeft);
}
