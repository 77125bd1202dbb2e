/*
 * Sends game log events to a log server: SendLogs enriches the caller's packet with device, locale
 * and game fields, wraps it in a JSON body, and Request posts it to the URL from
 * EpochCorePlayer.GetFOBISURL. Two shared HTTP clients exist, and getClient picks the blocking one
 * when the calling thread has no looper, so posting works from both UI and background threads. The
 * advertising id is cached statically and filled by a background lookup.
 */
package com.platform.epoch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EpochHttpAsync {

    /**
     * Shared by every instance; the blocking client runs the request on the calling thread, the
     * async one delivers results through the caller's looper.
     */
    public static AsyncHttpClient syncHttpClient = new SyncHttpClient();
    public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public final String POST = "Post";
    public final String ENCODING = "utf-8";
    /**
     * Starts empty and becomes null if the lookup returns no info; getAdvertisingId treats both as
     * not yet known.
     */
    private static String advertisingId = "";
    private static final String TAG = EpochHttpAsync.class.getName();
    private static final String Version = "1.0.0";

    protected void SendLogs(Context context, int Epoch_Log_Category, int TitleGameLogID, HashMap<String, Object> GamePacket)
    {
        // Writes into the caller's map, so these keys overwrite any the game put under the same
        // names. Version fills both the game and SDK version fields.
        GamePacket.put("I_CountryCD", Locale.getDefault().getCountry());
        GamePacket.put("I_PID", EpochCorePlayer.GetPID(context));
        GamePacket.put("I_GameVersion", Version);
        GamePacket.put("I_UDID", Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        GamePacket.put("I_PlatformADID", getAdvertisingId(context));
        GamePacket.put("I_OS", "1");
        GamePacket.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
        GamePacket.put("I_DeviceModel", Build.MANUFACTURER + Build.MODEL);
        GamePacket.put("I_TimeZone" ,getTimeZoneOnLog());
        GamePacket.put("I_LanguageCD",  Locale.getDefault().getLanguage());
        GamePacket.put("I_SDKVersion", Version);
        GamePacket.put("I_GameCode", EpochCorePlayer.GetTitleID(context));
        // The packet is sent as its HashMap.toString() text, of the form {key=value, ...}, wrapped
        // in double quotes, not as nested JSON.
        String data = "\"" + GamePacket.toString() +"\"";
        Log.d(TAG, "requestBody :: " + data);
        JSONObject requestBody = new JSONObject();

        try {
            // The ids are sent as decimal strings, so a category of 3 becomes "3".
            requestBody.put("I_LogID", Integer.toString(Epoch_Log_Category));
            requestBody.put("I_LogDetailId", Integer.toString(TitleGameLogID));
            requestBody.put("I_LogDes", data);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        StringEntity Entity = new StringEntity(requestBody.toString(), ContentType.APPLICATION_JSON);
        Log.d(TAG, Entity.toString());
        Request(context, Entity);
    }

    // Threads without a looper need the blocking client
    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null) {
            return syncHttpClient;
        } else {
            return asyncHttpClient;
        }
    }

    private static void Request(Context context, StringEntity Entity) {
        String BaseUrl = EpochCorePlayer.GetFOBISURL(context);
        Log.d(TAG, "Epoch Log Server ID :: "+ BaseUrl);
        // The handler's flag makes it call back on the pool thread when there is no looper to post
        // to; both callbacks only log, so callers get no result.
        getClient().post(context, BaseUrl, Entity, ContentType.APPLICATION_JSON.getMimeType(), new AsyncHttpResponseHandler(Looper.myLooper() == null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "Epoch Log Sent :: " + statusCode + " " + TextHttpResponseHandler.getResponseString(responseBody, DEFAULT_CHARSET));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.e(TAG, "Epoch Log Failed :: " + statusCode + " " + TextHttpResponseHandler.getResponseString(responseBody, DEFAULT_CHARSET), throwable);
            }
        });
    }
    private String getTimeZoneOnLog()
    {
        Date currentTime = new Date();
        // The time is always shown in the Asia/Seoul zone whatever the device's zone, with the
        // zone name and offset in parentheses, such as "(KST +0900)".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z Z)");
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return formatter.format(currentTime);
    }

    // Returns the cached id; the first call starts a background lookup and returns the current value
    private String getAdvertisingId(Context context)
    {
        if(advertisingId != null && !advertisingId.isEmpty())
        {
            return advertisingId;
        }
        // getAdvertisingIdInfo blocks and may not run on the main thread, so it is handed to
        // AsyncTask's shared executor.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run() {
                // Any of the three caught errors leaves the cached value as it was, so a later
                // call tries again.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo != null ? adInfo.getId() : null;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        return advertisingId;

    }

}
