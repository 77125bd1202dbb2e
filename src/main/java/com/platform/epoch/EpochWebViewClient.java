/*
 * Routes navigation inside the in-app web view and keeps its toolbar in step with each load.
 * onPageStarted and onPageFinished show or hide the progress bar, enable back and forward from the
 * WebView's history, toggle the floating back button and swap stop for refresh.
 * shouldOverrideUrlLoading intercepts some URLs and keeps the WebView from loading them:
 * browse-list URLs and intent: URIs go to other apps, while shop-host status redirects and epoch:
 * scheme URLs report a result to the listener and dismiss the web view. Every widget comes from
 * the layout and may be null, so each helper checks both the settings and its view before touching
 * anything.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class EpochWebViewClient extends WebViewClient {

    private static final String TAG = "EpochWebViewClient";
    private Activity  activity;
    private LinearLayout controlLayout = null;
    private EpochWebViewSettings webViewSettings = null;
    private EpochWebView.EpochWebViewListener listener;
    private boolean isHaveError = false;

    private ImageButton control_back = null;
    private ImageButton control_forward = null;
    private ImageButton control_refresh = null;
    private ImageButton control_stop = null;
    private Button      floatBackButton = null;
    private FrameLayout webFrame = null;
    private ProgressBar progressBar = null;

    /**
     * Takes each control widget from the layout once; if the layout is null, every widget stays
     * null and each Set helper below skips its view.
     */
    public EpochWebViewClient(Activity activity, EpochWebViewLayout webViewLayout, EpochWebViewSettings webViewSettings,EpochWebView.EpochWebViewListener listener) {
        this.activity = activity;
        this.webViewSettings = webViewSettings;
        this.listener = listener;
        if(webViewLayout != null) {
            this.controlLayout = webViewLayout.GetControlLayOut();
            this.control_back = webViewLayout.GetControlBackButton();
            this.control_forward = webViewLayout.GetControlForwardButton();
            this.control_refresh = webViewLayout.GetControlRefreshButton();
            this.control_stop = webViewLayout.GetControlStopButton();
            this.floatBackButton = webViewLayout.GetFloatBackButton();
            this.webFrame = webViewLayout.GetWebFrame();
            this.progressBar = webViewLayout.GetProgressBar();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new load begins: progress is shown, history-based buttons are re-read, and stop
        // replaces refresh so the user can halt the load.
        isHaveError = false;
        SetProgressBar(View.VISIBLE);
        SetControl_FloatingBack(view);
        SetControl_BackAndForward(view);
        SetControl_Stop();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Mirror of onPageStarted: progress is hidden, history is re-read because the finished
        // page may now allow going back, and refresh takes the place of stop.
        SetProgressBar(View.GONE);
        SetControl_FloatingBack(view);
        SetControl_BackAndForward(view);
        SetControl_Refresh();
        super.onPageFinished(view, url);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checks run in order: browse list, intent: URIs, shop host, epoch scheme; returning true
        // means the WebView does not load the URL, and an empty URL goes straight to the default
        // handling.
        if (TextUtils.isEmpty(url)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        Uri uri = Uri.parse(url);
        Log.i(TAG, url);

        // URLs in the browse list are opened in an external app
        if (!EpochCorePlayer.GetBrowseList().isEmpty()) {
            // Only exact string matches count, so a listed URL with an extra query parameter or
            // trailing slash is not opened externally.
            for (int i = 0; i < EpochCorePlayer.GetBrowseList().size(); i++) {
                if (url.equals(EpochCorePlayer.GetBrowseList().get(i))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        Log.i(TAG, "EpochWebViewClient Browse Start Activity");
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returns true even when no app can handle the intent, so the WebView never
                    // loads a listed URL.
                    return true;
                }
            }
        }

        //SYNTAX : Intent:HOST/URI-path#Intent;package=[string];action=[string];category=[string];component=[string];scheme=[string];end
        //EXAMPLE : Intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end
        if (url.startsWith("intent")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared and the browsable category added, the launch
                // resolves from action, data and package rather than from a class named in the
                // URL.
                intent.setComponent(null);
                intent.setSelector(null);
                // An installed package, meaning one that has a launch intent, is started directly;
                // otherwise the user is sent to the market details page for that package id.
                if(activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    activity.startActivity(intent);
                }
                else
                {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    activity.startActivity(marketIntent);
                }
                // When parsing or launching throws, the exception is printed and control reaches
                // the default handling at the end instead of returning true.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uri.getHost() != null && uri.getHost().contains("shop.example")) {
            // Splits on ? and &, so for a URL ending /pay?order=7&status=done the pieces are the
            // base, order=7 and status=done; only a piece that is exactly status=done or
            // status=troubled produces a result.
            String[] param = url.split("[?&]");
            for (int i = 0; i < param.length; i++) {
                if (param[i].equals("status=done")) {
                    Log.i(TAG, "enter status done");
                    if(listener!=null){
                        listener.onWebPurchaseSuccess();
                    }
                    // The listener hears the purchase result before the web view is dismissed, and
                    // returning true stops the redirect URL from loading.
                    EpochWebView.getInstance().dismiss();
                    return true;
                } else if (param[i].equals("status=troubled")) {
                    if(listener!=null){
                        listener.onWebPurchaseFail();
                    }
                    EpochWebView.getInstance().dismiss();
                    return true;
                }
            }
        } else if(uri.getHost() != null && uri.getScheme().equalsIgnoreCase("epoch")) {
            if(uri.getHost().contains("success")) {
                if(listener!=null){
                    listener.onSuccess();
                }
                EpochWebView.getInstance().dismiss();
                return true;
            } else if(uri.getHost().contains("fail")) {
                if(listener!=null){
                    listener.onFail();
                }
                EpochWebView.getInstance().dismiss();
                return true;
            }
        }
        // Anything not handled above, including shop-host URLs without a status piece, falls to
        // the default behaviour.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Progress is reset to 0 on every show and hide, so each load starts from an empty bar;
     * nothing happens unless the settings enable the progress bar.
     */
    private void SetProgressBar(int value) {
        if((webViewSettings != null) &&(webViewSettings.GetUseProgressBar())) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(value);
            }
        }
    }
    /**
     * Each button is enabled only from the WebView's own history and only when the control bar and
     * that button are turned on in settings; a null view disables both.
     */
    private void SetControl_BackAndForward(WebView view) {
        if((webViewSettings != null))
        {
            if(webViewSettings.GetUseControlBar() == true) {
                if (webViewSettings.GetControlBarSettings().GetShowBack() == true) {
                    if (control_back != null) {
                        if (view != null && view.canGoBack()) {
                            control_back.setEnabled(true);
                        } else {
                            control_back.setEnabled(false);
                        }
                    }
                }

                if (webViewSettings.GetControlBarSettings().GetShowForward() == true) {
                    if (control_forward != null) {
                        if (view != null && view.canGoForward()) {
                            control_forward.setEnabled(true);
                        } else {
                            control_forward.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The floating back button is used only when the control bar is off; with no history it is
     * made INVISIBLE, which keeps its space in the layout.
     */
    private void SetControl_FloatingBack(WebView view) {
        if((webViewSettings != null))
        {
            if(webViewSettings.GetUseControlBar() == false) {
                if(webViewSettings.GetUseFloatingBack() == true) {
                    if (floatBackButton != null) {
                        if (view != null && view.canGoBack()) {
                            floatBackButton.setVisibility(View.VISIBLE);
                        } else {
                            floatBackButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh and stop share one slot: this helper and SetControl_Stop each show one button and
     * hide the other, both depend on the ShowRefresh setting and both need both buttons to be
     * present.
     */
    private void SetControl_Refresh() {
        if((webViewSettings != null) && webViewSettings.GetUseControlBar()) {
            if (webViewSettings.GetControlBarSettings().GetShowRefresh() == true) {
                if ((control_refresh != null) && (control_stop != null)) {
                    control_refresh.setVisibility(View.VISIBLE);
                    control_stop.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called when a page starts; onPageFinished calls SetControl_Refresh to undo it.
     */
    private void SetControl_Stop() {
        if((webViewSettings != null) && webViewSettings.GetUseControlBar()) {
            if (webViewSettings.GetControlBarSettings().GetShowRefresh() == true) {
                if ((control_refresh != null) && (control_stop != null)) {
                    control_stop.setVisibility(View.VISIBLE);
                    control_refresh.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
