/*
 * Shows one card at a time from the card data array, starting at the CardNo extra. Init connects
 * the shared ad manager to this screen with a full-screen ad and a banner, ProcEvent attaches the
 * handlers, and ShowCard draws the current card. Previous and next step CardNo with wrap-around
 * and count toward the full-screen ad and the review prompt. Returning from a finished puzzle
 * redraws the card so its visual-memory state shows.
 */
package school.app.star;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.card.lib.activity.Puzzle;
import my.card.lib.app.AppData;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager2;

/**
 * The card screen: one card's picture and name, previous and next; a tap on the picture speaks it,
 * and the puzzle button opens its puzzle.
 */
public class Card_B extends MyActivity {
    public RelativeLayout rlAdView = null;        //AD顯示區
    public AD_Manager2 objADMgr;
    public GlobalVariable gv;
    public String[] aryCardsData;
    public int CardNo = 0;
    ImageView ivCard;
    TextView tvCardName;
    MediaPlayer mpSpeech = null;
    boolean isLoadBannerAd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gv is assigned before super.onCreate, so it is already set for anything the base class
        // does while creating.
        gv = (GlobalVariable) getApplication();
        super.onCreate(savedInstanceState);
        // When the flag is set no layout is loaded and ivCard and objADMgr stay unassigned, which
        // is why the later lifecycle methods check it too.
        if (isFroceFinishCardActivty)
            return;
        setContentView(R.layout.act_card);
        Init();
        ProcEvent();
        ShowCard();
    }

    public void Init() {
        ivCard = (ImageView) findViewById(R.id.ivCard);
        tvCardName = (TextView) findViewById(R.id.tvCardName);
        rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
        aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
        CardNo = getIntent().getIntExtra("CardNo", 0);

        // Ad setup errors are caught and printed so the card screen still opens; in that case no
        // banner is requested.
        try {
            objADMgr = gv.objADMgr;
            objADMgr.mContext = this;
            objADMgr.AdBannerPlace = AD_Manager2.AD_Banner_Place.Card;
            objADMgr.InitFullAD(this);
            rlAdView.addView(objADMgr.InitBannerAD(this));
            if (objADMgr.isShowCardBannerAd()) {
                // Remembers that a banner was requested, so resume, pause and destroy pass on to
                // the ad manager only then.
                isLoadBannerAd = true;
                objADMgr.RequestBannerAd();
            }
        } catch (Exception e) {
            System.out.println("load ad error: " + e.getMessage());
        }
    }

    public void ProcEvent() {
        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Speech();
            }
        });
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCard(-1);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCard(1);
            }
        });
        findViewById(R.id.btnPuzzle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                Intent intent = new Intent(Card_B.this, Puzzle.class);
                intent.putExtra("CardNo", CardNo);
                intent.putExtra("CardType", "a");
                startActivity(intent);
            }
        });
    }

    /** The picture, black in visual-memory mode until the card's puzzle is finished, and the name. */
    public void ShowCard() {
        // Type "a" is the same card type handed to the puzzle screen.
        ivCard.setImageBitmap(gv.objAppData.getCardBitmap(aryCardsData, CardNo, "a", true));
        tvCardName.setText(gv.objAppData.getCardName(aryCardsData, CardNo, true));
    }

    public void ChangeCard(int step) {
        int total = gv.objAppData.getTotalCardsCount(aryCardsData);
        // Adding total before the modulo keeps the index non-negative: with 10 cards, back from 0
        // gives (0 - 1 + 10) % 10 = 9, and next from 9 gives 0.
        CardNo = (CardNo + step + total) % total;
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
        ShowCard();
        // Each card change counts one toward the full-screen ad.
        objADMgr.CountCardFullAd(this, 1);
        gv.objPromoMgr.ProcInAppReview(this, this, AppData.MyActivitys.Card, true);
    }

    public void Speech() {
        gv.AddClickSpeechCount(1);
        gv.objPromoMgr.SpeechTempCount++;
        // The previous speech is released first so repeated taps don't overlap.
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
        mpSpeech = MyTools.PlayAssetSound(this,
                gv.objAppData.getSpeech1FilePath(aryCardsData, CardNo, gv.objAppData.getFirstLangPath()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFroceFinishCardActivty)
            return;
        // The flag is cleared before redrawing, so the redraw and review prompt run once per
        // finished puzzle.
        if (gv.PuzzleFinish) {
            gv.PuzzleFinish = false;
            ShowCard();
            gv.objPromoMgr.ProcInAppReview(this, this, AppData.MyActivitys.Puzzle, true);
        }
        if (isLoadBannerAd)
            objADMgr.onResume(this);
    }

    @Override
    public void onPause() {
        // Speech is released on pause even when the flag is set; only the ad calls depend on it.
        mpSpeech = MyTools.ReleaseMediaPlayer(mpSpeech);
        if (!isFroceFinishCardActivty && isLoadBannerAd)
            objADMgr.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!isFroceFinishCardActivty && isLoadBannerAd)
            objADMgr.onDestroy();
        super.onDestroy();
    }
}
