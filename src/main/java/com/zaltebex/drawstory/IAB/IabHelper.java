/*
 * Wraps the store's billing service for the app's screens: startSetup fetches the service and
 * checks support, after which queryInventoryAsync, launchPurchaseFlow and consumeAsync call it.
 * The service calls run at once on the caller's thread; only the results are posted to the main
 * looper. Each of those three operations sets a busy flag through flagStartAsync and clears it
 * just before its listener is called, so a second operation started before then throws
 * IabAsyncInProgressException. A purchase instead waits, holding its request code and listener,
 * until the activity passes its result to handleActivityResult.
 */
package com.zaltebex.drawstory.IAB;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltebex.drawstory.billing.BillingService;
import com.zaltebex.drawstory.billing.StoreBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * The app's helper over the store's billing service. Results reach the listeners on the main
 * looper, and only one asynchronous operation runs at a time.
 */
public class IabHelper {

    /**
     * Code for JSON that fails to parse; it is not OK, so IabResult reports it as a failure.
     */
    private static final int BAD_RESPONSE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingService service;
    private boolean setupDone;
    /**
     * Busy flag for the one-at-a-time rule; asyncOperation names the running operation for the
     * exception message and is empty when idle.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    private int purchaseRequestCode;
    /**
     * Non-null only while a launched purchase waits for its activity result; together with
     * purchaseRequestCode it decides which result handleActivityResult claims.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The billing service is reached through StoreBillingService.service rather than bound
        // through the context, and it signs nothing, so the key has nothing to verify.
    }

    /**
     * Must run before the query, purchase and consume calls, since it is what fills service.
     * setupDone is true only for an OK support response, and the listener is posted, so it runs
     * after startSetup returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = StoreBillingService.service;
        final int response = service.isBillingSupported();
        setupDone = response == BillingService.OK;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    public boolean getSetupDone() {
        return setupDone;
    }

    /**
     * Reads purchases, and SKU details for moreItemSkus only when querySkuDetails is true. A parse
     * error stops the reading: the result becomes BAD_RESPONSE while the inventory keeps what was
     * added before it.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("queryInventory");
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BillingService.OK, "Inventory refresh successful.");
        try {
            for (String json : service.getPurchases()) {
                inventory.addPurchase(new Purchase(json));
            }
            if (querySkuDetails) {
                for (String json : service.getSkuDetails(moreItemSkus)) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            result = new IabResult(BAD_RESPONSE, "Error parsing the inventory.");
        }
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs so the listener can start the next operation,
                // such as a consume, without hitting the busy check.
                flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    /**
     * Starts the store's purchase screen for a result on act; its answer comes back through the
     * activity's onActivityResult, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        // Without setup the service is not asked; a missing bundle counts as BILLING_UNAVAILABLE
        // and a bundle without a response code as ERROR.
        Bundle buyIntentBundle = setupDone ? service.getBuyIntent(sku, extraData) : null;
        int response = buyIntentBundle != null ? buyIntentBundle.getInt(BillingService.RESPONSE_CODE, BillingService.ERROR)
                : BillingService.BILLING_UNAVAILABLE;
        if (response != BillingService.OK) {
            purchaseFailed(listener, new IabResult(response, "Unable to buy item."));
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(BillingService.BUY_INTENT);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Dropped so that a later result carrying the same request code is not taken as this
            // failed purchase; purchaseFailed still clears the busy flag.
            purchaseListener = null;
            purchaseFailed(listener, new IabResult(BillingService.ERROR, "Failed to send intent."));
        }
    }

    private void purchaseFailed(final OnIabPurchaseFinishedListener listener, final IabResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Returns false for a result that is not the answer to the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request, or one with no purchase pending, is left to the caller and
        // the busy flag is not touched.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared first so one purchase result is delivered once; here
        // the flag is cleared and the listener called at once, not posted.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        // A cancelled screen or missing data counts as ERROR; otherwise the store's own response
        // code is used, defaulting to ERROR when absent.
        int response = (resultCode == Activity.RESULT_OK && data != null)
                ? data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.ERROR) : BillingService.ERROR;
        if (response != BillingService.OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
            return true;
        }

        Purchase purchase;
        try {
            purchase = new Purchase(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BillingService.OK, "Success"), purchase);
        return true;
    }

    /**
     * Consumes with the purchase's token; the service call is made at once and only the result is
     * posted.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final int response = service.consume(purchase.token);
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, new IabResult(response,
                        (response == BillingService.OK ? "Consumed " : "Error consuming ") + purchase.getSku()));
            }
        });
    }

    /**
     * Refuses while an operation runs; afterwards startSetup must run again before any billing
     * call, because service is null.
     */
    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose while " + asyncOperation + " is in progress.");
        }
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /**
     * Throws naming both the new and the running operation, for example "Can't start consume while
     * queryInventory is in progress."
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
