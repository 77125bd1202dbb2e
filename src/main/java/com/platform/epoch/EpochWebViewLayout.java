/*
 * Builds and wires the chrome around a web view that is already inside a dialog: the close button,
 * the title bar, a floating back button, a "not show today" row, a navigation control bar and a
 * progress bar. It also re-parents the supplied WebView and full-screen container into the
 * dialog's layout. Every view is found by resource name through the dialog, and the settings
 * object decides which views are visible. The constructor triggers one pass of Init, which must
 * run in its fixed order. After that, the getters hand the found views to the caller, which drives
 * them while pages load.
 */
package com.platform.epoch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EpochWebViewLayout {
    private final static String TAG = "EpochWebViewLayout";

    // Object Parents
    private Context resourceContext = null;
    /**
     * Its application context is used for every resource-id lookup, and the activity itself
     * launches the browser and share intents.
     */
    private Activity activity = null;
    /**
     * Every view is looked up through this dialog, and the close button and both "not show today"
     * controls end by calling its close.
     */
    private EpochWebViewDialog dialog = null;
    private WebView webView = null;
    /**
     * May be null. In that case the title bar is GONE, the "not show today" row is INVISIBLE, and
     * the floating back button and control bar keep whatever visibility the layout file gives
     * them.
     */
    private EpochWebViewSettings configuration = null;

    // WebView Controller
    private FrameLayout fullScreenView = null;
    private Button closeButton = null;

    // Webview TitleBar
    private LinearLayout titlebarLayout = null;
    private TextView titleTextView = null;

    // WebView Control Layout
    private Button floatingBackButton = null;

    // Webview NotShowToday Layout
    private RelativeLayout notShowToday = null;
    private CheckBox notShowTodayCheckBox = null;
    private TextView notShowTodayTextView = null;

    // WebView Layout
    private LinearLayout controllerLayout = null;
    private ImageButton backPressedButton = null;
    private ImageButton forwardButton = null;
    private ImageButton browserButton = null;
    private ImageButton refreshButton = null;
    private ImageButton stopButton = null;
    private ImageButton shareButton = null;

    private ProgressBar progressBar = null;
    private FrameLayout webViewBody = null;
    private View errorView = null;

    // Set Instance
    public EpochWebViewLayout(Activity activity, Context resourceContext, EpochWebViewDialog dialog, WebView webView, FrameLayout fullview, EpochWebViewSettings configure) {
        // Only stores references. Init runs only when a dialog is given; otherwise every view
        // field stays null and the view getters return null.
        this.activity = activity;
        this.resourceContext = resourceContext;
        this.dialog = dialog;
        this.webView = webView;
        this.configuration = configure;
        this.fullScreenView = fullview;

        if (this.dialog != null) {
            Init();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Getter Setter
    //////////////////////////////////////////////////////////////////////////////////////////
    public FrameLayout GetWebFrame() {
        // Returns null before Init has run or when the body view is missing from the layout; the
        // same holds for the other view getters below, except GetFullScreen.
        return this.webViewBody;
    }

    public ProgressBar GetProgressBar() {
        return this.progressBar;
    }

    public LinearLayout GetControlLayOut() {
        return this.controllerLayout;
    }

    public ImageButton GetControlBackButton() {
        return this.backPressedButton;
    }

    public ImageButton GetControlForwardButton() {
        return this.forwardButton;
    }

    public ImageButton GetControlRefreshButton() {
        return this.refreshButton;
    }

    public ImageButton GetControlStopButton() {
        return this.stopButton;
    }

    public Button GetFloatBackButton() {
        return this.floatingBackButton;
    }

    /**
     * Returns the container passed to the constructor, so it is non-null even when no dialog was
     * given and Init never ran.
     */
    public FrameLayout GetFullScreen() {
        return this.fullScreenView;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Init Functions
    //////////////////////////////////////////////////////////////////////////////////////////
    public void Init() {
        // The order matters: Init_ControlBar_Layout sets visibility on the bar and buttons that
        // Init_ControlBar has just looked up, so it must come after it.
        Init_CloseButton();
        Init_TitleBar();
        Init_FloatBackButton();
        Init_NotShowToday();
        Init_ControlBar();
        Init_ControlBar_Layout();
        Init_ProgressBar();
        Init_WebView();
    }

    private void Init_CloseButton() {
        // Closing goes through the dialog's own close rather than dismissing the view, so whatever
        // the dialog does on close also runs here.
        this.closeButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_close"));

        if (this.closeButton == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_CloseButton not found");
        } else {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                }
            });
        }
    }

    private void Init_TitleBar() {
        this.titlebarLayout = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_title"));

        if (this.titlebarLayout == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_TitleBar not found");
        } else {
            this.titleTextView = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_title_text"));

            if (this.titleTextView == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_TitleBar Text not found");
            } else {
                // The title is shown only when settings exist and ask for it. Otherwise the bar is
                // set GONE, so it takes no space and the content moves up.
                if (this.configuration != null && this.configuration.GetShowTitle()) {
                    this.titlebarLayout.setVisibility(View.VISIBLE);
                    this.titleTextView.setText(this.configuration.GetTitle());
                } else {
                    this.titlebarLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void Init_FloatBackButton() {
        this.floatingBackButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_btn_back"));

        if (this.floatingBackButton == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_Floting Back Button not found");
        } else {
            this.floatingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }
            });
        }

        if (this.configuration != null) {
            if (!this.configuration.GetShowDim()) {
                if (this.configuration.GetNotShowToday()) {
                    // The cast requires the button's parent in the layout to be a LinearLayout;
                    // with another parent type this line throws ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                    // LayoutParams margins are in pixels, so this is 16 px and is not scaled by
                    // screen density. It is applied only when dim is off and the "not show today"
                    // row is on.
                    params.bottomMargin = 16;
                    floatingBackButton.setLayoutParams(params);
                }
            }

            // Visibility is decided once, at init. Because a fresh WebView usually has no history,
            // the button is normally shown only when a WebView that already holds back-history is
            // passed in. In this class nothing updates it later; callers can reach it through
            // GetFloatBackButton.
            if (this.configuration.GetUseFloatingBack() && this.webView != null && this.webView.canGoBack()) {
                Log.i(TAG, "EpochWebViewLayoutInit_FloatBackButton  Visible");
                this.floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                this.floatingBackButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void Init_NotShowToday() {
        this.notShowToday = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_notshowtoday"));

        Log.d(TAG, "EpochWebViewLayout Init_NotShowToday :: " + (notShowToday != null) + ", configuration :: " + (configuration != null) + ", GetNotShowToday :: " + (configuration != null && configuration.GetNotShowToday()));

        if (this.notShowToday == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_NotShowToday not found");
        } else {
            if (this.configuration != null && this.configuration.GetNotShowToday()) {
                Log.i(TAG, "EpochWebViewLayout Init_NotShowToday :: Visible");
                this.notShowToday.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's space in the layout, so the views
                // around it do not shift when the feature is off.
                this.notShowToday.setVisibility(View.INVISIBLE);
            }
        }

        this.notShowTodayCheckBox = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_checkBox"));

        if (this.notShowTodayCheckBox == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_NotShowToday CheckBox not found");
        } else {
            this.notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the dialog has no URL, the tap is ignored and the dialog stays open;
                    // nothing is saved.
                    String url = dialog.GetURL();

                    if (TextUtils.isEmpty(url)) {
                        Log.e(TAG, "EpochWebViewLayoutCant Get URL");

                        return;
                    }

                    Log.i(TAG, "EpochWebViewLayoutNotShowToday Clicked");

                    // Builds the eight-digit year-month-day string for the current day in the
                    // default time zone; the record pairs that day with the dialog's URL.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                    String dateStr = format.format(new Date());

                    JSONObject json = new JSONObject();
                    // A JSONException is only printed, and the possibly incomplete object is still
                    // saved on the next step.
                    try {
                        json.put("date", dateStr);
                        json.put("url", dialog.GetURL());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The record is handed to EpochWebView.SaveDate first and the dialog is closed
                    // afterwards, so the choice is stored even though the dialog goes away.
                    EpochWebView.SaveDate(activity.getApplicationContext(), json);

                    dialog.close();
                }
            });
        }

        this.notShowTodayTextView = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_notshow_text"));

        if (this.notShowTodayTextView == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_NotShowToday TextView not found");
        } else {
            if (this.resourceContext != null) {
                try {
                    // The label is read from resourceContext, not the activity. If the string is
                    // missing (NotFoundException) or empty, the text defined in the layout stays
                    // as it is.
                    String text = this.resourceContext.getString(EpochCorePlayer.getResourceId(this.resourceContext, "string", "epoch_webview_not_show_today"));

                    if (!TextUtils.isEmpty(text)) {
                        this.notShowTodayTextView.setText(text);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Tapping the label does exactly what tapping the checkbox does; the two listeners are
            // separate copies, so a change to one must be repeated in the other.
            this.notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = dialog.GetURL();

                    if (TextUtils.isEmpty(url)) {
                        Log.e(TAG, "EpochWebViewLayoutCant Get URL");

                        return;
                    }

                    Log.i(TAG, "EpochWebViewLayoutNotShowToday Clicked");

                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                    String dateStr = format.format(new Date());

                    JSONObject json = new JSONObject();
                    try {
                        json.put("date", dateStr);
                        json.put("url", dialog.GetURL());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    EpochWebView.SaveDate(activity.getApplicationContext(), json);
                    dialog.close();
                }
            });
        }
    }

    private void Init_ControlBar() {
        this.controllerLayout = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_controller"));

        if (this.controllerLayout == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout not found");
        } else {
            this.backPressedButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_backbuttons"));
            if (this.backPressedButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout backPressedButton not found");
            } else {
                this.backPressedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                        }
                    }
                });
            }

            this.forwardButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_forwardbuttons"));
            if (this.forwardButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout forwardButton not found");
            } else {
                this.forwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            if (webView.canGoForward()) {
                                webView.goForward();
                            }
                        }
                    }
                });
            }

            this.refreshButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_refresh"));
            if (this.refreshButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout refreshButton not found");
            } else {
                this.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            // Refresh and stop swap visibility: starting a reload hides refresh
                            // and shows stop, and the stop handler below does the reverse. The
                            // null checks cover a button that is missing from the layout.
                            webView.reload();

                            if (refreshButton != null) {
                                refreshButton.setVisibility(View.INVISIBLE);
                            }

                            if (stopButton != null) {
                                stopButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            this.stopButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_stopbuttons"));
            if (this.stopButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout stopButton not found");
            } else {
                this.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            // Stopping the load restores refresh and hides stop. If the stop
                            // button was never found, the user has no way to trigger this.
                            webView.stopLoading();

                            if (stopButton != null) {
                                stopButton.setVisibility(View.INVISIBLE);
                            }

                            if (refreshButton != null) {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            this.browserButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_browserbuttons"));
            if (this.browserButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout browserButton not found");
            } else {
                this.browserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            // getUrl can return null or an empty string before any page has
                            // loaded; in that case the tap does nothing.
                            String url = webView.getUrl();

                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    // Opens the current URL in whatever app handles ACTION_VIEW.
                                    // If no app can handle it, the ActivityNotFoundException is
                                    // caught and printed and the dialog stays as it is.
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    activity.startActivity(intent);
                                    Log.i(TAG, "EpochWebViewLayout Browse Start Activity");
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            this.shareButton = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_sharebuttons"));
            if (this.shareButton == null) {
                Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout shareButton not found");
            } else {
                this.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            String url = webView.getUrl();

                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    // Sends the current URL as plain text in EXTRA_TEXT without
                                    // wrapping it in a chooser, so the system resolves the target
                                    // the usual way. If no app matches, the tap has no effect
                                    // apart from the printed stack trace.
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, url);
                                    intent.setType("text/plain");
                                    activity.startActivity(intent);
                                    Log.i(TAG, "EpochWebViewLayout Share Start Activity");
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void Init_ControlBar_Layout() {
        if (this.configuration != null) {
            if (this.configuration.GetUseControlBar()) {
                // Each of the five buttons follows its own ControlBar flag. Hidden buttons are
                // INVISIBLE, so they keep their slots and the remaining buttons do not move.
                this.controllerLayout.setVisibility(View.VISIBLE);

                if (this.configuration.GetControlBarSettings().GetShowBack()) {
                    this.backPressedButton.setVisibility(View.VISIBLE);
                } else {
                    this.backPressedButton.setVisibility(View.INVISIBLE);
                }

                if (this.configuration.GetControlBarSettings().GetShowForward()) {
                    this.forwardButton.setVisibility(View.VISIBLE);
                } else {
                    this.forwardButton.setVisibility(View.INVISIBLE);
                }

                if (this.configuration.GetControlBarSettings().GetShowRefresh()) {
                    this.refreshButton.setVisibility(View.VISIBLE);
                } else {
                    this.refreshButton.setVisibility(View.INVISIBLE);
                }

                if (this.configuration.GetControlBarSettings().GetShowBrowser()) {
                    this.browserButton.setVisibility(View.VISIBLE);
                } else {
                    this.browserButton.setVisibility(View.INVISIBLE);
                }

                if (this.configuration.GetControlBarSettings().GetShowShare()) {
                    this.shareButton.setVisibility(View.VISIBLE);
                } else {
                    this.shareButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // With the control bar turned off, the bar is INVISIBLE, not GONE, so its height
                // is still reserved in the layout.
                this.controllerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void Init_ProgressBar() {
        this.progressBar = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_progressbar"));
        if (this.progressBar == null) {
            Log.e(TAG, "EpochWebViewLayoutwebView_controllerLayout progressBar not found");
        } else {
            // Starts hidden; the caller gets it through GetProgressBar and shows it while pages
            // load.
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void Init_WebView() {
        this.webViewBody = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview_body"));
        if (this.webViewBody == null) {
            Log.w(TAG, "webView_controllerLayout webVieBody  not found");
        } else {
            if (this.webView != null) {
                // A view can have only one parent, so the WebView is detached from its current one
                // first. The cast assumes that parent is a FrameLayout.
                if (this.webView.getParent() != null) {
                    ((FrameLayout) this.webView.getParent()).removeView(this.webView);
                }

                // Inserting at index 0 places the WebView beneath the body's other children in
                // drawing order, so anything the layout stacks in the body is drawn on top of it.
                this.webViewBody.addView(this.webView, 0); // add FirstItem
            }

            // This frame is looked up only when the body exists, so a missing body also skips
            // attaching the full-screen container.
            FrameLayout frame = this.dialog.findViewById(EpochCorePlayer.getResourceId(this.activity.getApplicationContext(), "id", "epoch_webview"));
            if (frame == null) {
                Log.w(TAG, "webView_controllerLayout frame  not found");
            } else {
                if (this.fullScreenView != null) {
                    if (this.fullScreenView.getParent() != null) {
                        ((FrameLayout) this.fullScreenView.getParent()).removeView(this.fullScreenView);
                    }

                    // Added as the last child, so the full-screen container is drawn above
                    // everything else in the frame.
                    frame.addView(this.fullScreenView);
                }
            }
        }
    }
}
