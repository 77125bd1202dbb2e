package com.platform.epoch;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message for Unity: the callback number that Unity gave with its request and the pairs added to
 * it, as one JSON text.
 */
public class EpochCallBackMessage {
    private static final String TAG = "EpochCallBackMessage";
    private final JSONObject messageData = new JSONObject();

    public EpochCallBackMessage(int callBackNum) {
        // CallBackNum is stored as a string, so 7 reaches Unity as "7".
        AddMessageData("CallBackNum", Integer.toString(callBackNum));
    }

    public void AddMessageData(String key, String value) {
        try {
            // A pair with an existing key replaces the earlier value, CallBackNum included.
            messageData.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public String toString() {
        return messageData.toString();
    }
}
