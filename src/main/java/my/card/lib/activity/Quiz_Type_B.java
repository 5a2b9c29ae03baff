/*
 * Runs a picture quiz over the cards array named by gv.Cards_Data_Array_ResId. Each question picks
 * a random answer card and places it with up to three other random cards in four image slots. It
 * also shows and speaks the card's name. A wrong tap only plays a sound, while a right tap is
 * counted, goes to the promo manager's review check and opens the Puzzle screen for that card. The
 * puzzle-finish listener only sets a flag, and the next onResume turns that flag into a new
 * question.
 */
package my.card.lib.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

/**
 * The picture quiz: a card is spoken and named, and the user picks its picture among four. A right
 * pick opens the card's puzzle; a finished puzzle brings the next question.
 */
public class Quiz_Type_B extends MyActivity {
    /**
     * The slot count; the four view ids in Init and every slot loop rely on it being 4.
     */
    static final int OPTIONS = 4;

    /**
     * Counts right answers on this screen only; it is never stored.
     */
    public int RightCount = 0;
    public String[] aryCardsData;
    public int AnswerNo = 0;
    /**
     * The card index shown in each slot, or -1 for a slot left empty when fewer than four cards
     * exist.
     */
    public int[] aryOptionCards = new int[OPTIONS];
    public TextView tvQuestion;
    public Button btnSpeak;
    public ImageView[] ivOptions = new ImageView[OPTIONS];
    MediaPlayer mpSpeech = null;
    /**
     * Set by the puzzle-finish listener and consumed in onResume, so the next question comes when
     * this screen is back in front, not while the puzzle is still open.
     */
    boolean isNextQuestionOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has flagged a forced finish, the layout, listeners and first
        // question are all skipped.
        if (isFroceFinishCardActivty)
            return;
        setContentView(R.layout.act_quiz);
        Init();
        ProcEvent();
        NextQuestion();
    }

    public void Init() {
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        int[] ids = {R.id.ivOption1, R.id.ivOption2, R.id.ivOption3, R.id.ivOption4};
        for (int i = 0; i < OPTIONS; i++)
            ivOptions[i] = (ImageView) findViewById(ids[i]);
        aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
        // Every creation of this screen adds one to the stored quiz count, whether or not a
        // question is answered.
        gv.objAppData.AddQuizCount();
        // This replaces any listener already held by the shared application object; onDestroy
        // clears it again.
        gv.onPuzzleFinishListener = new GlobalVariable.OnPuzzleFinishListener() {
            @Override
            public void onFinish(int CardIndex) {
                isNextQuestionOnResume = true;
            }
        };
    }

    public void ProcEvent() {
        for (int i = 0; i < OPTIONS; i++) {
            // A final copy of i, so each slot's listener reports its own slot number.
            final int option = i;
            ivOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckAnswer(option);
                }
            });
        }
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Speech();
            }
        });
    }

    /** A card at random, shown among three other cards at random places. */
    public void NextQuestion() {
        int total = gv.objAppData.getTotalCardsCount(aryCardsData);
        ArrayList<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < total; i++)
            cards.add(i);
        Collections.shuffle(cards);
        // The shuffled list's head is the answer, and the next three become the distractors. With
        // 10 cards shuffled to [7, 2, 9, 0, ...], AnswerNo is 7 and the options are 7, 2, 9 and 0.
        AnswerNo = cards.get(0);
        ArrayList<Integer> options = new ArrayList<Integer>(cards.subList(0, Math.min(OPTIONS, total)));
        // The options are shuffled again so the answer does not always sit in the first slot.
        Collections.shuffle(options);
        for (int i = 0; i < OPTIONS; i++) {
            // With only 2 cards, slots 2 and 3 get -1 and their images are cleared to null.
            aryOptionCards[i] = (i < options.size()) ? options.get(i) : -1;
            ivOptions[i].setImageBitmap(aryOptionCards[i] < 0 ? null
                    : gv.objAppData.getCardBitmap(aryCardsData, aryOptionCards[i], "a", false));
        }
        // Passing true gives the display name, with underscores shown as spaces.
        tvQuestion.setText(getString(R.string.quiz_question, gv.objAppData.getCardName(aryCardsData, AnswerNo, true)));
        Speech();
    }

    public void CheckAnswer(int option) {
        // An empty slot holds -1, which never equals AnswerNo, so tapping it counts as a wrong
        // answer.
        if (aryOptionCards[option] != AnswerNo) {
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
            return;
        }
        RightCount++;
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);
        gv.objPromoMgr.QuizCorrectTempCount++;
        gv.objPromoMgr.ProcInAppReview(this, this, AppData.MyActivitys.Quiz, true);
        StartPuzzle();
    }

    /** Opens the puzzle of the right card. */
    public void StartPuzzle() {
        Intent intent = new Intent(this, Puzzle.class);
        // CardNo and CardType "a" name the card and the image set the Puzzle screen loads.
        intent.putExtra("CardNo", AnswerNo);
        intent.putExtra("CardType", "a");
        startActivity(intent);
    }

    void Speech() {
        // The old player is released before the new one starts, so repeated taps never stack
        // players. PlayAssetSound returns null on failure, so mpSpeech can be null afterwards.
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
        mpSpeech = MyTools.PlayAssetSound(this,
                gv.objAppData.getSpeech1FilePath(aryCardsData, AnswerNo, gv.objAppData.getFirstLangPath()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNextQuestionOnResume) {
            // Both flags are cleared before NextQuestion, so a later resume without a new finished
            // puzzle keeps the current question.
            isNextQuestionOnResume = false;
            gv.PuzzleFinish = false;
            NextQuestion();
        }
    }

    @Override
    public void onPause() {
        // Speech stops when the screen leaves the front; onResume does not replay it unless a new
        // question is asked.
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // On a forced finish the shared listener is left as it is.
        if (!isFroceFinishCardActivty)
            gv.onPuzzleFinishListener = null;
        super.onDestroy();
    }
}
