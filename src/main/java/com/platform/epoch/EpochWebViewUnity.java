/*
 * Forwards static calls from Unity to EpochWebView. It turns plain arguments (a URL or an integer
 * mode, a JSON string of boolean flags and a callback number) into the settings and listener
 * objects EpochWebView takes. The overloads that take settings parse the JSON on the calling
 * thread, then post the show call to the current activity's UI thread through runOnUiThread. A
 * callback number of 0 attaches no listener. Any other number attaches a listener whose six events
 * each send an EpochCallBackMessage carrying that number, a WebViewState code from 0 to 5 and a
 * WebLocation string. The mode overload maps its integer through WebViewMode and picks a title,
 * flags and URL per mode, with GetWebViewModeURL supplying the URL for every mode except
 * Promotion.
 */
package com.platform.epoch;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// 유니티와 WebView 사이를 잇는 클래스 유니티에서 만들어진 함수는 아래에!
public class EpochWebViewUnity {

    /**
     * Passes the language string straight to EpochWebView on the calling thread, without the
     * runOnUiThread hop that every ShowWebView overload uses.
     */
    public static void SetLanguage(String strSetLanguage) {
        EpochWebView.SetLanguage(strSetLanguage);
    }

    /**
     * Log tag read only by the settings debug line in the URL-and-settings overload.
     */
    private static final String TAG = "EpochWebViewUnity";

