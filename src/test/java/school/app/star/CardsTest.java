/*
 * Opens cards the way a user does, through the home screen's Cards button and the mode dialog, and
 * checks the shown card's name and centre pixel as it moves, speaks and opens its puzzle. Other
 * tests check the collection grid and read card data and visual-memory states straight from
 * gv.objAppData and gv.vm_card.
 */
package school.app.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import my.card.lib.activity.Puzzle;
import my.card.lib.common.VM_Card2;

/** The card screen, the collection, and the card data and visual-memory rules they show. */
public class CardsTest extends AppTestBase {
    static String name(Card_B card) {
        return ((TextView) card.findViewById(R.id.tvCardName)).getText().toString();
    }

    /**
     * Samples the pixel at (width / 2, height / 2), so a 200 by 100 bitmap is read at (100, 50);
     * it needs a BitmapDrawable and relies on the native graphics mode for real pixel data.
     */
    static int centrePixel(ImageView iv) {
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    /**
     * modeItem is the dialog row: 0 for Normal, 1 for Visual memory.
     */
    Card_B openCardsIn(int modeItem) throws Exception {
        Main_A home = startHome();
        home.findViewById(R.id.btnCards).performClick();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(modeItem), modeItem, modeItem);
        return (Card_B) follow(home);
    }

    @Test
    public void normalCardsShowTurnSpeakAndOpenThePuzzle() throws Exception {
        Card_B card = openCardsIn(0);
        assertEquals("Sun", name(card));
        assertNotEquals(Color.BLACK, centrePixel(card.findViewById(R.id.ivCard)));
        card.findViewById(R.id.btnNext).performClick();
        assertEquals("Moon", name(card));
        // From Sun (index 0), Next gives Moon; Prev twice then goes back to Sun and on to Planet,
        // the last of the six cards, so moving back wraps round.
        card.findViewById(R.id.btnPrev).performClick();
        card.findViewById(R.id.btnPrev).performClick();
        assertEquals("Planet", name(card));

        card.findViewById(R.id.ivCard).performClick();
        // One tap both plays the speech and adds one to three counters: the in-memory one, the
        // stored copy and the promo manager's.
        assertTrue(card.mpSpeech.isPlaying());
        assertEquals(1, gv.ClickSpeechCount);
        assertEquals(1, gv.myDB.getInt("ClickSpeechCount", 0));
        assertEquals(1, gv.objPromoMgr.SpeechTempCount);

        card.findViewById(R.id.btnPuzzle).performClick();
        Intent puzzle = shadowOf(card).getNextStartedActivity();
        assertEquals(Puzzle.class.getName(), puzzle.getComponent().getClassName());
        // 5 is Planet's index, the card on screen.
        assertEquals(5, puzzle.getIntExtra("CardNo", -1));
        assertEquals("a", puzzle.getStringExtra("CardType"));
    }

    @Test
    public void visualMemoryCardIsBlackUntilItsPuzzleIsFinished() throws Exception {
        // Only Moon's puzzle is marked finished, so the first card, Sun, is black and the next,
        // Moon, shows its picture.
        gv.vm_card.SetCardKeyValue("moon", VM_Card2.FinishPuzzle, true);
        Card_B card = openCardsIn(1);
        assertEquals(Color.BLACK, centrePixel(card.findViewById(R.id.ivCard)));
        card.findViewById(R.id.btnNext).performClick();
        assertNotEquals(Color.BLACK, centrePixel(card.findViewById(R.id.ivCard)));
    }

    @Test
    public void collectionShowsEveryCardAndOpensTheTappedOne() throws Exception {
        Main_A home = startHome();
        home.findViewById(R.id.btnCollection).performClick();
        Coll_A1 coll = (Coll_A1) follow(home);
        GridView grid = coll.findViewById(R.id.gvCards);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 2 opens Star, so grid positions follow the card order Sun, Moon, Star.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Card_B card = (Card_B) follow(coll);
        assertEquals("Star", name(card));
    }

    @Test
    public void cardDataFieldsAndDefaults() {
        String[] ary = gv.getResources().getStringArray(R.array.cards_data_c23);
        int[] modes = new int[5];
        // Star supports three puzzle modes, written as 1s into the first three slots; Sun's call
        // shows a null array is accepted.
        assertEquals(3, gv.objAppData.GetSupportPuzzleModes(modes, "Star", "a"));
        assertArrayEquals(new int[]{1, 1, 1, 0, 0}, modes);
        assertEquals(5, gv.objAppData.GetSupportPuzzleModes(null, "Sun", "a"));
        assertEquals(0.9f, gv.objAppData.GetPuzzleScaleRatio(null, "Comet", "a"), 0.001);
        assertEquals(0.8f, gv.objAppData.GetPuzzleShrinkRatio(ary, "Rocket", "a"), 0.001);
        assertEquals(1f, gv.objAppData.GetPuzzleScaleRatio(null, "Sun", "a"), 0.001);
        assertEquals("F", gv.objAppData.GetPuzzleBgType(null, "Moon", "a"));
        assertEquals("", gv.objAppData.GetPuzzleBgType(null, "Sun", "a"));
        // Index 3 is Comet, and its file path is built under the first language's folder.
        assertEquals("c23/sounds/en/Comet.wav", gv.objAppData.getSpeech1FilePath(ary, 3, gv.objAppData.getFirstLangPath()));
        assertEquals("c23/sounds/zh_TW/", gv.objAppData.getSecLangPath());
        assertEquals(6, gv.objAppData.getTotalCardsCount(null));
        config("lock_cards_idx=1;4;9");
        // With indices 1, 4 and 9 locked, only 1 and 4 are among the six cards, so leaving the
        // locked ones out gives 6 - 2 = 4.
        assertEquals(4, gv.objAppData.getTotalCardsCount(ary, true));
        assertEquals(6, gv.objAppData.getTotalCardsCount(ary, false));
    }

    @Test
    public void visualMemoryStatesAreKeptAndCounted() {
        assertEquals(VM_Card2.CardImageStates.Black, gv.vm_card.GetCardState("sun"));
        gv.vm_card.SetCardKeyValue("sun", VM_Card2.FinishPuzzle, true);
        gv.vm_card.SetCardKeyValue("star", VM_Card2.FinishPuzzle, true);
        gv.vm_card.SetCardKeyValue("star", "Viewed", true);
        gv.vm_card.destroy();
        // The states stay readable after destroy, and a fresh VM_Card2 counts the same 2, so they
        // outlive the instance that set them.
        assertEquals(VM_Card2.CardImageStates.Finished, gv.vm_card.GetCardState("sun"));
        assertEquals(2, gv.vm_card.GetVMCardFinishCount());
        assertEquals(2, gv.objAppData.getFinishCount());
        assertEquals(2, new VM_Card2(gv).GetVMCardFinishCount());
    }
}
