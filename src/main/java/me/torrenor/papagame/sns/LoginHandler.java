/*
 * Starts QQ or WeChat sign-in and reports each outcome through GameHelper.onSocialAuth as a result
 * code, an access token or null, and the platform type. For QQ, qqLogin creates the Tencent client
 * and passes this object as the listener, so onComplete, onCancel and onError deliver the result.
 * The WeChat API object is created once and reused, and weChatLogin either sends the auth request
 * or reports NO_APP.
 */
package me.torrenor.papagame.sns;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.R;
import me.torrenor.papagame.constant.LoginResult;
import me.torrenor.papagame.sns.interfaces.ILoginHandler;
import me.torrenor.papagame.util.LogUtil;

import org.json.JSONObject;

public class LoginHandler implements ILoginHandler, IUiListener{

	/**
	 * Created eagerly; because this same instance is the QQ listener, all QQ callbacks land on
	 * this one object.
	 */
	private static LoginHandler instance = new LoginHandler();
	private LoginHandler(){}
	
	public static LoginHandler getInstance(){
		return instance;
	}

	private Tencent mTencent;
	private IWXAPI weChatApi;
	private String scope = "get_simple_userinfo,get_user_info";
	@Override
	public void qqLogin(Activity activity) {
		mTencent = Tencent.createInstance(MainApp.app.getString(R.string.qq_app_id),
				MainApp.app);

		// With a still-valid session no login is started, so no callback fires and onSocialAuth is
		// not called for this attempt.
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, scope, this);
		}
	}
	
	@Override
	public IUiListener getTencentLoginListener(){
		return this;
	}

	@Override
	public void initWeChatSDK(Context context) {
		String appId = context.getString(R.string.wechat_app_id);
		weChatApi = WXAPIFactory.createWXAPI(context, appId, true);
		weChatApi.registerApp(appId);
	}

	@Override
	public void weChatLogin(Context context) {
		// Creates the API on first use, so weChatLogin works without a prior initWeChatSDK call.
		if (weChatApi == null) {
			initWeChatSDK(context);
		}
		// If WeChat is missing or cannot support the API, no request is sent and NO_APP is
		// reported with a null token.
		if(weChatApi.isWXAppInstalled()&&weChatApi.isWXAppSupportAPI()){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_for_wematch_android_app";
			weChatApi.sendReq(req);
		}else{
			GameHelper.onSocialAuth(LoginResult.NO_APP, null, LoginResult.TYPE_WECHAT);
		}
	}
	/*
	 *
	 * IUiListener
	 */
	@Override
	public void onCancel() {
		LogUtil.logFormat("QQ login fail in onCancel");
		GameHelper.onSocialAuth(LoginResult.FAIL, null, LoginResult.TYPE_QQ);
	}

	@Override
	public void onComplete(Object obj) {
		if (obj == null){
			showQQLoginError();
		}else{
			LogUtil.log("LoginHandler qq onComplete : "+obj.toString());
			// A reply that is not valid JSON or lacks access_token throws here and is reported as
			// FAIL through showQQLoginError.
			String result = String.valueOf(obj);
			try {
				JSONObject o = new JSONObject(result);
				String acctoken = o.getString("access_token");
				GameHelper.onSocialAuth(LoginResult.SUCC, acctoken, LoginResult.TYPE_QQ);
			} catch (Exception e) {
				showQQLoginError();
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onError(UiError error) {
		showQQLoginError();
	}
	
	private void showQQLoginError() {
		LogUtil.logFormat("QQ login fail in showQQLoginError");
		GameHelper.onSocialAuth(LoginResult.FAIL, null, LoginResult.TYPE_QQ);
	}
}
