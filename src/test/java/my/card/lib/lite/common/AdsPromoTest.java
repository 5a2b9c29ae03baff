/*
 * Each test rewrites settings through the inherited config helper, then either reads AD_Manager2
 * or Promo_Manager answers directly or drives a screen and inspects the dialogs shown, the
 * activities started and the fake AdView's last request.
 */
package my.card.lib.lite.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import my.card.lib.app.AppData.MyActivitys;
import my.card.lib.common.VM_Card2;
import school.app.star.AppTestBase;
import school.app.star.Card_B;
import school.app.star.R;

/** Ads, rating prompts, in-app review and the promotion rules. */
public class AdsPromoTest extends AppTestBase {
    Promo_Manager promo() {
        return gv.objPromoMgr;
    }

    @Test
    public void homeBannerShowsWhereItsFlagIsYAndNotWhenAdsAreRemoved() {
        Activity home = startHome();
        AdView banner = gv.objADMgr.AdView_AdMob;
        // The banner is the first child of rlAdView's first child, and its request must carry a G
        // content rating in its network extras.
        assertSame(banner, ((android.view.ViewGroup) ((RelativeLayout) home.findViewById(R.id.rlAdView)).getChildAt(0)).getChildAt(0));
        assertNotNull(banner.lastRequest);
        assertEquals("G", banner.lastRequest.networkExtras.values().iterator().next().getString("max_ad_content_rating"));

        // The test expects this setting to enable only the Card place; with Home off, InitBannerAD
        // returns an empty group.
        config("ad_banner_on_off_flag=N;N;Y");
        AD_Manager2 ad = gv.objADMgr;
        assertFalse(ad.isAdBannerEnabled(AD_Manager2.AD_Banner_Place.Home));
        assertTrue(ad.isAdBannerEnabled(AD_Manager2.AD_Banner_Place.Card));
        assertFalse(ad.isAdBannerEnabled(AD_Manager2.AD_Banner_Place.Quiz));
        assertEquals(0, ((android.view.ViewGroup) ad.InitBannerAD(home)).getChildCount());

        config("ad_card_flag=F");
        assertTrue(ad.isShowCardBannerAd());
        // A pure_ver of 0.5 counts as ad-free, which also hides the card banner and keeps the home
        // banner from sending any request.
        config("ad_card_flag=F", "pure_ver=0.5");
        assertTrue(ad.isRemoveAD());
        assertFalse(ad.isShowCardBannerAd());
        startHome();
        assertNull(ad.AdView_AdMob.lastRequest);
        config("ad_card_flag=F");
        PackageInfo pro = new PackageInfo();
        pro.packageName = "school.app.star.pro";
        // An installed package named after the app plus .pro also makes isRemoveAD true.
        shadowOf(gv.getPackageManager()).installPackage(pro);
        assertTrue(ad.isRemoveAD());
    }

