/*
 * Holds the app-wide state: the category id, the cards array resource and one instance of each
 * manager, which screens reach through getApplicationContext. onCreate builds the preferences
 * store first, reads the two stored counters, and then creates the config, card data, vm_card,
 * sound, promo and app bar objects. The puzzle flags and listener are set by the screens at run
 * time.
 */
package my.card.lib.app;

import android.app.Application;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyAppBar;
import my.card.lib.common.MyDB;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;

/**
 * The application object: the app's shared managers and counters.
 */
public class GlobalVariable extends Application {
    public String CateID = "";
    /**
     * Stays 0 here; it must be given a string-array resource id before any screen reads the cards.
     */
    public int Cards_Data_Array_ResId = 0;
    public AppData objAppData;
    public VM_Card2 vm_card;
    public SoundManager mSoundManager;
    public Promo_Manager objPromoMgr;
    public ConfigManager mConfigManager;
    public MyDB myDB;
    public MyAppBar myAppBar;

    public boolean PuzzleFinish = false;
    /**
     * -1 until a puzzle reports a finished card.
     */
    public int PuzzleFinish_CardIDX = -1;
    public int PuzzleFinishCount = 0;
    public int ClickSpeechCount = 0;
    /**
     * At most one listener at a time; each new registration replaces the last.
     */
    public OnPuzzleFinishListener onPuzzleFinishListener = null;

    public interface OnPuzzleFinishListener {
        void onFinish(int CardIndex);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CateID = getString(R.string.cid);
        // ConfigManager reads the stored config from myDB as it is built.
        myDB = new MyDB(this, CateID);
        // The counters are read back so their totals carry on across app starts.
        PuzzleFinishCount = myDB.getInt("PuzzleFinishCount", 0);
        ClickSpeechCount = myDB.getInt("ClickSpeechCount", 0);
        mConfigManager = ConfigManager.getInstance(this, getString(R.string.cfg_remote_path),
                getString(R.string.cfg_file_name), getString(R.string.cfg_remote_path_backup));
        objAppData = new AppData(this);
        vm_card = new VM_Card2(this);
        mSoundManager = SoundManager.getInstance(this);
        objPromoMgr = Promo_Manager.getInstance(this);
        myAppBar = new MyAppBar(this);
    }

    /**
     * Updates the field and the stored value together, so the two never drift apart.
     */
    public void AddPuzzleFinishCount(int cnt) {
        PuzzleFinishCount += cnt;
        myDB.putInt("PuzzleFinishCount", PuzzleFinishCount);
    }

    public void AddClickSpeechCount(int cnt) {
        ClickSpeechCount += cnt;
        myDB.putInt("ClickSpeechCount", ClickSpeechCount);
    }
}
