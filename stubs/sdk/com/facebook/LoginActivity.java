/*
 * Stand-in for the Facebook login activity: nobody is signed in unless a run or test sets
 * signedInAccessToken; it answers with that token, or cancelled.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
    public static volatile String signedInAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signedInAccessToken == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, signedInAccessToken));
        }
        finish();
    }
}
