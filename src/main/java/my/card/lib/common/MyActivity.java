/*
 * Base activity with the shared setup for the app's screens. onCreate applies the saved language
 * and sets the ContentLayoutId layout when a subclass has filled it in before calling up. It also
 * ends the app when a non-main screen finds no card data in GlobalVariable. onResume refreshes
 * gv.CateID, and a back press either shows the quit dialog or closes the screen with a slide.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyActivity extends Activity {
    public static final String PREF_FIRSTRUN = "First_Run";
    public static final String PREF_SOUNDEFFECT = "Sound_Effect";
    public static final String PREF_SOUND_VOLUME = "Sound_Volume";
    public static final String PREF_LANGUAGE = "AppLangCode";
    /**
     * Menu item ids, numbered upward from Menu.FIRST one apart.
     */
    public static final int aboutBtnID = Menu.FIRST;
    public static final int proBtnID = Menu.FIRST + 1;
    public static final int exitBtnID = Menu.FIRST + 2;
    public static final int moreBtnID = Menu.FIRST + 3;
    public static final int shareBtnID = Menu.FIRST + 4;
    public static final int updateBtnID = Menu.FIRST + 5;
    public GlobalVariable gv;
    public int ContentLayoutId = 0;
    public boolean isFroceFinishCardActivty = false;
    public boolean HasProVersion = false;
    public boolean isMainActivity = false;
    public boolean showBackAnimationFlag = true;
    int saveRingerMode = AudioManager.RINGER_MODE_NORMAL;
    public Display display;
    public Configuration config;

    public boolean isProVersion() {
        // Decided by package name alone; for example, "my.card.pro" gives true.
        String currentVersion = this.getPackageName().toLowerCase();
        if (currentVersion.contains(".pro"))
            return true;
        else
            return false;
    }

    /**
     * Finishes and restarts with the same intent, so onCreate runs again and reapplies the
     * language and layout.
     */
    public void reload() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("MyActivity", "onCreate");

        gv = (GlobalVariable) this.getApplication();
        // Runs before the layout is set, so views inflate with the saved locale; subclasses must
        // set ContentLayoutId before calling this method.
        LangLib.LanguageInit(this);
        if (ContentLayoutId != 0) {
            setContentView(ContentLayoutId);
        }
        super.onCreate(savedInstanceState);
        // A non-main screen with no GlobalVariable or no card data resource id flags a forced
        // finish and quits, skipping the setup below.
        if (!isMainActivity
                && (gv == null || gv.Cards_Data_Array_ResId == 0)) {
            isFroceFinishCardActivty = true;
            MyTools.QuitApp(this);
            return;
        }

        config = getResources().getConfiguration();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Volume keys adjust the music stream, and the screen stays on while this activity is
        // shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        Log.e("MyActivity", "onResume");

        super.onResume();
        if (!isFroceFinishCardActivty) {
            // Skipped after a forced finish; LangLib names its preferences file by gv.CateID.
            gv.CateID = this.getString(R.string.cid);
            Log.e("onResume", "CateID:" + gv.CateID);
        }
    }

    @Override
    public void onPause() {
        Log.e("MyActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("MyActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("MyActivity", "onDestroy");
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The main screen leaves through the promotion manager's quit dialog instead of finishing
        // directly.
        if (isMainActivity)
            gv.objPromoMgr.showQuitDialog(this);
        else {
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
            finish();
            // The slide is set right after finish so it replaces the default closing animation.
            if (showBackAnimationFlag) {
                overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
            }
        }
    }
    int iLayoutResID = 0;
    public void SetMyContentView(int layoutResID) {
        iLayoutResID = layoutResID;
        setContentView(layoutResID);
    }

}
