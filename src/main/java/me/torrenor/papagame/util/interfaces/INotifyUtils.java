/*
 * Declares notification helpers: one immediate notification with title and content, plus showing,
 * dismissing, scheduling and cancelling a daily one.
 */
package me.torrenor.papagame.util.interfaces;

import android.content.Context;

public interface INotifyUtils {
    public void showNotification(Context pContext, String pNotifyTitle, String pNotifyContent);
    public void showDailyNotification(Context pContext);
    public void dismissDailyNotification(Context pContext);
    public void scheduleDailyNotification();
    public void cancelDailyNotificationSchedule();
}
