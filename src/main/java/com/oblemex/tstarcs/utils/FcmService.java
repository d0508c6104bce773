/*
 * Turns each incoming push data payload into a tappable notification that opens SplashActivity
 * with the payload's action fields as extras. It also handles a refreshed push token by storing it
 * and uploading account and device data. onMessageReceived reads only the data map and passes it
 * to showNotification, which posts nothing unless the payload's exp value lies in the future.
 */
package com.oblemex.tstarcs.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblemex.activity.main.SplashActivity;
import com.oblemex.application.MyApplication;
import com.oblemex.tstarcs.R;

import java.util.Map;
import java.util.Random;

import app.util.AppHelper;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map map;
        map = remoteMessage.getData();

        showNotification(getApplicationContext(),map);
    }

    private void showNotification(Context context2, Map map) {

        // Every field falls back to an empty string when absent, so exp is never null here and the
        // null check below always passes.
        String title= (map.get("title") == null)?"":map.get("title").toString();
        String message= (map.get("message") == null)?"":map.get("message").toString();
        String exp= ((map.get("exp") == null)?"":map.get("exp").toString());
        String action= (map.get("action") == null)?"":map.get("action").toString();
        String seq= (map.get("seq") == null)?"":map.get("seq").toString();
        String actionParam = "";
        if (map.get("actionParam") == null) {
            actionParam = "";
        } else {
            actionParam = map.get("actionParam").toString();
        }

        long exp2 = 0L;
        if (exp != null) {
            exp2 = AppHelper.parseLongSafe(exp);
        }

        // exp is compared with epoch milliseconds, so with exp2 left at 0 or set to any past time
        // nothing is posted; the sender must send a future millisecond timestamp.
        if (System.currentTimeMillis() < exp2) {

            NotificationManager notificationManager = (NotificationManager) context2.getSystemService(NOTIFICATION_SERVICE);

            Intent intent = new Intent(this, SplashActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            bundle.putInt("notifytype", 77);
            bundle.putString("notifyaction", action);
            bundle.putString("actionParam", actionParam);
            bundle.putString("seq", seq);
            intent.putExtras(bundle);

            // The random value serves as both the PendingIntent request code and the notification
            // id, so a new push neither replaces an earlier notification nor overwrites the extras
            // of its pending intent.
            Random random = new Random();
            int intUniqueId = Math.abs(random.nextInt());
            // Android 12 and later require an explicit mutability flag, hence FLAG_MUTABLE there;
            // older versions get FLAG_ONE_SHOT, so the intent fires once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    intUniqueId,
                    intent,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder;

            // From Android 8 a notification needs a channel; creating a channel that already
            // exists with the same id is a no-op, so this runs on every push without adding
            // channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "TSTAR", "TSTAR", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(context2, "TSTAR");
            } else {
                builder = new NotificationCompat.Builder(context2);
            }

            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setColor(Color.WHITE);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.push_icon).setContentTitle("TSTAR").setWhen(0L);
            builder.setContentText(title);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            notificationManager.notify(intUniqueId, builder.build());

        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The static context is null before MyApplication.onCreate, and in that case the token is
        // neither stored nor uploaded.
        Context context = MyApplication.getAppContext();
        if (context != null) {

            AppHelper.setFcmToken(context, token);
            AppHelper.uploadAccountInfo();
            AppHelper.uploadGuestDeviceSeqs();

        }
    }

}
