/*
 * Brokers in-app purchases between the game and three payment routes: the Play billing service
 * bound over AIDL, the mp payment library (the Fortumo route), and a PwLocal payment activity
 * driven by a CustomRequest. Product data comes first from a bundled raw config filtered by
 * country, then from the billing service, and lands in productInfoMap and in
 * GameHelper.onGetProducts as a JSON array. handlePaymentMethod picks a route by payment-method
 * id. The Fortumo and PwLocal routes create a UUID order id and verify it with NetHandler before
 * launching their activity, while the Play route verifies the returned order after the purchase.
 * Each route's handle...PayResult method then reports to GameHelper.onPayResult. All state sits in
 * static maps and fields shared through the singleton, so billing calls do nothing useful until
 * initGoogleInAppBilling has connected.
 */
package me.torrenor.papagame.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tordaria.sdk.pwlocal.message.CustomRequest;
import com.tordaria.sdk.pwlocal.ui.PwLocalActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.R;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.model.ProductInfo;
import me.torrenor.papagame.util.interfaces.IInAppPayHandler;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from mServiceConn, every map and service handle is static, so all callers share one
 * product catalog and one billing connection through getInstance().
 */
public class InAppPayHandler implements IInAppPayHandler {
    /**
     * Purchase-type strings passed to the billing service; purchaseOneGoogleInAppBillingItem uses
     * subs only for the monthly product id and inapp for every other id.
     */
    public static final String TYPE_GOOGLE_INAPP = "inapp";
    public static final String TYPE_GOOGLE_SUBSCRIBE = "subs";

    /**
     * Keys read from the purchase-data JSON the billing service returns, both in
     * handleGooglePayResult and in queryThenReleaseGoogleInAppBillingPurchasedItem.
     */
    public static final String GG_KEY_PRODUCT_ID = "productId";
    public static final String GG_KEY_ORDER_ID = "orderId";
    public static final String GG_KEY_PURCHASE_TOKEN = "purchaseToken";

    /**
     * Keys written into the shared CustomRequest; PW_CUSTOM_KEY_PAYLOAD carries the generated
     * order id out to the payment activity and is read back from the returned request in
     * handlePWPayResultSuccess.
     */
    public static final String PW_KEY_CREATE_TIME = "history[registration_date]";
    public static final String PW_CUSTOM_KEY_APP_ID = "app_id";
    public static final String PW_CUSTOM_KEY_PAY_TYPE = "payType";
    public static final String PW_CUSTOM_KEY_PAYLOAD = "payload";

    /**
     * JSON keys of one product entry, shared by createProductJsonObject for writing and
     * loadProductInfoIntoMemory for reading, so renaming one breaks the round trip of the default
     * catalog.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_INFO = "info";
    private static final String PARAM_PRICE = "price";
    private static final String PARAM_PRICE_AMOUNT = "price_amount";
    private static final String PARAM_PRICE_CURRENCY = "price_currency";

    /**
     * Billing API version sent with every getSkuDetails, getBuyIntent, getPurchases and
     * consumePurchase call in this class.
     */
    private static final int API_VERSION_GOOGLE = 3;

    /**
     * Maps a Play order id to its purchase token; filled in handleGooglePayResult so
     * releaseGoogleInAppBillingItem can consume by order id later, and no method here removes
     * entries.
     */
    public static Map<String, String> googlePurchaseData = new HashMap<>();
    /**
     * Maps a product id to its ProductInfo; filled first from the raw default config, then
     * overwritten entry by entry by live billing-service details with the same id, and read for
     * titles and prices by the Fortumo and PwLocal routes and by analytics.
     */
    public static Map<String, ProductInfo> productInfoMap = new HashMap<>();
    /**
     * Maps a generated Fortumo order id to its product id; added before server verification and
     * removed when the payment returns as not sent, pending or failed.
     */
    public static Map<String, String> fortumoOrderMap = new HashMap<>();
    /**
     * Keys are a country tag joined directly to a product id; values are the raw cell from the
     * bundled country table, loaded by initProductInCountryData.
     */
    public static Map<String, String> productInCountryMap = new HashMap<>();

    /**
     * Built by initTordaria and reused for every PwLocal purchase, so per-purchase entries
     * overwrite those of the previous purchase, and an entry skipped on one purchase keeps its
     * earlier value.
     */
    private static CustomRequest customRequest;

    /**
     * Set only when the bind completes and cleared on disconnect; most billing methods return
     * early while it is null.
     */
    private static IInAppBillingService mService;
    /**
     * Records whether bindService accepted the request, which is what destroyGoogleInAppBilling
     * checks, independent of whether the connection has arrived yet.
     */
    private static boolean mServiceBound;

    private static InAppPayHandler instance = new InAppPayHandler();
    public static InAppPayHandler getInstance() {
        return instance;
    }

