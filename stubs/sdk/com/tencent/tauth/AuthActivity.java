/*
 * Stand-in for QQ's auth activity: nobody is signed in unless a run or test sets
 * signedInAccessToken; it answers with the reply JSON holding that token, or cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class AuthActivity extends Activity {
    public static volatile String signedInAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signedInAccessToken == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                JSONObject reply = new JSONObject().put("ret", 0).put("access_token", signedInAccessToken);
                setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, reply.toString()));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
