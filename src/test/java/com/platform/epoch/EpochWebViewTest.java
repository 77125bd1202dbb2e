/*
 * Calls EpochWebView directly, with and without settings and listener, and checks the dialog it
 * shows. The checks cover the dim background, the loaded URL, the title and which bars and buttons
 * are visible, and how page start and finish change the controls. They also cover how
 * not-show-today keeps a URL closed for the rest of the day, what the dialog's own buttons do to
 * the page, and which language the label uses. Each show is followed by idle so the dialog exists
 * before views are read, and listener calls are compared as whole sequences through Events.
 */
package com.platform.epoch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpochWebViewTest extends EpochTestBase {

    /**
     * A fresh builder per call, so Build() without setters gives the default settings.
     */
    private static EpochWebViewSettings.EpochWebViewSettingsBuilder builder() {
        return new EpochWebViewSettings.EpochWebViewSettingsBuilder();
    }

    private static boolean dimmed() {
        // The dim shows as a ColorDrawable background on the root view; any other background
        // counts as not dimmed.
        return view("epoch_webview").getBackground() instanceof ColorDrawable;
    }

    @Test
    public void defaultSettingsOpenTheDimmedDialogAndLoadTheUrl() {
        Events events = new Events();
        // The overload without settings uses the defaults: dimmed, title text Epoch_CommonWebView,
        // control bar shown.
        EpochWebView.ShowWebView("http://localhost/default", events);
        idle();

        assertTrue(dialog().isShowing());
        assertTrue(dimmed());
        assertEquals("http://localhost/default", loaded());
        assertEquals("Epoch_CommonWebView", ((TextView) view("epoch_webview_title_text")).getText().toString());
        assertEquals(View.VISIBLE, view("epoch_webview_controller").getVisibility());
        // Opening calls onOpen once and nothing else.
        assertEquals(asList("open"), events.calls);
    }

    @Test
    public void anEmptyUrlFailsAndWithoutListenerDoesNothing() {
        Events events = new Events();
        // An empty URL fails through both overloads that get a listener; with a null listener
        // there is no call and no exception, and none of the three creates a dialog.
        EpochWebView.ShowWebView("", events);
        EpochWebView.ShowWebView("", builder().Build(), events);
        EpochWebView.ShowWebView("", null);
        idle();

        assertEquals(asList("fail", "fail"), events.calls);
        assertNull(dialog());
    }

    @Test
    public void settingsChooseTheLayoutAndTheBars() {
        // ControlBar's five flags map in order to back, forward, refresh, browser and share: true,
        // false, true, false, true gives visible, invisible, visible, invisible, visible below.
        EpochWebView.ShowWebView("http://localhost/bars", builder().SetShowTitle(false).SetShowDim(false).SetNotShowToday(false)
                .SetCcontroleBar(new EpochWebViewSettings.ControlBar(true, false, true, false, true)).Build(), null);
        idle();

        assertFalse(dimmed());
        // The title bar is GONE and takes no space, while the not-show-today bar is INVISIBLE and
        // keeps its place.
        assertEquals(View.GONE, view("epoch_webview_title").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_notshowtoday").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_backbuttons").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_forwardbuttons").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_refresh").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_browserbuttons").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_sharebuttons").getVisibility());

        // Setting a title shows the title bar; dimming and the not-show-today bar keep their
        // defaults.
        EpochWebView.ShowWebView("http://localhost/title", builder().SetTitle("Events").SetShowControlPanel(false).Build(), null);
        idle();

        assertTrue(dimmed());
        assertEquals(View.VISIBLE, view("epoch_webview_title").getVisibility());
        assertEquals("Events", ((TextView) view("epoch_webview_title_text")).getText().toString());
        // With the control panel off, the controller is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view("epoch_webview_controller").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_notshowtoday").getVisibility());

        // Null settings still open the dialog, with the title bar gone.
        EpochWebView.ShowWebView("http://localhost/none", null, null);
        idle();
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, view("epoch_webview_title").getVisibility());
    }

    @Test
    public void pageStartAndFinishSetTheButtonsAndTheProgressBar() {
        EpochWebView.ShowWebView("http://localhost/page", builder().Build(), null);
        idle();
        WebView webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // On page start the progress bar shows, back and forward are disabled because the page
        // cannot go back yet, and stop replaces refresh.
        client.onPageStarted(webView, "http://localhost/page", null);
        assertEquals(View.VISIBLE, view("epoch_webview_progressbar").getVisibility());
        assertFalse(view("epoch_webview_backbuttons").isEnabled());
        assertFalse(view("epoch_webview_forwardbuttons").isEnabled());
        assertEquals(View.VISIBLE, view("epoch_webview_stopbuttons").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_refresh").getVisibility());

        // History is set before finish so the back button becomes enabled.
        shadowOf(webView).setCanGoBack(true);
        // On finish the progress bar goes GONE and refresh replaces stop again.
        client.onPageFinished(webView, "http://localhost/page");
        assertEquals(View.GONE, view("epoch_webview_progressbar").getVisibility());
        assertTrue(view("epoch_webview_backbuttons").isEnabled());
        assertEquals(View.VISIBLE, view("epoch_webview_refresh").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_stopbuttons").getVisibility());

        // Without the control bar, the floating back button shows while the page can go back.
        EpochWebView.ShowWebView("http://localhost/float", builder().SetShowControlPanel(false).SetProgressBar(false).Build(), null);
        idle();
        webView = webView();
        // History is set before the page starts, and the floating back button shows at that start.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost/float", null);
        assertEquals(View.VISIBLE, view("epoch_webview_btn_back").getVisibility());
        // With the progress bar turned off, it stays INVISIBLE during a load.
        assertEquals(View.INVISIBLE, view("epoch_webview_progressbar").getVisibility());
    }

    @Test
    public void notShowTodaySavesTheDateAndKeepsThatUrlClosedToday() throws Exception {
        // Today's date in the yyyyMMdd form the saved entry uses, in the default locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // Seeds a saved entry for another URL with an old date before the dialog opens.
        EpochWebView.SaveDate(activity, new JSONObject().put("date", "20000101").put("url", "http://localhost/yesterday"));
        Events events = new Events();
        EpochWebView.ShowWebView("http://localhost/today", builder().Build(), events);
        idle();
        Dialog first = dialog();

        // Clicking the checkbox saves today's date for the current URL, dismisses the dialog and
        // calls onClose.
        view("epoch_webview_checkBox").performClick();

        assertFalse(first.isShowing());
        assertEquals(asList("open", "close"), events.calls);
        assertEquals(today, EpochWebView.LoadDate(activity, "http://localhost/today"));
        // After the save, the earlier URL reads back as an empty string.
        assertEquals("", EpochWebView.LoadDate(activity, "http://localhost/yesterday"));

        EpochWebView.ShowWebView("http://localhost/today", builder().Build(), events);
        EpochWebView.ShowWebView("http://localhost/today", events);
        idle();
        // Together the two calls add a single close and no open.
        assertEquals(asList("open", "close", "close"), events.calls);
        // The latest dialog is still the first one, so neither call created a dialog.
        assertSame(first, dialog());

        // The label does the same, and another URL still opens.
        EpochWebView.ShowWebView("http://localhost/other", builder().Build(), events);
        idle();
        // Another URL still opens on the same day.
        assertTrue(dialog().isShowing());
        view("epoch_webview_notshow_text").performClick();
        assertFalse(dialog().isShowing());
        // The label click saves today's date for that URL too.
        assertEquals(today, EpochWebView.LoadDate(activity, "http://localhost/other"));
        assertEquals(asList("open", "close", "close", "open", "close"), events.calls);
    }

    @Test
    public void dialogControlsDriveThePage() {
        Events events = new Events();
        EpochWebView.ShowWebView("http://localhost/controls", builder().Build(), events);
        idle();
        WebView webView = webView();

        view("epoch_webview_refresh").performClick();
        // Refresh reloads once and swaps to the stop button; stop swaps back.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, view("epoch_webview_stopbuttons").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_refresh").getVisibility());
        view("epoch_webview_stopbuttons").performClick();
        assertEquals(View.VISIBLE, view("epoch_webview_refresh").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_stopbuttons").getVisibility());

        // The browser button opens the current URL with ACTION_VIEW, and share sends it as
        // ACTION_SEND text.
        view("epoch_webview_browserbuttons").performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://localhost/controls", browse.getDataString());
        view("epoch_webview_sharebuttons").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://localhost/controls", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(webView).setCanGoBack(true);
        view("epoch_webview_backbuttons").performClick();
        view("epoch_webview_btn_back").performClick();
        dialog().onBackPressed();
        // With history, the control-bar back, the floating back and the system back each go back
        // once in the page, and the dialog stays open.
        assertEquals(3, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog().isShowing());

        shadowOf(webView).setCanGoBack(false);
        dialog().onBackPressed();
        // Without history, system back closes the dialog.
        assertFalse(dialog().isShowing());

        EpochWebView.ShowWebView("http://localhost/close", builder().Build(), events);
        idle();
        // The close button dismisses the dialog, adding the second open and close.
        view("epoch_webview_close").performClick();
        assertFalse(dialog().isShowing());
        assertEquals(asList("open", "close", "open", "close"), events.calls);
    }

    @Test
    public void theLabelFollowsTheLanguage() {
        // The default locale is saved and put back in finally, along with clearing the chosen
        // language, so later tests start from the device language.
        Locale locale = Locale.getDefault();
        try {
            EpochWebView.ShowWebView("http://localhost/en", null);
            idle();
            // With no language chosen, the label is English under the test's default locale.
            assertEquals("Don't show again today", ((TextView) view("epoch_webview_notshow_text")).getText().toString());

            // A language set through the Unity bridge applies to the next dialog's label.
            EpochWebViewUnity.SetLanguage("ko");
            EpochWebView.ShowWebView("http://localhost/ko", null);
            idle();
            assertEquals("오늘 하루 보지 않기", ((TextView) view("epoch_webview_notshow_text")).getText().toString());

            EpochWebViewUnity.SetLanguage("en");
            EpochWebView.ShowWebView("http://localhost/en-again", null);
            idle();
            assertEquals("Don't show again today", ((TextView) view("epoch_webview_notshow_text")).getText().toString());

            EpochWebViewUnity.SetLanguage("ko");
            EpochWebView.ShowWebView("http://localhost/ko-again", null);
            idle();
            // An empty language falls back to the device language, English here, even right after
            // "ko" was chosen.
            EpochWebViewUnity.SetLanguage("");
            EpochWebView.ShowWebView("http://localhost/device", null);
            idle();
            assertEquals("Don't show again today", ((TextView) view("epoch_webview_notshow_text")).getText().toString());
        } finally {
            // Passing null clears the chosen language.
            EpochWebView.SetLanguage(null);
            Locale.setDefault(locale);
        }
    }
}
