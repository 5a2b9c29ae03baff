/*
 * Connects the quiz activity to the ad manager held by the application object. Init adds a banner
 * container and prepares the interstitial. StartPuzzle counts toward a full-screen ad, and if one
 * is shown it holds the next puzzle until onResume. Lifecycle callbacks reach the banner only
 * after a banner request has been made.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager2;

public class Quiz_Type_B extends my.card.lib.activity.Quiz_Type_B {
    public RelativeLayout rlAdView = null;        //AD顯示區
    public AD_Manager2 objADMgr;	                        //廣告管理員
    public GlobalVariable gv;

    /**
     * Set on the first banner request; stops repeat requests and gates banner pause, resume and
     * destroy.
     */
    boolean isLoadBannerAd = false;
    /**
     * Set when an interstitial show was posted, so the puzzle starts in onResume after the ad
     * closes.
     */
    boolean StartPuzzleOnResume = false;

    /**
     * gv is assigned before super.onCreate so it is ready for any callback the base class makes
     * while it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //全域變數
        gv = (GlobalVariable) getApplication();

        //在SetContentView之前執行
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void Init() {

        try{

            rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);

            super.Init();

            objADMgr = gv.objADMgr;
            // The manager is shared, so it is pointed at this activity; getAdSize casts mContext
            // to Activity.
            objADMgr.mContext = this;

            objADMgr.AdBannerPlace = AD_Manager2.AD_Banner_Place.Quiz;
            // Resets FullAdCount to 0 unless ads are removed, so the quiz counts from zero each
            // time this screen is created.
            objADMgr.InitFullAD(this);

            View adView;
            // Returns an empty layout when the Quiz banner is off; otherwise the ad view is only
            // created here, and it is loaded later in StartPuzzle.
            adView = objADMgr.InitBannerAD(this);
            rlAdView.addView(adView);

        }catch(Exception e){

            System.out.println("load ad error: " + e.getMessage());

        }


    }


    @Override
    public void StartPuzzle(){
        if (RightCount > objADMgr.get_QuizNeedInternetHint())
            if (MyTools.isInternetConnected(this) == false)
                MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);

        //Count Full AD & Load
        if (objADMgr.CountQuizFullAd(this, 1)) {
            // True only when ShowFullAD posted the interstitial.
            StartPuzzleOnResume=true;
        }else {
            //ShowPuzzle
            super.StartPuzzle();
        }


        if(isLoadBannerAd == false) {
            if (objADMgr.isShowQuizBannerAD()) {
                isLoadBannerAd = true;
                objADMgr.RequestBannerAd();
            }
        }

    }

    @Override
    public void ProcEvent(){
        super.ProcEvent();
    }


    @Override
    public void onResume(){
        super.onResume();

        // The flag is cleared first because StartPuzzle can set it again.
        if(StartPuzzleOnResume)
        {
            StartPuzzleOnResume=false;
            StartPuzzle();
        }

        if(isLoadBannerAd)
            objADMgr.onResume(this);
    }
    @Override
    public void onPause(){
        // When the base class marks a forced finish, the banner calls are skipped.
        if(isFroceFinishCardActivty == false) {
            if(isLoadBannerAd)
                objADMgr.onPause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy(){
        if(isFroceFinishCardActivty == false) {
            if(isLoadBannerAd)
                objADMgr.onDestroy();
        }
        super.onDestroy();
    }


}
