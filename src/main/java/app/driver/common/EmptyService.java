/*
 * Keeps the app in the foreground with an ongoing low-importance notification that opens
 * ESTActivity when tapped. On Android O and later, the notification channel is created on the
 * first start and reused afterwards. startForeground then promotes the service, and START_STICKY
 * asks the system to recreate it after a kill. Binding returns a plain Binder with no methods of
 * its own.
 */
package app.driver.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import est.driver.ESTActivity;
import est.driver.plus.R;

/**
 * Foreground service that shows a persistent notification
 */
public class EmptyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("EmptyService", "onStartCommand");
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "estChannel_01";

        if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            // The channel is looked up first, so it is created only once and later starts reuse
            // it.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "estChannel",
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("est notification channel");
                // The pattern holds only a zero delay, so no vibration segment is defined even
                // though vibration is enabled.
                notificationChannel.setVibrationPattern(new long[]{0L});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        String appName = getString(R.string.app_name);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, new Intent(this, ESTActivity.class), 0);

        Notification.Builder builder = new Notification.Builder(this)
            .setContentTitle(appName)
            .setSmallIcon(R.drawable.tray_icon).
            setContentIntent(pendingIntent).
            setContentIntent(pendingIntent);

        // Channel ids exist only from Android O on; older versions build the notification without
        // one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Notification notifications = builder.build();

        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        notifications.flags |= Notification.FLAG_NO_CLEAR;

        // id > 0
        startForeground(1, notifications);
        // A sticky restart calls onStartCommand again, possibly with a null intent, which works
        // here because the intent is never read.
        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("EmptyService", "onBind");
        // A new Binder is returned for each bind; it carries no interface, so clients can bind but
        // have nothing to call.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        Log.i("EmptyService", "onDestroy");
        super.onDestroy();
    }
}
