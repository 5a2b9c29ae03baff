/*
 * Maps the app's fixed sound IDs to raw resources and plays them through SoundManager_Base. Init
 * sets MaxSounds2 and MaxSounds3 ahead of the base initialisation and then fills mySoundPoolMap.
 * playSound turns an ID into its resource ID before passing it on, so callers use the
 * SOUNDPOOLSND_ constants rather than resource IDs.
 */
package my.card.lib.common;

import android.content.Context;

import java.util.HashMap;

import my.card.lib.R;

public class SoundManager extends SoundManager_Base {
    private static SoundManager mSoundManager = null;

    /**
     * Lazily created and not locked; the Context from the first call is used.
     */
    public static SoundManager getInstance(Context context) {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager(context);
        }
        return mSoundManager;
    }

    public SoundManager(Context ctx) {
        super(ctx);
    }

    @Override
    public void Init() {
        // Both limits are assigned before super.Init() runs.
        MaxSounds2 = 10;
        MaxSounds3 = 10;
        super.Init();

        // Keys are SOUNDPOOLSND_ IDs and values are raw resource IDs; the map exists only after
        // Init, so playSound needs Init to have run first.
        this.mySoundPoolMap = new HashMap<Integer, Integer>();
        mySoundPoolMap.put(SOUNDPOOLSND_PRESS_BTN, R.raw.press_button);
        mySoundPoolMap.put(SOUNDPOOLSND_TURN_PAGE, R.raw.next3);
        mySoundPoolMap.put(SOUNDPOOLSND_DIALOG_ENTER, R.raw.swish1);
        mySoundPoolMap.put(SOUNDPOOLSND_APP_START, R.raw.app_start);
        mySoundPoolMap.put(SOUNDPOOLSND_Fun_ONPEN, R.raw.fun_open2);
        mySoundPoolMap.put(SOUNDPOOLSND_YA, R.raw.ya);
        mySoundPoolMap.put(SOUNDPOOLSND_WRONG, R.raw.wrong2);
        mySoundPoolMap.put(SOUNDPOOLSND_RIGHT, R.raw.right5);
        mySoundPoolMap.put(SOUNDPOOLSND_GETCOINS, R.raw.get_coins);
    }

    @Override
    public int playSound(int SoundId) {
        // Unknown IDs return -1 without playing anything. Known IDs reach the base as resource
        // IDs, not as the small IDs.
        if (!mySoundPoolMap.containsKey(SoundId)) return -1;
        int resID = mySoundPoolMap.get(SoundId);
        return super.playSound(resID);
    }

    public static int SOUNDPOOLSND_PRESS_BTN = 0;
    public static int SOUNDPOOLSND_TURN_PAGE = 1;
    public static int SOUNDPOOLSND_DIALOG_ENTER = 2;
    public static int SOUNDPOOLSND_APP_START = 3;
    public static int SOUNDPOOLSND_Fun_ONPEN = 4;
    public static int SOUNDPOOLSND_YA = 5;
    public static int SOUNDPOOLSND_WRONG = 6;
    public static int SOUNDPOOLSND_RIGHT = 7;
    public static int SOUNDPOOLSND_GETCOINS = 8;

    HashMap<Integer, Integer> mySoundPoolMap;
}
