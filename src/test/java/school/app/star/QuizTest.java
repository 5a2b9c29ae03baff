/*
 * Opens the Quiz screen from home and answers by finding an option whose card is, or is not,
 * AnswerNo. A right pick plays right5, counts, and starts the Puzzle for that card; solving it and
 * resuming the quiz brings a fresh question. The other tests set ad_quiz_flag through config to
 * check the no-network message and the full-screen ad.
 */
package school.app.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import my.card.lib.activity.Puzzle;
import my.card.lib.puzzle.PuzzleTest;

/** The picture quiz, through the app's Quiz screen. */
public class QuizTest extends AppTestBase {
    ActivityController<Quiz> openQuiz() {
        Main_A home = startHome();
        home.findViewById(R.id.btnQuiz).performClick();
        return controller(Quiz.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Walks from option 0 to the first whose card matches AnswerNo (or does not), clicks it and
     * returns its index: with options {4, 1, 5, 0} and answer 5, a right pick is 2 and a wrong one
     * 0. With no such option it runs off the array and throws.
     */
    static int pick(Quiz q, boolean right) {
        int i = 0;
        while ((q.aryOptionCards[i] == q.AnswerNo) != right) i++;
        q.ivOptions[i].performClick();
        return i;
    }

    static String started(Quiz q) {
        Intent next = shadowOf(q).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aRightPickOpensThePuzzleWhoseSolveBringsTheNextQuestion() throws Exception {
        ActivityController<Quiz> c = openQuiz();
        Quiz q = c.get();
        String name = gv.objAppData.getCardName(q.aryCardsData, q.AnswerNo, true);
        assertEquals("Find: " + name, ((TextView) q.findViewById(R.id.tvQuestion)).getText().toString());
        // Four options, each a different card.
        assertEquals(4, java.util.Arrays.stream(q.aryOptionCards).distinct().count());
        assertEquals(1, gv.objAppData.GetQuizCount());

        pick(q, false);
        assertTrue(played(R.raw.wrong2));
        assertEquals(0, q.RightCount);
        assertNull(started(q));

        pick(q, true);
        assertTrue(played(R.raw.right5));
        assertEquals(1, q.RightCount);
        assertEquals(1, gv.objPromoMgr.QuizCorrectTempCount);
        Intent puzzleIntent = shadowOf(q).getNextStartedActivity();
        assertEquals(q.AnswerNo, puzzleIntent.getIntExtra("CardNo", -1));
        Puzzle p = controller(Puzzle.class, puzzleIntent).get();
        // The looper clock runs 2 s before solving and 3 s after, and the puzzle has finished
        // itself by then.
        idleFor(2000);
        PuzzleTest.solve(p.objPuzzleJigsaw);
        idleFor(3000);
        assertTrue(p.isFinishing());

        // Clearing AnswerNo first shows that resume, not the earlier state, chose the question.
        q.AnswerNo = -1;
        c.pause().resume();
        assertTrue(q.AnswerNo >= 0);
        assertFalse(gv.PuzzleFinish);
    }

    @Test
    public void pastTheHintCountWithoutNetworkTheQuizSaysSo() {
        config("ad_quiz_flag=N;0;5;10;0");
        Quiz q = openQuiz().get();
        ConnectivityManager cm = (ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the quiz has opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(q, true);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(gv.getString(R.string.NoInternetConnected), msg.getText().toString());
    }

    @Test
    public void theFullAdRunsAfterItsCountAndThePuzzleOpensOnResume() {
        config("ad_quiz_flag=Y;0;0;1;20", "ad_full_on_off_flag=Y;Y");
        ActivityController<Quiz> c = openQuiz();
        Quiz q = c.get();
        pick(q, true);
        assertEquals(Puzzle.class.getName(), started(q));
        assertNotNull(q.objADMgr.AdView_AdMob.lastRequest);
        idle();
        // The stub's interstitial reports its load on a later looper turn, so it is ready only
        // after idle.
        assertTrue(q.objADMgr.isFullADReady());

        pick(q, true);
        idle();
        assertEquals(com.google.android.gms.ads.AdActivity.class.getName(), started(q));
        // Showing the ad used it up, and the Puzzle intent comes once the quiz resumes.
        assertFalse(q.objADMgr.isFullADReady());
        c.pause().resume();
        assertEquals(Puzzle.class.getName(), started(q));
    }
}
