/*
 * Collects app-wide constants in one class: server and app identifiers, logging switches, the
 * game's base resolution, broadcast actions, update type codes, payment ids and request codes,
 * analytics categories, actions and labels, push provider codes, and the country codes for which
 * one payment method is hidden.
 */
package me.torrenor.papagame.constant;

public class Constant {
	
	/**
	 * 应用id
	 */
	public final static int WEMATCH_APP_ID = 3100;
	
	/**
	 * 服务器地址
	 */
	public final static String SERVER_URL = "api.example";

	/**
	 * 客户端版本前缀
	 */
	public final static String CLIENT_VERSION_HEAD = "cleargame-";
	
	/**
	 * 实体设备类型
	 */
	public final static String DEVICE_TYPE = "2";
	
	public final static String API_VERSION = "1.0";
	
	/**
	 * 是否打印所有的Log
	 */
	public final static boolean DEBUG_LOG = false;
	
	/**
	 * 是否打印网络请求的log
	 */
	public final static boolean DEBUG_NETWORK = false;
	
	/**
	 * cocos original width
	 */
	public final static int GAME_ORI_WIDTH = 640;
	
	/**
	 * cocos original height
	 */
	public final static int GAME_ORI_HEIGHT = 1136;

	/**
	 * 广播 登录完成
	 */
	public final static String BROADCAST_ACTION_LOGIN_COMPLETE = "broadcast_action_login_complete";
	
	/**
	 * 广播 按back键
	 */
	public final static String BROADCAST_ACTION_BACK_PRESS = "broadcast_action_back_press";
	
	/**
	 * 不需要更新 0
	 */
	public final static int UPDATE_NONE = 0;
	
	/**
	 * 非强制更新 1
	 */
	public final static int UPDATE_NORMAL = 1;
	
	/**
	 * 强制更新 2
	 */
	public final static int UPDATE_FORCE = 2;
	
	/**
	 * IP post dispatch
	 */
	public final static int TYPE_IP_UPDATE_NORMAL = 0;
	
	/**
	 * IP post dispatch
	 */
	public final static int TYPE_IP_UPDATE_FORCE = 1;
	
	public static final String URL_FACEBOOK_WEMATCH_APP = "fb://page/000000000000000";
	public static final String URL_FACEBOOK_WEMATCH = "https://www.facebook.com/ExamplePage/";
	public static final String PKG_FACEBOOK_APP = "com.facebook.katana";

	public static final String URL_TEST_VIDEO = "http://media.example/v/sample.mp4";
	
	public static final String URL_REVIEW_CONFIG = "settings.example";
	
	/**
	 * Ids of the two built-in methods that MainApp.fillDefaultPaymentMethods creates. The PAY_TYPE
	 * values are separate strings, so a method's id and its pay type differ, for example
	 * wm_google_play and googleplay.
	 */
	public static final String PAYMENT_ID_FORTUMO = "wm_fortumo";
	public static final String PAYMENT_ID_GOOGLE_PLAY = "wm_google_play";
	public static final String PAY_TYPE_FORTUMO = "fortumo";
	public static final String PAY_TYPE_GOOGLE_PLAY = "googleplay";
	public static final String PAY_TYPE_TORDARIA = "tordaria";
	
	// 广告加载重试时间
	public static final int AD_RETRY_TIME = 5 * 1000;
	/**
	 * AD_RETRY_TIME is in milliseconds: 5 * 1000 = 5000, and three waits of that length add up to
	 * 15000 ms.
	 */
	public static final int AD_RETRY_COUNT = 3;
	
	/**
	 * Request codes 1001, 1002, 1003 and 11101 must stay distinct so onActivityResult can tell the
	 * returning activities apart.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1003;

	/**
	 * {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
	 */
	public static final int REQ_CODE_GOOGLE_PURCHASE = 1001;
	public static final int REQ_CODE_FORTUMO_PURCHASE = 1002;
	public static final int REQ_CODE_QQ_SDK = 11101;
	
	/**
	 * 支付结果
	 */
	public static final int PAY_RESULT_SUCC = 0;
	/**
	 * Success is 0, failure 1 and cancel 2; the three must stay distinct for callers that compare
	 * against them.
	 */
	public static final int PAY_RESULT_FAIL = 1;
	public static final int PAY_RESULT_CANCEL = 2;
	
	/**
	 * Analytics event categories; the action and label strings below are sent together with them.
	 */
	public static final String GA_CATEGORY_ADS = "ads";
	public static final String GA_CATEGORY_PAY = "pay";
	public static final String GA_CATEGORY_ONLINE = "online";
	public static final String GA_CATEGORY_ADS_EFFECT = "ads_effect";
	