    /**
     * Android delivers these callbacks on the main thread after bindService; until
     * onServiceConnected runs, mService stays null.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public boolean checkPlayServicesIsOK(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability
                .getInstance();

        // Only ConnectionResult.SUCCESS yields true; any other status, including one that needs an
        // update, yields false without prompting the user.
        int statusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (statusCode == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    @Override
    public void initGoogleInAppBilling(Context context) {
        // The explicit package is needed because Android 5.0 and later refuse to bind an implicit
        // service intent; BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The return value only says the bind was accepted; mService is set later in
        // onServiceConnected, so calls made right after this may still find it null.
        mServiceBound = context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void destroyGoogleInAppBilling(Context context) {
        // The guard avoids unbindService on a connection that was never bound, which throws
        // IllegalArgumentException.
        if (mServiceBound) {
            context.unbindService(mServiceConn);
            mServiceBound = false;
        }
    }

    @Override
    public String queryGoogleInAppBillingPurchaseItem(String[] productIds, String purchaseType) {
        // Returns null when the service is not connected, productIds is null, the response code is
        // non-zero, or any exception occurs; callers treat null as no server data.
        if (mService == null) {
            return null;
        }

        String result = null;
        if (productIds == null) {
            return result;
        }

        long time = System.currentTimeMillis();
        LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem enter");

        ArrayList<String> skuList = new ArrayList<String> ();
        for (String productId : productIds) {
            LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem : %s", productId);
            skuList.add(productId);
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            // Blocking binder call; getGoogleInAppBillingProductInfos invokes this method from a
            // worker thread.
            Bundle skuDetails = mService.getSkuDetails(API_VERSION_GOOGLE, MainApp.app.getPackageName(), purchaseType, querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem response : %s", response);
            // 0 is the billing API's OK code; any other code leaves result null.
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                // A bundle without DETAILS_LIST gives null here, and the size call then throws
                // into the catch.
                LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem responseList size : %s", responseList.size());

                List<ProductInfo> productInfosServer = new ArrayList<>();

                for (int i = 0; i < responseList.size(); i++) {
                    String thisResponse = responseList.get(i);
                    // getString throws when a key is missing, so one details entry lacking any of
                    // these keys aborts the whole query through the catch and returns null; the
                    // type value is read only for that check.
                    JSONObject object = new JSONObject(thisResponse);
                    String productIdServer = object.getString("productId");
                    object.getString("type");
                    String price = object.getString("price");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String price_amount_micros = object.getString("price_amount_micros");
                    String price_currency_code = object.getString("price_currency_code");

                    LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem : %s", object.toString());

                    // Micros to units: "990000" becomes 990000 * 1.0f / 1000000 = 0.99f; a
                    // non-numeric string makes Long.valueOf throw, again ending in null.
                    float priceAmount = Long.valueOf(price_amount_micros) * 1.0f / 1000000f;

                    ProductInfo productInfo = new ProductInfo(productIdServer, title, description, price
                            , price_currency_code, priceAmount);
                    productInfosServer.add(productInfo);
                    // Server details replace the defaults that setDefaultProductsInfo stored under
                    // the same id.
                    productInfoMap.put(productIdServer, productInfo);
                }

                //order the products list
                JSONArray array = new JSONArray();
                // The output follows the caller's productIds order, not the server's, and ids the
                // server did not return are dropped; asking for [a, b, c] when the server answers
                // c then a gives [a, c].
                for (String productId : productIds) {
                    ProductInfo productInfo = findProductInfoById(productId, productInfosServer);
                    if (productInfo != null) {
                        JSONObject jsObj = new JSONObject();
                        createProductJsonObject(jsObj, productInfo);

                        array.put(jsObj);
                    }
                }

                result = array.toString();
            }
        } catch (Exception e) {
            LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem error : %s", e.getMessage());
            e.printStackTrace();
            // Elapsed time is logged only when the query fails.
            LogUtil.logFormat("Pay queryGoogleInAppBillingPurchaseItem time : %s", System.currentTimeMillis() - time);
        }

        return result;
    }

    /**
     * Writes the six PARAM_ keys; this shape is sent to GameHelper.onGetProducts and parsed back
     * by loadProductInfoIntoMemory.
     */
    private void createProductJsonObject(JSONObject jsObj, ProductInfo productInfo) throws Exception {
        jsObj.put(PARAM_ID, productInfo.getId());
        jsObj.put(PARAM_TITLE, productInfo.getTitle());
        jsObj.put(PARAM_INFO, productInfo.getInfo());
        jsObj.put(PARAM_PRICE, productInfo.getPrice());
        jsObj.put(PARAM_PRICE_AMOUNT, productInfo.getPriceAmount());
        jsObj.put(PARAM_PRICE_CURRENCY, productInfo.getPriceCurrency());
    }

    /**
     * Linear scan returning the first match or null; productId must be non-null since equals is
     * called on it.
     */
    private ProductInfo findProductInfoById(String productId, List<ProductInfo> datas) {
        for (ProductInfo productInfo : datas) {
            if (productId.equals(productInfo.getId())) {
                return productInfo;
            }
        }

        return null;
    }

