/*
 * Sets each Robolectric test up on the app's own GlobalVariable with the c23 card array and a
 * MediaPlayer that accepts any source. After each test it nulls the static singletons of five
 * manager classes so the next test builds them again. Subclasses open screens with startHome and
 * follow, run posted main-looper work with idle or idleFor, and check sounds with played.
 */
package school.app.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.SoundManager_Base;
import my.card.lib.lite.app.GlobalVariable;

/** Shared set-up: the app as the program starts it, speech that plays, and config values per test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected GlobalVariable gv;

    @Before
    public void setUpApp() {
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        gv.Cards_Data_Array_ResId = R.array.cards_data_c23;
        // Every data source reports a 1000 ms duration and no preparation delay; Robolectric's
        // MediaPlayer shadow rejects a source it has no info for, so without this no speech could
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The app's singletons live for the process; each test gets a new application. */
    @After
    public void resetSingletons() throws Exception {
        // Only a field typed exactly as its own class is cleared, and set(null, null) treats it as
        // static. The two Promo_Manager classes share a simple name, hence the full names.
        for (Class<?> c : new Class<?>[]{ConfigManager.class, MyLogManager.class, SoundManager.class,
                my.card.lib.common.Promo_Manager.class, my.card.lib.lite.common.Promo_Manager.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    /** Replaces the stored config with the bundled one plus these key=value lines, as after a download. */
    protected void config(String... lines) {
        // The extra lines follow the bundled text, so config("a=1", "b=2") stores the bundled
        // text, a newline, then "a=1\nb=2" and a closing newline.
        String text = MyTools.GetRawFileText(gv, R.raw.cfg_data) + "\n" + String.join("\n", lines) + "\n";
        gv.myDB.putString("RemoteConfigData", text);
        // Objects that read gv.mConfigManager after this get the new manager; any that kept the
        // old one keep it.
        gv.mConfigManager = new ConfigManager(gv, "", "", "");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Starts the screen that the activity asked for, as the system would. */
    protected static Activity follow(Activity from) throws Exception {
        // This takes the oldest unread started intent off the queue, so later checks no longer see
        // it; with none started it is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return controller(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    protected static Main_A startHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), Main_A.class);
        return controller(Main_A.class, launcher).get();
    }

    /** True once the raw sound has played (its load reported done first). */
    protected boolean played(int rawResId) throws Exception {
        Field f = SoundManager_Base.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(gv.mSoundManager);
        // The load is reported as successful for this resource before asking whether it played;
        // the pool is the private one inside gv.mSoundManager, read by reflection.
        shadowOf(pool).notifyResourceLoaded(rawResId, true);
        return shadowOf(pool).wasResourcePlayed(rawResId);
    }

    protected static void drag(View v, float x1, float y1, float x2, float y2) {
        // Down at (x1, y1) at time 0, one move to (x2, y2) at 10 ms and up there at 20 ms, each
        // sent to v directly.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
