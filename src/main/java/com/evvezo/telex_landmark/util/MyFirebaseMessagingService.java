/*
 * Receives Firebase messages and token updates. onNewToken stores the token in Store_pref and
 * subscribes to the news topic; once that succeeds, the subscription is recorded and the device id
 * and token are posted to the server. onMessageReceived handles only messages sent to that topic:
 * it raises a per-category unread count kept as a map in preferences. When the notification
 * preference is on, it also posts a notification and raises the stored badge count. mStore_pref is
 * created at the start of each callback and reused by the topic completion listener and the
 * notification code.
 */
package com.evvezo.telex_landmark.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvezo.telex_landmark.R;
import com.evvezo.telex_landmark.SideMenuActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String FCM_PARAM = "data";
    /**
     * Visible name and description of the channel created on Android 8 and above.
     */
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    /**
     * Shown as the notification number; it lives in this service instance, so it restarts at 0
     * whenever the service is recreated.
     */
    private int numMessages = 0;

    Store_pref mStore_pref;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            mStore_pref=new Store_pref(getBaseContext());
            Log.e("onMessageReceived","onMessageReceived");
            Log.e("FROM",remoteMessage.getFrom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Topic messages report their sender as /topics/ followed by the topic name, so only
        // news_android messages are counted and shown; others are only logged.
        if(remoteMessage.getFrom().equals("/topics/"+Constant.TOPIC_NEWS_ANDROID)) {
            getDataFromNotification(remoteMessage);
        }
        if (remoteMessage.getNotification() != null) {

            Log.d("onMessageReceived", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);

        mStore_pref=new Store_pref(getBaseContext());

        Log.e("NEW_TOKEN", newToken);
        // SmsReceiver reads this stored value back as notification_token in the verification
        // request.
        mStore_pref.set_GCM_RegistrationID(newToken);

        //subscribing for single topic:news_android
        subscribeToTopic();
    }

    private void getDataFromNotification(RemoteMessage remoteMessage) {
        // Only messages with a data payload are handled; the keys read are categoryId, message and
        // categoryName.
        if (remoteMessage.getData().size() > 0) {


            Log.e("onMessageReceived", "Message data payload: " + remoteMessage.getData());
            // Maps each category id to its unread count stored as a string; null means nothing has
            // been stored yet, so an empty map is started.
            HashMap<String, String> newsGroupIdMap_pref = mStore_pref.getNewsGroupIdMap();
            if (newsGroupIdMap_pref == null) {
                Log.e("map from pref", "null");
                newsGroupIdMap_pref = new HashMap<>();
            }
            String recivedcategoryId = remoteMessage.getData().get("categoryId");
            Log.e("recivedCategoryId gcm", recivedcategoryId);
            String message = remoteMessage.getData().get("message");
            String categoryName = remoteMessage.getData().get("categoryName");

            String oldCount = "0";

            //for dynamic topic name category realted
            if (newsGroupIdMap_pref.containsKey(recivedcategoryId)) {

                oldCount = newsGroupIdMap_pref.get(recivedcategoryId);
                Log.e("oldcount for cat " + categoryName, oldCount);

            }
            // A category not yet in the map starts from "0", so its first message gives 1; a
            // stored "4" becomes "5".
            int newCount = Integer.parseInt(oldCount) + 1;
            Log.e("new count " + categoryName, "" + newCount);

            newsGroupIdMap_pref.put(recivedcategoryId, String.valueOf(newCount));
            //set new map pref
            mStore_pref.setNewsGroupIdMap(newsGroupIdMap_pref);

            // The count is saved either way; only the notification and the badge depend on this
            // preference.
            if(mStore_pref.get_is_notification_show()) {
                sendNotification(message);
                // The raised badge count is saved before IntentUtils.setBadge is called.
                Integer badgeCount=mStore_pref.get_BAdgeCount()+1;
                mStore_pref.set_BAdgeCount(badgeCount);
                IntentUtils.setBadge(getBaseContext());
            }

        }
    }

    private void sendNotification(String message) {

        // NEW_TASK together with CLEAR_TASK replaces any existing task of the app with a fresh
        // SideMenuActivity when the notification is tapped.
        Intent intent = new Intent(this, SideMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id comes from resources and must match the channel created below for Android
        // 8 and above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)) // large icon for notification
                .setColor(getResources().getColor(R.color.colorAccent)) // icon background color
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setNumber(++numMessages)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification); //small icon

        Uri defaultSoundUri = null;
        // Sound is added only when the sound preference is on; on Android 8 and above the
        // channel's settings take over from the builder's sound.
        if (mStore_pref.get_is_notification_sound()) {
            // notification with sound uri
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // for android above or equal to 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true); // set false to disable badges, Oreo exclusive
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(channel);
        }

        // notification id from the last 5 digits of the current time
        String strDate = String.valueOf(new Date().getTime());
        // The id is the last five digits of the epoch milliseconds: 1700000123456 gives 23456. Ids
        // therefore run from 0 to 99999 and repeat every 100 seconds, and a notification that
        // reuses an id replaces the earlier one.
        notificationManager.notify(Integer.parseInt(strDate.substring(strDate.length() - 5)), notificationBuilder.build());
    }


    //subscribe to topic
    private void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(Constant.TOPIC_NEWS_ANDROID)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Message is subscribed to topic news";
                        // A failed subscription is only logged; the flag stays unset and the
                        // device is not registered.
                        if (!task.isSuccessful()) {
                            msg = "Message is subscribed failed news";
                        } else {

                            // set is token subscribed to pref
                            mStore_pref.setIsTopicSubscribed(true);
                            // call to register device to server
                            registerDeviceOnServer();

                        }
                        Log.e("MyFirebaseMessagingService", msg);

                    }
                });
    }

    private void registerDeviceOnServer() {
        // No retry policy is set, so Volley's defaults apply rather than the longer policy used in
        // SmsReceiver.
        RequestQueue requestQueue = Utilities.getRequestQueue(getBaseContext());
        // The device id and the token go in the body of the request, over TLS.
        String register_url = "https://api-server.example/admin/Users/registerDevice";
        // Form body with the device id and the token saved by onNewToken; none of the values is
        // URL-encoded.
        final String register_body = "device_id=" + Utilities.getDeviceId(getBaseContext()) + "&" +
                "device_type=android" + "&notification_token=" + mStore_pref.get_GCM_RegistrationID();

        Log.i("register device to server url", register_url);


        StringRequest request = new StringRequest(Request.Method.POST, register_url,
                registerDeviceOnServer_ReqSuccessListener(), registerDeviceOnServer_ReqErrorListener()) {
            @Override
            public byte[] getBody() {
                return register_body.getBytes(StandardCharsets.UTF_8);
            }
        };

        requestQueue.add(request);

    }

    /**
     * Errors are only printed; nothing retries the registration, although the subscription flag
     * has already been set.
     */
    private Response.ErrorListener registerDeviceOnServer_ReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

    }

    /**
     * The reply is only logged; its content is not checked.
     */
    private Response.Listener<String> registerDeviceOnServer_ReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("register device response", response);
            }
        };
    }

}
