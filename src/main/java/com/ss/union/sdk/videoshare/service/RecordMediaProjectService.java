/*
 * When started, posts a low-importance notification and enters the foreground with the
 * media-projection service type. When destroyed, it leaves the foreground and removes the
 * notification. It offers no binding.
 */
package com.ss.union.sdk.videoshare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * The foreground service that Android 10 and later need while a media projection records; started
 * on those versions only (see ScreenRecordFragment).
 */
public class RecordMediaProjectService extends Service {
    private static final String CHANNEL_ID = "tt_screen_record";
    private static final int NOTIFICATION_ID = 0x2001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists with this id does not fail, so repeated starts
        // reuse it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording")
                .build();
        // The media-projection type marks this as the service the system expects while a
        // projection records.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // If the process is killed, the system does not restart this service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
