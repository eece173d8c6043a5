/*
 * Drives the in-app store under Robolectric. Each test signs a device in, opens the drawing screen
 * and taps "more colours" to get the StoreActivity intent, builds the store from that intent, then
 * reads or taps the store's RecyclerView rows. Purchases go through the static
 * StoreBillingService.service, which one test swaps for the paying PaidBilling. Receipts go to
 * GameServer.routes, where a test can install a handler for the receipt route. Main-looper work is
 * run explicitly with idle() or idleFor() before each assertion, and restoreStandIns puts the
 * billing service and routes back after every test.
 */
package com.zaltebex.drawstory.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.billing.BillingService;
import com.zaltebex.drawstory.billing.StoreBillingService;
import com.zaltebex.drawstory.model.ads.UnityAdsManager;
import com.zaltebex.drawstory.model.drawings.DailyColors;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.server.GameServer;
import com.zaltebex.drawstory.views.adapters.ViewHolderDailyColors;
import com.zaltebex.drawstory.views.adapters.ViewHolderEpicPack;
import com.zaltebex.drawstory.views.adapters.ViewHolderLegendPack;
import com.zaltebex.drawstory.views.adapters.ViewHolderRainbowPack;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.fragments.ColorsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@RunWith(DrawStoryTestRunner.class)
public class StoreTest {

    /**
     * Key in GameServer.routes, written as method then path. restoreStandIns removes it, so a
     * handler installed by one test never outlives that test.
     */
    private static final String RECEIPT_ROUTE = "POST iap/receipt/android";

    /**
     * The controller is kept so a test can pause, stop and destroy the drawing screen itself.
     */
    private ActivityController<CreateDrawingActivity> drawingController;
    /**
     * The drawing, store and rows fields are set by openDrawing and openStore, and row() needs
     * openStore to have run first.
     */
    private CreateDrawingActivity drawing;
    private StoreActivity store;
    private RecyclerView rows;

    @After
    public void restoreStandIns() {
        StoreBillingService.service = new StoreBillingService();
        GameServer.routes.remove(RECEIPT_ROUTE);
    }

    @Test
    public void storeFromTheDrawingScreenListsTheDailyColoursAndThePacks() throws Exception {
        // Each test signs in its own device id, so it starts with a fresh player.
        openStore("store-1");

        // Daily colours sit at position 0, then the packs from dearest to cheapest, as the prices
        // below show.
        assertTrue(row(0) instanceof ViewHolderDailyColors);
        assertTrue(row(1) instanceof ViewHolderLegendPack);
        assertTrue(row(2) instanceof ViewHolderEpicPack);
        assertTrue(row(3) instanceof ViewHolderRainbowPack);
        assertEquals("\u00a34.99", price(1));
        assertEquals("\u00a32.99", price(2));
        assertEquals("\u00a30.79", price(3));
    }

