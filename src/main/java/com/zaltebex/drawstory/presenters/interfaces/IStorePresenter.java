/*
 * Declares the store screen contract: loading tier details for a SKU list, starting a purchase,
 * passing activity results on, releasing billing, named counters, and the daily colours switch and
 * timer.
 */
package com.zaltebex.drawstory.presenters.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.zaltebex.drawstory.views.interfaces.ICounterView;

import java.util.List;

public interface IStorePresenter {

    void fetchPurchaseInventory(List<String> items);

    void launchPurchaseFlow(Activity activity, String sku);

    /**
     * Returns whether the store handled the activity result.
     */
    boolean handleOnActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * After this call, activity results are no longer handled.
     */
    void destroyIABHelper();

    void getCounter(String id, ICounterView view);

    void incCounter(String id, ICounterView view);

    void enableDailyColors();

    void startDailyColorsTimer();
}
