/*
 * Extends the library home screen with the lite additions: it puts the shared ad manager's Home
 * banner into the layout, requests a banner unless ads are removed, shows the ad notice and rating
 * dialogs, and passes the activity's resume, pause and destroy on to the ad manager.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.widget.RelativeLayout;

import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager2;

/**
 * The lite home screen: the Home banner, the ad notice and the rating prompt.
 */
public class Main extends my.card.lib.activity.Main {
    public RelativeLayout rlAdView = null;        //AD顯示區
    public AD_Manager2 objADMgr;
    public GlobalVariable gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gv is assigned before super.onCreate, so it is already set if the base onCreate runs the
        // overridden Init, which reads it.
        gv = (GlobalVariable) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);

        super.Init();

        objADMgr = gv.objADMgr;
        // The shared manager is pointed at this activity before the banner is built for it.
        objADMgr.mContext = this;
        objADMgr.AdBannerPlace = AD_Manager2.AD_Banner_Place.Home;
        rlAdView.addView(objADMgr.InitBannerAD(this));
        if (!objADMgr.isRemoveAD())
            objADMgr.RequestBannerAd();

        gv.objPromoMgr.ShowADWarningDialog(this);
        gv.objPromoMgr.ShowRatePromoteDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        objADMgr.onResume(this);
    }

    @Override
    public void onPause() {
        // The ad manager pauses before the base activity does, and on destroy it is torn down
        // before the base.
        objADMgr.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        objADMgr.onDestroy();
        super.onDestroy();
    }
}
