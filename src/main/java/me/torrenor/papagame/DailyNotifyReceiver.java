/*
 * Shows the daily notification through NotifyUtils each time its broadcast arrives, using the
 * receiving context.
 */
package me.torrenor.papagame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.torrenor.papagame.util.NotifyUtils;

public class DailyNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyUtils.getInstance().showDailyNotification(context);
    }
}
