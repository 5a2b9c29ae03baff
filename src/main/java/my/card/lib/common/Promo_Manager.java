/*
 * Decides when to ask users to rate the app and runs the prompts: a rate dialog leading to the
 * Play store, a quit dialog with a rate button, and the Play in-app review flow. The rated flag
 * lives in the SharedPreferences file named by gv.CateID, and the lifetime review count lives in
 * gv.myDB. ProcInAppReview runs one of the isShowInAppReview checks, which compare the public temp
 * counters with thresholds from config lists. InAppReview_Request then fetches or reuses a
 * ReviewInfo that InAppReview_Show launches, marking that trigger as done. The same class also
 * answers visibility questions such as pure version, kids category and whether to show the
 * more-apps button.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.AppData.MyActivitys;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.ConfigManager.ConfigKey;

public class Promo_Manager {

    static Promo_Manager mPromoMgr = null;
    public Context ctx;
    public GlobalVariable gv;

    public boolean isSupportDrawPen = true;
    /**
     * Per-session counters that the isShowInAppReview checks compare against config thresholds;
     * ResetTempCount sets them back to 0.
     */
    public int puzzleFinishTempCount = 0;
    public int SpeechTempCount = 0;
    public int QuizCorrectTempCount = 0;

    ReviewManager ReviewMgr;
    /**
     * Each flag is set after a review flow completes for its trigger, which blocks a second prompt
     * there until ResetTempCount.
     */
    boolean HasShowInAppReviewAtCardChange = false;
    boolean HasShowInAppReviewAtPuzzleFinish = false;
    boolean HasShowInAppReviewAtQuizSuccess = false;
    /**
     * Cached result of requestReviewFlow; it is cleared as soon as a flow is launched.
     */
    ReviewInfo mReviewInfo = null;

    public Promo_Manager(Context context) {
        ctx = context;
        gv = (GlobalVariable) ctx.getApplicationContext();
    }

    public static Promo_Manager getInstance(Context context) {
        if (mPromoMgr == null) {
            mPromoMgr = new Promo_Manager(context);
        }
        return mPromoMgr;
    }

    public String getHasGotoRateFlag() {
        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        // A missing key reads as "NO", so getHasRateUs stays false until SaveHasRateUs runs.
        String _HasVoted = settings.getString("HasGotoRate", "NO");
        return _HasVoted;
    }

    public void SaveHasRateUs() {
        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        settings.edit().putString("HasGotoRate", "YES").commit();
    }

    public boolean getHasRateUs() {
        String _HasVoted = getHasGotoRateFlag();
        return _HasVoted.equals("YES");
    }

    public void ShowRateDialog(final Context context) {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.Rate_Promote_Msg);
        builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                if (MyTools.isInternetConnected(context)) {
                    // The flag is saved only when online, so a tap made offline leaves later
                    // prompts possible, while the store is still opened below.
                    SaveHasRateUs();
                }
                MyTools.GotoPlayMarket(context);
            }
        });
        builder.setNegativeButton(R.string.CancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showQuitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Exit_Msg);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Releases the sound pool and destroys vm_card before QuitApp.
                        if (gv != null) {
                            gv.mSoundManager.Release();
                            gv.vm_card.destroy();
                        }
                        MyTools.QuitApp(activity);
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The neutral button goes to the store without saving the rated flag, unlike
        // ShowRateDialog.
        builder.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MyTools.GotoPlayMarket(activity);
            }
        });
        builder.show();
    }

    /**
     * Dots are stripped to check that each version is a number above 0, so "2.1.0" gives 210 and
     * "0" turns the pure version off. The versions are then compared part by part.
     */
    public boolean isPureVer() {
        boolean ret = false;
        String pure_ver_str = gv.mConfigManager.get(ConfigManager.ConfigKey.pure_ver, "");
        if (pure_ver_str != "") {
            String ver_str = MyTools.GetAppVerStr(ctx);
            float PureVer = MyTools.TryParseFloat(pure_ver_str.replace(".", ""), 0);
            float CurVer = MyTools.TryParseFloat(ver_str.replace(".", ""), 0);
            if (PureVer > 0 && CurVer > 0 && MyTools.CompareVersion(ver_str, pure_ver_str) >= 0)
                ret = true;
        }
        return ret;
    }

    public boolean isKidsCate() {
        String rsc_str = ctx.getString(R.string.KidsCate);
        boolean ret = false;
        // A "Y" anywhere in the KidsCate string marks a kids category.
        if (rsc_str != null && rsc_str.contains("Y"))
            ret = true;
        return ret;
    }

    /**
     * Checks run in order and the first match wins: test mode shows the button, a pure version
     * hides it, and a kids app whose config failed to load hides it. Otherwise pro builds show it,
     * except a kids app on the latest version with at most 2 combined puzzle finishes and speech
     * clicks (1 + 1 hides it, 2 + 1 shows it). Free builds show it only if gv.myAppBar exists and
     * reports LoadSuccessed.
     */
    public boolean isShowMoreAppButton() {
        AppData appData = gv.objAppData;
        if (appData.isTestMode()) return true;
        if (isPureVer()) return false;
        if (!gv.mConfigManager.isConfigLoadSuccess() && isKidsCate()) return false;
        boolean ret = false;
        if (MyTools.isProVersion(ctx)) {
            ret = true;
            if (isKidsCate()) {
                if (isLatestVer() && (gv.PuzzleFinishCount + gv.ClickSpeechCount) <= 2) {
                    ret = false;
                }
            }
        } else {
            if (gv.myAppBar != null)
                ret = gv.myAppBar.LoadSuccessed;
        }
        return ret;
    }

    public boolean isLatestVer() {
        boolean ret = false;
        String vm_latest_ver = gv.mConfigManager.get(ConfigManager.ConfigKey.latest_ver, "");
        // This is an exact string match, so "1.2" and "1.2.0" count as different versions.
        if (vm_latest_ver.equals(MyTools.GetAppVerStr(ctx)))
            ret = true;
        return ret;
    }

    public void ResetTempCount() {
        puzzleFinishTempCount = 0;
        SpeechTempCount = 0;
        QuizCorrectTempCount = 0;
        HasShowInAppReviewAtCardChange = false;
        HasShowInAppReviewAtPuzzleFinish = false;
        HasShowInAppReviewAtQuizSuccess = false;
    }

    /**
     * Card, Puzzle and Quiz each pass through their own check; any other MyActivitys value goes
     * straight to the request. True means a request was made, not that a review was shown.
     */
    public boolean ProcInAppReview(final Context context, final Activity act, MyActivitys DlgId, boolean InAppReview_PlayNow) {
        switch (DlgId) {
            case Card:
                if (!isShowInAppReviewAtCardChange()) return false;
                break;
            case Puzzle:
                if (!isShowInAppReviewAtPuzzleSuccess()) return false;
                break;
            case Quiz:
                if (!isShowInAppReviewAtQuizSuccess()) return false;
                break;
        }
        InAppReview_Request(context, act, DlgId, InAppReview_PlayNow);
        return true;
    }

    public boolean isShowInAppReviewAtCardChange() {
        if (isPureVer()) return false;
        if (getHasRateUs()) return false;
        if (HasShowInAppReviewAtCardChange) return false;
        // List items are: enable flag, count threshold, minimum install days. With "Y;60;3" the
        // prompt needs at least 3 install days and SpeechTempCount above 60, so 61 or more; card
        // changes are measured by the speech counter.
        ArrayList<String> sl = gv.mConfigManager.getList(ConfigKey.rate_card_flag, "Y;60;0");
        boolean showFlag = false;
        // A first item other than "Y" disables the prompt, and a list with fewer than two items
        // never sets showFlag.
        if (sl != null && sl.size() > 0 && !sl.get(0).equals("Y")) return false;
        if (sl != null && sl.size() > 2) {
            int showDays = MyTools.TryParseInt(sl.get(2), 0);
            if (MyTools.GetAppInstallDays(ctx) < showDays) return false;
        }
        if (sl != null && sl.size() > 1) {
            int TempCount = MyTools.TryParseInt(sl.get(1), 60);
            Log.d("InAppReview", "isShowInAppReviewAtCardChange:" + SpeechTempCount + "/" + TempCount);
            if (SpeechTempCount > TempCount)
                showFlag = true;
        }
        return showFlag;
    }

    public boolean isShowInAppReviewAtPuzzleSuccess() {
        if (isPureVer()) return false;
        if (getHasRateUs()) return false;
        if (HasShowInAppReviewAtPuzzleFinish) return false;
        // Items are: flag, speech threshold, puzzle threshold, minimum install days. Either
        // counter passing its threshold is enough, so with the default list 11 finished puzzles or
        // 51 speech clicks trigger it.
        ArrayList<String> sl = gv.mConfigManager.getList(ConfigKey.rate_puzzle_flag, "Y;50;10;0");
        boolean showFlag = false;
        if (sl != null && sl.size() > 0 && !sl.get(0).equals("Y")) return false;
        if (sl != null && sl.size() > 3) {
            int showDays = MyTools.TryParseInt(sl.get(3), 0);
            if (MyTools.GetAppInstallDays(ctx) < showDays) return false;
        }
        // These defaults cover lists with fewer items and match the values in the default list.
        int TempCount_Speech = 50;
        if (sl != null && sl.size() > 1)
            TempCount_Speech = MyTools.TryParseInt(sl.get(1), 50);
        int TempCount_Puzzle = 10;
        if (sl != null && sl.size() > 2)
            TempCount_Puzzle = MyTools.TryParseInt(sl.get(2), 10);
        Log.d("InAppReview", "isShowInAppReviewAtPuzzleSuccess:" + puzzleFinishTempCount + "/" + TempCount_Puzzle
                + "," + SpeechTempCount + "/" + TempCount_Speech);
        if (puzzleFinishTempCount > TempCount_Puzzle || SpeechTempCount > TempCount_Speech)
            showFlag = true;

        return showFlag;
    }

    public boolean isShowInAppReviewAtQuizSuccess() {
        if (isPureVer()) return false;
        if (getHasRateUs()) return false;
        if (HasShowInAppReviewAtQuizSuccess) return false;
        ArrayList<String> sl = gv.mConfigManager.getList(ConfigKey.rate_quiz_flag, "Y;30;0");
        boolean showFlag = false;
        if (sl != null && sl.size() > 0 && !sl.get(0).equals("Y")) return false;
        if (sl != null && sl.size() > 2) {
            int showDays = MyTools.TryParseInt(sl.get(2), 0);
            if (MyTools.GetAppInstallDays(ctx) < showDays) return false;
        }
        if (sl != null && sl.size() > 1) {
            // An unparsable count falls back to 25, while the default list supplies 30.
            int TempCount = MyTools.TryParseInt(sl.get(1), 25);
            Log.d("InAppReview", "isShowInAppReviewAtQuizSuccess:" + QuizCorrectTempCount + "/" + TempCount);
            if (QuizCorrectTempCount > TempCount)
                showFlag = true;
        }
        return showFlag;
    }

    /**
     * A cached ReviewInfo not yet shown is used. Otherwise a new manager is created:
     * FakeReviewManager in test mode. When ReiewImmediately is false, the fetched info is only
     * cached for a later InAppReview_Show.
     */
    void InAppReview_Request(final Context context, final Activity act, final MyActivitys actFrom, final boolean ReiewImmediately) {
        if (context == null) return;
        if (mReviewInfo != null) {
            InAppReview_Show(act, actFrom);
            return;
        }

        // Each request without a cached info replaces ReviewMgr, and InAppReview_Show later
        // launches the flow with it.
        AppData appData = gv.objAppData;
        if (appData.isTestMode()) {
            ReviewMgr = new FakeReviewManager(context);
        } else {
            ReviewMgr = ReviewManagerFactory.create(context);
        }
        if (ReviewMgr == null) return;
        Task<ReviewInfo> request = ReviewMgr.requestReviewFlow();
        if (request != null) {
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // On failure only a log is written; mReviewInfo stays null, so the next call
                    // requests again.
                    if (task.isSuccessful()) {
                        mReviewInfo = task.getResult();
                        if (ReiewImmediately) {
                            InAppReview_Show(act, actFrom);
                        }
                    } else {
                        String errMsg = task.getException().getMessage();
                        Log.e("ReviewManager Fail:", errMsg);
                    }
                }
            });
        }
    }

    public void InAppReview_Show(final Activity act, final MyActivitys actFrom) {
        if (act == null) return;
        if (mReviewInfo == null) return;
        // Uses the same ReviewMgr that produced mReviewInfo.
        Task<Void> flow = ReviewMgr.launchReviewFlow(act, mReviewInfo);
        // A ReviewInfo serves one flow only, so the next request fetches a new one.
        mReviewInfo = null;
        if (flow != null) {
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs whether the flow task succeeded or failed, so the trigger is marked and
                    // the count rises either way.
                    switch (actFrom) {
                        case Card:
                            HasShowInAppReviewAtCardChange = true;
                            break;
                        case Puzzle:
                            HasShowInAppReviewAtPuzzleFinish = true;
                            break;
                        case Quiz:
                            HasShowInAppReviewAtQuizSuccess = true;
                            break;
                    }
                    addInAppReviwCount();
                    Log.d("InAppReview", "Completed:" + actFrom.name() + ":" + getInAppReviwCount());
                }
            });
        }
    }

    /**
     * A lifetime count kept in gv.myDB under InAppReviewCount, unlike the per-session flags; it is
     * read, then written back one higher, starting from 0.
     */
    void addInAppReviwCount() {
        int old_count = getInAppReviwCount();
        gv.myDB.putInt("InAppReviewCount", old_count + 1);
    }

    public int getInAppReviwCount() {
        return gv.myDB.getInt("InAppReviewCount", 0);
    }
}
