package com.platform.epoch;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

/**
 * Links the library to the Unity player: the activity Unity runs, the settings the app ships in its
 * resources, and the messages handed to Unity.
 */
public class EpochCorePlayer {
    private static final String TAG = "EpochCorePlayer";

    /** The Unity game object that receives the messages sent without a game object. */
    public static final String UNITY_GAME_OBJECT = "EpochCorePlayer";
    /** The method of that game object that receives each EpochCallBackMessage. */
    public static final String CALLBACK_METHOD = "OnEpochCallBack";

    /**
     * Every URL getter and GetBrowseList below reads through this activity, so they need the
     * game's activity to be running.
     */
    public static Activity GetCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /** The id of a resource by its type and name in the app's package, 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String GetNoticeURL() {
        return GetSetting(GetCurrentActivity(), "epoch_notice_url");
    }

    public static String GetCouponURL() {
        return GetSetting(GetCurrentActivity(), "epoch_coupon_url");
    }

    public static String GetSelfAuthURL() {
        return GetSetting(GetCurrentActivity(), "epoch_selfauth_url");
    }

    public static String GetTermsURL() {
        return GetSetting(GetCurrentActivity(), "epoch_terms_url");
    }

    /** URLs that a page opens outside, in the browser. */
    public static List<String> GetBrowseList() {
        Context context = GetCurrentActivity();
        // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw.
        // Entries are whole URLs: the tests open "/browse" outside but keep "/browse/other" in the
        // page.
        return Arrays.asList(context.getResources().getStringArray(getResourceId(context, "array", "epoch_browse_list")));
    }

    public static String GetPID(Context context) {
        return GetSetting(context, "epoch_pid");
    }

    public static String GetTitleID(Context context) {
        return GetSetting(context, "epoch_title_id");
    }

    /** The log server's URL. */
    public static String GetFOBISURL(Context context) {
        return GetSetting(context, "epoch_fobis_url");
    }

    public static void sendMessage(EpochCallBackMessage message) {
        // Callback messages always go to EpochCorePlayer.OnEpochCallBack.
        sendMessage(CALLBACK_METHOD, message.toString());
    }

    public static void sendMessage(String method, String message) {
        sendMessage(UNITY_GAME_OBJECT, method, message);
    }

    public static void sendMessage(String gameObject, String method, String message) {
        // The message is logged before it is handed to Unity.
        Log.d(TAG, "sendMessage :: " + gameObject + "." + method + " " + message);
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    private static String GetSetting(Context context, String name) {
        // A missing setting gives id 0, and getString(0) throws Resources.NotFoundException. Each
        // setting must exist as a string resource in the app.
        return context.getString(getResourceId(context, "string", name));
    }
}
