/*
 * Posts, removes and schedules the app's daily local notification. showDailyNotification picks a
 * random title and content pair and passes it to showNotification. That method always posts under
 * one fixed ID, so each new notification replaces the previous one, and dismissDailyNotification
 * removes it by that ID. scheduleDailyNotification sets a repeating daily alarm that broadcasts
 * ACTION_DAILY_NOTIFICATION. cancelDailyNotificationSchedule builds an identical PendingIntent so
 * the alarm matches and is removed.
 */
package me.torrenor.papagame.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Random;

import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.R;
import me.torrenor.papagame.SplashActivity;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.util.interfaces.INotifyUtils;

public class NotifyUtils implements INotifyUtils {
    private AlarmManager alarmManager;

    private static NotifyUtils instance = new NotifyUtils();

    public static NotifyUtils getInstance() {
	return instance;
    }

    private NotifyUtils() {

    }

    @Override
    public void showNotification(Context context, String title, String content) {
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
		R.drawable.ic_launcher);
	mBuilder.setLargeIcon(largeIcon);
	mBuilder.setSmallIcon(R.drawable.ic_wematch_white);
	// The sound URI uses the numeric raw resource id as its last path segment.
	mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
		+ R.raw.stir));
	mBuilder.setContentTitle(title);
	mBuilder.setContentText(content);
	Intent resultIntent = new Intent(context, SplashActivity.class);
	// Brings an existing SplashActivity to the front instead of stacking a new copy.
	resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
		Intent.FLAG_ACTIVITY_CLEAR_TOP);
	PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent,
		PendingIntent.FLAG_UPDATE_CURRENT);
	mBuilder.setContentIntent(pIntent);
	NotificationManagerCompat nm = NotificationManagerCompat.from(context);
	nm.notify(Constant.NOTIFICATION_ID_DAILY, mBuilder.build());
    }

    @Override
    public void showDailyNotification(Context context) {
	String[] titles = context.getResources().getStringArray(R.array.notify_daily_titles);
	String[] contents = context.getResources().getStringArray(R.array.notify_daily_contents);
	Random random = new Random();
	// The index comes from the titles array but is also used on contents, so the contents array
	// must be at least as long.
	int index = random.nextInt(titles.length);
	String title = titles[index];
	String content = contents[index];

	showNotification(context, title, content);
    }

    @Override
    public void dismissDailyNotification(Context context) {
	NotificationManagerCompat nm = NotificationManagerCompat.from(context);
	nm.cancel(Constant.NOTIFICATION_ID_DAILY);
    }

    @Override
    public void scheduleDailyNotification() {
	Intent intent = new Intent(Constant.ACTION_DAILY_NOTIFICATION);
	PendingIntent pIntent = PendingIntent.getBroadcast(MainApp.app, 0, intent, 0);
	AlarmManager am = (AlarmManager) MainApp.app.getSystemService(Context.ALARM_SERVICE);
	// Cancels any earlier alarm first, so repeated calls keep only one schedule. The first alarm
	// fires one day after the call.
	am.cancel(pIntent);
	long time = System.currentTimeMillis();
	long oneDayInMills = AlarmManager.INTERVAL_DAY;
	am.setRepeating(AlarmManager.RTC_WAKEUP, time + oneDayInMills, oneDayInMills, pIntent);
    }

    @Override
    public void cancelDailyNotificationSchedule() {
	Intent intent = new Intent(Constant.ACTION_DAILY_NOTIFICATION);
	PendingIntent pIntent = PendingIntent.getBroadcast(MainApp.app, 0, intent, 0);
	AlarmManager am = (AlarmManager) MainApp.app.getSystemService(Context.ALARM_SERVICE);
	am.cancel(pIntent);
    }

}
