/*
 * Shows a web page in a dialog over the current activity at most once per day per URL. ShowWebView
 * reads the date stored for the URL through LoadDate, compares it with today's date in yyyyMMdd
 * form and, if they differ, asks the singleton to build and show an EpochWebViewDialog on the main
 * thread. SaveDate records the date for a URL after dropping every stored entry not dated today.
 * The singleton keeps the last dialog so close and dismiss can act on it.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EpochWebView {
    private static final String TAG = "EpochWebView";


    /**
     * The instance is created when getInstance first touches this holder, and class initialisation
     * makes that happen once.
     */
    private static class CommonWebViewHolder
    {
        static final EpochWebView instance = new EpochWebView();
    }
    /**
     * Preferences file EpochWebView_DateData, opened on first use by SaveDate or LoadDate;
     * DeleteDateData relies on one of them having opened it.
     */
    private static SharedPreferences savedData;
    /**
     * Theme passed to every dialog that showDialog builds.
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    /**
     * Last dialog built by showDialog; replaced on each show.
     */
    private EpochWebViewDialog webViewDialog;
    private static final String Version = "Version_1.0.0";
    private static String isoLocale;

    private static EpochWebViewListener savedListener;

    public interface EpochWebViewListener
    {
        void onOpen();
        void onClose();
        void onFail();
        void onSuccess();
        void onWebPurchaseSuccess();
        void onWebPurchaseFail();
    }

    static public void ShowWebView(final String webUrl, final EpochWebViewListener listener)
    {
        Log.i(TAG,"EpochWebView Enter Show Web View :: " + webUrl);

        // This overload always uses the builder's default settings.
        final EpochWebViewSettings settings = new EpochWebViewSettings.EpochWebViewSettingsBuilder().Build();

        final Activity activity = EpochCorePlayer.GetCurrentActivity();
        if(activity != null && !TextUtils.isEmpty(webUrl))
        {
            String savedDate = LoadDate(activity.getApplicationContext(),webUrl); // check savedDate

            /** 오늘 날짜 */
            SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String TodayDate = simpleDate.format(new Date());

            // LoadDate returns "" for a URL never saved, which never equals today, so the page
            // opens; a date saved in another format also never matches. When the page was already
            // shown today this overload only logs and calls no listener method.
            if(savedDate.equals(TodayDate))
            {
                // 이미 보여줌
                Log.i(TAG,"EpochWebViewNot Open Today");
            }
            else
            {
                getInstance().showDialog(activity, webUrl, settings, listener);
            }

        }
        else if(listener != null)
        {
            // Reached only when there is no current activity or the URL is empty.
            listener.onFail();
        }
    }

    static public void ShowWebView(String webUrl, EpochWebViewSettings settings, final EpochWebViewListener listener)
    {
        Activity activity = EpochCorePlayer.GetCurrentActivity();
        // Checks run in order: empty URL, then missing activity, each reporting onFail; a page
        // already shown today reports onClose instead of opening.
        if(TextUtils.isEmpty(webUrl))
        {
            // 안됨
            if(listener != null)
                listener.onFail();
        }
        else if(activity == null)
        {
            if(listener != null)
                listener.onFail();
        }
        else
        {
            String savedDate = LoadDate(activity.getApplicationContext(),webUrl);
            // check savedDate
            SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String TodayDate = simpleDate.format(new Date());

            if(savedDate.equals(TodayDate))
            {
                // 이미 보여줌
                if(listener != null)
                    listener.onClose();
            }
            else
            {
                savedListener = new EpochWebViewListener() {
                    @Override
                    public void onOpen() { if(listener != null) listener.onOpen(); }
                    @Override
                    public void onClose() { if(listener != null) listener.onClose(); }
                    @Override
                    public void onFail() { if(listener != null) listener.onFail(); }
                    @Override
                    public void onSuccess() { if(listener != null) listener.onSuccess(); }
                    @Override
                    public void onWebPurchaseSuccess() { if(listener != null) listener.onWebPurchaseSuccess(); }
                    @Override
                    public void onWebPurchaseFail() { if(listener != null) listener.onWebPurchaseFail(); }
                };
                getInstance().showDialog(activity, webUrl, settings, listener);
            }

        }
    }

    private void showDialog(final Activity activity, final String url, final EpochWebViewSettings settings, final EpochWebViewListener listener)
    {
        // Posting to the main looper lets ShowWebView be called from any thread; the dialog is
        // built, shown, and then onOpen fires, all on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                webViewDialog = new EpochWebViewDialog(activity,UIVIEW_DEFAULT_THEME , url, settings, listener);
                webViewDialog.show();

                if(listener != null)
                    listener.onOpen();
            }
        });
    }

    /**
     * 날짜 정보 저장하기
     *
     * @param savedDate : json-key : date(날짜 String), url(저장 key로 쓰는 URL주소 값)
     * 저장 전에 오늘 날짜가 아닌 데이터는 지움.
     *
     */
    public static void SaveDate(Context context, final JSONObject savedDate)
    {
        if(context == null || savedDate == null || savedDate.length() <= 0)
        {
            return;
        }

        if( savedData == null )
        {
            savedData = context.getSharedPreferences("EpochWebView_DateData", Context.MODE_PRIVATE);
        }

        // 사용하지 않는 날짜 정보 지우기.
        DeleteDateData();

        // The entry is written after the cleanup, so a date other than today is still stored and
        // survives until the next SaveDate.
        String date = savedDate.optString("date");
        String url = savedDate.optString("url");
        SharedPreferences.Editor editor = savedData.edit();
        editor.putString(url, date);
        // commit writes to disk before returning.
        editor.commit();

    }

    /**
     * 저장된 날짜 불러오기
     * @param context
     * @param webUrl
     * @return String
     */
    public static String LoadDate(Context context, final String webUrl )
    {
        if(TextUtils.isEmpty(webUrl))
        {
            // ShowWebView checks the URL first, so it never receives this null.
            return null;
        }

        if( savedData == null )
        {
            savedData = context.getSharedPreferences("EpochWebView_DateData", Context.MODE_PRIVATE);
        }

        return savedData.getString(webUrl, "");
    }


    private static void DeleteDateData()
    {
        // map형식 SharePreference 전체 데이터 가져오기
        Map<String, ?> allEntries = savedData.getAll();
        // Every entry holding a string other than today's date is removed, such as yesterday's
        // record for a URL; non-string values are left alone. Each removal is committed on its
        // own.
        Set<String> keySet = allEntries.keySet();
        Iterator<String> keyIter = keySet.iterator();

        /** 오늘 날짜 */
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String TodayDate = simpleDate.format(new Date());

        String key;
        while (keyIter.hasNext())
        {
            key = keyIter.next();
            Object value = allEntries.get(key);
            if(value instanceof String && !value.equals(TodayDate))
            {
                System.out.println("Delete not use data");
                SharedPreferences.Editor editor = savedData.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    public void close()
    {
        // Does nothing when no dialog was built or it is already hidden; EpochWebViewChrome calls
        // this when the page closes its window.
        if(webViewDialog != null && webViewDialog.isShowing())
        {
            webViewDialog.close();
        }
    }

    public void dismiss()
    {
        if(webViewDialog != null && webViewDialog.isShowing())
        {
            webViewDialog.dismiss();
        }
    }

    public static  EpochWebView getInstance()
    {
        return CommonWebViewHolder.instance;
    }

    /**
     * Stored only; read back through GetLanguage.
     */
    public static void SetLanguage(String isoCode)
    {
        isoLocale = isoCode;
    }

    public static String GetLanguage(){return isoLocale;}
}
