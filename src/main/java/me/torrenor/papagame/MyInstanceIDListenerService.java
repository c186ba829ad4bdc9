/*
 * When the push token is refreshed, it starts RegistrationIntentService, which fetches the new
 * token and sends it to the server.
 */
package me.torrenor.papagame;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import me.torrenor.papagame.util.LogUtil;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
	
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		LogUtil.logFormat("Push MyInstanceIDListenerService onTokenRefresh");
		
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
