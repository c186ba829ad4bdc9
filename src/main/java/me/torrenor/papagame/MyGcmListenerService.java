/*
 * Receives push messages, and when the action field equals message_notice it shows the content as
 * a notification titled with the app name; any other action is only logged.
 */
package me.torrenor.papagame;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.NotifyUtils;

public class MyGcmListenerService extends GcmListenerService {

	/**
	 * {$action=message_notice, $content=content} 
	 * action : 推送类型
	 */
	private static final String ACTION_MESSAGE_NOTICE = "message_notice";
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);

		// Missing keys give null, and a null action never matches the equals check below, so such
		// a message is only logged.
		String action = data.getString("action");
		String content = data.getString("content");
		
		LogUtil.logFormat("Push onMessageReceived : %s, %s, %s", from, action, content);
		
		if (ACTION_MESSAGE_NOTICE.equals(action)) {
			
			String title = getString(R.string.app_name);
			
			// content 为用于展示的字符串
			NotifyUtils.getInstance().showNotification(this, title, content);
		}
	}
}
