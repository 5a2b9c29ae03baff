/*
 * AppCompatActivity form of MyActivity, with the same fields, forced-quit check, CateID refresh
 * and back handling. It differs in onCreate, where super.onCreate runs before the ContentLayoutId
 * layout is set, and it adds an isUIEnabled field.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyAppCompatActivity extends AppCompatActivity {
    public static final String PREF_LANGUAGE = "AppLangCode";
    public GlobalVariable gv;
    public int ContentLayoutId = 0;
    public boolean isFroceFinishCardActivty = false;
    public boolean HasProVersion = false;
    public boolean isMainActivity = false;
    public boolean showBackAnimationFlag = true;
    int saveRingerMode = AudioManager.RINGER_MODE_NORMAL;
    public Display display;
    public Configuration config;

    /**
     * True when the lowercased package name contains ".pro", such as "my.card.pro".
     */
    public boolean isProVersion() {
        String currentVersion = this.getPackageName().toLowerCase();
        if (currentVersion.contains(".pro"))
            return true;
        else
            return false;
    }

    /**
     * Finishes and restarts with the same intent, so onCreate reapplies the saved language and the
     * layout.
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
        // The locale must be applied before setContentView, so the layout inflates in the chosen
        // language, and the compat onCreate must run first, so the layout gets its compat views.
        LangLib.LanguageInit(this);
        super.onCreate(savedInstanceState);
        if (ContentLayoutId != 0) {
            setContentView(ContentLayoutId);
        }
        // A non-main screen with no GlobalVariable or no card data resource id flags a forced
        // finish, quits the app and skips the setup below.
        if (!isMainActivity
                && (gv == null || gv.Cards_Data_Array_ResId == 0)) {
            isFroceFinishCardActivty = true;
            MyTools.QuitApp(this);
            return;
        }

        config = getResources().getConfiguration();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Volume keys adjust the music stream, and the screen is kept on while this activity is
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
        // The main screen leaves through the promotion manager's quit dialog rather than finishing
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
    /**
     * Records the layout id in iLayoutResID as well as setting it.
     */
    public void SetMyContentView(int layoutResID) {
        iLayoutResID = layoutResID;
        setContentView(layoutResID);
    }
    public boolean isUIEnabled=true;
    public void SetUIEnabled(boolean enable){

    }
}
