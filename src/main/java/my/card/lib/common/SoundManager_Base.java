package my.card.lib.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays short raw sounds through a SoundPool. A sound is loaded the first time it is played and
 * kept; Release() frees the pool, and the next sound builds it again.
 */
public class SoundManager_Base {
    public Context mContext;
    /** Streams for the button and page sounds, and for the game sounds; the pool plays both at once. */
    public int MaxSounds2 = 4;
    public int MaxSounds3 = 4;
    SoundPool mSoundPool = null;
    HashMap<Integer, Integer> htLoadedSounds = new HashMap<Integer, Integer>();

    public SoundManager_Base(Context ctx) {
        mContext = ctx;
        Init();
    }

    public void Init() {
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MaxSounds2 + MaxSounds3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        // A sound played before it finished loading is played once it has.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0)
                    pool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });
    }

    /** Plays the raw resource, loading it the first time; returns the stream id (0 while loading). */
    public int playSound(int resId) {
        if (mSoundPool == null)
            Init();
        Integer soundId = htLoadedSounds.get(resId);
        if (soundId == null) {
            htLoadedSounds.put(resId, mSoundPool.load(mContext, resId, 1));
            return 0;
        }
        return mSoundPool.play(soundId, 1, 1, 1, 0, 1);
    }

    public void Release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        htLoadedSounds.clear();
    }
}
