/*
 * Stand-in for the Tordaria payment widget's activity: nobody pays here, so it answers result
 * cancel (5) with the request it was given.
 */
package com.tordaria.sdk.pwlocal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class PwLocalActivity extends Activity {
    public static final int RESULT_SUCCESSFUL = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_CANCEL = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable request = getIntent().getParcelableExtra("custom_request_map");
        Intent result = new Intent().putExtra("custom_request_map", request);
        setResult(RESULT_CANCEL, result);
        finish();
    }
}
