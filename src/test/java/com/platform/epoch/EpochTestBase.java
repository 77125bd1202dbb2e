/*
 * Gives each test a resumed EpochCorePlayerActivity and captures standard output, so the messages
 * printed for Unity can be read back as lines. Helpers find the latest dialog, its views by
 * resource name, its WebView and the URL that WebView last loaded. Events records listener calls
 * in order. startGame runs before each test and restoreOut after it.
 */
package com.platform.epoch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The host's part: Android starts the game's activity; what Unity receives is read off its stand-in's lines. */
@RunWith(RobolectricTestRunner.class)
public abstract class EpochTestBase {
    protected Activity activity;
    /**
     * The original stream, put back after each test so output outside the test is not swallowed.
     */
    private final PrintStream out = System.out;
    /**
     * JUnit builds a new instance per test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(EpochCorePlayerActivity.class).setup().get();
        // Autoflush true makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** The lines Unity received, "object.method(message)" each. */
    protected List<String> unity() {
        List<String> lines = new ArrayList<>();
        // Example: a printed line "Unity <- Game.OnToken(abc)" yields "Game.OnToken(abc)"; other
        // lines are skipped, and empty output gives an empty list.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("Unity <- ")) {
                lines.add(line.substring("Unity <- ".length()));
            }
        }
        return lines;
    }

    /** The listener's calls, by name. */
    protected static class Events implements EpochWebView.EpochWebViewListener {
        /**
         * Holds the calls in the order they came, so tests can compare whole sequences.
         */
        final List<String> calls = new ArrayList<>();
        public void onOpen() { calls.add("open"); }
        public void onClose() { calls.add("close"); }
        public void onFail() { calls.add("fail"); }
        public void onSuccess() { calls.add("success"); }
        public void onWebPurchaseSuccess() { calls.add("purchaseSuccess"); }
        public void onWebPurchaseFail() { calls.add("purchaseFail"); }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, such as a dialog the code posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        // The most recently created dialog, which may already be dismissed, or null if none was
        // created.
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(String id) {
        Dialog dialog = dialog();
        // Needs a dialog to exist; ids are found by name in the app's package.
        return dialog.findViewById(EpochCorePlayer.getResourceId(dialog.getContext(), "id", id));
    }

    protected static WebView webView() {
        // The WebView is the first child of the dialog's body frame.
        return (WebView) ((FrameLayout) view("epoch_webview_body")).getChildAt(0);
    }

    protected static String loaded() {
        // The URL most recently passed to the WebView to load.
        return shadowOf(webView()).getLastLoadedUrl();
    }
}