    /**
     * Opens url without building any EpochWebViewSettings, so EpochWebView's own defaults apply.
     * The callback number is captured by the listener and echoed back in every message it sends.
     */
    public static void ShowWebView(final String url, final int callBackNum) {
        // A callback number of 0 passes a null listener, so open, close, fail, success and
        // purchase events produce no message at all.
        if( callBackNum == 0 ) {
            // Android views must be created and changed on the UI thread, so the show call is
            // posted there. The activity itself is looked up now, on the calling thread, not when
            // the Runnable later runs.
            EpochCorePlayer.GetCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EpochWebView.ShowWebView(url, null);
                }
            });
        }
        else {
            EpochCorePlayer.GetCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each listener method builds a new message with the same callBackNum, and the
                    // methods differ only in the WebViewState code: 0 open, 1 close, 2 fail, 3
                    // success, 4 web purchase success, 5 web purchase fail. WebLocation is the
                    // fixed string Web in this overload.
                    EpochWebView.ShowWebView(url, new EpochWebView.EpochWebViewListener() {
                        @Override
                        public void onOpen() {
                            // A fresh message is created per event, so data added for one event
                            // never carries into the next.
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "0");
                            message.AddMessageData("WebLocation", "Web");
                            // The listener runs on whatever thread EpochWebView calls it from;
                            // this class posts nothing to another thread before sending.
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onClose() {
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "1");
                            message.AddMessageData("WebLocation", "Web");
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onFail() {
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "2");
                            message.AddMessageData("WebLocation", "Web");
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onSuccess() {
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "3");
                            message.AddMessageData("WebLocation", "Web");
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onWebPurchaseSuccess() {
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "4");
                            message.AddMessageData("WebLocation", "Web");
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onWebPurchaseFail() {
                            EpochCallBackMessage message = new EpochCallBackMessage(callBackNum);
                            message.AddMessageData("WebViewState", "5");
                            message.AddMessageData("WebLocation", "Web");
                            EpochCorePlayer.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens url with a settings object titled Epoch_CommonWebView, built from the JSON flags.
     * Unlike the mode overload, all five parsed flags reach the builder, on both the callback and
     * the no-callback paths.
     */
    public static void ShowWebView(final String url, final String strSettings, final int callBackNum)
    {
        JSONObject jsonSettings = null;
        // A string that is not a valid JSON object is printed and replaced by an empty object. The
        // page still opens, with every flag false, instead of the call throwing back to Unity.
        try {
            jsonSettings = new JSONObject(strSettings);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonSettings = new JSONObject();
        }
        // optBoolean yields false for a missing key, and also for a value that is neither a
        // boolean nor a true or false string. For example, {"SetShowDim":"true"} gives true, while
        // {"SetShowDim":1} gives false. The values are final so the anonymous Runnable can capture
        // them.
        final boolean fullScreen = jsonSettings.optBoolean("SetShowDim");
        final boolean showControlPanel = jsonSettings.optBoolean("SetShowControlPanel");
        final boolean showNotToday = jsonSettings.optBoolean("SetNotShowToday");
        final boolean showFloatingBack = jsonSettings.optBoolean("SetFloatingBack");
        final boolean showTitleBar = jsonSettings.optBoolean("SetShowTitleBar");

        // As in the URL-only overload, 0 means no listener. Unlike the mode overload, the settings
        // are still built and applied on this path.
        if( callBackNum == 0 )
        {
            EpochCorePlayer.GetCurrentActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    // The builder runs inside the Runnable, so the settings object is created on
                    // the UI thread just before it is handed to EpochWebView. The value read from
                    // SetShowDim is held as fullScreen and passed to SetShowDim.
                    final EpochWebViewSettings epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                    .SetTitle( "Epoch_CommonWebView" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                    .SetFloatingBack( showFloatingBack ).SetShowControlPanel( showControlPanel )
                    .SetNotShowToday( showNotToday )
                    .Build();

                    EpochWebView.ShowWebView(url, epochWebViewSettings, null);

                }
            });
        }
        else
        {
            EpochCorePlayer.GetCurrentActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    final EpochWebViewSettings epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                    .SetTitle( "Epoch_CommonWebView" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                    .SetFloatingBack( showFloatingBack ).SetShowControlPanel( showControlPanel )
                    .SetNotShowToday( showNotToday )
                    .Build();

                    // Reads the built settings back through their getters for a debug log, written
                    // only when a callback is requested.
                    Log.d(TAG, "EpochWebViewUnitye" + "Settings fullScreen : " + epochWebViewSettings.GetShowDim() + "showControlPanel : "
                        + epochWebViewSettings.GetUseControlBar() + "showFloatingBack :: " + epochWebViewSettings.GetUseFloatingBack() + "showNotToday :: " + epochWebViewSettings.GetNotShowToday());
                    EpochWebView.ShowWebView(url, epochWebViewSettings, new EpochWebView.EpochWebViewListener() {

                        //open 되었을때 전달할 값을 callBack 에 넣어주시면 됩니다. 자세한 내용은 EpochCallBackMessage 클래스를 확인해주세요
                        @Override
                        public void onOpen() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","0" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);

                        }

                        //close 되었을때 전달할 값을 callBack 에 넣어주시면 됩니다. 자세한 내용은 EpochCallBackMessage 클래스를 확인해주세요
                        @Override
                        public void onClose() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","1" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);

                        }

                        //fail 되었을때 전달할 값을 callBack 에 넣어주시면 됩니다. 자세한 내용은 EpochCallBackMessage 클래스를 확인해주세요
                        @Override
                        public void onFail() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","2" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);
                        }

                        @Override
                        public void onSuccess() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","3" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);

                        }

                        //웹결제 되었을때 호출
                        @Override
                        public void onWebPurchaseSuccess() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","4" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);

                        }


                        @Override
                        public void onWebPurchaseFail() {
                            EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                            message.AddMessageData( "WebViewState","5" );
                            message.AddMessageData( "WebLocation","Web" );
                            EpochCorePlayer.sendMessage(message);

                        }
                    });
                }
            });
        }
    }

    /**
     * mode is the integer form of WebViewMode, converted by FromInteger, so any value outside 0 to
     * 4 becomes None. promotionURL is used only when the mode is Promotion.
     */
    public static void ShowWebView(final int mode, final String strSettings, final int callBackNum, final String promotionURL) {
        // The mode is converted once, and the final result is captured by both Runnables and every
        // listener method. The listener methods report its enum name as WebLocation.
        final WebViewMode modeInstance = WebViewMode.FromInteger(mode);

        // Same parse-and-fallback as the URL overload: invalid JSON leaves every flag false.
        JSONObject jsonSettings = null;
        try {
            jsonSettings = new JSONObject(strSettings);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonSettings = new JSONObject();
        }
        final boolean fullScreen = jsonSettings.optBoolean("SetShowDim");
        final boolean showControlPanel = jsonSettings.optBoolean("SetShowControlPanel");
        final boolean showNotToday = jsonSettings.optBoolean("SetNotShowToday");
        final boolean showFloatingBack = jsonSettings.optBoolean("SetFloatingBack");
        final boolean showTitleBar = jsonSettings.optBoolean("SetShowTitleBar");

        // With no callback, no settings object is passed, so the JSON flags are not applied on this
        // path.
        if( callBackNum == 0 )
        {
            EpochCorePlayer.GetCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Promotion takes promotionURL as given. Every other value goes through
                    // GetWebViewModeURL, and for None that returns null, which is passed to
                    // EpochWebView unchanged.
                    EpochWebView.ShowWebView(modeInstance == WebViewMode.Promotion ? promotionURL : GetWebViewModeURL( modeInstance ), null);

                }
            });
        }
        else
        {
            EpochCorePlayer.GetCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Declared without an initializer. Each branch of the chain below assigns it,
                    // which Java requires before it can be read.
                    EpochWebViewSettings epochWebViewSettings;
                    // In every branch, SetShowTitleBar and SetShowDim come from the JSON, while
                    // floating back and the control panel are fixed false. SetNotShowToday comes
                    // from the JSON only for Promotion. The five named modes get titles
                    // Epoch_Certification, Epoch_Coupon, Epoch_Notice, Epoch_TermsOfService and
                    // Epoch_Promotion.
                    if(modeInstance == WebViewMode.Certification)
                    {
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetTitle( "Epoch_Certification" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( false )
                        .Build();
                    }
                    else if(modeInstance == WebViewMode.Coupon)
                    {
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetTitle( "Epoch_Coupon" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( false )
                        .Build();
                    }
                    else if(modeInstance == WebViewMode.Notice)
                    {
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetTitle( "Epoch_Notice" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( false )
                        .Build();
                    }
                    else if(modeInstance == WebViewMode.TermsInfo)
                    {
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetTitle( "Epoch_TermsOfService" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( false )
                        .Build();
                    }
                    else if(modeInstance == WebViewMode.Promotion)
                    {
                        // Promotion is the only branch whose NotShowToday flag follows the
                        // caller's JSON; the other four named modes fix it false.
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetTitle( "Epoch_Promotion" ).SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( showNotToday )
                        .Build();
                    }
                    else
                    {
                        // Reached only by None, since each of the five other values has its own
                        // branch. SetTitle is not called here, so the title is whatever the
                        // builder holds by default.
                        epochWebViewSettings = new EpochWebViewSettings.EpochWebViewSettingsBuilder()
                        .SetShowTitle( showTitleBar ).SetShowDim( fullScreen )
                        .SetFloatingBack( false ).SetShowControlPanel( false )
                        .SetNotShowToday( false )
                        .Build();
                    }

                    // Promotion opens the URL supplied by the caller. Every other mode looks up
                    // its URL through GetWebViewModeURL.
                    if(modeInstance == WebViewMode.Promotion)
                    {
                        // The listener bodies in the two branches are identical; only the URL
                        // argument differs. WebLocation is the enum name, so a Promotion request
                        // reports Promotion.
                        EpochWebView.ShowWebView(promotionURL, epochWebViewSettings, new EpochWebView.EpochWebViewListener() {

                            @Override
                            public void onOpen() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","0" );
                                // toString on an enum returns its declared name unless overridden,
                                // and WebViewMode does not override it, so the value is one of
                                // Notice, Coupon, Certification, TermsInfo, Promotion or None.
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage(message );

                            }


                            @Override
                            public void onClose() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","1" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onFail() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","2" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onSuccess() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","3" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onWebPurchaseSuccess() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","4" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onWebPurchaseFail() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","5" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }
                        });
                    }
                    else
                    {
                        // This branch also handles None, for which GetWebViewModeURL returns null.
                        EpochWebView.ShowWebView(GetWebViewModeURL( modeInstance ), epochWebViewSettings, new EpochWebView.EpochWebViewListener() {

                            @Override
                            public void onOpen() {
                                // Worked example: mode 0 with callback 7 resolves to Notice. When
                                // the page opens, it sends callback 7 with WebViewState 0 and
                                // WebLocation Notice. Mode 9 with the same callback sends
                                // WebLocation None.
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","0" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage(message );

                            }


                            @Override
                            public void onClose() {
                                // Close reports code 1 under the same callback number as the open
                                // event, so both events of one request arrive under one number.
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","1" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onFail() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","2" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onSuccess() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","3" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onWebPurchaseSuccess() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","4" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }


                            @Override
                            public void onWebPurchaseFail() {
                                EpochCallBackMessage message = new EpochCallBackMessage( callBackNum );
                                message.AddMessageData( "WebViewState","5" );
                                message.AddMessageData( "WebLocation",modeInstance.toString() );
                                EpochCorePlayer.sendMessage( message );
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns the stored URL for the four fixed modes by calling the matching EpochCorePlayer
     * getter. Promotion and None have no case, so they leave the switch with the initial null.
     * mode must not be null, because switching on a null enum reference throws
     * NullPointerException; values from FromInteger are never null.
     */
    public static String GetWebViewModeURL(WebViewMode mode) {
        String strResult = null;
        switch(mode)
        {
            case Notice:
            strResult = EpochCorePlayer.GetNoticeURL();
            break;

            case Coupon:
            strResult = EpochCorePlayer.GetCouponURL();
            break;

            case Certification:
            strResult = EpochCorePlayer.GetSelfAuthURL();
            break;

            case TermsInfo:
            strResult = EpochCorePlayer.GetTermsURL();
            break;
        }

        // The getters' results are returned as they come, with no check for null or empty strings.
        return strResult;
    }

    /**
     * The declaration order matches the integers used by FromInteger and Unity. When adding a
     * mode, update FromInteger, GetWebViewModeURL and the settings chain together.
     */
    public enum WebViewMode {
        Notice,
        Coupon,
        Certification,
        TermsInfo,
        Promotion,
        /**
         * None is the fallback for unknown integers. It has no URL case in GetWebViewModeURL and
         * no title in the settings chain.
         */
        None;

        /**
         * Maps the integer sent from Unity to a mode; for example, 3 gives TermsInfo. Any other
         * integer, negative or above 4, gives None, so the result is never null.
         */
        public static WebViewMode FromInteger(int n) {
            switch(n)
            {
            case 0:
                return Notice;
            case 1:
                return Coupon;
            case 2:
                return Certification;
            case 3:
                return TermsInfo;
            case 4:
                return Promotion;
            default:
                return None;
            }
        }
    }

}