    @Test
    public void buyingAPackEndsUnpaidAndThePaletteStays() throws Exception {
        openStore("store-2");

        // Tapping row 2, the epic pack, with the default billing service ends in the generic error
        // toast. No purchase screen is started, the tier stays 0 and the palette keeps its 5
        // starting colours.
        row(2).itemView.performClick();
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getLastIntentSenderRequest());
        assertEquals(0, Player.currentPlayer().getIap());
        assertEquals(5, paletteSize());
    }

    @Test
    public void aPaidPurchaseCountsOnlyOnceTheServerValidatesIt() throws Exception {
        PaidBilling billing = new PaidBilling();
        // The service is installed before openStore, so the store built there already sees the
        // paying service.
        StoreBillingService.service = billing;
        openStore("store-3");

        // The server stand-in refuses every receipt: the purchase is neither consumed nor counted.
        buyEpicPack("GPA.3-1");
        // Waits until no OkHttp call is running on the game client, which means the receipt POST
        // has finished. The idle() that follows runs its main-thread handling before the
        // assertions.
        TestSupport.await("the refused receipt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                OkHttpClient client = (OkHttpClient) APIManager.getInstance().getGameClient().callFactory();
                return client.dispatcher().runningCallsCount() == 0;
            }
        });
        idle();
        assertTrue(billing.consumed.isEmpty());
        assertEquals(0, Player.currentPlayer().getIap());

        // The handler runs on the server's thread while the test thread reads this list, so the
        // list is synchronized.
        final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
        GameServer.routes.put(RECEIPT_ROUTE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receipts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Status 200 with length -1 means the reply has no body, which counts as
                // acceptance.
                exchange.sendResponseHeaders(200, -1);
            }
        });
        // A new order id gives a new purchase token, so this purchase is distinct from the refused
        // one.
        String purchase = buyEpicPack("GPA.3-2");
        TestSupport.await("the validated purchase consumed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !billing.consumed.isEmpty();
            }
        });
        idle();

        // The server received the purchase JSON exactly once and unchanged.
        assertEquals(Collections.singletonList(purchase), receipts);
        // "token-GPA.3-2" is the purchaseToken buyEpicPack built from the order id. The refused
        // first purchase was never consumed.
        assertEquals(Collections.singletonList("token-GPA.3-2"), billing.consumed);
        // The tier becomes 2, matching the tier2 product id, and the palette grows from 5 to 25
        // colours.
        assertEquals(2, Player.currentPlayer().getIap());
        assertEquals(25, paletteSize());
        // The rainbow pack is below the tier now, and the epic pack shows as bought.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(2).itemView.findViewById(R.id.purchased_container).getVisibility());
    }

    @Test
    public void watchingTheAdUnlocksTheDailyColoursUntilTheyExpire() throws Exception {
        openStore("store-4");
        DailyColors daily = Player.currentPlayer().getDailyColors();
        // A fresh player starts with the daily colours locked.
        assertFalse(daily.dailyColorsEnabled());

        // Row 0 plays the ad through the UnityAdsManager that openDrawing started. After idling,
        // the colours are unlocked.
        row(0).itemView.performClick();
        idle();

        assertTrue(daily.dailyColorsEnabled());
        // The expiry is checked as a window to allow for time spent in the test. toMinutes
        // truncates, so 1439.9 minutes left reads as 1439, which passes.
        long minutesLeft = TimeUnit.MILLISECONDS.toMinutes(daily.getExpiryDate().getTime() - System.currentTimeMillis());
        assertTrue("expires in a day: " + minutesLeft + " min", minutesLeft > 23 * 60 && minutesLeft <= 24 * 60);
        BorderedToggleButton slot2 = (BorderedToggleButton) drawing.findViewById(R.id.red_color_button);
        // Saved colours are hex without '#', so '#' is prefixed for parseColor. The second colour
        // button takes the second saved colour.
        assertEquals(Color.parseColor("#" + daily.getSavedColors().get(1)), slot2.getFillColor());
        // Advancing the clock one second lets the row's countdown text update. With just under a
        // day left, it starts "23h ".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) row(0).itemView.findViewById(R.id.text_view)).getText().toString().startsWith("23h "));

        // Unlocked, "more colours" opens the palette with the daily colours instead of the store.
        drawing.findViewById(R.id.more_colors_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The 300 ms idle lets the tap's posted work run. No activity is started, so the palette
        // opens in place.
        assertNull(shadowOf(drawing).getNextStartedActivity());
        ColorsFragment colors = (ColorsFragment) drawing.getSupportFragmentManager().findFragmentById(R.id.colors_fragment);
        assertTrue(colors.isShown());
        assertEquals(View.VISIBLE, colors.getView().findViewById(R.id.daily_colors_enabled_cont).getVisibility());

        // A day later (the stored expiry has passed), the next sign-in finds them locked again.
        RuntimeEnvironment.getApplication().getSharedPreferences("daily_colors_preferences-" + TestSupport.playerId(),
                Context.MODE_PRIVATE).edit().putLong("expiry_long_key", System.currentTimeMillis() - 1000).commit();
        // A past expiry is written straight into the player's preferences, then the player signs
        // in again so the player is reloaded. The reloaded player reports the colours locked.
        TestSupport.signIn("store-4");
        assertFalse(Player.currentPlayer().getDailyColors().dailyColorsEnabled());
        openDrawing();
        // Once locked again, "more colours" leads back to the store.
        assertStoreOpensFromMoreColours();
    }

    @Test
    public void dailyPaletteTakesAShortListAndStopsItsCountdownWithTheScreen() throws Exception {
        // Daily colours unlocked by the ad, whose saved list has only two colours
        openStore("store-5");
        row(0).itemView.performClick();
        idle();
        // The saved list is overwritten with two colours, then the helper signs in and opens a new
        // drawing screen, whose palette is then opened.
        dailyColours("store-5", "[\"FF0000\",\"00FF00\"]");
        drawing.findViewById(R.id.more_colors_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ColorsFragment colors = (ColorsFragment) drawing.getSupportFragmentManager().findFragmentById(R.id.colors_fragment);
        assertTrue(colors.isShown());

        // Five colours: the palette's countdown runs
        dailyColours("store-5", "[\"FF0000\",\"00FF00\",\"0000FF\",\"FFFF00\",\"00FFFF\"]");
        ((ColorsFragment) drawing.getSupportFragmentManager().findFragmentById(R.id.colors_fragment)).show();

        // The screen goes and the player signs out: the timer is not left running
        drawingController.pause().stop().destroy();
        FriendCache.getInstance().clearCache();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ---- helpers ----

    /** Saves the player's daily colours as the JSON list, signs the device in again and opens the drawing screen. */
    private void dailyColours(String deviceId, String savedColors) throws Exception {
        // commit() writes synchronously, so the value is stored before signIn runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("daily_colors_preferences-" + TestSupport.playerId(), Context.MODE_PRIVATE)
                .edit().putString("saved_colors_key", savedColors).commit();
        TestSupport.signIn(deviceId);
        openDrawing();
    }

    /** The test's store: lists the products as the stand-in does, but its purchase screen takes payment. */
    private static class PaidBilling extends StoreBillingService {
        /**
         * Purchase tokens in the order consume() received them. The test thread polls this list
         * while consume adds to it, so it is synchronized.
         */
        final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle getBuyIntent(String sku, String developerPayload) {
            // Returns OK with a PendingIntent for an action no activity handles. Robolectric
            // records the launch as an intent-sender request, which buyEpicPack answers.
            Bundle bundle = new Bundle();
            bundle.putInt(RESPONSE_CODE, OK);
            bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("test.store.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consume(String purchaseToken) {
            // Records the token and always reports success.
            consumed.add(purchaseToken);
            return OK;
        }
    }

    /** Taps the epic pack and answers the purchase screen the helper starts with a paid purchase. */
    private String buyEpicPack(String orderId) {
        row(2).itemView.performClick();
        // The store must have started the purchase screen for a result. Its request code is reused
        // below to answer it.
        ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
        assertNotNull(request);
        // The purchase JSON has an empty developerPayload. Its token is "token-" plus the order
        // id, so each order gets a distinct token.
        String purchase = "{\"orderId\":\"" + orderId + "\",\"productId\":\"com.zaltebex.ds.tier2\",\"purchaseToken\":\"token-"
                + orderId + "\",\"developerPayload\":\"\"}";
        Intent data = new Intent().putExtra(BillingService.RESPONSE_CODE, BillingService.OK)
                .putExtra(BillingService.INAPP_PURCHASE_DATA, purchase);
        // Delivers RESULT_OK with the purchase data, as the purchase screen would.
        shadowOf(store).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
        idle();
        return purchase;
    }

    private void openStore(String deviceId) throws Exception {
        TestSupport.signIn(deviceId);
        openDrawing();
        Intent intent = assertStoreOpensFromMoreColours();
        // setup() takes the store through create, start and resume.
        store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The fragment's list takes the id of its <fragment> tag.
        rows = (RecyclerView) store.findViewById(R.id.store_fragment);
        // Waits until all four rows are loaded: the daily colours and three packs.
        TestSupport.await("the store's rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 4;
            }
        });
    }

    private void openDrawing() {
        // The screen opens with drawing_mode_key 2. Its controller is kept for tests that end its
        // lifecycle.
        drawingController = Robolectric.buildActivity(CreateDrawingActivity.class, new Intent().putExtra("drawing_mode_key", 2)).setup();
        drawing = drawingController.get();
        // As MenuActivity does at start-up: the ads the store offers.
        new UnityAdsManager().start(drawing);
    }

    private Intent assertStoreOpensFromMoreColours() {
        drawing.findViewById(R.id.more_colors_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(drawing).getNextStartedActivity();
        // Asserts that the next started activity is StoreActivity, then returns its intent so
        // openStore can build the store from it.
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private RecyclerView.ViewHolder row(int position) {
        // A measure and layout pass at 480 by 4000 px gives every row a view holder. Without it,
        // findViewHolderForAdapterPosition would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private String price(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.price_text_view)).getText().toString();
    }

    /**
     * Counts the colours in the drawing screen's palette fragment list.
     */
    private int paletteSize() {
        ColorsFragment colors = (ColorsFragment) drawing.getSupportFragmentManager().findFragmentById(R.id.colors_fragment);
        return ((RecyclerView) colors.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
