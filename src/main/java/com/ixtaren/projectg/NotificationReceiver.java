/*
 * Turns broadcasts into user-visible actions. Alarm broadcasts carry either a notification with
 * id, title and content, which is posted and opens IxtaRenMainActivity when tapped, or a restart
 * request, which starts that activity. The system's package-replaced broadcast also starts it
 * after this app is updated.
 */
package com.ixtaren.projectg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * From API 26 every notification is posted to this single channel, which is created on each
     * receipt.
     */
    private static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "IxtaRen";

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("jdoe broadcast receive .... ");
        String action = intent.getAction();
        System.out.println("jdoe broadcast action: " + action);
        // Dispatches on the action string. Local notifications and the delayed restart come from
        // alarms set in IxtaRenMainActivity.
        if (action.equals("com.ixtaren.action.ACTION_LOCAL_NOTIFICATION_SEND")) {
            //Send notification to Android system
            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, IxtaRenMainActivity.class), 0);
            // Without the extra the id is 0; posting with an id already shown replaces that
            // notification.
            int notificationId = intent.getIntExtra("notificationId", 0);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            // Tapping opens IxtaRenMainActivity, and auto-cancel then removes the notification;
            // PRIORITY_MAX applies only below API 26, where channels do not yet set importance.
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(android.app.Notification.PRIORITY_MAX);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26; creating a channel whose id already exists keeps the
            // settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(CHANNEL_ID);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
        // APP升级时，则重启APP
        System.out.println("rsmith onReceive ReStart .... ");
        String packageName = context.getPackageName();
        // This broadcast's data is package:<name>, so the scheme-specific part is the package
        // name, and only an update of this app restarts it.
        String dataString = intent.getData().getSchemeSpecificPart();
        if (packageName.equals(dataString)) {
            Intent intent_start_app = new Intent(context, IxtaRenMainActivity.class);
            // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
            intent_start_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_start_app);
        }
        }
        else if (action.equals("com.ixtaren.action.ACTION_APPLIACTION_RESTART")) {
            Intent intent_start_app = new Intent(context, IxtaRenMainActivity.class);
            intent_start_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_start_app);
        }
    }
}
