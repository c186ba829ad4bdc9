/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending), bound in-process for
 * the intent the app binds. It gives SKU details for the products a run or test registers and
 * lists owned purchases of the type asked for; each buy intent opens an activity that answers
 * cancelled. Only a test's own call (completePurchase) makes a purchase go through.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Shadows;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Application application;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, String> ownedPurchases = new LinkedHashMap<>();
    private final Map<String, String> purchaseTypes = new LinkedHashMap<>();
    private int buyRequests;
    public final List<String> consumedTokens = new ArrayList<>();
    public volatile PendingIntent lastBuyIntent;

    public PlayStoreBillingService(Application application) {
        this.application = application;
    }

    /** Makes the app's bindService for the billing intent reach this service. */
    public PlayStoreBillingService bind() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "InAppBillingService"), this);
        return this;
    }

    public synchronized void registerProduct(String sku, String type, String title, String description, long priceMicros, String currency, String price) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("description", description).put("price", price)
                    .put("price_amount_micros", String.valueOf(priceMicros)).put("price_currency_code", currency));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the user pays for sku, a registered product; returns the result data the buy activity would give. */
    public synchronized Intent completePurchase(String sku) {
        String orderId = "GPA." + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        String purchase;
        try {
            purchase = new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseToken", token)
                    .put("purchaseState", 0).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        purchaseTypes.put(token, products.get(sku).optString("type"));
        ownedPurchases.put(token, purchase);
        // The signature extra is empty here, while the real Play Store signs the purchase data
        // with the app's key.
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        for (String purchase : ownedPurchases.values()) {
            if (purchase.contains("\"" + sku + "\"")) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
        }
        Intent buy = new Intent(application, BuyActivity.class).putExtra("sku", sku).putExtra("payload", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        lastBuyIntent = PendingIntent.getActivity(application, ++buyRequests, buy, PendingIntent.FLAG_IMMUTABLE);
        result.putParcelable("BUY_INTENT", lastBuyIntent);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        ArrayList<String> owned = new ArrayList<>();
        for (Map.Entry<String, String> purchase : ownedPurchases.entrySet()) {
            if (type.equals(purchaseTypes.get(purchase.getKey()))) {
                owned.add(purchase.getValue());
            }
        }
        // Only the data list is returned and continuationToken is ignored; the real service also
        // sends INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (ownedPurchases.remove(purchaseToken) == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        purchaseTypes.remove(purchaseToken);
        consumedTokens.add(purchaseToken);
        return RESULT_OK;
    }

    /** The Play Store's buy screen: nobody pays here, so it answers cancelled. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
