/*
 * Feeds MyFirebaseMessagingService hand-built RemoteMessage bundles under Robolectric and checks
 * the notification manager and the log. notification fills the keys that mark a bundle as a
 * notification message. onlyNotification asserts that one notification is posted and returns it.
 * logged searches the messages recorded under the service's log tag. Because onlyNotification
 * counts every notification posted so far, the manager is cleared between cases.
 */
package com.alsatro.ajcenterforstudies;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** A notification message posts one notification that opens MainActivity. */
    @Test
    public void notificationMessagePostsNotificationAndOpensMain() {
        // Built and created through Robolectric, so the service has a context for getString and
        // system services.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(notification("New study", "Read it now"));

        Notification posted = onlyNotification(service);
        assertEquals(service.getString(R.string.default_notification_channel_id), posted.getChannelId());
        assertEquals("New study", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read it now", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
        // The content intent's saved intent shows where a tap on the notification leads.
        Intent content = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
        // The service also starts MainActivity directly; an activity start from a service context
        // needs FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** No title gives the app name, no body still posts; a data message and a new token are logged and post nothing. */
    @Test
    public void untitledUsesAppNameAndDataMessageOnlyLogs() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(notification(null, "Body only"));
        assertEquals(service.getString(R.string.app_name),
                onlyNotification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Clears the count, so the next onlyNotification sees only the new post.
        manager(service).cancelAll();
        service.onMessageReceived(notification("Title only", null));
        assertEquals("Title only", onlyNotification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        manager(service).cancelAll();
        // Without gcm.n.e this is a data message. The expected log shows only articleId, so the
        // from key is not part of the data payload.
        Bundle data = new Bundle();
        data.putString("from", "123");
        data.putString("articleId", "101");
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken("token-1");
        // Neither the data message nor the new token posts anything.
        assertEquals(0, shadowOf(manager(service)).size());
        assertTrue(logged("Message data payload: {articleId=101}"));
        assertTrue(logged("Refreshed token: token-1"));
    }

    /** The Bundle FCM delivers for a notification message. */
    private static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "123");
        // gcm.n.e set to "1" marks the bundle as a notification message. Title and body are left
        // out when null, to test absent fields.
        bundle.putString("gcm.n.e", "1");
        if (title != null) bundle.putString("gcm.notification.title", title);
        if (body != null) bundle.putString("gcm.notification.body", body);
        return new RemoteMessage(bundle);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification onlyNotification(Context context) {
        ShadowNotificationManager shadow = shadowOf(manager(context));
        // Fails if nothing was posted or if more than one notification was posted.
        assertEquals(1, shadow.size());
        return shadow.getAllNotifications().get(0);
    }

    private static boolean logged(String message) {
        // Matches the whole message text, only under the tag MyFirebaseMsgService.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}