	/**
	 * Appended to a base name, so "banner" plus GA_ACTION_SUFFIX_CLICK gives "banner_CLICK"; these
	 * suffixes are upper case, unlike the lower-case actions below.
	 */
	public static final String GA_ACTION_SUFFIX_CLICK = "_CLICK";
	public static final String GA_ACTION_SUFFIX_DISPLAY = "_DISPLAY";
	
	public static final String GA_ACTION_ACTIVE = "active";
	public static final String GA_ACTION_AD_DISPLAY = "ad_display";
	public static final String GA_ACTION_AD_CLICK = "ad_click";
	
	public static final String GA_ACTION_PAY_SUCCESS = "pay_success";
	public static final String GA_ACTION_PAY_START = "pay_start";
	
	/**
	 * Per-channel variants of pay_start and pay_success.
	 */
	public static final String GA_ACTION_PAY_START_BY_CHANNEL = "pay_start_by_channel";
	public static final String GA_ACTION_PAY_SUCCESS_BY_CHANNEL = "pay_success_by_channel";
	
	public static final String GA_ACTION_LUCKY_BOX_CLICK = "lucky_box_click";
	public static final String GA_ACTION_ROLE_UNLOCK = "role_unlock";
	
	/**
	 * By name, these four labels match MatchAdType codes 1 to 4, and the three network labels
	 * below match codes 5 to 7.
	 */
	public static final String GA_LABEL_AD_DISCONNECT = "ad_disconnect";
	public static final String GA_LABEL_AD_GIFT = "ad_gift";
	public static final String GA_LABEL_AD_UNLOCK = "ad_unlock";
	public static final String GA_LABEL_AD_UNLOCK_PING = "ad_unlock_ping";
	
	public static final String GA_LABEL_AD_VUNGLE = "ad_vungle";
	public static final String GA_LABEL_AD_CHARTBOOST = "ad_chartboost";
	public static final String GA_LABEL_AD_FACEBOOK = "ad_facebook";
	
	public static final String GA_LABEL_AD_BANNER_TOP = "ad_banner_top";
	public static final String GA_LABEL_AD_BANNER_BOTTOM = "ad_banner_bottom";

	/**
	 * Joins two label parts: "ad_gift" + GA_LABEL_FLAG_VIA + "ad_vungle" gives "ad_gift ->
	 * ad_vungle".
	 */
	public static final String GA_LABEL_FLAG_VIA = " -> ";
	
	/**
	 * Facebook 主页固定地址
	 */
	public static final String URL_FB_WEB_HEAD = "https://www.facebook.com/";
	
	/**
	 * 通过inApp来打开facebook web页面
	 */
	public static final String URL_FB_WEB_INAPP_HEAD = "fb://facewebmodal/f?href=";

	/**
	 * A package name is appended to this prefix to form a store details link.
	 */
	public static final String MARKET_WEMATCH_HEAD = "market://details?id=";
	
	/**
	 * 0 marks a robot and 1 a human.
	 */
	public static final int SNAP_TYPE_ROBOT = 0;
	public static final int SNAP_TYPE_HUMAN = 1;

	/**
	 * 广播 每日提醒通知
	 */
	public static final String ACTION_DAILY_NOTIFICATION = "action_daily_notification";
	
	/**
	 * 谷歌 提供推送服务
	 */
	public static final String GOOGLE_PROVIDER = "1";
	
	/**
	 * 个推 提供推送服务
	 */
	public static final String GETUI_PROVIDER = "2";
	
	/**
	 * 华为 提供推送服务
	 */
	public static final String HUAWEI_PUSH_PROVIDER = "6";
	
	/**
	 * 小米 提供推送服务
	 */
	public static final String XIAOMI_PROVIDER = "7";
	
	/**
	 * 每日提醒通知ID
	 */
	public static final int NOTIFICATION_ID_DAILY = 123456;
	
	/**
	 * 限制不显示Fortumo Pay的地区 
	 */
	public static final String[] NOT_SHOW_FORTUMO_COUNTRY = new String[] {
		"BH",// Bahrain,
		"EG",// Egypt,
		"IQ",// Iraq,
		"KW",// Kuwait,
		"LB",// Lebanon,
		"OM",// Oman,
		"SA",// Saudi Arabia,
		"TN",// Tunisia,
		"AE",// United Arab Emirates (UAE),
		"CA",// Canada,
	};
}
