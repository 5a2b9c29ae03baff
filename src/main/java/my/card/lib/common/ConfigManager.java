/*
 * Holds the app's key=value settings. They load first from text kept in gv.myDB, or from the
 * bundled cfg_data raw file when none is kept, and can later be refreshed from a remote file.
 * getInstance builds one shared instance, and its constructor parses the local text at once.
 * LoadRemoteConfigData fetches on a worker thread, and DataLoadedHandler hands the result back to
 * the constructing thread, where ParseData replaces htConfig, SaveData stores the text for the
 * next start and the listener is told. isLatestVer, set by each successful parse, picks which half
 * of an old^new value the get methods return.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class ConfigManager {
    public Context mContext;
    /**
     * Static, so each new ConfigManager overwrites it with its own context's application; the
     * constructor's cast requires that application to be a GlobalVariable.
     */
    public static GlobalVariable gv;
    /**
     * Instance returned by getInstance; only the first call's arguments are used, later ones are
     * ignored.
     */
    private static ConfigManager mConfigManager;
    /**
     * Told only after a successful remote parse, never after a local parse or a failed fetch.
     */
    private OnCfg_ManagerListener onCfgManager_Listener;

    /**
     * One setting per line, written as key=value.<br>
     * A value of the form old^new holds two choices: the first is used when the app is not
     * the latest version, the second when it is.<br>
     * Keys: <br>
     * pure_ver; string <br>
     * latest_ver; string <br>
     * rate_card_flag; boolean <br>
     * rate_puzzle_flag; boolean <br>
     * rate_quiz_flag; boolean <br>
     * setting_show_flag; boolean <br>
     * vm_clear_days; int <br>
     * ad_app_id_admob; String <br>
     * ad_banner_admob; string <br>
     * ad_full_admob; string <br>
     * ad_banner_on_off_flag; boolean <br>
     * ad_full_on_off_flag; boolean <br>
     * ad_full_count; Integer <br>
     * ad_card_flag; boolean <br>
     * ad_quiz_flag; boolean <br>
     * ad_delay_show; boolean <br>
     * ad_unlock_card; int <br>
     * ad_card_place; string <br>
     * ad_hide_openpuzzle; int <br>
     * ad_req_secs; int <br>
     * ad_first_delay_show;bool; <br>
     * ad_rating;int; <br>
     * show_myapps_flag; boolean <br>
     * home_promote_flag; boolean <br>
     * rate_promote_flag; boolean <br>
     * fga_enabled;boolean <br>
     */
    private Hashtable<String, String> htConfig;
    /**
     * tempData carries text from LoadLocalData or the worker thread to ParseData; ConfigData keeps
     * the last text that parsed, which SaveData stores.
     */
    private String ConfigData, tempData;
    /**
     * Set by the worker thread before fetching and cleared on the handler's thread, so a GetData
     * started while a fetch is under way returns without fetching.
     */
    private boolean isLoading = false;
    /**
     * Message codes the worker thread posts to DataLoadedHandler.
     */
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    /**
     * ParseData sets the flag for the source named by curLoadDataFrom; LoadRemoteSuccessed is
     * reset at each remote request and on a failed fetch.
     */
    public boolean LoadLocalSuccessed = false;
    public boolean LoadRemoteSuccessed = false;
    public boolean isLatestVer = false;
    /**
     * The constructor appends ConfigRemoteFileName to both remote paths.
     */
    String ConfigRemoteFilePath = "";
    String ConfigRemoteFilePath_Backup = "";
    String ConfigRemoteFileName = "";
    String DataPath = "";
    static String ConfigPreFix = "/*ini*/";

    enum LoadDataFrom {
        Local, Remote;
    }

    /**
     * Tells ParseData which success flag to set; LoadLocalData sets Local and the worker thread
     * sets Remote before fetching.
     */
    LoadDataFrom curLoadDataFrom = LoadDataFrom.Local;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs
     * ConfigManager, and parsing, saving and the listener call run there rather than on the worker
     * thread.
     */
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case COMPLETE:
                        isLoading = false;
                        // Remote text that fails to parse leaves the previous settings in force
                        // and is neither saved nor reported to the listener.
                        if (ParseData()) {
                            SaveData();
                            if (onCfgManager_Listener != null) {
                                onCfgManager_Listener.onLoadCfgDataFinish();
                            }
                        }
                        break;
                    case FAILED:
                        isLoading = false;
                        LoadRemoteSuccessed = false;
                        break;
                    default:
                        break;
                }
                return true;
            } catch (Exception e) {
                LoadRemoteSuccessed = false;
                return true;
            }
        }
    });

    public static ConfigManager getInstance(Context c,
                                            String configRemoteFilePath, String configRemoteFileName,
                                            String configRemoteFilePath_Backup) {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager(c, configRemoteFilePath, configRemoteFileName, configRemoteFilePath_Backup);
        }
        return mConfigManager;
    }

    public ConfigManager(Context mContext, String configRemoteFilePath, String configRemoteFileName,
                         String configRemoteFilePath_Backup) {
        this.mContext = mContext;
        gv = (GlobalVariable) this.mContext.getApplicationContext();
        ConfigRemoteFileName = configRemoteFileName;
        ConfigRemoteFilePath = configRemoteFilePath + ConfigRemoteFileName;
        ConfigRemoteFilePath_Backup = configRemoteFilePath_Backup
                + ConfigRemoteFileName;
        LoadLocalSuccessed = false;
        LoadRemoteSuccessed = false;
        Log.d("ConfigManager", "Run ConfigManager(Context c)");
        // Local text is parsed synchronously, so get returns stored or bundled values as soon as
        // the constructor returns.
        LoadLocalData();
    }

    public void setOnConfigManagerListener(OnCfg_ManagerListener l) {
        onCfgManager_Listener = l;
    }

    public void LoadRemoteConfigData() {
        LoadRemoteSuccessed = false;
        // With no connection nothing is fetched, the listener is not called and
        // LoadRemoteSuccessed stays false.
        if (MyTools.isInternetConnected(mContext)) {
            DataPath = ConfigRemoteFilePath + ConfigRemoteFileName;
            GetData();
        }
    }

    public interface OnCfg_ManagerListener {
        void onLoadCfgDataFinish();
    }

    /**
     * Tries CRLF before LF or CR, so "a=1\r\nb=2" leaves no stray '\r' in the values. Text with no
     * line break, or with no key=value line, fails and leaves htConfig as it was. On success
     * htConfig and ConfigData take the new data and isLatestVer is recomputed, which changes the
     * half of an old^new value that get returns.
     */
    boolean ParseData() {
        try {
            String[] tmp = null;
            if (tempData.contains("\r\n"))
                tmp = tempData.split("\\r\\n");
            else if (tempData.contains("\n"))
                tmp = tempData.split("\\n");
            else if (tempData.contains("\r"))
                tmp = tempData.split("\\r");
            Hashtable<String, String> ht = null;
            if (tmp != null)
                ht = MyTools.ConvertToHashTable(tmp, "=", "/-*", null);

            if (ht != null && ht.size() > 0) {
                htConfig = ht;
                if (curLoadDataFrom == LoadDataFrom.Local) {
                    LoadLocalSuccessed = true;
                } else
                    LoadRemoteSuccessed = true;
                ConfigData = tempData;
                // Recomputed after htConfig is replaced because isLatestVer() reads latest_ver
                // through get. While it runs, the field still holds the old flag, so a latest_ver
                // written as old^new is resolved with the previous choice.
                isLatestVer = isLatestVer();
                return true;
            }
        } catch (Exception e) {
        }
        // Any exception counts as a failed parse and is not logged.
        return false;
    }

    /**
     * Compares latest_ver exactly with MyTools.GetAppVerStr. For example, latest_ver "2.1" with
     * app "2.1" gives true, but with app "2.1.0" gives false; an empty or missing latest_ver gives
     * false.
     */
    public boolean isLatestVer() {
        String latest_ver = get(ConfigKey.latest_ver, "");
        if (!latest_ver.isEmpty()) {
            String curVer = MyTools.GetAppVerStr(mContext);
            return latest_ver.equals(curVer);
        }
        return false;
    }

    void GetData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (isLoading)
                        return;
                    isLoading = true;
                    curLoadDataFrom = LoadDataFrom.Remote;
                    // Both paths, the line separator and ConfigPreFix go to MyTools.GetUrlData. A
                    // null or empty result posts FAILED; anything else posts COMPLETE, so
                    // ParseData runs on the handler's thread.
                    tempData = MyTools.GetUrlData(
                            ConfigRemoteFilePath,
                            ConfigRemoteFilePath_Backup, "\r\n",
                            ConfigManager.ConfigPreFix);
                    Log.d("ConfigManager", "get config data from:" + ConfigRemoteFilePath);
                    if (tempData == null || tempData.isEmpty()) {
                        Log.e("ConfigManager", "get config data fail!");
                        DataLoadedHandler.sendEmptyMessage(FAILED);
                    } else {
                        Log.d("ConfigManager", "get config data success!");
                        DataLoadedHandler.sendEmptyMessage(COMPLETE);
                    }
                } catch (Exception e) {
                    Log.e("ConfigManager",
                            "get config data fail:" + e.toString());
                    DataLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }

    void LoadLocalData() {
        curLoadDataFrom = LoadDataFrom.Local;
        // Text saved by SaveData from an earlier remote load takes precedence over the bundled raw
        // file.
        tempData = gv.myDB.getString("RemoteConfigData",
                "");
        if (tempData.isEmpty()) {
            tempData = MyTools.GetRawFileText(mContext,
                    R.raw.cfg_data);
        }
        // The result is ignored. On the first failed parse htConfig stays null, and every get
        // returns its default.
        ParseData();
    }

    void SaveData() {
        // Stores the raw text rather than the table, so the next start reparses it in
        // LoadLocalData.
        gv.myDB.putString("RemoteConfigData", ConfigData);
    }

    public boolean isConfigLoadSuccess() {
        // Reads through the app-wide gv.mConfigManager, not this instance; true once a parsed text
        // has a non-empty latest_ver.
        String ver = gv.mConfigManager.get(ConfigKey.latest_ver, "");
        return !ver.isEmpty();
    }

    public enum ConfigKey {
        pure_ver, latest_ver, rate_card_flag, rate_puzzle_flag, rate_quiz_flag, setting_show_flag, vm_clear_days, ad_app_id_admob, ad_banner_admob, ad_full_admob,
        lock_cards_idx, ad_banner_on_off_flag, offline_cards, ad_full_count, ad_card_flag,
        ad_quiz_flag, ad_delay_show, ad_full_on_off_flag, ad_unlock_card, ad_card_place, ad_hide_openpuzzle,
        ad_req_secs, ad_first_delay_show, ad_rating, show_myapps_flag,
        home_promote_flag, rate_promote_flag, fga_enabled;
    }

    /**
     * Each case returns the constant's own spelling; a constant added to ConfigKey without a case
     * here maps to the empty string instead of its name.
     */
    static String getConfigKeyString(ConfigKey key) {
        switch (key) {
            case pure_ver:
                return "pure_ver";
            case latest_ver:
                return "latest_ver";
            case rate_card_flag:
                return "rate_card_flag";
            case rate_puzzle_flag:
                return "rate_puzzle_flag";
            case rate_quiz_flag:
                return "rate_quiz_flag";
            case setting_show_flag:
                return "setting_show_flag";
            case vm_clear_days:
                return "vm_clear_days";
            case ad_app_id_admob:
                return "ad_app_id_admob";
            case ad_banner_admob:
                return "ad_banner_admob";
            case ad_full_admob:
                return "ad_full_admob";
            case ad_banner_on_off_flag:
                return "ad_banner_on_off_flag";
            case ad_full_on_off_flag:
                return "ad_full_on_off_flag";
            case ad_full_count:
                return "ad_full_count";
            case ad_card_flag:
                return "ad_card_flag";
            case ad_quiz_flag:
                return "ad_quiz_flag";
            case ad_delay_show:
                return "ad_delay_show";
            case ad_unlock_card:
                return "ad_unlock_card";
            case ad_card_place:
                return "ad_card_place";
            case ad_hide_openpuzzle:
                return "ad_hide_openpuzzle";
            case ad_req_secs:
                return "ad_req_secs";
            case ad_first_delay_show:
                return "ad_first_delay_show";
            case ad_rating:
                return "ad_rating";
            case show_myapps_flag:
                return "show_myapps_flag";

            case home_promote_flag:
                return "home_promote_flag";
            case rate_promote_flag:
                return "rate_promote_flag";
            case fga_enabled:
                return "fga_enabled";

            case lock_cards_idx:
                return "lock_cards_idx";
            case offline_cards:
                return "offline_cards";
        }
        return "";
    }

    public String get(ConfigKey key, String defValue) {
        return get(getConfigKeyString(key), defValue);
    }

    public int get(ConfigKey key, int defValue) {
        return get(getConfigKeyString(key), defValue);
    }

    public float get(ConfigKey key, float defValue) {
        return get(getConfigKeyString(key), defValue);
    }

    public boolean get(ConfigKey key, boolean defValue) {
        return get(getConfigKeyString(key), defValue);
    }

    /**
     * Splits an old^new value and returns the second part when isLatestVer is set, else the first.
     * For example, "5^10" gives "10" for the latest version and "5" otherwise. A value without ^
     * returns unchanged, and defValue is used only when the key is absent or nothing has parsed.
     */
    String get(String key, String defValue) {
        if (htConfig != null && htConfig.containsKey(key)) {
            String v = htConfig.get(key);
            if (v.contains("^")) {
                String[] ar = v.split("\\^");
                if (isLatestVer)
                    v = ar[1];
                else
                    v = ar[0];
            }
            return v;
        }
        return defValue;
    }

    /**
     * An empty value counts as missing, so "k=" yields defValue; other text goes to
     * MyTools.TryParseInt with the same default.
     */
    int get(String key, int defValue) {
        String v = get(key, "");
        if (v.isEmpty())
            return defValue;
        return MyTools.TryParseInt(v, defValue);
    }

    /**
     * Same empty-value rule as the int overload, parsed with MyTools.TryParseFloat.
     */
    float get(String key, float defValue) {
        String v = get(key, "");
        if (v.isEmpty())
            return defValue;
        return MyTools.TryParseFloat(v, defValue);
    }

    /**
     * Same empty-value rule, parsed with MyTools.TryParseBool.
     */
    boolean get(String key, boolean defValue) {
        String v = get(key, "");
        if (v.isEmpty())
            return defValue;
        return MyTools.TryParseBool(v, defValue);
    }

    public ArrayList<String> getList(ConfigKey key, String defValue) {
        return getList(key, defValue, ";");
    }

    /**
     * spiltChar is a regular expression for String.split, so a character such as '|' must be
     * escaped, and trailing empty parts are dropped: "3;7;" with ";" gives [3, 7]. The ^ choice is
     * made first, so "1;2^1;2;3" gives [1, 2, 3] for the latest version.
     */
    public ArrayList<String> getList(ConfigKey key, String defValue, String spiltChar) {
        String d = get(key, defValue);
        if (d.isEmpty())
            return new ArrayList<String>();
        return new ArrayList<String>(Arrays.asList(d.split(spiltChar)));
    }

    public ArrayList<Integer> getIntList(ConfigKey key, String defValue) {
        return getIntList(key, defValue, ";");
    }

    /**
     * Splits as getList does; MyTools.ConvertStringArrayToIntegerArray turns the parts into
     * integers.
     */
    public ArrayList<Integer> getIntList(ConfigKey key, String defValue, String spiltChar) {
        String d = get(key, defValue);
        if (d.isEmpty())
            return new ArrayList<Integer>();
        return new ArrayList<Integer>(Arrays.asList(MyTools.ConvertStringArrayToIntegerArray(d.split(spiltChar))));
    }

    /**
     * Shows the table's raw values, before any old^new choice.
     */
    public String getConfigStr() {
        return htConfig.toString();
    }
}
