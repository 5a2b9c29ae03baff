/*
 * Decides when promotional and gated features appear, using remote-config string lists and usage
 * counters held on the application's GlobalVariable (mygv). The checks isShowPromoCard2,
 * isShowPromoCard and isShowMoreAppsButton all end in isShowMyAppBar, which reads positions of the
 * show_myapps_flag list through the cfg_ShowMyAppBar* accessors and compares them with speech,
 * puzzle and card counters. getDrawPenState and isLockCard combine the same counters with
 * ad-manager state to gate cards and the pen. Rating and ad-warning progress is kept in
 * SharedPreferences named by mygv.CateID under the keys HasShowADWarningDialog, HasGotoRate and
 * RateLaterDate.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;

import my.card.lib.app.AppData;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class Promo_Manager extends my.card.lib.common.Promo_Manager {

    /**
     * Results of getDrawPenState; callers decide how each value is rendered.
     */
    public enum DrawPenState {
        GONE,
        LOCK,
        NORMAL
    }

    /**
     * Reset to false at the start of every ShowRatePromoteDialog call; nothing in this class sets
     * it to true.
     */
    public boolean checkRatePromo = false;

    GlobalVariable mygv;

    static Promo_Manager mPromoMgr = null;

    /**
     * Lazily creates one cached instance without synchronization; only the first caller's context
     * is used, and later contexts are ignored.
     */
    public static Promo_Manager getInstance(Context pContext) {
        if (mPromoMgr == null) {
            mPromoMgr = new Promo_Manager(pContext);
        }

        return mPromoMgr;
    }

    public Promo_Manager(Context pContext) {
        super(pContext);
        // The application object must be a GlobalVariable, otherwise this cast throws
        // ClassCastException during construction.
        mygv = (GlobalVariable) pContext.getApplicationContext();
    }

    /**
     * Checks run in order and the first match wins. For example, in the pure version the pen is
     * hidden only after the rate-us, normal-mode and test-mode checks have all failed. At the end,
     * with cfg_OfflineCards of 5, finishing 3 cards gives GONE and finishing 5 gives LOCK, unless
     * every card is finished, which gives NORMAL.
     */
    public DrawPenState getDrawPenState(int index) {

        if (!isSupportDrawPen) {
            return DrawPenState.GONE;
        }

        //正在打开的是推广卡牌，隐藏画笔
        if (mygv.objPromoMgr.isPromoCard(index)) {
            return DrawPenState.GONE;
        }

        if (mygv.objPromoMgr.isLockCard(index)) {
            return DrawPenState.GONE;
        }

        if (getHasRateUs()) {
            return DrawPenState.NORMAL;
        }

        if (mygv.vm_card.card_mode == VM_Card2.CardMode.Normal) {
            return DrawPenState.NORMAL;
        }

        if (mygv.objAppData.isTestMode()) {
            return DrawPenState.NORMAL;
        }

        if (isPureVer()) {
            return DrawPenState.GONE;
        }

        if (!mygv.objAppData.needGetAllCardsToUnLockPen) {
            return DrawPenState.NORMAL;
        }

        if (mygv.objAppData.getFinishCount() >= mygv.objAppData.getTotalCardsCount(null, true)) {
            //已经免费试用完所有卡牌
            return DrawPenState.NORMAL;
        }

        // Reached only when the pen is tied to finishing cards and not all cards are finished yet.
        if (mygv.objAppData.getFinishCount() >= mygv.objADMgr.cfg_OfflineCards()) {
            return DrawPenState.LOCK;
        } else {
            return DrawPenState.GONE;
        }
    }

    /**
     * The configured string is first parsed as a float only to detect the disabled case: a value
     * that parses to 0, or fails to parse, turns the feature off. Otherwise the result is true
     * when MyTools.CompareVersion ranks the installed version at or above the configured one.
     */
    @Override
    public boolean isPureVer() {
        if (!mygv.objADMgr.cfg_PureVerStr().isEmpty()) {
            float _VerBegin = MyTools.TryParseFloat(mygv.objADMgr.cfg_PureVerStr(), 0);
            if (_VerBegin == 0) {
                //暂时不启用
                return false;
            } else {
                return MyTools.CompareVersion(MyTools.GetAppVerStr(ctx), mygv.objADMgr.cfg_PureVerStr()) >= 0;
            }
        }

        return false;
    }

    /**
     * The threshold comes from the ad manager's config, not from show_myapps_flag.
     */
    public boolean isCardAdReachVMCount() {
        Log.d("Admob:", "isCardAdReachVMCount:" + mygv.vm_card.GetVMCardFinishCount() + "/" + mygv.objADMgr.cfg_AdCardMinVMFinishCount());
        return mygv.vm_card.GetVMCardFinishCount() >= mygv.objADMgr.cfg_AdCardMinVMFinishCount();
    }

    /**
     * Reaching either threshold is enough: the speech-click count or the puzzle-finish count.
     */
    public boolean isCardAdReachNormalCount() {
        Log.d("Admob:", "isCardAdReachNormalCount:" + mygv.ClickSpeechCount + "/" + mygv.objADMgr.cfg_AdCardMinSpeechCount() + "," + mygv.PuzzleFinishCount + "/" + mygv.objADMgr.cfg_AdCardMinPuzzleCount());
        return (mygv.ClickSpeechCount >= mygv.objADMgr.cfg_AdCardMinSpeechCount())
                || (mygv.PuzzleFinishCount >= mygv.objADMgr.cfg_AdCardMinPuzzleCount());
    }

    /**
     * Uses position 4 of show_myapps_flag, default 1.
     */
    public boolean isShowMyAppBarReachVMCount() {
        Log.d("Admob:", "isShowMyAppBarReachVMCount:" + mygv.vm_card.GetVMCardFinishCount() + "/" + cfg_ShowMyAppBarVMCount());
        return mygv.vm_card.GetVMCardFinishCount() >= cfg_ShowMyAppBarVMCount();
    }

    /**
     * Uses positions 2 (speech, default 40) and 3 (puzzle, default 10); either one passing is
     * enough.
     */
    public boolean isShowMyAppBarReachNormalCount() {
        Log.d("Admob:", "isShowMyAppBarReachNormalCount:" + mygv.ClickSpeechCount + "/" + cfg_ShowMyAppBarSpeechCount() + "," + mygv.PuzzleFinishCount + "/" + cfg_ShowMyAppBarPuzzleCount());
        return (mygv.ClickSpeechCount >= cfg_ShowMyAppBarSpeechCount())
                || (mygv.PuzzleFinishCount >= cfg_ShowMyAppBarPuzzleCount());
    }

    /**
     * Treats every index from the card total plus AdditionCardsCount minus one upward as a promo
     * slot. With 20 cards and 1 addition, index 20 and above count as promo.
     */
    public boolean isPromoCard(int index) {
        return index >= mygv.objAppData.getTotalCardsCount(null) + mygv.AdditionCardsCount - 1;
    }

    /**
     * True whenever the ProVerPackageName resource is non-empty; whether that package is installed
     * is never checked.
     */
    public boolean HasProVersion() {
        boolean has_pro_ver = false;

        String ProVerPackageName = ctx.getString(R.string.ProVerPackageName);
        if (!ProVerPackageName.isEmpty()) {
            has_pro_ver = true;
        }

        return has_pro_ver;
    }

    /**
     * Shows the warning at most once per preference file. The flag is written only after the
     * dialog is shown, so while ads are removed nothing is recorded and later calls check again.
     */
    public void ShowADWarningDialog(Context context) {
        SharedPreferences sp = ctx.getSharedPreferences(mygv.CateID, Context.MODE_PRIVATE);
        boolean HasShowDialog = sp.getBoolean("HasShowADWarningDialog", false);

        if (!HasShowDialog) {

            if (!mygv.objADMgr.isRemoveAD()) {
                mygv.objPromoMgr.cfg_ShowMyAppBarFlag0();

                int msgid = R.string.AD_Warning_Msg;
                // A second message is chosen when a pro package name is configured.
                if (HasProVersion()) {
                    msgid = R.string.AD_Warning_Msg2;
                }

                MyTools.ShowDialog2(context, R.string.InfoTitle, msgid);
                // commit() writes synchronously, so the flag is stored before this method returns.
                sp.edit().putBoolean("HasShowADWarningDialog", true).commit();
            }
        }
    }

    public boolean isShowMoreAppsButton() {
        return isShowMyAppBar();
    }

    public boolean isShowPromoCard() {

        return isShowMyAppBar();
    }

    public boolean isShowPromoCard2() {

        return isShowPromoCard();
    }

    /**
     * Order matters: the bar must exist and be loaded even in test mode, and test mode then
     * overrides ad removal, the "N" flag, install days and the counters. With no config the flag
     * defaults to "N", so outside test mode the bar stays hidden.
     */
    public boolean isShowMyAppBar() {
        String ShowMyAppBarFlag0 = mygv.objPromoMgr.cfg_ShowMyAppBarFlag0();

        if (mygv.myAppBar == null) {
            return false;
        }

        if (!mygv.myAppBar.LoadSuccessed) {
            return false;
        }

        if (mygv.objAppData.isTestMode()) {
            return true;
        }

        if (mygv.objADMgr.isRemoveAD()) {
            return false;
        }

        if (ShowMyAppBarFlag0.equals("N")) {
            //暂停启用更多应用
            return false;
        }

        // Install days are compared with position 1 of show_myapps_flag.
        if (MyTools.GetAppInstallDays(ctx) < cfg_ShowMyAppBarMinDays()) {
            //安装天数未达到  （默认1）
            return false;
        }

        if (isShowMyAppBarReachVMCount()) {
            return true;
        }

        if (isShowMyAppBarReachNormalCount()) {
            return true;
        }

        return false;
    }

    /**
     * Only cards the ad manager marks as locked can be locked here. The pure version keeps them
     * locked. Otherwise they stay locked until the finish count reaches position 4 of
     * show_myapps_flag (default 1), and after that they unlock only if isClickAd is set.
     */
    public boolean isLockCard(int cardidx) {

        if (mygv.objADMgr.isCardLock(cardidx)) {
            if (isPureVer()) {
                return true;
            }

            // This reuses the app-bar VM threshold as the number of free cards.
            int FreeCount = mygv.objPromoMgr.cfg_ShowMyAppBarVMCount();
            if (mygv.objAppData.getFinishCount() < FreeCount) {
                return true;
            }

            if (mygv.objADMgr.isClickAd) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Positions of this list: 0 is the on/off flag, 1 is minimum install days, 2 is speech count,
     * 3 is puzzle count and 4 is the VM finish count. Each accessor below falls back to its
     * default when the list is too short, and passes the same default to TryParseInt. For example,
     * ["Y","3"] gives flag Y, 3 days, 40 speech, 10 puzzle and a VM count of 1.
     */
    public ArrayList<String> cfg_ShowMyAppsFlag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.show_myapps_flag, "");
    }

    /**
     * An empty or null list yields "N", which isShowMyAppBar treats as disabled.
     */
    public String cfg_ShowMyAppBarFlag0() {
        ArrayList<String> showmyappsflag = cfg_ShowMyAppsFlag();
        if ((showmyappsflag != null) && (showmyappsflag.size() > 0)) {
            String item = showmyappsflag.get(0);
            return item;
        }

        return "N";
    }

    public int cfg_ShowMyAppBarMinDays() {

        ArrayList<String> showmyappsflag = cfg_ShowMyAppsFlag();
        if ((showmyappsflag != null) && (showmyappsflag.size() > 1)) {
            String item = showmyappsflag.get(1);

            return MyTools.TryParseInt(item, 1);
        }

        return 1;
    }

    public int cfg_ShowMyAppBarSpeechCount() {

        ArrayList<String> showmyappsflag = cfg_ShowMyAppsFlag();
        if ((showmyappsflag != null) && (showmyappsflag.size() > 2)) {
            String item = showmyappsflag.get(2);

            return MyTools.TryParseInt(item, 40);
        }

        return 40;
    }

    public int cfg_ShowMyAppBarPuzzleCount() {

        ArrayList<String> showmyappsflag = cfg_ShowMyAppsFlag();
        if ((showmyappsflag != null) && (showmyappsflag.size() > 3)) {
            String item = showmyappsflag.get(3);

            return MyTools.TryParseInt(item, 10);
        }

        return 10;
    }

    public int cfg_ShowMyAppBarVMCount() {

        ArrayList<String> showmyappsflag = cfg_ShowMyAppsFlag();
        if ((showmyappsflag != null) && (showmyappsflag.size() > 4)) {
            String item = showmyappsflag.get(4);

            return MyTools.TryParseInt(item, 1);
        }

        return 1;
    }

    /**
     * Unlike the other rate buttons, this one opens the store without calling SaveHasRateUs. The
     * dialog has no cancel button, so it closes only by dismissal.
     */
    public void ShowRateDialog2(final Context context) {

        mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.Rate_Promote_Msg3);
        builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                MyTools.GotoPlayMarket(context);
            }
        });

        builder.show();
    }

    /**
     * Falls back to the superclass dialog when the app bar is missing, not loaded, or promo cards
     * are disabled. Otherwise it builds an exit dialog with Yes (quit), No (does nothing) and Rate
     * buttons, optionally with a grid of promoted apps.
     */
    @Override
    public void showQuitDialog(final Activity a) {
        if ((mygv.myAppBar == null)
                || (!mygv.objPromoMgr.isShowPromoCard2())
                || ((mygv.myAppBar != null) && (!mygv.myAppBar.LoadSuccessed))
        ) {
            super.showQuitDialog(a);
            return;
        }

        //build and show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(R.string.Exit_Msg);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MyTools.QuitApp(a);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int arg1) {
                mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // The rating is recorded only when a connection is available; the store is opened
                // either way.
                if (MyTools.isInternetConnected(a)) {
                    SaveHasRateUs();
                }

                MyTools.GotoPlayMarket(a);
            }
        });

        GridView gvList = null;

        // The app grid is added only when at least one of the bar's alObjs_NotExist lists has
        // entries; otherwise the dialog has no custom view.
        if ((!mygv.myAppBar.alObjs_NotExist.isEmpty()) || (!mygv.myAppBar.alObjs_NotExist_New.isEmpty())) {
            LayoutInflater factory = LayoutInflater.from(a);
            View v = factory.inflate(R.layout.promote_card_3, null);

            v.findViewById(R.id.loadingBar).setVisibility(View.GONE);

            v.setBackgroundResource(android.R.color.transparent);
            v.setPadding(1, 0, 1, 0);

            v.findViewById(R.id.ibClose).setVisibility(View.GONE);

            gvList = (GridView) v.findViewById(R.id.gvMyApps);

            String ScreenSize = MyTools.GetScreenSize(a);
            // On xlarge screens the grid uses four columns.
            if (ScreenSize.equals("xlarge")) {
                gvList.setNumColumns(4);
            }

            gvList.setAdapter(mygv.myAppBar.GetMyPromoteAppsGridViewAdapter(a, true));
            gvList.setOnItemClickListener(mygv.myAppBar.AppItemClickListener);

            builder.setView(v);
        }

        // gvList is non-null only when the grid was built above, so plain exit dialogs keep their
        // default size.
        if (MyTools.GetScreenSize(a).equals("xlarge") && (gvList != null)) {

            DisplayMetrics metric = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay()
                    .getMetrics(metric);
            int height = metric.heightPixels; // 屏幕高度（像素）
            int width = metric.widthPixels; // 屏幕宽度（像素）
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();

            // Called after show() so that the size applies to the displayed window. On a 1600x2560
            // screen this gives 1440 by 1969 pixels.
            window.setLayout((int) (width * 0.9),
                    (int) (height / 1.3));
        } else {
            //show我的应用列表
            builder.show();
        }
    }

    /**
     * With no stored date this returns now, so a missing RateLaterDate counts as zero days since
     * "later".
     */
    Date getRateLaterDate() {
        SharedPreferences sp = ctx.getSharedPreferences(mygv.CateID, Context.MODE_PRIVATE);
        long l = sp.getLong("RateLaterDate", (new Date()).getTime());
        return new Date(l);
    }

    /**
     * Stops for the pure version, for a stored HasGotoRate of YES or NEVER, and for an empty
     * rate-promote config. Config positions are: 0 to enable (a value starting with "N" disables),
     * 1 for minimum combined finishes (default 50), 2 for minimum install days (default 1) and 3
     * for the delay after "later" (default 3).
     */
    public void ShowRatePromoteDialog(final Activity activity) {

        checkRatePromo = false;

        if (isPureVer()) {
            return;
        }

        String HasGotoRate = getHasGotoRateFlag();
        if (HasGotoRate.equals("YES")) {
            return;
        }

        if (HasGotoRate.equals("NEVER")) {
            return;
        }

        ArrayList<String> ratepromoflag = mygv.objADMgr.cfg_RatePromoteFlag();
        if ((ratepromoflag == null) || (ratepromoflag.size() == 0)) {
            return;
        }

        if ((ratepromoflag.size() > 0) && (ratepromoflag.get(0).startsWith("N"))) {
            //不启用app内评价提示
            return;
        }

        int TotalMinFinishCount = 50;
        if (ratepromoflag.size() > 1) {
            TotalMinFinishCount = MyTools.TryParseInt(ratepromoflag.get(1), 50);
        }
        int minDays = 1;
        if (ratepromoflag.size() > 2) {
            minDays = MyTools.TryParseInt(ratepromoflag.get(2), 1);
        }
        int LaterDays = 3;       //3天后再提示
        if (ratepromoflag.size() > 3) {
            LaterDays = MyTools.TryParseInt(ratepromoflag.get(3), 3);
        }

        long days = MyTools.GetAppInstallDays(ctx);
        int msgid = R.string.Rate_Promote_Msg;

        boolean showventure = false;

        int TotalFinishCount = (mygv.PuzzleFinishCount + mygv.ClickSpeechCount);
        // After "later", only the days since RateLaterDate matter and the counters are ignored.
        if (HasGotoRate.equals("LATER")) {
            Date LaterDate = getRateLaterDate();
            int d = MyTools.GetDaysBetweenTwoDate(new Date(), LaterDate);

            if (d >= LaterDays) {
                showventure = true;
            }
        } else {
            // A minimum of 0 or less turns this path off. With ["Y","30","2"], 20 puzzles plus 15
            // speech clicks gives 35, which is at least 30, and 3 install days is at least 2, so
            // the dialog shows.
            if ((TotalMinFinishCount > 0) && (TotalFinishCount >= TotalMinFinishCount)) {
                if (days >= minDays) {
                    showventure = true;
                }
            }
        }

        if (!showventure) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.rate_title);
        builder.setMessage(msgid);
        builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                if (MyTools.isInternetConnected(activity)) {
                    SaveHasRateUs();
                }
                MyTools.GotoPlayMarket(activity);
            }
        });

        // The "later" choice stores LATER and the current time in two separate commits. Dismissing
        // the dialog without a button changes nothing, so the prompt can appear on the next call.
        builder.setNeutralButton(R.string.rate_no_later, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sp = ctx.getSharedPreferences(mygv.CateID, Context.MODE_PRIVATE);
                sp.edit().putString("HasGotoRate", "LATER").commit();
                sp.edit().putLong("RateLaterDate", (new Date()).getTime()).commit();
            }
        });

        builder.show();
    }

    /**
     * Position 0 must equal "Y" exactly, position 1 is the minimum days since first install
     * (default 1), and position 2 is a count that must be strictly exceeded (default 40). With
     * fewer than three entries this never returns true. With ["Y","1","40"], a total of 41 returns
     * true and a total of 40 returns false.
     */
    public boolean isShowHomePagePromoteCards() {
        ArrayList<String> HomePromoteFlag = mygv.objADMgr.cfg_HomePromoteFlag();
        if ((HomePromoteFlag == null) || (HomePromoteFlag.size() == 0)) {
            return false;
        }

        if ((HomePromoteFlag.size() > 0) && (!HomePromoteFlag.get(0).equals("Y"))) {
            //不启用首页推荐应用列表
            return false;
        }

        if (HomePromoteFlag.size() > 1) {
            int MinDays = MyTools.TryParseInt(HomePromoteFlag.get(1), 1);

            Date nFirstInstallTime = MyTools.GetAppFirstInstallTime(ctx, "");
            Date nCurDate = new Date();
            int days = MyTools.GetDaysBetweenTwoDate(nCurDate, nFirstInstallTime);

            if (days < MinDays) {
                return false;
            }
        }

        if (HomePromoteFlag.size() > 2) {
            int CheckCardsCount = MyTools.TryParseInt(HomePromoteFlag.get(2), 40);

            int num = mygv.PuzzleFinishCount + mygv.ClickSpeechCount;
            if (num > CheckCardsCount) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates the answer to the ad manager.
     */
    @Override
    public boolean isLatestVer() {
        return mygv.objADMgr.isLatestVer();
    }

    /**
     * Raw list for the ad_card_flag config key, with an empty-string default passed to getList.
     */
    public ArrayList<String> cfg_AdCardFlag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_card_flag, "");
    }

    /**
     * After the superclass shows the review flow, logs an InAppReview event with the calling
     * activity's enum name and the count from getInAppReviwCount, which is read after super
     * returns.
     */
    @Override
    public void InAppReview_Show(final Activity a, final AppData.MyActivitys activity) {
        super.InAppReview_Show(a, activity);

        Bundle params = new Bundle();
        params.putString("from", activity.name());
        params.putInt("count", getInAppReviwCount());
        mygv.myFGA.logEvent_CUSTOM("InAppReview", params);
    }
}
