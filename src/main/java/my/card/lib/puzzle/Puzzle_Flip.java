/*
 * Runs a memory pairs game as a grid of image views. Start takes the target card plus up to
 * PuzzleMode-1 random others, doubles and shuffles them onto places, and builds rows of COLUMNS
 * views. A click calls TurnCard, which holds the first pick and then compares the second: a match
 * stays face up, and a mismatch turns back after TURN_BACK_MS while isBusy blocks other turns.
 * ShowPlace draws each place from aryFaceUp, and the listener hears onReady after layout and
 * onSuccess when the last pair matches.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

/**
 * The pairs game: PuzzleMode pairs of cards lie face down, the target card among them. Two turned
 * cards that match stay up and the card is spoken; two that don't turn back after a moment.
 */
public class Puzzle_Flip extends LinearLayout {
    /**
     * Places per row; every view has weight 1 in its own row, so a short last row stretches its
     * views across the whole width.
     */
    static final int COLUMNS = 4;
    static final int TURN_BACK_MS = 800;

    public int PuzzleMode = 4;
    public boolean isPlaySound2Only = false;
    public String FirstSpeechFilePath = "";
    public String SecSpeechFilePath = "";

    /** The card index on each place, and whether that place is face up. */
    public int[] aryPlaceCards = new int[0];
    public boolean[] aryFaceUp = new boolean[0];
    String[] aryCardsData;
    int TargetNo = 0;
    String CardType = "a";
    int FirstPick = -1;
    int MatchedPairs = 0;
    boolean isBusy = false;
    ImageView[] ivPlaces = new ImageView[0];
    HashMap<Integer, Bitmap> htCardBitmaps = new HashMap<Integer, Bitmap>();
    MediaPlayer mpSpeech = null;
    GlobalVariable gv;
    OnPuzzleListener onPuzzleListener = null;

    public interface OnPuzzleListener {
        void onReady();

        void onSuccess(int CardIndex);
    }

    public Puzzle_Flip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gv = (GlobalVariable) context.getApplicationContext();
    }

    public void setOnPuzzleListener(OnPuzzleListener l) {
        onPuzzleListener = l;
    }

    /** Lays out the target card and PuzzleMode-1 others drawn at random, two of each, face down. */
    public void Start(String[] aryCardsData, int TargetNo, String CardType) {
        this.aryCardsData = aryCardsData;
        this.TargetNo = TargetNo;
        this.CardType = CardType;
        ArrayList<Integer> others = new ArrayList<Integer>();
        for (int i = 0; i < gv.objAppData.getTotalCardsCount(aryCardsData); i++)
            if (i != TargetNo) others.add(i);
        Collections.shuffle(others);
        ArrayList<Integer> places = new ArrayList<Integer>();
        places.add(TargetNo);
        // Takes at most PuzzleMode-1 others, fewer when the deck is small; e.g. PuzzleMode 4 with
        // 10 cards gives the target plus 3 others, then 8 places after doubling.
        places.addAll(others.subList(0, Math.min(PuzzleMode - 1, others.size())));
        // Appending a copy of the list gives every chosen card exactly two places.
        places.addAll(new ArrayList<Integer>(places));
        Collections.shuffle(places);

        int n = places.size();
        aryPlaceCards = new int[n];
        aryFaceUp = new boolean[n];
        ivPlaces = new ImageView[n];
        FirstPick = -1;
        MatchedPairs = 0;
        isBusy = false;
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < n; i++) {
            aryPlaceCards[i] = places.get(i);
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                // Each new row gets an equal share of the height through weight 1.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // The loop index is copied into a final local so each click listener keeps its own
            // place.
            final int place = i;
            ivPlaces[i] = new ImageView(getContext());
            ivPlaces[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivPlaces[i].setPadding(6, 6, 6, 6);
            ivPlaces[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TurnCard(place);
                }
            });
            row.addView(ivPlaces[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            ShowPlace(i);
        }
        // onReady fires only after every place is laid out, all of them face down since aryFaceUp
        // starts false.
        if (onPuzzleListener != null)
            onPuzzleListener.onReady();
    }

    public void TurnCard(int place) {
        // Clicks are ignored while a mismatched pair waits to turn back and on any place already
        // face up, so the first pick or a matched card can't be picked again.
        if (isBusy || aryFaceUp[place]) return;
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
        aryFaceUp[place] = true;
        ShowPlace(place);
        if (FirstPick < 0) {
            FirstPick = place;
            return;
        }
        // first and second are final copies for the delayed runnable; FirstPick is reset here so
        // the next click starts a new pair.
        final int first = FirstPick, second = place;
        FirstPick = -1;
        if (aryPlaceCards[first] == aryPlaceCards[second]) {
            MatchedPairs++;
            // All pairs are matched when the count reaches half the places, e.g. the 4th match of
            // 8 places; that last match reports TargetNo instead of speaking the card.
            if (MatchedPairs == aryPlaceCards.length / 2) {
                if (onPuzzleListener != null)
                    onPuzzleListener.onSuccess(TargetNo);
            } else {
                Speech(aryPlaceCards[second]);
            }
            return;
        }
        // isBusy stays set until the runnable turns both cards back, so no third card can be
        // turned in the meantime.
        isBusy = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                aryFaceUp[first] = false;
                aryFaceUp[second] = false;
                ShowPlace(first);
                ShowPlace(second);
                isBusy = false;
            }
        }, TURN_BACK_MS);
    }

    void ShowPlace(int place) {
        if (!aryFaceUp[place]) {
            ivPlaces[place].setImageResource(R.drawable.card_back);
            return;
        }
        int card = aryPlaceCards[place];
        // Each card's bitmap is loaded once and reused for both its places and later redraws;
        // Start does not clear this table.
        if (!htCardBitmaps.containsKey(card))
            htCardBitmaps.put(card, gv.objAppData.getCardBitmap(aryCardsData, card, CardType, false));
        ivPlaces[place].setImageBitmap(htCardBitmaps.get(card));
    }

    /** Speaks the card in the first language, or only in the second with isPlaySound2Only. */
    void Speech(int card) {
        // The previous player is released before a new one starts, so only one speech plays at a
        // time.
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
        mpSpeech = MyTools.PlayAssetSound(getContext(), isPlaySound2Only
                ? gv.objAppData.getSpeech2FilePath(aryCardsData, card, SecSpeechFilePath)
                : gv.objAppData.getSpeech1FilePath(aryCardsData, card, FirstSpeechFilePath));
    }

    /**
     * The host calls this when it pauses, so speech stops with the screen.
     */
    public void onPause() {
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
    }
}
