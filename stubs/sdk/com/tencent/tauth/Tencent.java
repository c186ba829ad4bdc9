/*
 * Stand-in for the Tencent (QQ) SDK: login starts QQ's auth activity for result 11101; its
 * answer, handed back through onActivityResultData, reaches the listener (the reply JSON on
 * success, cancel, or an error).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    /**
     * Never sets accessToken, so isSessionValid stays false even after a successful login, unlike
     * the real SDK.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, AuthActivity.class)
                .putExtra("app_id", appId)
                .putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null || data.getStringExtra(KEY_RESPONSE) == null) {
            listener.onError(new UiError(-6, "no response", null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }
}
