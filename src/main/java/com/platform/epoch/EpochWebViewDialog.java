/*
 * Shows a web page in a dialog over the given activity. The constructor sets up the window;
 * onCreate then calls Init, which builds and configures a WebView, applies the chosen language and
 * wires up a layout, a client and a chrome client that share the same settings and listener, and
 * finally loads the URL. Hardware back walks the page history before closing. close notifies the
 * listener and then dismisses, and dismiss blanks and destroys the WebView. The owner must forward
 * onResume and onPause itself.
 */
package com.platform.epoch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

public class EpochWebViewDialog extends Dialog{

    private static final String TAG = "EpochWebViewDialog";

    private Context resourceContext = null;
    private Activity activity = null;
    private EpochWebViewLayout webViewLayout = null;
    private EpochWebViewClient webViewClient = null;
    private WebView webView = null;

    private EpochWebViewChrome webViewChrome = null;
    private String url = "";
    private EpochWebViewSettings settings = null;
    private FrameLayout fullScreenView = null;
    private EpochWebView.EpochWebViewListener listener = null;
    /**
     * Captured from the activity's decor view in the constructor, on API 11 and above only; on
     * older versions it stays 0.
     */
    private int activitySystemUiVisibility;
    // The device's language, kept before SetWebViewLocale first replaces the default.
    private static final Locale systemLocale = Locale.getDefault();

    /**
     * Window features are requested here, before onCreate calls setContentView, because
     * requestFeature must precede setting content.
     */
    public EpochWebViewDialog(Activity activity, int theme, String linkUrl, EpochWebViewSettings settings, EpochWebView.EpochWebViewListener  listener) {
        super(activity, theme);
        Window window = getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.url = linkUrl;
        this.settings = settings;
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            activitySystemUiVisibility = this.activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Init must run first; the URL is loaded only when settings were given, so null settings
        // leave an empty WebView.
        Init();
        if(settings != null) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * These are not Dialog callbacks: the owner must call onResume and onPause so the WebView
     * pauses and resumes with the activity.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null)
                webView.onResume();
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null)
                webView.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are added on top of the current decor flags, each only on the API level
        // that defines it, and applied only on gaining focus so that returning from another window
        // hides the system bars again.
        View decorView = getWindow().getDecorView();
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //for new api versions.
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; //for new api versions.
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //for new api versions.
        }
        if(hasFocus) {
            decorView.setSystemUiVisibility(uiOption);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only when there is none does it close, which also
        // notifies the listener.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            // The page is replaced with about:blank before the WebView is destroyed, and the
            // reference is then dropped so later onResume or onPause calls see null and do
            // nothing.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        webView = null;
        fullScreenView = null;
        super.dismiss();
    }

    public void close(){
        // Unlike dismiss on its own, close first reports onClose to the listener.
        if(listener!=null){
            listener.onClose();
        }
        dismiss();
    }

    public String GetURL() {
        return this.url;
    }

    /**
     * Changes the process-wide default locale and the base context's resources, so it affects the
     * whole app and not only this dialog; it needs resourceContext, which Init assigns first.
     */
    public void SetWebViewLocale(String lang){
        Log.d(TAG,"LangCode :: "+lang);
        if(lang!=null && !lang.equals("")) {
            Locale locale;
            // zh_CN and zh-rCN both map to simplified Chinese, and zh_TW and zh-rTW to traditional
            // Chinese; any other code, such as ko, becomes new Locale("ko") and is used as a
            // language with no region split.
            if(lang.equals("zh-rCN") || lang.equals("zh_CN")){
                locale = Locale.SIMPLIFIED_CHINESE;
            }else if(lang.equals("zh-rTW") || lang.equals("zh_TW")){
                locale = Locale.TRADITIONAL_CHINESE;
            }else {
                locale = new Locale(lang);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                config.setLocale(locale);
            }else{
                config.locale = locale;
            }
            resourceContext.getResources().updateConfiguration(config, resourceContext.getResources().getDisplayMetrics());
        }else{
            // A null or empty code restores the locale saved when the class loaded.
            Locale.setDefault(systemLocale);
            Configuration config=new Configuration();
            config.locale=systemLocale;
            resourceContext.getResources().updateConfiguration(config,null);
        }
    }

    /**
     * Uses the full layout when dimming is off, and the small layout otherwise, including when
     * settings are null.
     */
    private  void Init() {
        resourceContext = activity.getBaseContext();
        if(this.settings!=null && this.settings.GetShowDim()==false) {
            setContentView(EpochCorePlayer.getResourceId(activity.getApplicationContext(), "layout", "activity_epochwebviewservice"));
        }else{
            setContentView(EpochCorePlayer.getResourceId(activity.getApplicationContext(), "layout", "activity_epochwebviewservice_small"));
        }

        webView = new WebView(activity);
        LinearLayout.LayoutParams webviewlayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewlayoutParams);

        WebSettings webSettings = webView.getSettings();
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Multiple-window support is turned on only below Lollipop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            webSettings.setSupportMultipleWindows(true);
        }else{
            webSettings.setSupportMultipleWindows(false);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String ua = webSettings.getUserAgentString();
        // A marker is appended to the stock user agent so that pages can tell their requests come
        // from this view.
        String newUA = ua + " WebView/1.0.0";
        Log.i(TAG, "UserAgent: "+newUA);
        webSettings.setUserAgentString(newUA);

        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed 100 percent text zoom keeps page text from following the system font size.
            webSettings.setTextZoom(100);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Runs after resourceContext is assigned at the top of Init, which SetWebViewLocale
        // depends on.
        SetWebViewLocale(EpochWebView.GetLanguage());

        webSettings.setDefaultTextEncodingName("UTF-8");

        // The full-screen container starts hidden on a black background and is handed to the
        // layout together with the WebView.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(layoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);

        Log.d(TAG, "EpochWebViewDialogDialog getNotShowToday :: " + (this.settings != null && this.settings.GetNotShowToday()));
        // The layout must exist before the client, whose constructor reads the buttons and
        // progress bar from it.
        webViewLayout = new EpochWebViewLayout(activity, resourceContext, this, webView, fullScreenView, this.settings);
        webViewClient = new EpochWebViewClient(activity, webViewLayout, this.settings,  listener);
        webViewChrome = new EpochWebViewChrome(activity, webViewLayout,  listener);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webViewChrome);
    }
}
