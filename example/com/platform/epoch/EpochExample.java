/*
 * Plays one session of the host under Robolectric and prints what it sees. It resumes the game's
 * activity and asks the Unity bridge to show a page with the given settings. It runs the main
 * looper so the dialog appears, prints its title, the visibility of three bars and the loaded URL,
 * then closes it. It then delivers a push message to the notification service and prints the title
 * and text of the notification that was posted. Inputs come from system properties, with the
 * defaults below.
 */
package com.platform.epoch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the host's part under Robolectric. Android starts the game's activity, Unity
 * opens a page through the bridge and closes it, and a push message arrives. Run it with the
 * README's command; -Depoch.url, -Depoch.settings and -Depoch.push give the inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class EpochExample {
    @Test
    public void run() {
        // Each getProperty falls back to its default when the matching -D option is absent; the
        // settings default turns on the title bar, the control panel and the not-show-today bar.
        String url = System.getProperty("epoch.url", "http://localhost:8080/event");
        String settings = System.getProperty("epoch.settings", "{\"SetShowTitleBar\":true,\"SetShowControlPanel\":true,\"SetNotShowToday\":true}");
        String push = System.getProperty("epoch.push", "{\"title\":\"Event\",\"message\":\"A new event has started\"}");

        // setup() takes the activity through create, start and resume, so an activity is running
        // before the bridge is asked to open a dialog.
        Robolectric.buildActivity(EpochCorePlayerActivity.class).setup();
        EpochWebViewUnity.ShowWebView(url, settings, 7);
        // Runs the tasks queued on the main looper, so work the bridge posted there is done before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever created; a dialog that exists but is no
        // longer showing is reported the same way.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("No dialog opened");
        } else {
            System.out.println("Dialog title: " + ((TextView) find(dialog, "epoch_webview_title_text")).getText());
            for (String bar : new String[] {"epoch_webview_title", "epoch_webview_notshowtoday", "epoch_webview_controller"}) {
                // Only VISIBLE prints "shown"; both GONE and INVISIBLE print "hidden".
                System.out.println("Dialog " + bar + ": " + (find(dialog, bar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            }
            // The WebView is the first child of the dialog's body frame.
            WebView webView = (WebView) ((FrameLayout) find(dialog, "epoch_webview_body")).getChildAt(0);
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            // Clicking the close button dismisses the dialog before the push part starts.
            find(dialog, "epoch_webview_close").performClick();
        }

        Bundle message = new Bundle();
        // The push payload travels as JSON text under the "data" key of the message bundle.
        message.putString("data", push);
        EpochCustomNotificationService service = Robolectric.setupService(EpochCustomNotificationService.class);
        service.onMessageReceived(new RemoteMessage(message));
        // getNotification returns null when nothing was posted under id 12121, and the next line
        // then throws.
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12121);
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Looks views up by resource name; getResourceId gives 0 for an unknown name.
     */
    private static View find(Dialog dialog, String id) {
        return dialog.findViewById(EpochCorePlayer.getResourceId(dialog.getContext(), "id", id));
    }
}
