/*
 * Sends push messages to the notification service the way Firebase does and reads back the
 * notification posted under id 12121. It checks the channel, title, text, big picture and the
 * activity the notification's tap opens. A local HTTP server serves the picture named by imageUrl.
 * The token tests clear the service's cached token, let it fetch one, feed it a new one through
 * onNewToken, and check the answers Unity received, read through unity() from EpochTestBase.
 */
package com.platform.epoch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/** Push messages and tokens, as Firebase and Unity reach the service. */
public class EpochCustomNotificationServiceTest extends EpochTestBase {

    /**
     * A null argument leaves the bundle without "data", which is the empty-message case.
     */
    private Notification push(String data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            bundle.putString("data", data);
        }
        // Each call builds a fresh service; a later notification under the same id replaces the
        // earlier one, so the lookup returns this push's notification.
        EpochCustomNotificationService service = Robolectric.setupService(EpochCustomNotificationService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12121);
    }

    @Test
    public void aPushWithAPictureShowsItAndOpensTheGame() throws Exception {
        byte[] png;
        // The picture bytes come from the app's own push_icon drawable, giving a real image
        // without a separate fixture file.
        try (InputStream icon = activity.getResources().openRawResource(EpochCorePlayer.getResourceId(activity, "drawable", "push_icon"))) {
            png = icon.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which is read back when the imageUrl is built
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // The declared length matches the bytes written, and closing the body ends the
            // response.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            Notification notification = push("{\"title\":\"Sale\",\"message\":\"Today only\",\"imageUrl\":\"http://localhost:" + server.getAddress().getPort() + "/picture.png\"}");

            assertEquals("admin_channel", notification.getChannelId());
            assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
            // A non-null picture shows the image was downloaded from the local server and decoded.
            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            // The tap intent must name EpochCorePlayerActivity, so tapping the notification opens
            // the game.
            assertEquals(EpochCorePlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aPushWithoutPictureOrDataShowsThePlainNotification() {
        Notification plain = push("{\"title\":\"News\",\"message\":\"Read it\"}");
        assertEquals("News", plain.extras.getString(Notification.EXTRA_TITLE));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));

        // Without "data" a notification is still posted on the same channel, but with no title.
        Notification empty = push(null);
        assertEquals("admin_channel", empty.getChannelId());
        assertNull(empty.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokensReachUnityFromTheCacheOrThePushService() throws Exception {
        // The cached token is a private static field; clearing it by reflection makes the first
        // call fetch a token instead of returning one kept from earlier.
        Field cached = EpochCustomNotificationService.class.getDeclaredField("FCMToken");
        cached.setAccessible(true);
        cached.set(null, null);
        EpochCustomNotificationService.GetFCMToken("Game", "OnToken");
        // Lets the token request's completion, queued on the main looper, deliver its answer to
        // Game.OnToken and fill the cache.
        idle();
        // The no-argument overload returns the cached token without another request.
        String served = EpochCustomNotificationService.GetFCMToken();
        assertNotNull(served);

        Robolectric.setupService(EpochCustomNotificationService.class).onNewToken("token-2");
        // onNewToken stores the token in the "_" preferences under "fb".
        assertEquals("token-2", activity.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", null));
        // This call now answers with token-2, as the second expected line shows.
        EpochCustomNotificationService.GetFCMToken("Game", "OnToken");

        assertEquals(asList("Game.OnToken(" + served + ")", "Game.OnToken(token-2)"), unity());
    }

    @Test
    public void topicSwitchAnswersUnity() {
        EpochCustomNotificationService.SetPushNotificationOn("Game", "OnPush");
        EpochCustomNotificationService.SetPushNotificationOff("Game", "OnPush");
        idle();

        // Both switches are expected to answer true, and to the EpochCorePlayer object with the
        // given method name rather than to "Game".
        assertEquals(asList("EpochCorePlayer.OnPush(true)", "EpochCorePlayer.OnPush(true)"), unity());
    }
}
