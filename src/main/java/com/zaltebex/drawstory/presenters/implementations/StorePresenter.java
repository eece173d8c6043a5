/*
 * Drives the in-app store screen: it sets up the billing helper, loads price details for three
 * tier products, runs purchases, and turns each successful or still-owned purchase into a server
 * validation followed by a consume that records the tier on the current player. Inventory loading
 * runs fetchPurchaseInventory, then setup, then mQueryFinishedListener, and buying runs
 * launchPurchaseFlow, then mPurchaseFinishedListener; both paths meet in validatePurchase, then
 * consumePurchase and mConsumeFinishedListener, which reports back to the view. The helper field
 * is shared by all of them and is nulled by destroyIABHelper, so the asynchronous callbacks check
 * it again before use. It also delegates counter calls and runs a repeating timer for the daily
 * colours expiry.
 */
package com.zaltebex.drawstory.presenters.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.IAB.IabHelper;
import com.zaltebex.drawstory.IAB.IabResult;
import com.zaltebex.drawstory.IAB.Inventory;
import com.zaltebex.drawstory.IAB.Purchase;
import com.zaltebex.drawstory.IAB.SkuDetails;
import com.zaltebex.drawstory.IAB.SkuDetailsCache;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.presenters.interfaces.IStorePresenter;
import com.zaltebex.drawstory.views.interfaces.ICounterView;
import com.zaltebex.drawstory.views.interfaces.IStoreView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StorePresenter implements IStorePresenter {

    /**
     * Billing helper created in the constructor and set to null by destroyIABHelper; callbacks
     * that can finish after that check for null before using it.
     */
    protected IabHelper iabHelper;
    /**
     * Screen that receives the store results; each call on it in this class is guarded by a null
     * check.
     */
    protected IStoreView view;
    /**
     * Receives the counter calls; the counter view is passed with each call rather than this store
     * view.
     */
    protected CountersPresenter countersPresenter;

    public StorePresenter(IStoreView view, Context ctx, String key) {
        this.view = view;
        // Only builds the helper with the given key; setup is not started here but in
        // fetchPurchaseInventory.
        this.iabHelper = new IabHelper(ctx, key);
        countersPresenter = new CountersPresenter();
    }

    @Override
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the helper has been destroyed, false tells the caller the result was not handled
        // here.
        if (iabHelper == null) return false;
        // This is how the purchase started with request code 9999 in launchPurchaseFlow gets
        // completed, so the activity has to forward its results here.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroyIABHelper() {
        if (this.iabHelper != null) {
            try {
                // If an asynchronous operation is still running, dispose throws; the trace is
                // printed and the field is nulled anyway, so later callbacks treat the helper as
                // gone.
                this.iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        this.iabHelper = null;
    }

    @Override
    public void fetchPurchaseInventory(final List<String> items) {

        // Details cached by an earlier successful query are shown at once, so the view can get
        // fetchStoreItemsSuccess twice: first from the cache, then from the fresh query.
        if (SkuDetailsCache.getInstance().skuDetails != null && view != null) {
            view.fetchStoreItemsSuccess(SkuDetailsCache.getInstance().skuDetails);
        }

        // Precondition: destroyIABHelper must not have run yet, because the field is used here
        // without a null check; setup finishes asynchronously in the listener below.
        this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    if (view != null) {
                        view.fetchStoreItemsFailed();
                    }
                } else {
                    // The helper may have been destroyed while setup was running.
                    if (iabHelper == null) {
                        if (view != null) {
                            view.fetchStoreItemsFailed();
                        }
                    } else {
                        try {
                            // Asks for item details (true) for the given SKUs with no subscription
                            // list, answering in mQueryFinishedListener; an async operation
                            // already running makes this throw, which is reported as a failed
                            // fetch.
                            iabHelper.queryInventoryAsync(true, items, null, mQueryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            if (view != null) {
                                view.fetchStoreItemsFailed();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku) {
        // An empty developer payload is sent with every purchase.
        String payload = "";
        if (iabHelper == null) {
            if (view != null) {
                view.purchaseStoreItemError();
            }
        } else {
            try {
                // Request code 9999 identifies this flow when its result comes back through
                // handleOnActivityResult; the outcome arrives in mPurchaseFinishedListener.
                iabHelper.launchPurchaseFlow(activity, sku, 9999, mPurchaseFinishedListener, payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // When another async operation is running, the failure is only logged and the view
                // gets no callback.
                Log.e("***", "could not purchase: " + sku + " exception: " + e);
            }
        }
    }

    /**
     * Handles the inventory answer requested by fetchPurchaseInventory.
     */
    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                if (view != null) {
                    view.fetchStoreItemsFailed();
                }
            } else {
                // Owned purchases of any tier are sent for validation before the prices are shown,
                // so a purchase that was never consumed is still credited.
                checkForNonConsumedPurchases(inventory);
                SkuDetails tier1 = inventory.getSkuDetails("com.zaltebex.ds.tier1");
                SkuDetails tier2 = inventory.getSkuDetails("com.zaltebex.ds.tier2");
                SkuDetails tier3 = inventory.getSkuDetails("com.zaltebex.ds.tier3");
                // The list keeps tier order and skips tiers the store did not return: if only
                // tier1 and tier3 come back, it holds two entries, tier1 then tier3.
                ArrayList<SkuDetails> items = new ArrayList<>();
                if (tier1 != null) items.add(tier1);
                if (tier2 != null) items.add(tier2);
                if (tier3 != null) items.add(tier3);
                // Stored in the shared cache so the next fetchPurchaseInventory can show it before
                // its own query finishes.
                SkuDetailsCache.getInstance().skuDetails = items;
                if (view != null) {
                    view.fetchStoreItemsSuccess(items);
                }
            }
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // If the helper was destroyed or setup never finished, the result is dropped without
            // any view callback.
            if (iabHelper != null && iabHelper.getSetupDone()) {
                if (result.isFailure()) {
                    if (view != null) {
                        view.purchaseStoreItemError();
                    }
                } else {
                    if (!verifyDeveloperPayload(purchase)) {
                        if (view != null) {
                            view.purchaseStoreItemError();
                        }
                    } else {
                        // The view hears of success before the server has validated the purchase;
                        // the tier is only credited later, in mConsumeFinishedListener, after
                        // validation and consume both succeed.
                        if (view != null) {
                            view.purchaseStoreItemSuccess(purchase.getSku());
                        }
                        validatePurchase(purchase);
                    }
                }
            }
        }
    };

    /**
     * Last step of the purchase path: credits the consumed tier to the current player and tells
     * the view.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (iabHelper == null) {
                if (view != null) {
                    view.purchaseStoreItemError();
                }
            } else {
                if (result.isSuccess()) {
                    // Each tier SKU sets the player's iap value to its tier number (tier1 to 1,
                    // tier2 to 2, tier3 to 3) and writes the player to FriendCache; another SKU or
                    // no current player changes nothing, yet the view still gets
                    // purchasedValidatedAndConsumed.
                    if (purchase.getSku().equals("com.zaltebex.ds.tier1")) {
                        if (Player.currentPlayer() != null) {
                            Player.currentPlayer().setIap(1);
                            FriendCache.getInstance().insertOrReplaceFriend(Player.currentPlayer());
                        }
                    } else if (purchase.getSku().equals("com.zaltebex.ds.tier2")) {
                        if (Player.currentPlayer() != null) {
                            Player.currentPlayer().setIap(2);
                            FriendCache.getInstance().insertOrReplaceFriend(Player.currentPlayer());
                        }
                    } else if (purchase.getSku().equals("com.zaltebex.ds.tier3")) {
                        if (Player.currentPlayer() != null) {
                            Player.currentPlayer().setIap(3);
                            FriendCache.getInstance().insertOrReplaceFriend(Player.currentPlayer());
                        }
                    }
                    if (view != null) {
                        view.purchasedValidatedAndConsumed();
                    }
                } else {
                    if (view != null) {
                        view.purchaseStoreItemError();
                    }
                }
            }
        }
    };

    /**
     * Each tier is checked on its own, so several owned tiers each start their own validation
     * request.
     */
    private void checkForNonConsumedPurchases(Inventory inventory) {
        if (inventory.hasPurchase("com.zaltebex.ds.tier1")) {
            validatePurchase(inventory.getPurchase("com.zaltebex.ds.tier1"));
        }

        if (inventory.hasPurchase("com.zaltebex.ds.tier2")) {
            validatePurchase(inventory.getPurchase("com.zaltebex.ds.tier2"));
        }

        if (inventory.hasPurchase("com.zaltebex.ds.tier3")) {
            validatePurchase(inventory.getPurchase("com.zaltebex.ds.tier3"));
        }
    }

    private void validatePurchase(final Purchase purchase) {
        // The purchase's original JSON is sent unchanged as a UTF-8 JSON request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), purchase.getOriginalJson());
        Call<ResponseBody> call = APIManager.getInstance().gameService().validateInAppPurchase(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both 200 and 417 lead to consuming the purchase; any other status ends the flow
                // with no view callback.
                if (response.code() == 200 || response.code() == 417) {
                    consumePurchase(purchase);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only a failed call, not an error status, reaches the view as an error.
                if (view != null) {
                    view.purchaseStoreItemError();
                }
            }
        });
    }

    private void consumePurchase(Purchase purchase) {
        try {
            // The result arrives in mConsumeFinishedListener; if another async operation is
            // running, the exception becomes a view error and the purchase stays owned, so
            // checkForNonConsumedPurchases finds it again on a later inventory query.
            iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            if (view != null) {
                view.purchaseStoreItemError();
            }
        }
    }

    /**
     * Name of the private preferences file that maps order IDs to signatures.
     */
    private static final String PREFS_KEY = "order-details-temp-cache";

    /**
     * Stores the signature under the purchase's order ID; apply writes to disk asynchronously.
     */
    private void addOrderToTemporaryCache(Purchase purchase, String signature) {
        SharedPreferences sharedPreferences = DrawStoryApp.getInstance().getApplicationContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(purchase.getOrderId(), signature).apply();
    }

    /**
     * Returns the signature stored for the order ID, or null when there is none.
     */
    private String appSignatureForOrderId(String orderId) {
        SharedPreferences sharedPreferences = DrawStoryApp.getInstance().getApplicationContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(orderId, null);
    }

    /**
     * Deletes the entry keyed by this purchase's order ID.
     */
    private void removeOrderFromTemporaryCache(Purchase purchase) {
        SharedPreferences sharedPreferences = DrawStoryApp.getInstance().getApplicationContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(purchase.getOrderId()).apply();
    }

    private boolean verifyDeveloperPayload(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true; // payload is not checked
    }

    /**
     * Opens a chooser for sending the log text as a plain-text email.
     */
    private void sendLogAsEmail(String log) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"debug@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "log: " + log);
        DrawStoryApp.getInstance().getApplicationContext().startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    @Override
    public void getCounter(String id, ICounterView view) {
        // Delegates with the caller's counter view.
        countersPresenter.getCounter(id, view);
    }

    @Override
    public void incCounter(String id, ICounterView view) {
        countersPresenter.incrementCounter(id, view);
    }

    @Override
    public void enableDailyColors() {
        try {
            // A missing current player or daily colours object throws NullPointerException, which
            // is only printed, so nothing is enabled.
            Player.currentPlayer().getDailyColors().enableDailyColors();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startDailyColorsTimer() {
        // The first tick runs 500 ms after the call; each call starts its own chain of ticks.
        handler.postDelayed(runnable, 500);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the presenter.
     */
    private Handler handler = new Handler();
    /**
     * Timer tick: reports the milliseconds left until the daily colours expire and posts itself
     * again every 500 ms while that value is positive.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Date e = Player.currentPlayer().getDailyColors().getExpiryDate();
                long diff = e.getTime();
                Date now = new Date();
                // With the expiry 5000 ms after now, diff is 5000 and another tick follows; once
                // it reaches zero or below, the view gets that last value and no further tick is
                // posted.
                diff -= now.getTime();
                if (view != null) {
                    view.updateDailyColorsTimer(diff);
                }
                if (diff > 0) {
                    handler.postDelayed(runnable, 500);
                }
            } catch (NullPointerException e) {
                // A missing player, daily colours object or expiry date stops the timer without
                // updating the view.
                e.printStackTrace();
            }
        }
    };
}
