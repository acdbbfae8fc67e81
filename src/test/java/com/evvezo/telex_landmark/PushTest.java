/*
 * Delivers Firebase events to MyFirebaseMessagingService by starting it with an intent, as the
 * push service would, then checks the effects in Store_pref, NotificationManager, the broadcast
 * list and Backend's records. A new token is stored, subscribed to a topic and registered on the
 * server as a device record. A message from the news topic raises its category's unread count,
 * posts a notification unless notifications are off, and broadcasts the badge count. A message
 * from any other sender changes nothing.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evvezo.telex_landmark.util.MyFirebaseMessagingService;
import com.evvezo.telex_landmark.util.Store_pref;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Store_pref store = new Store_pref(app);

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Plays the push service: starts the app's messaging service with one event. */
    private static void push(String action, Intent extras) {
        Intent event = new Intent(action).putExtras(extras);
        // The message tests assert right after this call, so each event is expected to be handled
        // before startCommand returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    private static Intent news(String from, String categoryId) {
        return new Intent().putExtra("from", from).putExtra("categoryId", categoryId)
                .putExtra("categoryName", "Events").putExtra("message", "Garba practice starts next week.");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsStoredSubscribedAndRegisteredOnTheServer() throws Exception {
        // Fixed here so the device record's device_id can be matched.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-push");
        push("com.google.firebase.messaging.NEW_TOKEN", new Intent().putExtra("token", "token-push-1"));
        assertEquals("token-push-1", store.get_GCM_RegistrationID());
        // The subscription and the server record happen asynchronously, so both are waited for.
        Backend.waitFor("the subscription", store::getIsTopicSubscribed);
        Backend.waitFor("the device record", () -> {
            try {
                JSONArray devices = Backend.get("http://api-server.example/records").getJSONArray("devices");
                return devices.toString().contains("\"notification_token\":\"token-push-1\"")
                        && devices.toString().contains("\"device_id\":\"device-push\"");
            } catch (Exception e) {
                // Wrapped because the wait condition cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void newsMessagesCountPerCategoryNotifyWithSoundAndBadgeTheIcon() {
        push("com.google.firebase.MESSAGING_EVENT", news("/topics/news_android", "2"));
        push("com.google.firebase.MESSAGING_EVENT", news("/topics/news_android", "2"));
        // Two messages for category 2 give a count of "2", stored as a string, and two
        // notifications.
        assertEquals("2", store.getNewsGroupIdMap().get("2"));
        assertEquals(2, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        // From Android 8 the sound is the channel's.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification's own sound is ignored, so the channel must carry one.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()).getSound());

        // The newest broadcast must be the badge update, carrying the total of 2 unread and naming
        // RegistrationActivity and this package.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals(RegistrationActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void withNotificationsOffTheCountStillRisesWithoutANotification() {
        store.set_is_notification_show(false);
        push("com.google.firebase.MESSAGING_EVENT", news("/topics/news_android", "3"));
        assertEquals("1", store.getNewsGroupIdMap().get("3"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aMessageFromAnotherSenderChangesNothing() {
        push("com.google.firebase.MESSAGING_EVENT", news("/topics/debug_android", "2"));
        // Null rather than empty: the map is never created.
        assertNull(store.getNewsGroupIdMap());
        assertTrue(notifications().isEmpty());
    }
}
