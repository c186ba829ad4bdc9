/*
 * Fetches the push token for the configured sender id on the IntentService worker thread and
 * passes it to NetHandler with this push service's provider code. An empty token or an I/O failure
 * is only logged.
 */
package me.torrenor.papagame;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.NetHandler;
import me.torrenor.papagame.util.Utils;

public class RegistrationIntentService extends IntentService {
	
	private static final String TAG = "RegistrationIntentService";
	
    public RegistrationIntentService() {
        super(TAG);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            
        	// getToken blocks; onHandleIntent runs off the main thread, so it can wait here.
        	String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        	
        	LogUtil.logFormat("Push RegistrationIntentService token : %s", token);
        	
        	if (Utils.isNull(token)) {
        		LogUtil.logFormat("Push RegistrationIntentService token is null");
        	} else {
        		// Constant.GOOGLE_PROVIDER ("1") tells the server which push service issued this
        		// token.
        		NetHandler.getInstance().updatePushToken(token, Constant.GOOGLE_PROVIDER);
        	}
        	
        } catch (IOException e) {
        	LogUtil.logFormat("Push RegistrationIntentService error : %s", e.getMessage());
            e.printStackTrace();
        }
    }
}
