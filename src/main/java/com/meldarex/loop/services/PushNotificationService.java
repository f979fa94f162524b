/*
 * Handles incoming Firebase messages in one of two ways. A data message of type progressUpdate
 * carries light and dark level numbers; each non-negative one sets that mode's current level,
 * writes it as the highest level into the "loops" preferences, reloads LevelManager's highest
 * values, flags the update in AppPreferences and asks that mode's presenter, on the main thread,
 * to reload its level view. A message with an empty data map has its notification body shown as a
 * system notification, but only while this app's process is not in the foreground.
 */
package com.meldarex.loop.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import unnamed.AppPreferences;
import unnamed.GameMode;
import unnamed.LevelManager;
import unnamed.ScenePresenterImpl;

public class PushNotificationService extends FirebaseMessagingService {
    final String tag = "PushNotificationService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Any message with an empty data map goes to the notification branch below instead.
        if (remoteMessage.getData().size() > 0) {
            Log.v("recieved data", remoteMessage.getData().toString());
            if(remoteMessage.getData().containsKey("type")) {
                if((remoteMessage.getData().get("type")).equals("progressUpdate")) {
                    // Both values are parsed before either is used; Integer.parseInt throws
                    // NumberFormatException on a missing (null) or non-numeric value, so neither
                    // mode is updated then.
                    int lightLevel = Integer.parseInt(remoteMessage.getData().get("light"));
                    int darkLevel = Integer.parseInt(remoteMessage.getData().get("dark"));
                    SharedPreferences prefs = getSharedPreferences("loops", MODE_PRIVATE);
                    // A negative value leaves that mode untouched: light=5, dark=-1 updates only
                    // light mode.
                    if(lightLevel>-1) {
                        LevelManager.getInstance(this).setCurrentLevel(GameMode.LIGHT, lightLevel);
                        prefs.edit().putInt("highest_level", lightLevel).apply();
                        // Runs after the preference write; apply() updates the in-memory
                        // preferences at once, so a read of the same file straight after already
                        // sees the new value.
                        LevelManager.getInstance(this).reloadHighest();
                        AppPreferences.getInstance(this).setLevelsUpdatedUsingNotification(true);
                        // onMessageReceived runs off the main thread, so the view reload is posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    ScenePresenterImpl.getPresenter(GameMode.LIGHT).loadLevelView(true, false);
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Mirrors the light branch, with the dark mode and its own preference key.
                    if(darkLevel>-1) {
                        LevelManager.getInstance(this).setCurrentLevel(GameMode.DARK, darkLevel);
                        prefs.edit().putInt("highest_level_dark", darkLevel).apply();
                        LevelManager.getInstance(this).reloadHighest();
                        AppPreferences.getInstance(this).setLevelsUpdatedUsingNotification(true);
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    ScenePresenterImpl.getPresenter(GameMode.DARK).loadLevelView(true, false);
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }else{
            if (remoteMessage.getNotification().getTitle() != null) {
            }

            // The notification is shown only while the game is not in front.
            if (!isAppInForeground()) {
                showNotification(remoteMessage.getNotification().getBody());
            }


        }

    }

    /**
     * Builds a notification that opens GameActivity when tapped; FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing GameActivity instead of stacking a new one.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentText(messageBody)

                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.game_main_outline));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
    public boolean isAppInForeground() {
        // The importance of this app's own process: foreground while one of its activities is
        // shown. (The platform lists no other app's tasks, so the task on top cannot tell.)
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

}
