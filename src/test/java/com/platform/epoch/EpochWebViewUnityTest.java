/*
 * Tests drive the bridge the way Unity does, through the static ShowWebView overloads, and then
 * check the dialog's views, the loaded page and the list returned by unity(). That list is
 * compared with strings built by callback(). Each test calls idle() after opening pages and before
 * its checks. A button click or follow() ends a page and adds its closing callback after the
 * opening one.
 */
package com.platform.epoch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Unity's calls to the bridge, and the callback messages Unity receives. */
public class EpochWebViewUnityTest extends EpochTestBase {

    /**
     * Builds one expected Unity message with all three fields as quoted strings; for example,
     * callback(5, 2, "Web") gives a CallBackNum of "5" and a WebViewState of "2".
     */
    private static String callback(int num, int state, String location) {
        return "EpochCorePlayer.OnEpochCallBack({\"CallBackNum\":\"" + num + "\",\"WebViewState\":\"" + state + "\",\"WebLocation\":\"" + location + "\"})";
    }

    /**
     * Hands the URL to the web view's client through Robolectric's shadow, as if the page had
     * navigated there.
     */
    private static void follow(String url) {
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    @Test
    public void eachEventReachesUnityWithItsState() {
        // Turns on every option, so later checks can tell the options apart from the default off
        // state.
        String all = "{\"SetShowDim\":true,\"SetShowControlPanel\":true,\"SetNotShowToday\":true,\"SetFloatingBack\":true,\"SetShowTitleBar\":true}";
        // Each link ends its page with its own state: i + 2 maps fail to 2, success to 3,
        // status=done to 4 and status=troubled to 5.
        String[] links = {"epoch://fail", "epoch://success", "https://shop.example/pay?order=4&status=done", "https://shop.example/pay?order=5&status=troubled"};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < links.length; i++) {
            EpochWebViewUnity.ShowWebView("http://localhost/unity" + i, all, 5);
            idle();
            follow(links[i]);
            // State 0 is sent when a page opens, before the link's closing state.
            expected.add(callback(5, 0, "Web"));
            expected.add(callback(5, i + 2, "Web"));
        }
        // These checks see the last dialog opened in the loop, which had every option on; dim
        // shows as a ColorDrawable background.
        assertTrue(view("epoch_webview").getBackground() instanceof ColorDrawable);
        assertEquals(View.VISIBLE, view("epoch_webview_title").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_controller").getVisibility());
        assertEquals(View.VISIBLE, view("epoch_webview_notshowtoday").getVisibility());

        // The overload without settings still sends open state 0, and the close button sends state
        // 1.
        EpochWebViewUnity.ShowWebView("http://localhost/unity-close", 6);
        idle();
        assertEquals("http://localhost/unity-close", loaded());
        view("epoch_webview_close").performClick();
        expected.add(callback(6, 0, "Web"));
        expected.add(callback(6, 1, "Web"));
        assertEquals(expected, unity());
    }

    @Test
    public void invalidSettingsOpenWithEveryOptionOff() {
        EpochWebViewUnity.ShowWebView("http://localhost/plain", "not json", 3);
        idle();

        assertEquals("http://localhost/plain", loaded());
        // Settings that are not JSON leave the background empty, hide the title with GONE, and
        // make the other controls INVISIBLE.
        assertNull(view("epoch_webview").getBackground());
        assertEquals(View.GONE, view("epoch_webview_title").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_controller").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_notshowtoday").getVisibility());
        assertEquals(View.INVISIBLE, view("epoch_webview_btn_back").getVisibility());
        assertEquals(asList(callback(3, 0, "Web")), unity());
    }

    @Test
    public void callBackZeroSendsNothingAndAMissingUrlDoesNothing() {
        // With callback number 0, an empty URL in either overload and mode 5 with a null URL open
        // no dialog.
        EpochWebViewUnity.ShowWebView("", 0);
        EpochWebViewUnity.ShowWebView("", "{}", 0);
        EpochWebViewUnity.ShowWebView(5, "{}", 0, null);
        idle();
        assertNull(dialog());

        EpochWebViewUnity.ShowWebView("http://localhost/silent", "{}", 0);
        idle();
        assertEquals("http://localhost/silent", loaded());
        view("epoch_webview_close").performClick();
        // Callback number 0 loads the page but sends Unity nothing, not even on close.
        assertEquals(asList(), unity());
    }

    @Test
    public void modesOpenTheirPagesWithTheirTitles() {
        // Each row gives a mode's page, its title text and the WebLocation reported. Modes 0 to 3
        // use fixed pages; mode 4 uses the URL passed in.
        String[][] modes = {
                {"http://localhost:8080/notice", "Epoch_Notice", "Notice"},
                {"http://localhost:8080/coupon", "Epoch_Coupon", "Coupon"},
                {"http://localhost:8080/selfauth", "Epoch_Certification", "Certification"},
                {"http://localhost:8080/terms", "Epoch_TermsOfService", "TermsInfo"},
                {"http://localhost/promotion", "Epoch_Promotion", "Promotion"},
        };
        List<String> expected = new ArrayList<>();
        for (int mode = 0; mode < modes.length; mode++) {
            EpochWebViewUnity.ShowWebView(mode, "{\"SetShowTitleBar\":true}", 8, "http://localhost/promotion");
            idle();
            assertEquals(modes[mode][0], loaded());
            assertEquals(modes[mode][1], ((TextView) view("epoch_webview_title_text")).getText().toString());
            view("epoch_webview_close").performClick();
            expected.add(callback(8, 0, modes[mode][2]));
            expected.add(callback(8, 1, modes[mode][2]));
        }

        // Modes outside 0 to 4 open nothing and report state 2 with location "None".
        EpochWebViewUnity.ShowWebView(5, "{}", 8, "http://localhost/promotion");
        EpochWebViewUnity.ShowWebView(-1, "{}", 8, "http://localhost/promotion");
        idle();
        expected.add(callback(8, 2, "None"));
        expected.add(callback(8, 2, "None"));
        assertEquals(expected, unity());
        // The dialog here is the one from mode 4, which its close button already dismissed.
        assertFalse(dialog().isShowing());

        // Without a callback, Promotion still opens the given page.
        EpochWebViewUnity.ShowWebView(4, "{}", 0, "http://localhost/promotion-silent");
        idle();
        assertEquals("http://localhost/promotion-silent", loaded());
    }
}
