/*
 * Receives WeChat's callback intents and turns them into GameHelper.onSocialAuth calls: success
 * with the auth code when a SendAuth reply reports ERR_OK, failure for any other response.
 * Requests and responses both close the activity at once.
 */
package me.torrenor.papagame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.R;
import me.torrenor.papagame.constant.LoginResult;
import me.torrenor.papagame.util.LogUtil;

/**
 * 微信登录（SendAuth）的回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is built from the app id string resource on each create; handleIntent then calls
		// back onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for the reused activity before the new intent is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.logFormat("WXEntryActivity onResp : %s", resp.errCode);
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			GameHelper.onSocialAuth(LoginResult.SUCC, ((SendAuth.Resp) resp).code, LoginResult.TYPE_WECHAT);
		} else {
			GameHelper.onSocialAuth(LoginResult.FAIL, null, LoginResult.TYPE_WECHAT);
		}
		finish();
	}
}
