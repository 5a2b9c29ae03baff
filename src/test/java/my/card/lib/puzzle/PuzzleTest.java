/*
 * open starts a puzzle for a given card and mode and lets its setup run, and solve plays a jigsaw
 * to the end through touch drags. The tests then check the pieces, the mode bar and the finish
 * state left in the shared app object.
 */
package my.card.lib.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import my.card.lib.activity.Puzzle;
import my.card.lib.common.VM_Card2;
import school.app.star.AppTestBase;
import school.app.star.Card_B;
import school.app.star.R;

/** The puzzle screen: jigsaw, pairs game and mode bar. */
public class PuzzleTest extends AppTestBase {
    /**
     * Card type a and the mode go in as extras; the 2000 ms idle lets delayed setup finish before
     * tests read the pieces.
     */
    static Puzzle open(int card, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Puzzle.class)
                .putExtra("CardNo", card).putExtra("CardType", "a").putExtra("PuzzleMode", mode);
        Puzzle p = controller(Puzzle.class, intent).get();
        idleFor(2000);
        return p;
    }

    /** Drags pieces home one by one, as a player would. */
    public static void solve(Puzzle_Jigsaw j) {
        RectF board = j.getBoard();
        // aryOrder[i] is the piece held by slot i, so a slot is done when it holds its own number.
        for (int slot = 0; slot < j.aryOrder.length; slot++) {
            if (j.aryOrder[slot] == slot) continue;
            // Finds the slot holding this slot's piece; for {2, 0, 1}, slot 0 needs piece 0, found
            // at slot 1, and that piece is dragged from slot 1's centre to slot 0's centre.
            int from = 0;
            while (j.aryOrder[from] != slot) from++;
            RectF a = j.getSlotRect(board, from), b = j.getSlotRect(board, slot);
            drag(j, a.centerX(), a.centerY(), b.centerX(), b.centerY());
        }
    }

    @Test
    public void jigsawFromTheCardScreenIsSolvedAndCloses() throws Exception {
        org.robolectric.android.controller.ActivityController<Card_B> cc = controller(Card_B.class, new Intent().putExtra("CardNo", 1));
        Card_B card = cc.get();
        card.findViewById(R.id.btnPuzzle).performClick();
        // The Puzzle button opens card 1's puzzle, 3 by 3 by default.
        Puzzle p = (Puzzle) follow(card);
        idleFor(2000);
        assertEquals(3, p.objPuzzleJigsaw.Cols);
        assertEquals(3, p.objPuzzleJigsaw.Rows);
        assertNotNull(shadowOf(p.mpSpeech1).getDataSource());
        solve(p.objPuzzleJigsaw);
        assertTrue(played(R.raw.next3));
        assertTrue(p.objPuzzleJigsaw.isSolved());
        assertEquals(1, gv.PuzzleFinishCount);
        assertEquals(1, gv.PuzzleFinish_CardIDX);
        assertTrue(gv.PuzzleFinish);
        // After 3000 ms the solved puzzle finishes by itself; pausing and resuming the card screen
        // then clears PuzzleFinish.
        idleFor(3000);
        assertTrue(p.isFinishing());
        cc.pause().resume();
        assertFalse(gv.PuzzleFinish);
    }

    @Test
    public void eachModeCutsItsGridAndIsKeptForTheNextPuzzle() {
        // Each row is mode, columns, rows; opening with mode 0 afterwards reuses the last mode,
        // 20.
        int[][] grids = {{4, 3, 2}, {9, 3, 3}, {12, 4, 3}, {20, 4, 4}};
        for (int[] g : grids) {
            Puzzle p = open(0, g[0]);
            assertEquals(g[1], p.objPuzzleJigsaw.Cols);
            assertEquals(g[2], p.objPuzzleJigsaw.Rows);
        }
        assertEquals(20, open(0, 0).Puzzle_Mode);
    }

    @Test
    public void anUnsolvedJigsawComesBackInTheSameOrder() {
        Puzzle p = open(0, 9);
        int[] order = p.objPuzzleJigsaw.aryOrder.clone();
        p.findViewById(R.id.ibPuzzleClose).performClick();
        assertTrue(p.isFinishing());
        // Closing unsolved and reopening the same card and mode restores the exact piece order.
        assertArrayEquals(order, open(0, 9).objPuzzleJigsaw.aryOrder);
    }

    @Test
    public void pairsGameTurnsBackMismatchesAndEndsWhenAllMatch() {
        Puzzle p = open(3, 2);
        Puzzle_Flip f = p.objPuzzleFlip;
        assertEquals(View.VISIBLE, f.getVisibility());
        assertEquals(8, f.aryPlaceCards.length);
        // Picks a place whose card differs from place 0, so the first two taps are a mismatch that
        // turns face down again after 1000 ms.
        int other = 1;
        while (f.aryPlaceCards[other] == f.aryPlaceCards[0]) other++;
        f.ivPlaces[0].performClick();
        f.ivPlaces[other].performClick();
        idleFor(1000);
        assertFalse(f.aryFaceUp[0] || f.aryFaceUp[other]);
        // Then taps each matching pair still face down, which completes the game for card 3.
        for (int i = 0; i < 8; i++)
            for (int k = i + 1; k < 8; k++)
                if (!f.aryFaceUp[i] && f.aryPlaceCards[i] == f.aryPlaceCards[k]) {
                    f.ivPlaces[i].performClick();
                    f.ivPlaces[k].performClick();
                }
        assertTrue(gv.PuzzleFinish);
        assertEquals(3, gv.PuzzleFinish_CardIDX);
    }

    @Test
    public void tappingAnotherModeReloadsInThatMode() {
        Puzzle p = open(0, 9);
        p.ctlPuzzleMode.btnModes[3].performClick();
        assertTrue(p.isFinishing());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(12, next.getIntExtra("PuzzleMode", 0));
        assertEquals(9, next.getIntExtra("FromMode", 0));
    }

    @Test
    public void aCardWithFewerModesFallsBackToTheFirstEnabled() {
        // Card 2 disables the buttons at 3 and 4, so mode 20 falls back to 2, and a tap on a
        // disabled button does nothing.
        Puzzle p = open(2, 20);
        assertEquals(2, p.Puzzle_Mode);
        assertFalse(p.ctlPuzzleMode.btnModes[3].isEnabled());
        assertFalse(p.ctlPuzzleMode.btnModes[4].isEnabled());
        assertTrue(p.ctlPuzzleMode.btnModes[2].isEnabled());
        p.ctlPuzzleMode.btnModes[4].performClick();
        assertFalse(p.isFinishing());
    }

    @Test
    public void shuffleLeavesNoPieceHomeOrInTestModeAllButTwo() {
        // 4 by 3 gives 12 pieces: a normal shuffle moves every one, and test mode moves exactly
        // two.
        Puzzle_Jigsaw j = new Puzzle_Jigsaw(gv, null);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(90, 90, android.graphics.Bitmap.Config.ARGB_8888);
        for (boolean testMode : new boolean[]{false, true}) {
            j.isTestMode = testMode;
            j.SetupPuzzle(4, 3, bmp);
            j.StartPuzzle();
            int away = 0;
            for (int i = 0; i < 12; i++)
                if (j.aryOrder[i] != i) away++;
            assertEquals(testMode ? 2 : 12, away);
        }
    }

    @Test
    public void landscapeCardInVisualMemoryIsRotatedBlackAndFinishedAfterSolving() {
        gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
        // Card 5 is landscape; in visual memory mode its picture is turned to portrait with a
        // black centre, and solving marks planet Finished.
        Puzzle p = open(5, 9);
        assertTrue(p.objPuzzleJigsaw.isLandscape);
        assertTrue(p.ctlPuzzleMode.isLandscape);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.imgDiectionHint).getVisibility());
        android.graphics.Bitmap bmp = p.objPuzzleJigsaw.bmpPicture;
        assertTrue(bmp.getHeight() > bmp.getWidth());
        assertEquals(Color.BLACK, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
        solve(p.objPuzzleJigsaw);
        assertEquals(VM_Card2.CardImageStates.Finished, gv.vm_card.GetCardState("planet"));
    }
}
