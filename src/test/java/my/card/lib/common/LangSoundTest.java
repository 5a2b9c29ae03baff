/*
 * Most tests start real screens through the inherited controller and startHome helpers and then
 * inspect the resulting resource configuration, the sound played or the finishing state. Others
 * call LangLib and SoundManager directly under chosen device qualifiers.
 */
package my.card.lib.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import my.card.lib.activity.Puzzle;
import school.app.star.AppTestBase;
import school.app.star.Card_B;
import school.app.star.Coll_A1;
import school.app.star.Main_A;
import school.app.star.R;

/** Language, sound effects and the base activities' start and back rules. */
public class LangSoundTest extends AppTestBase {
    @Test
    public void aNewLanguageAppliesOnReloadAndToScreensOpenedAfter() throws Exception {
        Main_A home = startHome();
        LangLib.setLangCode(home, "ja");
        home.reload();
        // follow returns the screen that the home screen started on reload; the stored ja code
        // must appear in its configuration and in each LangLib reading.
        Activity again = follow(home);
        assertEquals(Locale.JAPANESE.getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ja", LangLib.GetLanguageId(again));
        assertEquals("ja", LangLib.getLangCode2(again));
        assertEquals("日本語", LangLib.GetLangName(again));
        again.findViewById(R.id.btnCollection).performClick();
        assertEquals("ja", follow(again).getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void storedCodesMatchByPrefixAndUnknownOnesBecomeEnglish() {
        // With nothing stored, getLangCode is empty while getLangCode2 falls back to the device's
        // zh_TW locale.
        assertEquals("", LangLib.getLangCode(gv));
        assertEquals("zh_TW", LangLib.getLangCode2(gv));
        assertEquals(1, LangLib.GetLangIdx(gv));
        assertEquals(2, LangLib.GetLangPos("zh_TW"));
        // An unlisted code such as fr gets position 0, and LanguageInit with fr stored sets
        // English.
        assertEquals(0, LangLib.GetLangPos("fr"));
        LangLib.setLangCode(gv, "zh_TW");
        LangLib.LanguageInit(gv);
        assertEquals("TW", gv.getResources().getConfiguration().locale.getCountry());
        LangLib.setLangCode(gv, "fr");
        LangLib.LanguageInit(gv);
        assertEquals(Locale.ENGLISH, gv.getResources().getConfiguration().locale);
        LangLib.setLangCode(gv, "");
        assertEquals("en", LangLib.GetLanguageId(gv));
        // Once the device itself is fr, GetLangIdx finds no entry (-1) and the name shown is
        // English.
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals(-1, LangLib.GetLangIdx(gv));
        assertEquals("English", LangLib.GetLangName(gv));
    }

    public static class CompatLayoutScreen extends MyAppCompatActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the base class inflates this layout; the test checks
            // that its TextView comes out as an AppCompatTextView.
            ContentLayoutId = R.layout.coll_item;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void aCompatScreensContentLayoutGetsCompatViews() {
        CompatLayoutScreen screen = controller(CompatLayoutScreen.class, new Intent()).get();
        assertTrue(screen.findViewById(R.id.tvCardName) instanceof AppCompatTextView);
    }

    @Test
    public void eachMappedSoundPlaysItsRawResourceAndAnUnmappedOneIsRefused() throws Exception {
        int[] raws = {R.raw.press_button, R.raw.next3, R.raw.swish1, R.raw.app_start, R.raw.fun_open2,
                R.raw.ya, R.raw.wrong2, R.raw.right5, R.raw.get_coins};
        // Sound id i must play raws[i], so the array's order is the id order 0 to 8.
        for (int id = 0; id < raws.length; id++) {
            gv.mSoundManager.playSound(id);
            assertTrue(played(raws[id]));
        }
        // A successful play returns a positive value, the unmapped id 99 returns -1, and after
        // Release playing returns 0.
        assertTrue(gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_YA) > 0);
        assertEquals(-1, gv.mSoundManager.playSound(99));
        gv.mSoundManager.Release();
        assertEquals(0, gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_YA));
    }

    @Test
    public void screensStartedWithoutCardsQuit() {
        // A resource id of 0 means there is no card data, so the card and puzzle screens both
        // finish at once and the puzzle never creates its speech player.
        gv.Cards_Data_Array_ResId = 0;
        Card_B card = controller(Card_B.class, new Intent()).get();
        assertTrue(card.isFroceFinishCardActivty);
        assertTrue(card.isFinishing());
        Puzzle puzzle = controller(Puzzle.class, new Intent().putExtra("CardNo", 0).putExtra("CardType", "a")).get();
        assertTrue(puzzle.isFinishing());
        assertNull(puzzle.mpSpeech1);
    }

    @Test
    public void backFinishesCardAndCollectionScreensWithTheSlide() throws Exception {
        for (Class<? extends Activity> screen : java.util.List.of(Card_B.class, Coll_A1.class)) {
            Activity a = controller(screen, new Intent()).get();
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals(R.anim.slide_in_left2, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_out_right2, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        }
        assertTrue(played(R.raw.press_button));
    }
}
