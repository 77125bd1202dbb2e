/*
 * Opens a dialog through EpochWebView and passes URLs to its WebViewClient's
 * shouldOverrideUrlLoading. It checks which links close the dialog with a listener call, which are
 * left for the WebView, and which start another activity. Result and purchase links are told apart
 * by their status parameter or scheme. Links in the browse list open a viewer, and intent links
 * start the named app or, when it is absent, its market page.
 */
package com.platform.epoch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** Links inside the page, as the dialog's WebViewClient sees them. */
public class EpochWebViewClientTest extends EpochTestBase {

    private Events open(String url) {
        Events events = new Events();
        EpochWebView.ShowWebView(url, events);
        idle();
        return events;
    }

    private static boolean follow(String url) {
        // True means the client handled the URL itself and the WebView does not load it.
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(), url);
    }

    @Test
    public void resultAndPurchaseLinksCallTheListenerAndDismiss() {
        // Pairs of a link and the listener call it should cause: status=done gives purchaseSuccess
        // on either path, status=troubled gives purchaseFail, and the epoch scheme gives success
        // or fail.
        String[][] cases = {
                {"https://shop.example/pay?order=1&status=done", "purchaseSuccess"},
                {"https://shop.example/result?status=done", "purchaseSuccess"},
                {"https://shop.example/pay?order=2&status=troubled", "purchaseFail"},
                {"epoch://success", "success"},
                {"epoch://fail", "fail"},
        };
        for (String[] link : cases) {
            // Each case opens its own dialog, since each link dismisses the one before.
            Events events = open("http://localhost/result");
            assertTrue(link[0], follow(link[0]));
            assertEquals(link[0], asList("open", link[1]), events.calls);
            assertFalse(link[0], dialog().isShowing());
        }

        Events events = open("http://localhost/pending");
        // A pending status and an ordinary link return false, so the WebView loads them and the
        // listener hears nothing past onOpen.
        assertFalse(follow("https://shop.example/pay?order=3&status=pending"));
        assertFalse(follow("http://localhost/next"));
        assertEquals(asList("open"), events.calls);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void browseListUrlsOpenOutside() {
        open("http://localhost/browse-from");

        // The URL matches an entry of the epoch_browse_list array resource, so it opens with
        // ACTION_VIEW outside the dialog.
        assertTrue(follow("http://localhost:8080/browse"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8080/browse", intent.getDataString());

        // A longer URL under the same path is not treated as a match and is left to the WebView.
        assertFalse(follow("http://localhost:8080/browse/other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intentUrlsStartTheAppOrItsMarketPage() {
        open("http://localhost/intent-from");
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";

        assertTrue(follow(link));
        // With the package not installed, the link opens the store page built from the package
        // name.
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering a launcher activity for the package makes it count as installed for the next
        // follow.
        ComponentName app = new ComponentName("com.example.scanner", "com.example.scanner.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(app, launcher);

        assertTrue(follow(link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
