/*
 * Stands in for the real inventory query with three fixed SkuDetails built from JSON strings. IAB
 * setup still runs through the iabHelper inherited from StorePresenter. Only when setup succeeds
 * are the stub items built. The productIds argument is not used.
 */
package com.zaltebex.drawstory.presenters.implementations;

import android.content.Context;

import com.zaltebex.drawstory.IAB.IabHelper;
import com.zaltebex.drawstory.IAB.IabResult;
import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.views.interfaces.IStoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** mock store presenter that returns stub store items instead of querying IAB */

public class StoreMockPresenter extends StorePresenter {

    public StoreMockPresenter(IStoreView view, Context context, String base64EncodedPublicKey) {
        super(view, context, base64EncodedPublicKey);
    }

    @Override
    public void fetchPurchaseInventory(final List<String> productIds) {

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, no stub items are built and the view is told the fetch failed.
                if (!result.isSuccess()) {
                    if (view!=null) {
                        view.fetchStoreItemsFailed();
                    }
                } else {

                    // build stub store items and pass back to view
                    try {
                        // Each SkuDetails is parsed from the JSON that mockJson builds. A
                        // JSONException from any of the three reports failure, not a partial list.
                        SkuDetails skuDetails1 = new SkuDetails(mockJson("com.zaltebex.ds.tier1", "Rainbow Pack", "Buy the rainbow pack", "£0.79"));
                        SkuDetails skuDetails2 = new SkuDetails(mockJson("com.zaltebex.ds.tier2", "Epic Pack", "Buy the epic pack", "£2.99"));
                        SkuDetails skuDetails3 = new SkuDetails(mockJson("com.zaltebex.ds.tier3", "Legendary Pack", "Buy the legendary pack", "£4.99"));
                        // Items are added in tier order 1, 2, 3, which is the order the view
                        // receives them.
                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                        skuDetailsList.add(skuDetails1);
                        skuDetailsList.add(skuDetails2);
                        skuDetailsList.add(skuDetails3);
                        StoreMockPresenter.this.view.fetchStoreItemsSuccess(skuDetailsList);
                    } catch (JSONException jsonException) {
                        StoreMockPresenter.this.view.fetchStoreItemsFailed();
                    }
                }
            }
        });
    }

    /**
     * Builds a flat JSON object with four string fields via String.format. Values are inserted
     * without escaping, so they must not contain quotes or backslashes, or parsing will throw
     * JSONException.
     */
    private String mockJson(String productId, String title, String description, String price) {
        return String.format("{\"productId\":\"%s\",\"title\":\"%s\",\"description\":\"%s\",\"price\":\"%s\"}", productId, title, description, price);
    }
}