    @Test
    public void cardFullAdLoadsAfterItsCountThenShowsAndCloses() {
        config("ad_card_flag=F", "ad_full_count=2");
        Card_B card = controller(Card_B.class, new Intent()).get();
        // With ad_full_count=2, two Next taps load the full ad, and the third shows AdActivity and
        // resets FullAdCount to 0; three taps per round move the card from 0 to 3, then to 6 % 6 =
        // 0.
        for (int round = 1; round <= 2; round++) {
            card.findViewById(R.id.btnNext).performClick();
            card.findViewById(R.id.btnNext).performClick();
            idleFor(200);
            assertTrue(gv.objADMgr.isFullADReady());
            card.findViewById(R.id.btnNext).performClick();
            idleFor(200);
            assertEquals(AdActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
            assertFalse(gv.objADMgr.isFullADReady());
            assertEquals(0, gv.objADMgr.FullAdCount);
            assertEquals(3 * round % 6, card.CardNo);
        }
    }

    @Test
    public void adWarningShowsOnlyOnce() {
        startHome();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(gv.getString(R.string.AD_Warning_Msg2),
                ((android.widget.TextView) warning.findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.reset();
        // The warning is remembered across starts, so the second home start shows no dialog.
        startHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptComesAfterItsCountsLaterPostponesAndRateStoresYesOnlyOnline() {
        config("rate_promote_flag=Y;2;0;3");
        gv.AddPuzzleFinishCount(1);
        gv.AddClickSpeechCount(1);
        Activity home = startHome();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Later stores LATER, and an immediate second call shows no dialog.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("LATER", promo().getHasGotoRateFlag());
        ShadowDialog.reset();
        promo().ShowRatePromoteDialog(home);
        assertNull(ShadowDialog.getLatestDialog());

        // Backdating the Later time by four days, 4 × 86,400,000 ms, lets the dialog come back.
        gv.getSharedPreferences(gv.CateID, 0).edit().putLong("RateLaterDate", System.currentTimeMillis() - 4 * 86400000L).commit();
        promo().ShowRatePromoteDialog(home);
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf((ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Rating opens the store page even offline, but the flag stays LATER because Yes is stored
        // only with a network.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("LATER", promo().getHasGotoRateFlag());
        assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().endsWith("id=school.app.star"));
    }

    @Test
    public void inAppReviewRunsTheFakeFlowOncePerScreenUntilReset() {
        gv.objAppData.TestMode = true;
        config("rate_card_flag=Y;2;0", "rate_puzzle_flag=Y;50;1;0", "rate_quiz_flag=N;0;0");
        Activity home = startHome();
        // Below the card threshold the review is refused; SpeechTempCount 3 passes it, one review
        // runs and is logged to FirebaseAnalytics, and a repeat on the same screen is refused
        // until ResetTempCount.
        assertFalse(promo().ProcInAppReview(home, home, MyActivitys.Card, true));
        promo().SpeechTempCount = 3;
        assertTrue(promo().ProcInAppReview(home, home, MyActivitys.Card, true));
        idle();
        assertEquals(1, promo().getInAppReviwCount());
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertFalse(promo().ProcInAppReview(home, home, MyActivitys.Card, true));
        promo().ResetTempCount();
        promo().SpeechTempCount = 3;
        assertTrue(promo().ProcInAppReview(home, home, MyActivitys.Card, true));
        promo().puzzleFinishTempCount = 2;
        assertTrue(promo().isShowInAppReviewAtPuzzleSuccess());
        // The quiz flag is N, so even 99 correct answers show no review.
        promo().QuizCorrectTempCount = 99;
        assertFalse(promo().isShowInAppReviewAtQuizSuccess());
    }

    @Test
    public void pureAndLatestVersionLockedAndPromoCardsAndThePen() {
        // pure_ver 0 and 1.1 are not pure and 1.0 is; after each versionName change below, a fresh
        // Promo_Manager answers, where 1.10 with version 2.0 is pure and 2.0 with version 1.2.1 is
        // not.
        config("pure_ver=0");
        assertFalse(promo().isPureVer());
        config("pure_ver=1.1");
        assertFalse(promo().isPureVer());
        config("pure_ver=1.0", "latest_ver=2.0");
        assertTrue(promo().isPureVer());
        assertFalse(promo().isLatestVer());
        PackageInfo app = shadowOf(gv.getPackageManager()).getInternalMutablePackageInfo(gv.getPackageName());
        app.versionName = "2.0";
        config("pure_ver=1.10");
        assertTrue(new my.card.lib.common.Promo_Manager(gv).isPureVer());
        app.versionName = "1.2.1";
        config("pure_ver=2.0");
        assertFalse(new my.card.lib.common.Promo_Manager(gv).isPureVer());

        config("lock_cards_idx=2", "show_myapps_flag=Y;1;40;10;1", "offline_cards=5");
        assertTrue(promo().isLockCard(2));
        assertFalse(promo().isLockCard(1));
        // One finished puzzle together with an ad click unlocks card 2.
        gv.vm_card.SetCardKeyValue("sun", VM_Card2.FinishPuzzle, true);
        gv.objADMgr.isClickAd = true;
        assertFalse(promo().isLockCard(2));
        assertTrue(promo().isPromoCard(6));
        assertFalse(promo().isPromoCard(5));

        // The pen is normal on card 0 and gone on card 6; visual memory mode hides it,
        // offline_cards=1 locks it, and clearing needGetAllCardsToUnLockPen makes it normal again.
        assertEquals(Promo_Manager.DrawPenState.NORMAL, promo().getDrawPenState(0));
        assertEquals(Promo_Manager.DrawPenState.GONE, promo().getDrawPenState(6));
        gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
        assertEquals(Promo_Manager.DrawPenState.GONE, promo().getDrawPenState(0));
        config("offline_cards=1");
        assertEquals(Promo_Manager.DrawPenState.LOCK, promo().getDrawPenState(0));
        gv.objAppData.needGetAllCardsToUnLockPen = false;
        assertEquals(Promo_Manager.DrawPenState.NORMAL, promo().getDrawPenState(0));
    }
}