    @Override
    public void getGoogleInAppBillingProductInfos() {
        // Each id here is queried as inapp; purchaseOneGoogleInAppBillingItem and
        // getFortumoParamsId match against these same literal ids.
        final String[] productIds = {
                "me.torrenor.papagame.first.world",
                "me.torrenor.papagame.001",
                "me.torrenor.papagame.005",
                "me.torrenor.papagame.010",
                "me.torrenor.papagame.020",
                "me.torrenor.papagame.050",
                "me.torrenor.papagame.060"
        };
        final String[] productIdsSubs = {
                "me.torrenor.papagame.monthly"
        };

        // The order matters: defaults are published and stored first, so GameHelper and
        // productInfoMap have prices even if the live query fails; live data then replaces them,
        // and owned purchases are consumed last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setDefaultProductsInfo();

                try {
                    // Subscriptions are queried first, and getOrderedProductInfoArray merges the
                    // two lists; if either query returns null, the JSONArray constructor throws,
                    // the catch logs it, and no second onGetProducts call happens.
                    String infoSubs = queryGoogleInAppBillingPurchaseItem(productIdsSubs, TYPE_GOOGLE_SUBSCRIBE);
                    String infoInApp = queryGoogleInAppBillingPurchaseItem(productIds, TYPE_GOOGLE_INAPP);

                    JSONArray arraySubs = new JSONArray(infoSubs);
                    JSONArray arrayInApp = new JSONArray(infoInApp);

                    JSONArray array = getOrderedProductInfoArray(arraySubs, arrayInApp);
                    GameHelper.onGetProducts(array.toString());
                    LogUtil.logFormat("Pay getGoogleInAppBillingProductInfos : %s", array.toString());
                } catch (Exception e) {
                    LogUtil.logFormat("Pay getGoogleInAppBillingProductInfos error : %s", e.toString());
                    e.printStackTrace();
                }

                // Runs even after a failed query, consuming owned in-app items and reporting them
                // to GameHelper.
                queryThenReleaseGoogleInAppBillingPurchasedItem();
            }
        }).start();
    }

    /**
     * Builds the default catalog for the device's country from the bundled config and publishes it
     * before any live data.
     */
    private void setDefaultProductsInfo() {
        LogUtil.logFormat("Pay setDefaultProductsInfo enter");

        InputStream ins = null;
        BufferedReader reader = null;
        try {
            // The raw resource is read fully as UTF-8 lines before any parsing.
            ins = MainApp.app.getResources().openRawResource(R.raw.wm_products_config); // 获得资源文件对象
            reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            String line;
            List<String> infos = new ArrayList<String>();
            while ((line = reader.readLine()) != null) {
                infos.add(line);
            }

            LogUtil.logFormat("Pay setDefaultProductsInfo infos : %s", infos.size());

            // Utils.getCountry supplies the tag each row is matched against.
            String countryNow = Utils.getCountry();
            List<ProductInfo> products = new ArrayList<>();
            List<ProductInfo> productsDefault = new ArrayList<>();

            // Row 0 is skipped as a header. Each later row splits on ';' as
            // tag;id;title;info;price;amount;currency, and the amount in column 5 is passed after
            // the currency in column 6 to match the constructor order. A row with fewer than seven
            // fields or a non-numeric amount throws, which ends the whole load in the catch so
            // nothing is published.
            for (int i = 1; i < infos.size(); i++) {
                String infoStr = infos.get(i);
                String[] array = infoStr.split(";");
                String tag = array[0];
                ProductInfo product = new ProductInfo(array[1], array[2], array[3]
                        , array[4], array[6], Float.valueOf(array[5]), tag);
                products.add(product);

                // The country match ignores case, so tag "us" matches country "US".
                if (countryNow.equalsIgnoreCase(tag)) {
                    productsDefault.add(product);
                }
            }

            // Fallback: if no row carries the current country, for example "DE" when only US and
            // JP rows exist, the US rows are used; if there are none either, an empty array is
            // published.
            if (productsDefault.size() == 0) {
                LogUtil.logFormat("Pay setDefaultProductsInfo force US");
                String tagUs = "US";
                for (ProductInfo productInfo : products) {
                    if (tagUs.equalsIgnoreCase(productInfo.getCountry())) {
                        productsDefault.add(productInfo);
                    }
                }
            }

            LogUtil.logFormat("Pay setDefaultProductsInfo default infos : %s", productsDefault.size());
            JSONArray jsArray = new JSONArray();
            for (ProductInfo productInfo : productsDefault) {
                JSONObject jsObj = new JSONObject();
                createProductJsonObject(jsObj, productInfo);
                jsArray.put(jsObj);

                LogUtil.logFormat("Pay setDefaultProductsInfo info : %s", jsObj.toString());
            }

            String defaultInfo = jsArray.toString();
            // Published to the game first, then parsed back by loadProductInfoIntoMemory, so
            // productInfoMap holds exactly what the game received.
            GameHelper.onGetProducts(defaultInfo);
            loadProductInfoIntoMemory(defaultInfo);
        } catch (Exception e) {
            LogUtil.logFormat("Pay setDefaultProductsInfo error : %s", e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes the raw stream, then the reader that wraps it; an IOException on the first
            // close skips the second.
            try {
                if (ins != null) {
                    ins.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
   }

    /**
     * Each entry overwrites any map entry with the same id; the six-argument constructor is used,
     * so the config's country tag is not carried into these objects.
     */
    private void loadProductInfoIntoMemory(String infos) throws Exception {
        JSONArray array = new JSONArray(infos);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            String id = JsonUtils.getString(object, PARAM_ID);
            String title = JsonUtils.getString(object, PARAM_TITLE);
            String info = JsonUtils.getString(object, PARAM_INFO);
            String price = JsonUtils.getString(object, PARAM_PRICE);
            float priceAmount = JsonUtils.getFloat(object, PARAM_PRICE_AMOUNT);
            String priceCurrency = JsonUtils.getString(object, PARAM_PRICE_CURRENCY);

            ProductInfo productInfo = new ProductInfo(id, title, info, price, priceCurrency, priceAmount);
            productInfoMap.put(id, productInfo);
        }
    }

    /**
     * Merge rules: with no subscriptions, the in-app array is returned unchanged; with
     * subscriptions but no in-app items, an empty array; with both, the first in-app item, then
     * only the first subscription, then the remaining in-app items. In-app [a, b, c] and subs [s]
     * give [a, s, b, c].
     */
    private JSONArray getOrderedProductInfoArray(JSONArray arraySubs, JSONArray arrayInApp) throws Exception {
        JSONArray array;

        if (Utils.isNull(arraySubs) || arraySubs.length() == 0) {
            array = arrayInApp;
        } else {
            if (Utils.isNull(arrayInApp) || arrayInApp.length() == 0) {
                array = new JSONArray();
            } else {
                array = new JSONArray();
                if (arrayInApp.length() > 0) {
                    array.put(arrayInApp.get(0));
                }
                array.put(arraySubs.get(0));

                for (int i=1; i<arrayInApp.length(); i++) {
                    array.put(arrayInApp.get(i));
                }
            }
        }

        return array;
    }

    @Override
    public void purchaseOneGoogleInAppBillingItem(final Activity context, String productId) {
        if (mService == null) {
            return;
        }

        if (Utils.isNull(productId)) {
            return;
        }

        try {
            // A random UUID is sent as the developer payload; it is not kept in any field.
            String developerPayload = Utils.getUUID();
            String purchaseType;
            // Only the monthly id is bought as a subscription; every other id, listed or not, goes
            // through as inapp.
            if (productId.equals("me.torrenor.papagame.monthly")) {
                purchaseType = TYPE_GOOGLE_SUBSCRIBE;
            } else {
                purchaseType = TYPE_GOOGLE_INAPP;
            }

            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION_GOOGLE, MainApp.app.getPackageName(),
                    productId, purchaseType, developerPayload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            //skip if the user already owns the item
            if (response == 7) { //ITEM_ALREADY_OWNED
                LogUtil.logFormat("Pay purchaseOneGoogleInAppBillingItem item already owned");
            } else {
                // Any code other than 7, error codes included, reaches here; when the bundle has
                // no BUY_INTENT, the null pendingIntent throws and the catch logs it.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The purchase outcome returns to this activity's onActivityResult with request
                // code 1001; an empty fill-in Intent and zero flags are passed.
                context.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
                LogUtil.logFormat("Pay purchaseOneGoogleInAppBillingItem startActivity : %s", productId);
            }
        } catch (Exception e) {
            LogUtil.logFormat("Pay purchaseOneGoogleInAppBillingItem error : %s", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void queryThenReleaseGoogleInAppBillingPurchasedItem() {
        try {
            // Only the inapp type is queried, with a null continuation token, so only the first
            // page of owned items is read and subscriptions are not consumed here; while mService
            // is null, the call throws and the catch logs it.
            Bundle ownedItems = mService.getPurchases(API_VERSION_GOOGLE, MainApp.app.getPackageName(),
                    TYPE_GOOGLE_INAPP, null);
            List<String> datas = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            if (datas == null || datas.size() == 0) {
                LogUtil.logFormat("Pay queryThenReleaseGoogleInAppBillingPurchasedItem list is empty");
            } else {
                // Each owned item is consumed first, then reported as success (code 0) to
                // GameHelper if it has both an order id and a product id; a consume failure is
                // only logged inside releaseGoogleInAppBillingItemWithToken, so the report still
                // happens.
                for (String data : datas) {
                    JSONObject object = new JSONObject(data);
                    String token = JsonUtils.getString(object, GG_KEY_PURCHASE_TOKEN);
                    //consume the item
                    releaseGoogleInAppBillingItemWithToken(token);

                    String orderId = JsonUtils.getString(object, GG_KEY_ORDER_ID);
                    String productId = JsonUtils.getString(object, GG_KEY_PRODUCT_ID);

                    if (Utils.isNotNull(orderId) && Utils.isNotNull(productId)) {
                        GameHelper.onPayResult(0, orderId, productId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logFormat("Pay queryThenReleaseGoogleInAppBillingPurchasedItem error : %s", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void releaseGoogleInAppBillingItem(String wmOrderId) {
        if (Utils.isNull(wmOrderId)) {
            return;
        }

        String token;
        if (googlePurchaseData.containsKey(wmOrderId)) {
            token = googlePurchaseData.get(wmOrderId);
        } else {
            token = null;
        }

        releaseGoogleInAppBillingItemWithToken(token);
    }

    @Override
    public void releaseGoogleInAppBillingItemWithToken(String token) {
        if (Utils.isNull(token)) {
            return;
        }

        if (mService == null) {
            return;
        }

        try {
            // Consuming lets the same product be bought again; 0 means success, and any other code
            // is only logged, with no retry.
            int isSucc = mService.consumePurchase(API_VERSION_GOOGLE,
                    MainApp.app.getPackageName(), token);
            LogUtil.logFormat("Pay releaseGoogleInAppBillingItemWithToken isSucc : %s", isSucc == 0);
        } catch (Exception e) {
            LogUtil.logFormat("Pay releaseGoogleInAppBillingItemWithToken error : %s", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void initTordaria() {
        // Fills the shared request with project-wide settings, with the project and secret keys
        // taken from string resources and the app creation time from MainApp.getCreateTime under
        // the registration-date key; per-purchase keys are added in doPurchaseThroughTordaria.
        customRequest = new CustomRequest();

        String projectKey = MainApp.app.getString(R.string.tordaria_project_key);
        String secretKey = MainApp.app.getString(R.string.tordaria_secret_key);
        String widgetName = MainApp.app.getString(R.string.tordaria_widget_type);

        customRequest.put("key", projectKey);
        customRequest.put("widget", widgetName);
        customRequest.put("ag_type", "fixed");

        customRequest.put(PW_CUSTOM_KEY_APP_ID, String.valueOf(3100));
        customRequest.put(PW_CUSTOM_KEY_PAY_TYPE, "tordaria");

        customRequest.put(PW_KEY_CREATE_TIME, String.valueOf(MainApp.getCreateTime()));

        customRequest.setSecret(secretKey);
        customRequest.setSignVersion(3);
    }

    @Override
    public void purchaseThroughTordaria(final Activity activity, final String paymentSystem, final String productId) {
        if (activity == null) {
            return;
        }

        if (Utils.isNull(productId)) {
            return;
        }

        //生成一個wmOrderId，用於服務器間的校驗
        final String orderId = Utils.getUUID();

        // The dialog is shown on the calling thread and hidden on the worker once verification
        // returns, whatever the result.
        DialogHandler.getInstance().showWaitingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network check on a worker thread; the payment screen opens only if the
                // server accepts this order id, and the launch is posted back with runOnUiThread.
                boolean result = NetHandler.getInstance().verifyPaymentOrder("tordaria",
                        orderId, productId);

                DialogHandler.getInstance().hideWaitingDialog();

                if (result == true) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doPurchaseThroughTordaria(productId, paymentSystem, orderId, activity);
                        }
                    });
                } else {
                    LogUtil.logFormat("Pay purchaseThroughTordaria fail");
                }
            }
        }).start();
    }

    private void doPurchaseThroughTordaria(String productId, String paymentSystem, String orderId, Activity activity) {
        // Recreates the shared request if initTordaria has not run yet.
        if (customRequest == null) {
            initTordaria();
        }

        // The product id, order id and payment system stored here return in the result Intent's
        // custom_request_map and are read by handlePWPayResultSuccess; a null paymentSystem leaves
        // any earlier ps value in place.
        customRequest.put("ag_external_id", productId);
        customRequest.put(PW_CUSTOM_KEY_PAYLOAD, orderId);
        customRequest.put("uid", MainApp.getUid());
        if (Utils.isNotNull(paymentSystem)) {
            customRequest.put("ps", paymentSystem);
        }

        // Price and title come from productInfoMap, and the amount is stringified, for example
        // 0.99f becomes "0.99"; without a known product, the amount, currency and name from an
        // earlier purchase remain.
        ProductInfo productInfo = findProductInfoByProductId(productId);
        if (productInfo != null) {
            customRequest.put("amount", String.valueOf(productInfo.getPriceAmount()));
            customRequest.put("currencyCode", productInfo.getPriceCurrency());
            customRequest.put("ag_name", productInfo.getTitle());
        }

        Intent intent = new Intent(activity, PwLocalActivity.class);
        intent.putExtra("custom_request_type", "subscription");
        intent.putExtra("custom_request_map", customRequest);
        // Request code 32903 marks this flow's result; the paying flag is set right after launch.
        activity.startActivityForResult(intent, 32903);

        KeyManager.getInstance().setPaying(true);

        LogUtil.logFormat("Pay doPurchaseThroughTordaria startActivity : %s", paymentSystem);
    }

    @Override
    public void initFortumo(Context context) {
        String permission = "top.wematch.PAYMENT_BROADCAST_PERMISSION";
        // Initalize the payment broadcast. Make sure you use the correct
        // permission
        MpUtils.enablePaymentBroadcast(context, permission);
    }

    @Override
    public void purchaseThroughFortumo(final Activity activity, final String productId) {
        if (activity == null) {
            return;
        }

        if (Utils.isNull(productId)) {
            return;
        }

        //生成一個orderId，用於服務器間的校驗
        final String orderId = Utils.getUUID();
        // The mapping is recorded before verification, so it exists whichever way the check goes;
        // handleFortumoPayResult prunes it on outcomes other than billed.
        fortumoOrderMap.put(orderId, productId);

        DialogHandler.getInstance().showWaitingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as purchaseThroughTordaria, with "fortumo" as the channel sent to
                // the server.
                boolean result = NetHandler.getInstance().verifyPaymentOrder("fortumo",
                        orderId, productId);

                DialogHandler.getInstance().hideWaitingDialog();

                if (result == true) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doPurchaseThroughFortumo(productId, orderId, activity);
                        }
                    });
                } else {
                    LogUtil.logFormat("Pay purchaseThroughFortumo fail");
                }
            }
        }).start();
    }

    private void doPurchaseThroughFortumo(String productId, String orderId, Activity activity) {
        LogUtil.logFormat("Pay doPurchaseThroughFortumo enter : %s, %s", productId, orderId);

        PaymentRequest.PaymentRequestBuilder pBuilder = new PaymentRequest.PaymentRequestBuilder();
        // The service id and in-app secret are looked up per product from string resources.
        String id = getFortumoParamsId(productId, false);
        String secret = getFortumoParamsId(productId, true);
        pBuilder.setService(id, secret);

        ProductInfo productInfo = findProductInfoByProductId(productId);
        if (productInfo != null) {
            pBuilder.setDisplayString(productInfo.getTitle());
        }

        // The generated order id travels as the product name; handleFortumoPayResult reads it back
        // with getProductName to find the order.
        pBuilder.setProductName(orderId);
        pBuilder.setType(0);
        pBuilder.setIcon(R.drawable.ic_launcher);

        PaymentRequest paymentRequest = pBuilder.build();
        // Request code 1002 marks this flow's result.
        activity.startActivityForResult(paymentRequest.toIntent(activity),
                1002);

        KeyManager.getInstance().setPaying(true);

        LogUtil.logFormat("Pay doPurchaseThroughFortumo startActivity");
    }

    /**
     * Maps each listed product id to a string resource holding either its service id (isKey false)
     * or its secret (isKey true); an unlisted id falls back to the pile_of_coins service id even
     * when the secret is requested, because stringId starts there.
     */
    private String getFortumoParamsId(String productId, boolean isKey) {
        int stringId = R.string.fortumo_service_id_pile_of_coins;

        if (productId.equals("me.torrenor.papagame.monthly")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_monthly_card;
            } else {
                stringId = R.string.fortumo_service_id_monthly_card;
            }
        } else if (productId.equals("me.torrenor.papagame.001")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_pile_of_coins;
            } else {
                stringId = R.string.fortumo_service_id_pile_of_coins;
            }
        } else if (productId.equals("me.torrenor.papagame.060")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_stack_of_coins;
            } else {
                stringId = R.string.fortumo_service_id_stack_of_coins;
            }
        } else if (productId.equals("me.torrenor.papagame.first.world")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_starter_package_sale;
            } else {
                stringId = R.string.fortumo_service_id_starter_package_sale;
            }
        } else if (productId.equals("me.torrenor.papagame.005")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_a_bag_of_coins;
            } else {
                stringId = R.string.fortumo_service_id_a_bag_of_coins;
            }
        } else if (productId.equals("me.torrenor.papagame.010")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_two_bags_of_coins;
            } else {
                stringId = R.string.fortumo_service_id_two_bags_of_coins;
            }
        } else if (productId.equals("me.torrenor.papagame.050")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_coin_chest;
            } else {
                stringId = R.string.fortumo_service_id_coin_chest;
            }
        } else if (productId.equals("me.torrenor.papagame.020")) {
            if (isKey) {
                stringId = R.string.fortumo_inapp_secret_three_bags_of_coins;
            } else {
                stringId = R.string.fortumo_service_id_three_bags_of_coins;
            }
        }

        return MainApp.app.getString(stringId);
    }

    @Override
    public ProductInfo findProductInfoByProductId(String productId) {
        // Returns null for an unknown or null id; the map is filled by setDefaultProductsInfo and
        // the live query, so before either has run, every lookup is null.
        if (productInfoMap != null && productInfoMap.containsKey(productId)) {
            ProductInfo productInfo = productInfoMap.get(productId);
            return productInfo;
        }

        return null;
    }

    @Override
    public void handlePaymentMethod(PaymentMethodData data) {
        // Needs the current Activity from getActivityNow; without one, or without a product id or
        // payment-system id, nothing happens.
        final Activity activity = getActivityNow();
        if (activity == null) {
            return;
        }

        final String productId = data.getProductId();
        if (Utils.isNull(productId)) {
            return;
        }

        String paymentSystem = data.getId();
        if (Utils.isNull(paymentSystem)) {
            return;
        }

        // "wm_google_play" and "wm_fortumo" select their routes; every other id is passed as the
        // ps value to the PwLocal route.
        if (paymentSystem.equals("wm_google_play")) {
            // The Play purchase runs on its own thread so the blocking getBuyIntent call stays off
            // the calling thread; the other two routes start their own worker threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    purchaseOneGoogleInAppBillingItem(activity, productId);
                }
            }).start();
        } else if (paymentSystem.equals("wm_fortumo")) {
            purchaseThroughFortumo(activity, productId);
        } else {
            //如果是其他支付方式，则默认是paymentwall的支付方式
            paymentSystem = data.getId();
            purchaseThroughTordaria(activity, paymentSystem, productId);
        }
    }

    /**
     * Uses VideoManager's context only when it is an Activity; any other context gives null.
     */
    private Activity getActivityNow() {
        Context context = VideoManager.getInstance().getContext();
        if (context != null) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
        }

        return null;
    }

    @Override
    public void handleGooglePayResult(int resultCode, Intent data) {
        // A canceled purchase arrives with a code other than RESULT_OK and is only logged.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                LogUtil.logFormat("Pay handleGooglePayResult fail (data is null)");
                return;
            }
            // A missing RESPONSE_CODE extra defaults to 0 and is treated as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            LogUtil.logFormat("Pay handleGoogleInAppPurchase : %s, %s, %s, %s", resultCode, responseCode, purchaseData, dataSignature);

            // Code 7 triggers consumption of all owned inapp items, which also reports each one
            // through GameHelper.onPayResult.
            if (responseCode == 7) {  //ITEM_ALREADY_OWNED
                //consume the items that are still owned
                queryThenReleaseGoogleInAppBillingPurchasedItem();
            } else if (responseCode == 0) {
                try {
                    // purchaseData is parsed only on code 0; a null or malformed string throws
                    // into the catch and is only printed.
                    JSONObject json = new JSONObject(purchaseData);
                    final String productId = JsonUtils.getString(json, GG_KEY_PRODUCT_ID);
                    final String orderId = JsonUtils.getString(json, GG_KEY_ORDER_ID);
                    final String token = JsonUtils.getString(json, GG_KEY_PURCHASE_TOKEN);

                    if (Utils.isNull(orderId)) {
                        return;
                    }

                    // The token is saved before verification so releaseGoogleInAppBillingItem can
                    // later consume this order by id; this method does not consume it itself.
                    googlePurchaseData.put(orderId, token);

                    DialogHandler.getInstance().showWaitingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Server verification maps to 0 on success and 1 on failure for
                            // GameHelper.onPayResult, and analytics are sent only after success.
                            boolean result = NetHandler.getInstance().verifyPaymentOrder("googleplay",
                                    orderId, productId);

                            int resultCode;
                            if (result == true) {
                                resultCode = 0;
                            } else {
                                resultCode = 1;
                            }
                            GameHelper.onPayResult(resultCode, orderId, productId);

                            if (result == true) {
                                //report data analytic
                                AnalyticUtils.getInstance().sendEvent("pay",
                                        "pay_success", productId);
                                AnalyticUtils.getInstance().addFacebookEvent("pay_success",
                                        productId);

                                ProductInfo productInfo = findProductInfoByProductId(productId);
                                // The value is the price times 1000, cut to a long, so 0.99
                                // becomes 990; it is 0 when the product is unknown.
                                AnalyticUtils.getInstance().sendEvent("pay",
                                        "pay_success_by_channel",
                                        "wm_google_play",
                                        productInfo == null ? 0 : (long)(productInfo.getPriceAmount() * 1000));
                                AnalyticUtils.getInstance().addFacebookEvent("pay_success_by_channel",
                                        "wm_google_play");

                                AnalyticUtils.getInstance().facebookPurchaseSuccess(productId,
                                        productInfo == null ? "" : productInfo.getPriceCurrency(),
                                        productInfo == null ? 0f : productInfo.getPriceAmount());
                            } else {
                                DialogHandler.getInstance().hideWaitingDialog();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.logFormat("Pay handleGooglePayResult fail resultCode : %s", resultCode);
        }
    }

    @Override
    public void handleTordariaPayResult(int resultCode, Intent data) {
        // Result codes 1, 2 and 5 are handled as success, error and cancel, as their logs name
        // them; any other code is ignored.
        switch (resultCode) {
            case 1:
                handlePWPayResultSuccess(data);
                break;
            case 2:
                if (data == null) {
                    LogUtil.logFormat("Pay handleTordariaResult fail (data is null)");
                    return;
                }

                String message = data.getStringExtra("sdk_error_message");
                LogUtil.logFormat("Pay handleTordariaResult error : %s", message);

                break;
            case 5:
                LogUtil.logFormat("Pay handleTordariaResult cancel");
                break;
        }
    }

    private void handlePWPayResultSuccess(Intent data) {
        // Reads back the request built in doPurchaseThroughTordaria; every field stays null if the
        // extra is missing.
        CustomRequest cRequest = (CustomRequest) data.getParcelableExtra("custom_request_map");
        String wmOrderId = null;
        String productId = null;
        String paymentSystem = null;
        String priceAmount = null;
        String priceCurrency = null;

        if (cRequest != null) {
            wmOrderId = cRequest.get(PW_CUSTOM_KEY_PAYLOAD);
            productId = cRequest.get("ag_external_id");
            paymentSystem = cRequest.get("ps");

            priceAmount = cRequest.get("amount");
            priceCurrency = cRequest.get("currencyCode");

            LogUtil.logFormat("Pay handlePWPayResultSuccess payload, productId : %s, %s, %s", wmOrderId, productId, paymentSystem);
        }

        // The order id was verified with the server before launch, so success is reported directly
        // with code 0; only the order id is required, and productId and the other fields may be
        // null.
        if (Utils.isNull(wmOrderId)) {
            LogUtil.logFormat("Pay handlePWPayResultSuccess fail (orderId is null)");
        } else {
            GameHelper.onPayResult(0, wmOrderId, productId);
            LogUtil.logFormat("Pay handlePWPayResultSuccess succ");

            //report data analytic
            AnalyticUtils.getInstance().sendEvent("pay",
                    "pay_success", productId);
            AnalyticUtils.getInstance().addFacebookEvent("pay_success",
                    productId);

            AnalyticUtils.getInstance().sendEvent("pay",
                    "pay_success_by_channel",
                    paymentSystem,
                    Utils.getPriceAmount1000(priceAmount).longValue());
            AnalyticUtils.getInstance().addFacebookEvent("pay_success_by_channel",
                    paymentSystem);

            // priceAmount is the string stored as amount in doPurchaseThroughTordaria, and
            // Float.valueOf parses it back, for example "0.99" to 0.99f.
            AnalyticUtils.getInstance().facebookPurchaseSuccess(productId, priceCurrency
                    , Float.valueOf(priceAmount));
        }
    }

    @Override
    public void handleFortumoPayResult(int resultCode, Intent data) {
        // A non-OK result and a missing Intent both end here without touching fortumoOrderMap.
        if (resultCode != Activity.RESULT_OK || data == null) {
            LogUtil.logFormat("Pay handleFortumoResult return : %s, %s", resultCode, data);
            return;
        }

        PaymentResponse response = new PaymentResponse(data);
        LogUtil.logFormat("Pay handleFortumoResult response : %s", response.getBillingStatus());

        // The product name carries the order id set by doPurchaseThroughFortumo.
        String orderId = response.getProductName();
        if (Utils.isNull(orderId)) {
            LogUtil.logFormat("Pay handleFortumoResult fail (orderId is empty)");
            return;
        }

        // Statuses 0, 1 and 3 drop the order from fortumoOrderMap, a pending payment included; 2
        // and any unknown status keep it, so getFortumoProductIdByOrderId still resolves billed
        // orders.
        switch (response.getBillingStatus()) {
            case 0:
                LogUtil.logFormat("Pay handleFortumoResult not sent");
                removeFortumoOrder(orderId);
                break;
            case 1:
                LogUtil.logFormat("Pay handleFortumoResult pending");
                removeFortumoOrder(orderId);
                break;
            case 2:
                LogUtil.logFormat("Pay handleFortumoResult billed");
                break;
            case 3:
                LogUtil.logFormat("Pay handleFortumoResult failed");
                removeFortumoOrder(orderId);
                break;
            default:
                break;
        }
    }

    private void removeFortumoOrder(String orderId) {
        // Removing an id that is not present changes nothing.
        if (fortumoOrderMap.containsKey(orderId)) {
            fortumoOrderMap.remove(orderId);
        }
    }

    @Override
    public String getFortumoProductIdByOrderId(String orderId) {
        if (fortumoOrderMap != null && fortumoOrderMap.containsKey(orderId)) {
            return fortumoOrderMap.get(orderId);
        }

        return null;
    }

    @Override
    public void initProductInCountryData() {
        LogUtil.logFormat("initProductInCountryData enter");

        InputStream ins = null;
        BufferedReader reader = null;
        try {
            ins = MainApp.app.getResources().openRawResource(R.raw.fortumo_countries); // 获得资源文件对象
            reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            String line;
            List<String> infos = new ArrayList<String>();
            while ((line = reader.readLine()) != null) {
                infos.add(line);
            }

            LogUtil.logFormat("initProductInCountryData infos : %s", infos.size());

            // An empty resource makes get(0) throw, which the catch logs, leaving the map empty.
            String[] productIds = infos.get(0).split(",");

            for (int i = 1; i < infos.size(); i++) {
                // The -1 limit keeps trailing empty cells, so a row ending in "," still has a
                // value at every index; a row shorter than the header throws, and the catch stops
                // loading later rows while keeping earlier entries.
                String[] array = infos.get(i).split(",", -1);
                String countryTag = array[0];

                for (int j = 1; j < productIds.length; j++) {
                    // Tag and id are joined with no separator: header "c,p1,p2" and row "DE,1,"
                    // give DEp1 mapped to "1" and DEp2 mapped to "".
                    String key = countryTag + productIds[j];
                    String value = array[j];

                    productInCountryMap.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.logFormat("initProductInCountryData error : %s", e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
