/*
 * Sends the game client's HTTP requests with OkHttp and reports the results. There are two request
 * groups: a signed query to the payment-system service, and backend calls for VoIP settings,
 * push-token registration, payment verification and pending orders. A DNS lookup decides review
 * mode. Every URL comes from serverUrl, so a system property can redirect either host, and backend
 * requests carry client-version, session and api-version headers. Each call creates its own
 * OkHttpClient and blocks in execute(), so callers must stay off the Android main thread. Failures
 * are logged and turned into null, false or an empty object.
 */
package me.torrenor.papagame.util;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.R;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.util.interfaces.INetHandler;
import me.torrenor.voip.VoipAndroid;

public class NetHandler implements INetHandler {
    
    /**
     * Returns an empty string when no session exists, so the client-session header always gets a
     * non-null value.
     */
    private String getSessionId() {
	return MainApp.getSessionId() == null ? "" : MainApp.getSessionId();
    }

    public final static String SCHEME_HTTPS = "https";
    public final static String HOST_TORDARIA = "api.tordaria.com";
    public final static String URL_BACKEND = SCHEME_HTTPS + "://backend.example";
    /**
     * System property keys that serverUrl reads to replace the default backend or payment-system
     * address.
     */
    public final static String SETTING_BACKEND_URL = "papagame.backend.url";
    public final static String SETTING_TORDARIA_URL = "papagame.tordaria.url";

    public final static String API_GET_VOIP_CONFIG = "/api/attach/model/setting";
    public final static String API_TORDARIA_QUERY = "/api/payment-systems";
    public final static String API_UPDATE_TOKEN = "/api/device/token";
    public final static String API_PAY_VERIFY = "/api/pay/verify";
    public final static String API_PAY_GET_PENDING_ORDERS = "/api/pay/get_pending_orders";
    public final static String PARAM_VENDOR = "vendor";
    public final static String PARAM_MODEL = "model";
    public final static String PARAM_DEVICE = "device";
    public final static String PARAM_CLIENT_VERSION = "client-version";
    public final static String PARAM_CLIENT_SESSION = "client-session";
    public final static String PARAM_API_VERSION = "api-version";
    public final static String PARAM_APP_ID = "app_id";
    public final static String PARAM_APP_ID_2 = "appId"; // 服务器参数名居然不统一？？
    public final static String PARAM_DEVICE_TOKEN = "device_token";
    public final static String PARAM_DEVICE_TYPE = "device_type";
    public final static String PARAM_REGION_CODE = "Region-Code";
    public final static String PARAM_PROVIDER = "provider";
    public final static String PARAM_SIGN = "sign";
    public final static String PARAM_KEY = "key";
    public final static String PARAM_COUNTRY_CODE = "country_code";
    public final static String PARAM_SIGN_VERSION = "sign_version";
    public final static String PARAM_ORDER_ID_2 = "orderId";
    public final static String PARAM_PAY_TYPE_2 = "payType";
    public final static String PARAM_ITEM_ID_2 = "itemId";

    /**
     * Value of error_code that verifyPaymentOrder and getPendingOrders treat as success. A missing
     * error_code reads as 0 through getIntValue and counts as failure.
     */
    public final static int ERROR_OK = 2000;
    public final static String RST_ERROR_CODE = "error_code";
    
    public static final String RST_ORDERS = "orders";

    /**
     * Created eagerly and returned by getInstance. The class keeps no per-instance state.
     */
    private static NetHandler instance = new NetHandler();

    /**
     * 服务器地址：系统属性 setting 可改为本机，否则为默认地址
     */
    private static HttpUrl.Builder serverUrl(String setting, String defaultUrl) {
	// The property value must be an absolute URL with a scheme. Callers then set the path with
	// encodedPath, which replaces any path the setting carries.
	return HttpUrl.parse(System.getProperty(setting, defaultUrl)).newBuilder();
    }

    public static NetHandler getInstance() {
	return instance;
    }

