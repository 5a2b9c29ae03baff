/*
 * Sends usage pings to URLs taken from the config, but only when the config's log_enabled value is
 * "Y" and the device is online. Each Log_ method builds a query string of app and device details,
 * encodes it with EncodingStr into DataPath, records curLogType and then calls GetData. GetData
 * fetches that URL on a new thread and posts COMPLETE or FAILED to DataLoadedHandler. A successful
 * registration reply is saved as the phone GUID, and the all-pass ping is skipped until such a
 * GUID exists.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyLogManager {
    static final String PREF_PHONE_GUID = "PHONE_GUID";
    GlobalVariable gv;
    Context mContext;
    private static MyLogManager mLogManager = null;
    static String Key_LogEnabled = "log_enabled";

    /**
     * The application context must be a GlobalVariable or the cast throws; gv supplies the config
     * manager and CateID that both pings use.
     */
    public MyLogManager(Context c) {
        Log.d("MyLogManager", "Run MyLogManager(Context c)");
        mContext = c;
        gv = (GlobalVariable) mContext.getApplicationContext();
    }

    /**
     * Lazily created and not locked; the Context from the first call is kept and later arguments
     * are ignored.
     */
    public static MyLogManager getInstance(Context c) {
        if (mLogManager == null) {
            mLogManager = new MyLogManager(c);
        }
        return mLogManager;
    }

    // Shifts each byte down by 2, hex-encodes it and appends a 4-digit checksum of the shifted bytes
    String EncodingStr(String data) {
        byte[] dataByte = data.getBytes();
        String ret = "";
        int check = 0;
        for (int i = 0; i < dataByte.length; i++) {
            int b = dataByte[i];
            b = b - 2;
            check += b;
            ret += String.format("%02x", b);
        }
        // Example: data "A=" has bytes 0x41 and 0x3d, which become 0x3f and 0x3b, giving "3f3b"
        // and a checksum of 0x7a written as "007a", so the result is "3f3b007a".
        ret += String.format("%04x", check);
        return ret;
    }

    public void Log_RegPhone() {
        if (gv.mConfigManager == null) return;
        // A missing log_enabled value reads as "N", so pings stay off unless the config sets "Y".
        if (!gv.mConfigManager.get(Key_LogEnabled, "N").equals("Y")) return;
        if (MyTools.isInternetConnected(mContext) == false) return;
        String url = gv.mConfigManager.get(mContext.getString(R.string.LogRegPhoneUrl_Key), "");
        Log.d("MyLogManager", "Run Log_RegPhone() url:" + url);
        if (url.isEmpty()) return;
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        String data = "";
        // Package names containing ".pro", in any letter case, get a "P" after the category ID.
        data += "A_AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro") ? "P" : "");
        data += "&A_VER=" + MyTools.GetAppVerStr(mContext);
        data += "&A_LANG=" + conf.locale.toString();
        data += "&A_DPI=" + mContext.getString(R.string.which_screen);
        data += "&P_VER=" + android.os.Build.VERSION.SDK_INT;
        // Math.min keeps substring in range for model names shorter than 20 characters while
        // cutting longer ones to 20.
        data += "&P_MDL=" + android.os.Build.MODEL.substring(0, Math.min(android.os.Build.MODEL.length(), 20));
        data += "&";
        // DataPath and curLogType are fields that the fetch thread reads, so both must be set
        // before GetData starts it.
        DataPath = url + "?cmd=" + EncodingStr(data);
        curLogType = LogType.RegPhone;
        GetData();
    }

    public void Log_VMAllPass() {
        if (gv.mConfigManager == null) return;
        if (!gv.mConfigManager.get(Key_LogEnabled, "N").equals("Y")) return;
        if (MyTools.isInternetConnected(mContext) == false) return;
        String url = gv.mConfigManager.get(mContext.getString(R.string.LogVMAllPassUrl_Key), "");
        String guid = GetPhoneGuid();
        Log.d("MyLogManager", "Run Log_VMAllPass() url:" + url);
        // The GUID comes from an earlier successful Log_RegPhone; until one is stored, this ping
        // is skipped.
        if (guid.isEmpty() || url.isEmpty()) return;
        Date dt = MyTools.GetAppFirstInstallTime(mContext, "");
        Date todayDt = new Date();
        String dts = MyTools.GetDaysBetweenTwoDate2(todayDt, dt);
        String data = "";
        data += "?AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro") ? "P" : "");
        data += "&UID=" + guid;
        data += "&DTS=" + dts;
        data += "&A_VER=" + MyTools.GetAppVerStr(mContext);
        data += "&";
        DataPath = url + "?cmd=" + EncodingStr(data);
        curLogType = LogType.VM_AllPass;
        GetData();
    }

    public String GetPhoneGuid() {
        SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        String guid = "" + settings.getString(PREF_PHONE_GUID, "");
        return guid;
    }

    void ProcRegPhoneData() {
        // Replies shorter than 16 characters are ignored, and any GUID already saved stays.
        if (RecvData.length() >= 16) {
            SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
            // commit() writes synchronously, on the thread the handler runs on.
            settings.edit().putString(PREF_PHONE_GUID, RecvData).commit();
        }
    }

    enum LogType {
        None,
        RegPhone,
        VM_AllPass
    }

    String DataPath = "";
    LogType curLogType = LogType.None;
    String RecvData = "";

    private final static int COMPLETE = 0;
    private final static int FAILED = 1;

    /**
     * Built when the instance is constructed, so with this constructor it delivers messages on the
     * Looper of the constructing thread. Only COMPLETE for RegPhone does any work, and exceptions
     * thrown there are swallowed.
     */
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == COMPLETE) {
                    switch (curLogType) {
                        case RegPhone:
                            ProcRegPhoneData();
                            break;
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
    });


    void GetData() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Runs off the calling thread. A null or empty reply counts as failure only
                    // for RegPhone, while VM_AllPass reports COMPLETE whatever comes back.
                    RecvData = MyTools.GetUrlData(DataPath, "");
                    switch (curLogType) {
                        case VM_AllPass:
                            DataLoadedHandler.sendEmptyMessage(COMPLETE);
                            break;
                        case RegPhone: {
                            if (RecvData == null || RecvData.isEmpty()) {
                                Log.e("MyLogManager", "RegPhone fail!");
                                DataLoadedHandler.sendEmptyMessage(FAILED);
                                return;
                            } else {
                                Log.d("MyLogManager", "RegPhone success!");
                                DataLoadedHandler.sendEmptyMessage(COMPLETE);
                                return;
                            }
                        }
                        default: {
                            DataLoadedHandler.sendEmptyMessage(COMPLETE);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // FAILED carries no data, and the handler takes no action for it.
                    DataLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        };
        t.start();

    }

}
