/*
 * Handles browser-level events for the web view dialog: JavaScript alert and confirm boxes become
 * native dialogs on the host activity, page progress drives the layout's progress bar, full-screen
 * video moves into the layout's full-screen container, and popup windows are redirected into the
 * same web view. A page closing its window closes the singleton EpochWebView dialog. The progress
 * bar and container come from the layout passed in and stay null without one, and the code skips
 * them then.
 */
package com.platform.epoch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class EpochWebViewChrome extends WebChromeClient {
    private static final String TAG = "EpochWebViewChrome";
    /**
     * Owner for the JavaScript dialogs and context for popup web views.
     */
    private Activity activity;
    /**
     * Custom full-screen view currently shown, null when none; onShowCustomView and
     * onHideCustomView keep it in step with fullScreenView.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    private FrameLayout fullScreenView;
    private ProgressBar progressBar;
    private EpochWebView.EpochWebViewListener listener;

    public EpochWebViewChrome(Activity activity, EpochWebViewLayout webViewView, EpochWebView.EpochWebViewListener listener) {
        this.activity = activity;
        this.listener = listener;

        if(webViewView != null) {
            progressBar = webViewView.GetProgressBar();
            fullScreenView = webViewView.GetFullScreen();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Log.w(TAG, "onJsAlert called");
        // Every path settles the JsResult exactly once: cancel when there is no live activity,
        // otherwise confirm or cancel from the dialog. Returning true tells the WebView the client
        // handles the dialog itself.
        if (activity == null) {
            result.cancel();
            return true;
        }
        // Don't show dialog after activity is dead
        if (activity.isFinishing()) {
            result.cancel();
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Log.w(TAG, "onJsConfirm called");

        if (activity == null) {
            result.cancel();
            return true;
        }
        // Don't show dialog after activity is dead
        if (activity.isFinishing()) {
            result.cancel();
            return true;
        }
        // Same as the alert with a negative button added; only OK confirms, while the cancel
        // button and a back press both cancel, so the page's confirm() returns true only for OK.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();

        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        Log.d(TAG, "EpochWebViewChrome onCloseWindow called.");
        super.onCloseWindow(view);
        // Closes the dialog shown by EpochWebView, so window.close() from the page dismisses it.
        EpochWebView.getInstance().close();
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Updates are dropped while the bar is hidden.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * 동영상 관련 처리
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        Log.w(TAG, "onShowCustomView called");

        // Only one custom view at a time: a second request while one is shown is hidden at once
        // through its own callback.
        if (customView != null && viewCallback != null) {
            // 이미 보여주는 화면이 있으므로 새 화면은 hidden 처리함.
            viewCallback.onCustomViewHidden();
        } else {
            // 동영상 재생 시 전체화면 설정.
            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                // Without a full-screen container the view is still recorded but never attached.
                fullScreenView.addView(view);
            }

            this.customView = view;
            this.customViewCallback = viewCallback;
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback viewCallback) {
        Log.w(TAG, "onShowCustomView called");
        this.onShowCustomView(view, viewCallback);
    }

    /**
     * 동영상 관련 처리
     */
    @Override
    public void onHideCustomView() {
        Log.w(TAG, "onHideCustomView called");

        if (customView != null) {

            // Detaches the view, tells the WebView it is hidden, and clears customView so the next
            // show is accepted.
            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.INVISIBLE);
                fullScreenView.removeView(customView);
            }

            if (customViewCallback != null)
                customViewCallback.onCustomViewHidden();

            customView = null;
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.w(TAG, "onCreateWindow called");

        // The new WebView is a throwaway: its client reloads each requested URL in the original
        // view and stops its own loading.
        final WebView newWebView = new WebView(activity);
        // Load the popup's URL in the original WebView instead of the new window
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView pageView, String url, Bitmap favicon) {
                if (view != null) {
                    view.loadUrl(url);
                }

                if (pageView != null) {
                    pageView.stopLoading();
                }
            }
        });

        // Handing the throwaway view through the WebViewTransport and sending the message lets the
        // page's window.open proceed; returning true tells WebView a window was supplied.
        if (resultMsg != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if (transport != null) {
                transport.setWebView(newWebView);
            }
            resultMsg.sendToTarget();
        }

        return true;
    }
}
