/*
 * Opens a dialog through EpochWebView, takes the WebChromeClient set on its WebView and calls it
 * as the WebView would. The calls cover JavaScript alerts and confirms, window close, progress,
 * full-screen video and popup windows. Each JsResult made here is recorded, so the end of a test
 * can read whether it was confirmed, cancelled or neither. Alerts the client shows are read
 * through ShadowAlertDialog.
 */
package com.platform.epoch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Page chrome, as the dialog's WebChromeClient handles it. */
public class EpochWebViewChromeTest extends EpochTestBase {
    /**
     * Every JsResult from result(), in creation order, which is the order outcomes() reports.
     */
    private final List<JsResult> results = new ArrayList<>();

    private JsResult result() {
        // The receiver does nothing; the outcome is read back from the result itself.
        JsResult result = new JsResult(completed -> { });
        results.add(result);
        return result;
    }

    /** What became of each result: Robolectric's JsResult records a cancel instead of completing it. */
    private List<String> outcomes() {
        List<String> outcomes = new ArrayList<>();
        for (JsResult result : results) {
            // getResult() true gives "confirmed"; otherwise a recorded cancel gives "cancelled",
            // and a result neither confirmed nor cancelled gives "blocked".
            outcomes.add(result.getResult() ? "confirmed" : shadowOf(result).wasCancelled() ? "cancelled" : "blocked");
        }
        return outcomes;
    }

    private Events open() {
        Events events = new Events();
        // Calls idle so the dialog is shown before the client is read.
        EpochWebView.ShowWebView("http://localhost/chrome", events);
        idle();
        return events;
    }

    private static WebChromeClient chrome() {
        return shadowOf(webView()).getWebChromeClient();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertsAndConfirmsConfirmOrCancelThePage() {
        open();
        WebView page = webView();
        WebChromeClient chrome = chrome();
        // Returning true means the client handles the alert with its own dialog instead of the
        // WebView's.
        assertTrue(chrome.onJsAlert(page, "http://localhost/chrome", "Saved", result()));
        assertTrue(alert().isShowing());
        assertEquals("Saved", shadowOf(alert()).getMessage().toString());
        // The positive button confirms the alert, giving the first outcome.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        chrome.onJsAlert(page, "http://localhost/chrome", "Back key", result());
        // Cancelling the alert, as the back key does, cancels the result, giving the second
        // outcome.
        alert().cancel();

        chrome.onJsConfirm(page, "http://localhost/chrome", "Sure?", result());
        // Negative cancels a confirm and positive confirms it, and a cancelled dialog cancels it,
        // giving outcomes three to five.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onJsConfirm(page, "http://localhost/chrome", "Sure?", result());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onJsConfirm(page, "http://localhost/chrome", "Sure?", result());
        alert().cancel();
        idle();

        assertEquals(asList("confirmed", "cancelled", "cancelled", "confirmed", "cancelled"), outcomes());
    }

    @Test
    public void windowCloseClosesTheDialog() {
        Events events = open();
        // The page asking to close its window dismisses the dialog and calls onClose once.
        chrome().onCloseWindow(webView());

        assertFalse(dialog().isShowing());
        assertEquals(asList("open", "close"), events.calls);
    }

    @Test
    public void progressFullScreenVideoAndPopups() {
        open();
        WebView webView = webView();
        ProgressBar progress = (ProgressBar) view("epoch_webview_progressbar");
        // The page is started first, as a real load would be, before progress is reported.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost/chrome", null);
        chrome().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());

        View video = new View(activity);
        boolean[] hidden = {false};
        // The video view is put into a full-screen container that becomes its parent; the flag
        // records that the hide callback later ran.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        View fullScreen = (View) video.getParent();
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        // Hiding empties the container, makes it invisible and calls the callback passed with the
        // video.
        chrome().onHideCustomView();
        assertEquals(View.INVISIBLE, fullScreen.getVisibility());
        assertEquals(0, ((android.view.ViewGroup) fullScreen).getChildCount());
        assertTrue(hidden[0]);

        // A new window is requested by handing a WebViewTransport in message.obj; the client sets
        // the new WebView on it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        // True means the client created the window.
        assertTrue(chrome().onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        // When the popup starts loading, its URL is loaded in the main WebView instead, and the
        // dialog keeps that same WebView.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "http://localhost/popup", null);
        assertEquals("http://localhost/popup", shadowOf(webView).getLastLoadedUrl());
        assertSame(webView, webView());
    }
}