    /**
     * 请求失败时关闭响应体，释放连接
     */
    private static void closeBody(Response response) {
	if (response != null) {
	    try {
		// Used only on failure paths. On success, body().string() reads the whole body and closes
		// it.
		response.body().close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    @Override
    public String getPaymentallSupportPaymentSystem() {
	LogUtil.logFormat("Network getPaymentallSupportPaymentSystem enter");

	// Both values come from string resources. The secret key only feeds the signature and is never
	// sent itself.
	final String key = MainApp.app.getString(R.string.tordaria_project_key);
	final String secretKey = MainApp.app.getString(R.string.tordaria_secret_key);
	// Upper-cased once (for example "us" becomes "US") so that the signed value and the query
	// value are the same string.
	final String countryCode = Utils.getCountry().toUpperCase();
	final String signVersion = "2";

	LogUtil.logFormat("Network getPaymentallSupportPaymentSystem country : %s", countryCode);

	// Generate sign
	LinkedHashMap<String, ArrayList<String>> paramsMap = new LinkedHashMap<String, ArrayList<String>>();

	// Each value is wrapped in a list because the signature helper takes multi-valued parameters.
	// The LinkedHashMap keeps the order key, country_code, sign_version.
	ArrayList<String> param1 = new ArrayList<String>();
	param1.add(key);

	ArrayList<String> param2 = new ArrayList<String>();
	param2.add(countryCode);

	ArrayList<String> param3 = new ArrayList<String>();
	param3.add(signVersion);

	paramsMap.put(PARAM_KEY, param1);
	paramsMap.put(PARAM_COUNTRY_CODE, param2);
	paramsMap.put(PARAM_SIGN_VERSION, param3);
	// The argument 2 matches signVersion "2", and the two must change together or the server will
	// reject the signature.
	final String sign = Utils.getTordariaSignature(paramsMap, 2, secretKey);

	LogUtil.logFormat("Network getPaymentallSupportPaymentSystem sign : %s", sign);

	// Request
	HttpUrl httpUrl = serverUrl(SETTING_TORDARIA_URL, SCHEME_HTTPS + "://" + HOST_TORDARIA)
		.encodedPath(API_TORDARIA_QUERY)
		.addEncodedQueryParameter(PARAM_KEY, key)
		.addEncodedQueryParameter(PARAM_COUNTRY_CODE, countryCode)
		.addEncodedQueryParameter(PARAM_SIGN_VERSION, signVersion)
		.addEncodedQueryParameter(PARAM_SIGN, sign)
		.build();
	OkHttpClient okHttpClient = new OkHttpClient();
	Request request = new Request.Builder().url(httpUrl).build();
	Response response = null;
	try {
	    // On an IOException the response stays null, and the code falls through to the null result
	    // below.
	    response = okHttpClient.newCall(request).execute();
	} catch (IOException e) {
	    LogUtil.logFormat("Network getPaymentallSupportPaymentSystem error : %s", e.getMessage());
	    e.printStackTrace();
	}

	// Result
	final String rst;
	if (response != null && response.isSuccessful()) {
	    String jsonRst = null;
	    try {
		// An IOException here leaves jsonRst null, which is then reported the same way as an empty
		// body.
		jsonRst = response.body().string();
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    if (Utils.isNull(jsonRst)) {

		LogUtil.logFormat("Network getPaymentallSupportPaymentSystem return null 1");
		rst = null;

	    } else {

		LogUtil.logFormat("Network getPaymentallSupportPaymentSystem : %s", jsonRst);

		rst = jsonRst;

	    }
	} else {
	    // Reached on a network failure (response null) or on a non-2xx status.
	    LogUtil.logFormat("Network getPaymentallSupportPaymentSystem return null 2");
	    closeBody(response);
	    rst = null;
	}

	// Returns the raw JSON text without parsing it, or null on any failure.
	return rst;
    }

    @Override
    public JSONObject getVoipConfig() {

	// Runs the benchmark three times and takes a rounded average with integer division. For
	// example, 2+3+3=8 gives (8+1)/3=3, and 2+2+3=7 gives 8/3=2.
	int cpuLevel = VoipAndroid.benchmark();
	cpuLevel += VoipAndroid.benchmark();
	cpuLevel += VoipAndroid.benchmark();
	cpuLevel = (cpuLevel + 1) / 3;

	// This empty object is what the caller gets back when the request fails or returns an empty
	// body.
	JSONObject ret = new JSONObject();
	HttpUrl httpUrl = serverUrl(SETTING_BACKEND_URL, URL_BACKEND)
		.encodedPath(API_GET_VOIP_CONFIG)
		.addEncodedQueryParameter(PARAM_DEVICE, Build.DEVICE)
		.addEncodedQueryParameter(PARAM_MODEL, Build.MODEL)
		.addEncodedQueryParameter(PARAM_VENDOR, Build.MANUFACTURER)
		.build();

	String appVersion = Utils.getVersionName(MainApp.app);
	String clientVersion = Constant.CLIENT_VERSION_HEAD + appVersion;
	OkHttpClient okHttpClient = new OkHttpClient();
	Request request = new Request.Builder()
		.url(httpUrl)
		.addHeader(PARAM_CLIENT_VERSION, clientVersion)
		.addHeader(PARAM_CLIENT_SESSION, getSessionId())
		.addHeader(PARAM_API_VERSION, Constant.API_VERSION)
		.build();

	Response response;
	try {
	    response = okHttpClient.newCall(request).execute();

	    if (response != null && response.isSuccessful()) {
		String rst = response.body().string();
		if (Utils.isNotNull(rst)) {
		    // If the reply has no setting object, ret becomes null. The put below then throws, and
		    // the catch returns that null, which is why the final log checks for null.
		    ret = JSON.parseObject(rst.trim()).getJSONObject("setting");

		    // 添加终端硬件配置等级
		    ret.put("cpu_level", cpuLevel);
		}
	    } else {
		LogUtil.logFormat("Network getVoipConfig fail : %s", response == null ? null : response.toString());
		closeBody(response);
	    }
	} catch (Exception e) {
	    LogUtil.logFormat("Network getVoipConfig error : %s", e.getMessage());
	    e.printStackTrace();
	}

	LogUtil.logFormat("Network getVoipConfig : %s", ret == null ? "" : ret.toString());
	return ret;
    }

    @Override
    public void updatePushToken(String pushToken, String provider) {
	LogUtil.logFormat("Network updatePushToken enter : %s, %s", provider, pushToken);

	// A null or empty token sends nothing.
	if (!Utils.isNull(pushToken)) {

	    HttpUrl httpUrl = serverUrl(SETTING_BACKEND_URL, URL_BACKEND)
		    .encodedPath(API_UPDATE_TOKEN)
		    .build();

	    String appVersion = Utils.getVersionName(MainApp.app);
	    String clientVersion = Constant.CLIENT_VERSION_HEAD + appVersion;
	    OkHttpClient okHttpClient = new OkHttpClient();

	    // Sent as a form-encoded POST body. This endpoint uses app_id, while the payment endpoints
	    // use appId.
	    RequestBody requestBody = new FormEncodingBuilder()
		    .add(PARAM_APP_ID, String.valueOf(Constant.WEMATCH_APP_ID))
		    .add(PARAM_DEVICE_TYPE, Constant.DEVICE_TYPE)
		    .add(PARAM_DEVICE_TOKEN, pushToken)
		    .add(PARAM_PROVIDER, provider)
		    .build();

	    Request request = new Request.Builder()
		    .url(httpUrl)
		    .addHeader(PARAM_CLIENT_VERSION, clientVersion)
		    .addHeader(PARAM_CLIENT_SESSION, getSessionId())
		    .addHeader(PARAM_API_VERSION, Constant.API_VERSION)
		    .addHeader(PARAM_REGION_CODE, getCountryCode())
		    .post(requestBody)
		    .build();

	    Response response = null;
	    try {
		response = okHttpClient.newCall(request).execute();
	    } catch (IOException e) {
		LogUtil.logFormat("Network updatePushToken error : %s", e.getMessage());
		e.printStackTrace();
	    }

	    // The result is only logged. The method returns nothing, so callers cannot tell whether
	    // registration worked.
	    if (response != null && response.isSuccessful()) {
		String rst = null;
		try {
		    rst = response.body().string();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		if (Utils.isNull(rst)) {
		    LogUtil.logFormat("Network updatePushToken result null");
		} else {
		    LogUtil.logFormat("Network updatePushToken : %s", rst);
		}

	    } else {
		LogUtil.logFormat("Network updatePushToken exit : %s", response == null ? null : response.toString());
		closeBody(response);
	    }
	}

    }

    /**
     * Maps an unknown country to an empty string so the Region-Code header value is never null.
     */
    private String getCountryCode() {
	String userCountryCode = GameHelper.getUserCountryCode();
	if (userCountryCode == null) {
	    userCountryCode = "";
	}
	return userCountryCode;
    }

    @Override
    public boolean verifyPaymentOrder(String payType, String orderId, String itemId) {
	HttpUrl httpUrl = serverUrl(SETTING_BACKEND_URL, URL_BACKEND)
		.encodedPath(API_PAY_VERIFY)
		.build();

	String appVersion = Utils.getVersionName(MainApp.app);
	// Unlike the other backend calls, the client-version prefix, app id 3100 and api-version "1.0"
	// are written out here instead of taken from Constant.
	String clientVersion = "cleargame-" + appVersion;
	OkHttpClient okHttpClient = new OkHttpClient();

	RequestBody requestBody = new FormEncodingBuilder()
		.add(PARAM_APP_ID_2, String.valueOf(3100))
		.add(PARAM_ORDER_ID_2, orderId)
		.add(PARAM_PAY_TYPE_2, payType)
		.add(PARAM_ITEM_ID_2, itemId)
		.build();

	Request request = new Request.Builder()
		.url(httpUrl)
		.addHeader(PARAM_CLIENT_VERSION, clientVersion)
		.addHeader(PARAM_CLIENT_SESSION, getSessionId())
		.addHeader(PARAM_API_VERSION, "1.0")
		.addHeader(PARAM_REGION_CODE, getCountryCode())
		.post(requestBody)
		.build();

	Response response = null;
	try {
	    response = okHttpClient.newCall(request).execute();
	} catch (IOException e) {
	    LogUtil.logFormat("Network verifyPaymentOrder error : %s", e.getMessage());
	    e.printStackTrace();
	}

	boolean ret = false;
	if (response != null && response.isSuccessful()) {
	    String rst = null;
	    try {
		rst = response.body().string();
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    if (Utils.isNull(rst)) {
		LogUtil.logFormat("Network verifyPaymentOrder result null");
	    } else {
		LogUtil.logFormat("Network verifyPaymentOrder : %s", rst);

		JSONObject obj = JSONObject.parseObject(rst);
		// Returns true only when the HTTP call succeeds and error_code equals 2000.
		int errorCode = obj.getIntValue(RST_ERROR_CODE);
		if (errorCode != ERROR_OK) {
		    LogUtil.logFormat("Network verifyPaymentOrder error : %s", errorCode);
		} else {
		    ret = true;
		}
	    }

	} else {
	    LogUtil.logFormat("Network verifyPaymentOrder exit : %s", response == null ? null : response.toString());
	}

	return ret;
    }

    @Override
    public String getPendingOrders() {

	HttpUrl httpUrl = serverUrl(SETTING_BACKEND_URL, URL_BACKEND)
		.encodedPath(API_PAY_GET_PENDING_ORDERS)
		.build();

	String appVersion = Utils.getVersionName(MainApp.app);
	String clientVersion = "cleargame-" + appVersion;
	OkHttpClient okHttpClient = new OkHttpClient();

	Request request = new Request.Builder()
		.url(httpUrl)
		.addHeader(PARAM_CLIENT_VERSION, clientVersion)
		.addHeader(PARAM_CLIENT_SESSION, getSessionId())
		.addHeader(PARAM_API_VERSION, "1.0")
		.addHeader(PARAM_REGION_CODE, getCountryCode())
		.build();

	Response response = null;
	try {
	    response = okHttpClient.newCall(request).execute();
	} catch (IOException e) {
	    LogUtil.logFormat("Network getPendingOrders error : %s", e.getMessage());
	    e.printStackTrace();
	}

	String ret = null;
	if (response != null && response.isSuccessful()) {
	    String rst = null;
	    try {
		rst = response.body().string();
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    if (Utils.isNull(rst)) {
		LogUtil.logFormat("Network getPendingOrders result null");
	    } else {
		LogUtil.logFormat("Network getPendingOrders : %s", rst);

		// The same error_code check as verifyPaymentOrder.
		JSONObject obj = JSONObject.parseObject(rst);
		int errorCode = obj.getIntValue(RST_ERROR_CODE);
		if (errorCode != ERROR_OK) {
		    LogUtil.logFormat("Network getPendingOrders error : %s", errorCode);
		} else {
		    // Returns the orders field as JSON text, or null if the field is missing.
		    ret = obj.getString(RST_ORDERS);
		}
	    }

	} else {
	    LogUtil.logFormat("Network getPendingOrders exit : %s", response == null ? null : response.toString());
	    closeBody(response);
	}

	return ret;
    }

    @Override
    public boolean checkIsReviewMode() {
	// Defaults to true, so a failed lookup or an unexpected address format both count as review
	// mode.
	boolean ret = true;

	String url = "flag.example";

	// 获取域名IP
	String ipAddr = getIPAddress(url);
	if (!Utils.isNull(ipAddr)) {
	    LogUtil.logFormat("Network checkIsReviewMode : %s", ipAddr);

	    // 获取第四位，为1表示审核模式
	    String[] split = ipAddr.split("\\.");
	    if (split.length > 3) {
		ret = split[3].equals("1");
	    }

	}

	return ret;
    }

    private String getIPAddress(String url) {
	String ipAddr = null;

	try {
	    // A blocking DNS lookup that yields a single address as text. Any exception gives null.
	    InetAddress inetAddr = InetAddress.getByName(url);
	    ipAddr = inetAddr.getHostAddress();
	} catch (Exception e) {
	    LogUtil.logFormat("Network getIPAddress error : %s", e.getMessage());
	    e.printStackTrace();
	}

	return ipAddr;
    }

}
