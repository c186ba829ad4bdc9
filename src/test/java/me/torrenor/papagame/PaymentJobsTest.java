/*
 * Robolectric tests of buying: the game bridge (GameHelper) opens a payment-method dialog, and the
 * chosen method leads to Google Play, Fortumo or the tordaria widget; product listing is also
 * covered. setUp pins the default locale to US, launches AppActivity, waits for the one provider
 * request and settles, turns review mode off and clears the recorded game callbacks. Each test
 * therefore starts with an empty call log. Outcomes are read from the onGetProducts and
 * onPayResult strings ShadowGameHelper records, the analytics hits, the fake Play Store's
 * purchases and consumed tokens, and the orders the backend double verified.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.tordaria.sdk.pwlocal.message.CustomRequest;
import com.tordaria.sdk.pwlocal.ui.PwLocalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import host.Host;
import host.PlayStoreBillingService;
import host.ShadowGameHelper;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.KeyManager;

import mp.MpActivity;
import mp.PaymentRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * A product registered as a subscription ("subs") and one registered as an in-app item
     * ("inapp"); the tests use both ids throughout.
     */
    private static final String MONTHLY = "me.torrenor.papagame.monthly";
    private static final String COINS = "me.torrenor.papagame.001";

    private Host host;
    private AppActivity activity;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // The default locale is saved before it is forced to US, because the listed payment
        // methods and the default product currency change with it. tearDown restores the saved
        // value.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        host = Host.start();
        activity = host.launch().get();
        Host.waitFor(() -> host.tordaria.requests == 1);
        Host.settle();
        // Review mode is turned off because with it on the dialog lists only wm_google_play.
        MainApp.setReviewMode(false);
        ShadowGameHelper.calls.clear();
    }

    @After
    public void tearDown() {
        host.stop();
        Locale.setDefault(locale);
    }

    /**
     * Turns a products JSON array into "id currency" strings. For example, an entry with id
     * me.torrenor.papagame.001 and price_currency EUR becomes "me.torrenor.papagame.001 EUR", so
     * one list comparison checks order, ids and currency.
     */
    private static List<String> ids(String productsJson) throws Exception {
        JSONArray array = new JSONArray(productsJson);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("id") + " " + array.getJSONObject(i).getString("price_currency"));
        }
        return ids;
    }

    /**
     * Returns the argument text of the index-th recorded onGetProducts call by cutting off the
     * "onGetProducts(" prefix and the last character, the closing parenthesis.
     */
    private static String products(int index) {
        String call = ShadowGameHelper.callsNamed("onGetProducts").get(index);
        return call.substring("onGetProducts(".length(), call.length() - 1);
    }

    /**
     * Starts a purchase through the game bridge and runs pending work. It then returns the id of
     * each PaymentMethodData row in the latest alert dialog's list, in adapter order.
     */
    private List<String> paymentDialog(String productId) {
        GameHelper.buyProductWithId(productId);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.getWindow().findViewById(R.id.list_payments);
        List<String> methods = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            methods.add(((PaymentMethodData) list.getAdapter().getItem(i)).getId());
        }
        return methods;
    }

    /**
     * Clicks each row of the latest dialog whose id equals methodId; if none matches, nothing is
     * clicked. Idling afterwards lets the chosen payment flow start.
     */
    private void choose(String methodId) {
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.list_payments);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PaymentMethodData) list.getAdapter().getItem(i)).getId().equals(methodId)) {
                shadowOf(list).performItemClick(i);
            }
        }
        Host.idle();
    }

    private static boolean hit(String category, String action, String label) {
        // Holds sentHits' monitor during the scan, so a writer that also synchronises on the list
        // cannot change it mid-iteration. The method returns true on the first hit that matches
        // all three fields.
        synchronized (Tracker.sentHits) {
            for (Map<String, String> hit : Tracker.sentHits) {
                if (category.equals(hit.get("category")) && action.equals(hit.get("action")) && label.equals(hit.get("label"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls until a started-for-result intent with the given request code appears. Each poll
     * drains the whole queue and keeps the last match, so unrelated launches are thrown away. The
     * one-element array lets the lambda hand its find back out.
     */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == requestCode) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        }));
        return started[0];
    }

    @Test
    public void requestProductsSendsTheCountryDefaultsThenThePlayStoreListInOrder() throws Exception {
        // Under the German locale the default products come in EUR. Play prices are given in
        // micros, so 890000 is 0,89 €.
        Locale.setDefault(Locale.GERMANY);
        host.playStore.registerProduct(MONTHLY, "subs", "Monthly", "card", 4490000, "EUR", "4,49 €");
        host.playStore.registerProduct(COINS, "inapp", "Coins", "100", 890000, "EUR", "0,89 €");
        host.playStore.registerProduct("me.torrenor.papagame.first.world", "inapp", "Starter", "pack", 1790000, "EUR", "1,79 €");
        host.playStore.registerProduct("me.torrenor.papagame.050", "inapp", "Chest", "6500", 44990000, "EUR", "44,99 €");

        GameHelper.requestProducts();
        // Two onGetProducts calls are expected: first eight country defaults, then the Play Store
        // list. The second is checked in the order first.world, monthly, 001, 050, which is not
        // the order the products were registered in.
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onGetProducts").size() == 2));
        List<String> defaults = ids(products(0));
        assertEquals(8, defaults.size());
        assertTrue(defaults.contains(COINS + " EUR"));
        assertEquals("[me.torrenor.papagame.first.world EUR, " + MONTHLY + " EUR, " + COINS + " EUR, me.torrenor.papagame.050 EUR]",
                ids(products(1)).toString());
        // The 890000 micros registered for the coins come back as 0.89, so the handler's stored
        // price is taken from the Play listing.
        assertEquals(0.89f, InAppPayHandler.getInstance().findProductInfoByProductId(COINS).getPriceAmount(), 0.001f);
    }

    @Test
    public void productsFallBackToUsAndOwnedInappPurchasesAreConsumedAndReported() throws Exception {
        // Under the French locale the defaults come in USD, not EUR.
        Locale.setDefault(Locale.FRANCE);
        host.playStore.registerProduct(MONTHLY, "subs", "Monthly", "card", 4490000, "EUR", "4,49 €");
        host.playStore.registerProduct(COINS, "inapp", "Coins", "100", 890000, "EUR", "0,89 €");
        // Both products are already owned, but only the in-app one is reported and consumed. The
        // report is an onPayResult with status 0, a GPA. order id and the coin id, and the one
        // consumed token appears in that purchase's data.
        host.playStore.completePurchase(MONTHLY);
        Intent owned = host.playStore.completePurchase(COINS);
        String purchase = owned.getStringExtra("INAPP_PURCHASE_DATA");

        GameHelper.requestProducts();
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onPayResult").size() == 1));
        List<String> defaults = ids(products(0));
        assertEquals(8, defaults.size());
        assertTrue(defaults.contains(COINS + " USD"));
        // Settling and counting again shows that no later, duplicate onPayResult follows the
        // first.
        Host.settle();
        assertEquals(1, ShadowGameHelper.callsNamed("onPayResult").size());
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").get(0).startsWith("onPayResult(0, GPA."));
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").get(0).endsWith(COINS + ")"));
        assertEquals(1, host.playStore.consumedTokens.size());
        assertTrue(purchase.contains(host.playStore.consumedTokens.get(0)));
    }

    @Test
    public void theMethodsListedDependOnReviewModeAndFortumosCountries() {
        // US locale with review mode off: four methods, in this order. Review mode leaves only
        // Google Play. Under German the subscription loses wm_fortumo but the coins keep it, and
        // under Saudi Arabia the coins lose it too.
        assertEquals("[wm_google_play, wm_fortumo, cc, paypal]", paymentDialog(COINS).toString());
        MainApp.setReviewMode(true);
        assertEquals("[wm_google_play]", paymentDialog(COINS).toString());
        MainApp.setReviewMode(false);
        Locale.setDefault(Locale.GERMANY);
        assertEquals("[wm_google_play, cc, paypal]", paymentDialog(MONTHLY).toString());
        assertEquals("[wm_google_play, wm_fortumo, cc, paypal]", paymentDialog(COINS).toString());
        Locale.setDefault(new Locale("ar", "SA"));
        assertEquals("[wm_google_play, cc, paypal]", paymentDialog(COINS).toString());

        // An empty product id must not open a dialog: the latest dialog is still the very same
        // object as before.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        GameHelper.buyProductWithId("");
        Host.idle();
        assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void googlePlayCancelledGivesNothingAndAPaidVerifiedOrderReachesTheGame() throws Exception {
        host.playStore.registerProduct(COINS, "inapp", "Coins", "100", 890000, "EUR", "0,89 €");
        paymentDialog(COINS);
        // Choosing Google Play logs pay_start with the product and pay_start_by_channel with the
        // method. It then launches the store's intent sender with request code 1001.
        choose("wm_google_play");
        assertTrue(hit("pay", "pay_start", COINS));
        assertTrue(hit("pay", "pay_start_by_channel", "wm_google_play"));
        assertTrue(Host.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);

        // The buy intent sent to the fake store is replayed into its BuyActivity with no purchase
        // completed. Feeding that activity's result back under 1001 must produce no onPayResult.
        Intent buy = shadowOf(host.playStore.lastBuyIntent).getSavedIntent();
        assertEquals(COINS, buy.getStringExtra("sku"));
        Activity store = Robolectric.buildActivity(PlayStoreBillingService.BuyActivity.class, buy).create().get();
        shadowOf(activity).callOnActivityResult(1001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        Host.settle();
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").isEmpty());

        // A completed purchase fed back as RESULT_OK gives onPayResult status 0 with its own order
        // id and a pay_success hit. The backend double records the order with payType googleplay.
        Intent paid = host.playStore.completePurchase(COINS);
        String orderId = new org.json.JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onPayResult").size() == 1));
        assertEquals("onPayResult(0, " + orderId + ", " + COINS + ")", ShadowGameHelper.callsNamed("onPayResult").get(0));
        assertTrue(Host.waitFor(() -> hit("pay", "pay_success", COINS)));
        assertEquals("googleplay", host.backend.verifiedOrders.get(0).get("payType"));

        // The paying flag is set first so that its reset can be seen. buyProductComplete with
        // status 0 consumes the purchase's token and clears the flag.
        KeyManager.getInstance().setPaying(true);
        GameHelper.buyProductComplete(0, orderId);
        assertEquals(1, host.playStore.consumedTokens.size());
        assertFalse(KeyManager.getInstance().isPaying());

        // With the backend answering 5000, a verified-looking purchase is reported with status 1
        // instead of 0, and the latest dialog ends up hidden.
        host.backend.verifyErrorCode = 5000;
        Intent refused = host.playStore.completePurchase(COINS);
        String refusedId = new org.json.JSONObject(refused.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, refused);
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onPayResult").size() == 2));
        assertEquals("onPayResult(1, " + refusedId + ", " + COINS + ")", ShadowGameHelper.callsNamed("onPayResult").get(1));
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void fortumoRegistersTheOrderAndOnlyABilledKnownOrderIsReported() {
        paymentDialog(COINS);
        choose("wm_fortumo");
        // Choosing Fortumo starts an activity for result with code 1002 and sets the paying flag.
        // The product-name extra carries an order id, already registered with the backend under
        // payType fortumo before any payment.
        ShadowActivity.IntentForResult started = startedForResult(1002);
        assertTrue(KeyManager.getInstance().isPaying());
        String orderId = started.intent.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME);
        assertEquals(orderId, host.backend.verifiedOrders.get(0).get("orderId"));
        assertEquals("fortumo", host.backend.verifiedOrders.get(0).get("payType"));

        // Both broadcasts are sent under the payment broadcast permission. The one for an order id
        // the handler never created reports nothing. The one for the registered order reports
        // status 0 with the coin id.
        host.app.sendBroadcast(billed("unknown-order"), Manifest.permission.PAYMENT_BROADCAST_PERMISSION);
        Host.idle();
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").isEmpty());
        host.app.sendBroadcast(billed(orderId), Manifest.permission.PAYMENT_BROADCAST_PERMISSION);
        Host.idle();
        assertEquals("onPayResult(0, " + orderId + ", " + COINS + ")", ShadowGameHelper.callsNamed("onPayResult").get(0));

        // Replaying the MpActivity result into AppActivity removes the order's mapping, so the
        // order id no longer resolves to a product.
        Activity payment = Robolectric.buildActivity(MpActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertNull(InAppPayHandler.getInstance().getFortumoProductIdByOrderId(orderId));
    }

    /**
     * Builds the mp.info.PAYMENT_STATUS_CHANGED broadcast with billing_status 2 and a 0.99 USD
     * price for the given order id.
     */
    private static Intent billed(String orderId) {
        return new Intent("mp.info.PAYMENT_STATUS_CHANGED").putExtra("billing_status", 2).putExtra("product_name", orderId)
                .putExtra("price_amount", "0.99").putExtra("price_currency", "USD").putExtra("credit_amount", "100");
    }

    @Test
    public void tordariaOpensTheWidgetAndOnlyASuccessIsReported() {
        // The uid is set and products are fetched before the dialog opens; the widget request is
        // then expected to carry uid-7 and a 0.99 USD amount.
        MainApp.setUid("uid-7");
        GameHelper.requestProducts();
        assertTrue(Host.waitFor(() -> !ShadowGameHelper.callsNamed("onGetProducts").isEmpty()));
        paymentDialog(COINS);
        choose("cc");
        ShadowActivity.IntentForResult started = startedForResult(32903);
        assertEquals(PwLocalActivity.class.getName(), started.intent.getComponent().getClassName());
        CustomRequest request = started.intent.getParcelableExtra("custom_request_map");
        assertEquals("t_project_key", request.get("key"));
        assertEquals("p1", request.get("widget"));
        assertEquals("0.99", request.get("amount"));
        assertEquals("USD", request.get("currencyCode"));
        assertEquals("uid-7", request.get("uid"));
        assertEquals("cc", request.get("ps"));
        // The request's payload is the order id, and the backend already holds that same id.
        String orderId = request.get("payload");
        assertEquals(orderId, host.backend.verifiedOrders.get(0).get("orderId"));

        // The widget answers RESULT_CANCEL by itself. That result and a RESULT_ERROR carrying a
        // decline message both leave onPayResult empty; only RESULT_SUCCESSFUL reports status 0
        // for the order.
        Activity widget = Robolectric.buildActivity(PwLocalActivity.class, started.intent).create().get();
        assertEquals(PwLocalActivity.RESULT_CANCEL, shadowOf(widget).getResultCode());
        shadowOf(activity).receiveResult(started.intent, shadowOf(widget).getResultCode(), shadowOf(widget).getResultIntent());
        shadowOf(activity).receiveResult(started.intent, PwLocalActivity.RESULT_ERROR, new Intent().putExtra("sdk_error_message", "declined"));
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").isEmpty());

        shadowOf(activity).receiveResult(started.intent, PwLocalActivity.RESULT_SUCCESSFUL, shadowOf(widget).getResultIntent());
        assertEquals("onPayResult(0, " + orderId + ", " + COINS + ")", ShadowGameHelper.callsNamed("onPayResult").get(0));
    }
}
