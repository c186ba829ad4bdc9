/*
 * Base for plain Android activities that forwards lifecycle events to the Chartboost, Umeng
 * analytics, Vungle and Tapjoy SDKs. It starts Chartboost in onCreate with the app id and
 * signature from string resources, and lets Chartboost consume the back key before default
 * handling.
 */
package me.torrenor.papagame;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.tapjoy.Tapjoy;
import com.umeng.analytics.MobclickAgent;
import com.vungle.publisher.VunglePub;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chartboost.startWithAppId(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_signature));
        Chartboost.onCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        VunglePub.getInstance().onPause();
        Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        VunglePub.getInstance().onResume();
        Chartboost.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
        Chartboost.onCreate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tapjoy.onActivityStop(this);
        Chartboost.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // The back key reaches Activity only when Chartboost returns false, meaning it did not
        // consume the event.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
}
