/*
 * Contract for starting QQ and WeChat sign-in, plus access to the listener that receives QQ login
 * callbacks.
 */
package me.torrenor.papagame.sns.interfaces;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

public interface ILoginHandler {

	public void qqLogin(Activity activity);
	
	public IUiListener getTencentLoginListener();
	
	public void initWeChatSDK(Context context);
	
	public void weChatLogin(Context context);

}
