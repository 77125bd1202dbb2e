/*
 * Receives Firebase push messages, turns the JSON under the "data" key into a system notification
 * that opens EpochCorePlayerActivity, and exposes static entry points the game calls to get the
 * messaging token and to join or leave the "EpochPush" topic. The token lives in the static
 * FCMToken, filled either by onNewToken when Firebase issues one or by the lookup in GetFCMToken
 * when nothing is cached yet. Results go back to the game through EpochCorePlayer.sendMessage.
 * Every notification uses id 12121, so a new push replaces the one still on screen.
 */
package com.platform.epoch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EpochCustomNotificationService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Shared by the service instance and the static methods; null until onNewToken runs or a
     * GetFCMToken lookup succeeds in this process.
     */
    private static String FCMToken;

    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";
    private static final String ADMIN_CHANNEL_ID = "admin_channel";

    /**
     * Fetched on the first message and reused for later messages on the same service instance.
     */
    private NotificationManager notificationManager;

    /**
     * Builds and shows a notification from the "data" payload (title, message, optional imageUrl).
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG,"Enter Push MessageLog");
        Log.d(TAG,"Log Send Done");
        // The whole payload is one JSON string under the "data" key. A message without it gives
        // null here, which is refused as a JSONException, and title, message and image stay null.
        String jsonFormattedString = remoteMessage.getData().get("data");
        String title = null;
        String message = null;
        String imageUri = null;
        try{
            if (jsonFormattedString == null)
                throw new JSONException("no data");
            JSONObject object = new JSONObject(jsonFormattedString);
            // getString throws when a key is absent, so the keys are read in order: a payload with
            // title and message but no imageUrl keeps both texts and leaves imageUri null, which
            // selects the plain notification below; a missing title leaves all three null.
            title = object.getString("title");
            Log.d(TAG, "push data :: " + title);
            message = object.getString("message");
            Log.d(TAG, "push data :: " + message);
            imageUri = object.getString("imageUrl");
            Log.d(TAG, "push data :: " + imageUri);
        }catch (JSONException e) {
            Log.d(TAG, "parsing Error  : " + e.getMessage());
        }

        Bitmap bigPicture = null;
        if (imageUri != null) {// only fetch the picture when an image URL was given
           // Downloads on the thread that delivered the message; a failed download gives null, and
           // the big-picture branch below still runs with that null picture.
           bigPicture = getBitmapFromUri(imageUri);
        }


        // Looks up a drawable named push_icon in the app's own package; getIdentifier returns 0
        // when no such resource exists, and the app's launcher icon is used instead.
        int iconId = getResources().getIdentifier(getPackageName()+":drawable/push_icon", null, null);
        if (iconId == 0)
            iconId = getApplicationContext().getApplicationInfo().icon;

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), iconId);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(this.getApplicationContext(), EpochCorePlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 12121 with FLAG_ONE_SHOT means the intent can be sent once; CLEAR_TOP
        // removes any activities above an existing instance of the player activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 12121, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID);
        // The two branches differ only in the BigPictureStyle; both post to the same channel id
        // and notification id.
        if(imageUri != null) {
            builder.setLargeIcon(largeIcon).setSmallIcon(iconId).setContentTitle(title)
                    .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bigPicture))
                    .setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // Channels exist only from Android O, and a notification whose channel id has no
            // created channel is not shown there; calling this for a channel that already exists
            // does not make a second one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(ADMIN_CHANNEL_ID, "Game Push Notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Game Push Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // One fixed id means each new push replaces the previous notification instead of
            // stacking.
            notificationManager.notify(12121 /* ID of notification */, builder.build());
        }
        if(imageUri == null) {
            builder.setLargeIcon(largeIcon).setSmallIcon(iconId).setContentTitle(title)
                    .setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(ADMIN_CHANNEL_ID, "Game Push Notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Game Push Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(12121 , builder.build()); //ID of notification
        }
    }


    /**
     * Opens an HTTP(S) connection to the given URL and decodes the whole response body as an
     * image. decodeStream returns null for data it cannot decode, and any exception, including a
     * malformed URL, also yields null. The request blocks, so it must not run on the main thread.
     */
    public Bitmap getBitmapFromUri(String imageUri) {
        URL url = null;
        try {
            url = new URL(imageUri);
            HttpURLConnection connection  =(HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Stores the refreshed token and saves it to the "_" preferences under "fb".
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        Log.d(TAG, "Refreshed token: " + newToken);

        // Caching here lets GetFCMToken answer at once without a new lookup.
        FCMToken = newToken;

        sendRegistrationToServer(newToken);
        // Written to the private preferences file "_" under "fb"; apply saves to disk
        // asynchronously.
        SharedPreferences pref = getSharedPreferences("_", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("fb",newToken);
        edit.apply();
    }

    /**
     * Only logs the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.e("Epoch Push Unity", "sendRegistrationToServer: " + token);
    }

    /**
     *
     * @param CallBackObjName : Unity Callback GameObject Name including Unity Instance Name
     * @param CallBackFuncName : Unity Callback Function Name for FCM Token
     */
    public static void GetFCMToken(final String CallBackObjName, final String CallBackFuncName)
    {
        Log.i(TAG, "GetFCMToken + " + FCMToken);
        // With a cached token the callback fires at once; otherwise the instance id lookup runs
        // asynchronously, stores the token and then calls back. Only a success listener is
        // attached, so a failed lookup sends nothing to the game.
        if(FCMToken == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            FCMToken = instanceIdResult.getToken();
                            EpochCorePlayer.sendMessage(CallBackObjName, CallBackFuncName, FCMToken);
                        }
                    });
        }else{
            Log.i(TAG, "GetFCMToken + " + CallBackObjName + "FuncName :: " + CallBackFuncName);
            EpochCorePlayer.sendMessage(CallBackObjName, CallBackFuncName, FCMToken);
        }
    }
    /**
     * Returns the cached token without any lookup, so it gives null until onNewToken or a
     * successful GetFCMToken lookup has filled FCMToken.
     */
    public static String GetFCMToken(){
        return FCMToken;
    }

    /**
     *
     * @param CallBackObjName : Unity Callback GameObject Name including Unity Instance Name
     * @param CallBackFuncName : Unity Callback Function Name for Check Push Notification
     */
    public static void SetPushNotificationOn(String CallBackObjName, final String CallBackFuncName)
    {
        Log.d(TAG,"Enter SetPushNotificationOn");
        // Subscription completes asynchronously; the game receives the string "true" or "false"
        // through the two-argument sendMessage, addressed by CallBackFuncName.
        FirebaseMessaging.getInstance().subscribeToTopic("EpochPush").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()) {
                    EpochCorePlayer.sendMessage(CallBackFuncName, "true");
                }else{
                    EpochCorePlayer.sendMessage(CallBackFuncName, "false");
                }
                Log.d(TAG,"Exit Subscription");
            }
        });
    }

    /**
     *
     * @param CallBackObjName : Unity Callback GameObject Name including Unity Instance Name
     * @param CallBackFuncName : Unity Callback Function Name for callback result
     */
    public static void SetPushNotificationOff(String CallBackObjName, final String CallBackFuncName)
    {
        Log.d(TAG,"Enter SetPushNotificationOff");
        // Mirrors SetPushNotificationOn: after leaving the topic the result is reported as "true"
        // on success and "false" on failure.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("EpochPush").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(!task.isSuccessful())
                {
                    EpochCorePlayer.sendMessage(CallBackFuncName, "false");
                }
                else{
                    EpochCorePlayer.sendMessage(CallBackFuncName, "true");
                }
                Log.d(TAG,"Exit Subscription");
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels(){
    }
}
