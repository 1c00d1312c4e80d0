/*
 * Turns a fired schedule alarm into a notification. The action's tail picks the entry in the
 * schedule list held by Myapp, and that entry gives the title. The whole action, read as a number,
 * becomes the notification id. Tapping the notice opens MainActivity and dismisses it.
 */
package com.lanrefen.gusilu.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.activity.MainActivity;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.bean.AlarmBean;

/**
 * Live-schedule alarm: the action is "1" or "2" (first or second start time) followed by the
 * entry's index in the schedule; shows a notification with that entry's title.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Example: action "13" gives index 3 for the first time and "23" the same index for the
        // second; the list must still hold that index when the alarm fires.
        int index = Integer.parseInt(action.substring(1));
        AlarmBean.ListBean entry = Myapp.getInstance().getAlarmBean().getList().get(index);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 and later need a channel; creating it on every alarm is allowed, because a
        // channel id that already exists is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("live", "直播提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "live");
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with no flags, so every alarm shares one PendingIntent to MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(entry.getTitle())
                .setContentText("直播开始了")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Example: "13" and "23" give ids 13 and 23, so both alarms for entry 3 can show at once,
        // and a repeat of the same action replaces its own notice.
        manager.notify(Integer.parseInt(action), builder.build());
    }
}
