/*
 * Decides whether and where ads appear, and drives an AdMob banner and interstitial for the app.
 * Config values read through gv.mConfigManager supply on/off lists indexed by placement ordinal,
 * display modes and numeric thresholds, and isRemoveAD stops many of the paths. A screen calls
 * InitBannerAD, then RequestBannerAd for the banner, and InitFullAD once, then CountCardFullAd or
 * CountQuizFullAd for each event. These raise the shared FullAdCount until it reaches a threshold,
 * and then LoadFullAD either shows a ready interstitial or starts loading one. The listener
 * callbacks update the load flags and the click state, and the lifecycle methods forward to the
 * banner view.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class AD_Manager2   {
    /**
     * Of the three callbacks, only onFullADClose is invoked from this class.
     */
    private OnAD_ManagerListener onADManager_Listener;


    GlobalVariable gv;
    /**
     * Must be an Activity when getAdSize runs, because of the cast there; callers replace it
     * through direct assignment and onResume.
     */
    public Context mContext;

    /**
     * The ordinal is the index into the ad_banner_on_off_flag list, so reordering or inserting
     * constants shifts which flag each place reads. For example, Quiz has ordinal 8 and reads the
     * ninth entry.
     */
    public enum AD_Banner_Place {
        Home,
        Collection,

        Card,
        Puzzle_Mode1,
        Puzzle_Mode2,
        Puzzle_Mode3,
        Puzzle_Mode4,
        Puzzle_Mode5,

        Quiz,
    }

    /**
     * Card reads entry 0 and Quiz reads entry 1 of ad_full_on_off_flag.
     */
    public enum AD_Full_Place {
        Card,
        Quiz,
    }


    /**
     * Static, so setting it turns ads off for every manager instance.
     */
    public static boolean AD_Off_Flag = false;
    public AD_Banner_Place AdBannerPlace = AD_Banner_Place.Card;

    private static final String LOG_TAG = "AdMob:";
    public AdView AdView_AdMob;

    /**
     * Ad unit IDs used in test mode, and as the default when config has no value.
     */
    static String Admob_BannerAd_Id_Test = "ca-app-pub-3940256099942544/6300978111";
    static String Admob_FullAd_Id_Test = "ca-app-pub-3940256099942544/1033173712";
    static String Admob_RewardAd_Id_Test = "ca-app-pub-3940256099942544/5224354917";
    InterstitialAd FullAD_AdMob;   ///será utilizado para exibir um anúncio completo em qualquer momento que você desejar

    /**
     * Blocks a second interstitial load while one is in flight. It is set after loadAd is called
     * and cleared by onAdLoaded or onAdFailedToLoad.
     */
    boolean isFullAdLoading = false;
    boolean isFullAdLoadSuccess = false;

    /**
     * Is raised by AddFullCount and set back to 0 by InitFullAD, by ShowFullAD and by a banner
     * click.
     */
    public int FullAdCount = 0;
    /**
     * Delay in milliseconds before CountCardFullAd calls LoadFullAD.
     */
    int LoadFullAdDelayTime = 100;

    /**
     * Set by the onAdLeftApplication callback of either the banner or the interstitial; nothing
     * here clears it.
     */
    public boolean isClickAd = false;

    public AD_Manager2(Context context)
    {
        mContext = context;
        // The application object must be a GlobalVariable, or the cast throws ClassCastException.
        gv = (GlobalVariable) context.getApplicationContext();
    }

    public void InitAdmob(Context context) {
        MobileAds.initialize(context);
    }

    public void setOnADManagerListener(OnAD_ManagerListener l) {
        onADManager_Listener = l;
    }
    ///檢查是否關閉廣告
    public boolean isRemoveAD() {
        //純淨版或關閉廣告, 就不出現廣告
        if (gv.objPromoMgr.isPureVer() || AD_Off_Flag == true)
            return true;

        //A Pro版包含Lite版
        if (MyTools.CheckAppExist(mContext, mContext.getString(R.string.ProVerPkgName)))
            return true;


        // Ads stay on only when the app is not the pure version, AD_Off_Flag is false and the Pro
        // package is not installed.
        return false;
    }

    ///是否最新版本
    public boolean isLatestVer() {
        // With an empty config value the method returns false; otherwise the strings must match
        // exactly, with no numeric comparison.
        String latest_ver_str = gv.mConfigManager.get(ConfigManager.ConfigKey.latest_ver, "");
        if (!latest_ver_str.isEmpty())
            return latest_ver_str.equals(MyTools.GetAppVerStr(mContext));

        return false;
    }

    public boolean isCardLock(int index)
    {
        // True when the index appears in the lock_cards_idx config list.
        ArrayList<Integer> LockIdt = cfg_LockCardsIdx();
        return LockIdt.contains(index);
    }


    //region ==== Config管理 ====
    public String cfg_PureVerStr() {
        String s = gv.mConfigManager.get(ConfigManager.ConfigKey.pure_ver, "");
        return s;
    }

    ///Flag: Lock Offline Cards
    public int cfg_OfflineCards() {
        int cnt = gv.mConfigManager.get(ConfigManager.ConfigKey.offline_cards, 5);
        return cnt;
    }

    ///Flag: Card display Ad
    public ArrayList<String> cfg_AdCardFlagList() {
        // Positions are [0] display mode, [1] minimum install days, [2] speech count, [3] puzzle
        // count and [4] VM finish count. A missing or unparsable position falls back to that
        // getter's default; for example "Y,3" gives mode Y, 3 days and a speech count of 60.
        ArrayList<String> des = gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_card_flag, "");
        return des;
    }
    public String cfg_AdCardFlag() {
        String flag = "Y";
        ArrayList<String> des = cfg_AdCardFlagList();
        if (des != null && des.size() > 0)
            flag = des.get(0);
        return flag;
    }
    ///廣告於首次安裝多少天後開始顯示
    public int cfg_AdCardMinInstallDays() {
        int days = 0;

        ArrayList<String> des = cfg_AdCardFlagList();
        if (des != null && des.size() > 1)
            days = MyTools.TryParseInt(des.get(1), 0);
        return days;
    }
    ///廣告於第幾次朗讀後開始顯示
    public int cfg_AdCardMinSpeechCount() {
        int tryCount = 60;
        ArrayList<String> des = cfg_AdCardFlagList();
        if (des != null && des.size() > 2)
            tryCount = MyTools.TryParseInt(des.get(2), tryCount);
        return tryCount;
    }
    ///廣告於第幾次拼圖後開始顯示
    public int cfg_AdCardMinPuzzleCount() {
        int tryCount = 12;
        ArrayList<String> des = cfg_AdCardFlagList();
        if (des != null && des.size() > 3)
            tryCount = MyTools.TryParseInt(des.get(3), tryCount);
        return tryCount;
    }
    ///廣告於第幾次VM完成後開始顯示
    public int cfg_AdCardMinVMFinishCount() {
        int tryCount = 6;
        ArrayList<String> des = cfg_AdCardFlagList();
        if (des != null && des.size() > 4)
            tryCount = MyTools.TryParseInt(des.get(4), tryCount);
        return tryCount;
    }

    ///Flag: Quiz display Ad
    public ArrayList<String> cfg_AdQuizFlagList() {
        // Positions are [0] display mode (default Y), [1] minimum install days (0), [2] banner try
        // count (5), [3] full-ad threshold (10) and [4] question count for the internet hint (20).
        ArrayList<String> des = gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_quiz_flag, "");
        return des;
    }
    public String cfg_AdQuizFlag() {
        String flag = "Y";
        ArrayList<String> des = cfg_AdQuizFlagList();
        if (des != null && des.size() > 0)
            flag = des.get(0);
        return flag;
    }
    ///廣告於首次安裝多少天後開始顯示
    public int cfg_AdQuizMinInstallDays() {
        int days = 0;

        ArrayList<String> des = cfg_AdQuizFlagList();
        if (des != null && des.size() > 1)
            days = MyTools.TryParseInt(des.get(1), 0);
        return days;
    }
    ///廣告於第幾次QUIZ後開始顯示
    public int cfg_AdQuizBannerTryCount() {
        int tryCount = 5;
        ArrayList<String> des = cfg_AdQuizFlagList();
        if (des != null && des.size() > 2)
            tryCount = MyTools.TryParseInt(des.get(2), tryCount);
        return tryCount;
    }
    ///Quiz第幾次結束Show Full Ad
    public int get_QuizFullAdShowCount() {
        int cnt = 10;
        ArrayList<String> des = cfg_AdQuizFlagList();
        if (des != null && des.size() > 3)
            cnt = MyTools.TryParseInt(des.get(3), cnt);
        return cnt;
    }
    ///Quiz到第幾題需檢查網路, 否則提示
    public int get_QuizNeedInternetHint() {
        int cnt = 20;
        ArrayList<String> des = cfg_AdQuizFlagList();
        if (des != null && des.size() > 4)
            cnt = MyTools.TryParseInt(des.get(4), cnt);
        return cnt;
    }


    ///Flag: Rate Promote
    public ArrayList<String> cfg_RatePromoteFlag() {
        ArrayList<String> flag = gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_promote_flag, "");
        return flag;
    }
    ///Flag: Home Promote
    public ArrayList<String> cfg_HomePromoteFlag() {
        ArrayList<String> flag = gv.mConfigManager.getList(ConfigManager.ConfigKey.home_promote_flag, "");
        return flag;
    }

    ///ad-rating: 檢查目前/最新/上次更新版本的AD-RATING
    public String cfg_Ad_Rating() {
        String rating = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_rating, "");
        return rating;
    }

    //ad開關列表
    public ArrayList<String> cfg_AD_Banner_OnOff_Flag() {
        ArrayList<String> OnOff = gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_banner_on_off_flag, "");

        return OnOff;
    }
    public ArrayList<String> cfg_AD_Full_OnOff_Flag() {
        ArrayList<String> OnOff = gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_full_on_off_flag, "");

        return OnOff;
    }

    //鎖定卡片idx
    public ArrayList<Integer> cfg_LockCardsIdx() {
        ArrayList<Integer> rm = gv.mConfigManager.getIntList(ConfigManager.ConfigKey.lock_cards_idx, "");

        return rm;
    }
    //endregion

    //Flag: Ad Banner OnOff
    public boolean isAdBannerEnabled(AD_Banner_Place place) {
        ArrayList<String> cfg_AD = cfg_AD_Banner_OnOff_Flag();
        // For example, if the list is "Y,N,Y", Card (ordinal 2) is enabled, while Quiz (ordinal 8)
        // is past the end and returns false. Only an exact "Y" enables a place. This check does
        // not consult isRemoveAD.
        int idx = place.ordinal();					//ad id
        if (idx >= cfg_AD.size())
            return  false;
        String flag = cfg_AD.get(idx);				//config flag

        return flag.equals("Y");
    }

    /**
     * Always returns a vertical LinearLayout. When the placement is enabled, the layout holds a
     * new AdView with its size and unit ID set, which is not loaded until RequestBannerAd runs.
     */
    public View InitBannerAD(Context context) {
        ///建立Layout to AD Banner
        LinearLayout layoutBanner = new LinearLayout(context);
        layoutBanner.setOrientation(LinearLayout.VERTICAL);

        // When disabled, AdView_AdMob is not replaced.
        if (isAdBannerEnabled(AdBannerPlace) == false)
            return layoutBanner;

        String s1 = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_banner_admob, Admob_BannerAd_Id_Test);
        // In test mode the test unit is used, whatever the config says.
        String AdId = (gv.objAppData.isTestMode())?Admob_BannerAd_Id_Test:s1;

        AdView_AdMob = new AdView(context);

        AdSize adSize = getAdSize();
        // Step 4 - Set the adaptive ad size on the ad view.
        AdView_AdMob.setAdSize(adSize);
        AdView_AdMob.setAdUnitId(AdId);

        //Add in sub
        layoutBanner.addView(AdView_AdMob);
        ProcBannerEvent();
        return layoutBanner;
    }

    /**
     * Returns an anchored adaptive size for the full screen width in dp.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp; for example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * Does nothing if the placement is disabled or InitBannerAD has not created a view yet.
     */
    public void RequestBannerAd() {
        if (isAdBannerEnabled(AdBannerPlace) == false)
            return;

        if (AdView_AdMob != null) {
            // 建立廣告請求
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            String AdContentRating = getRatingAdTag();
            // The rating from getRatingAdTag is sent as the max_ad_content_rating network extra
            // only when it is non-empty.
            if (AdContentRating.isEmpty() == false) {

                String log_msg = "max_ad_content_rating=" + AdContentRating;
                Log.d("AdMob_Banner", log_msg);

                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", AdContentRating);

                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            // The request configuration is set on MobileAds for the whole process, not just for
            // this request.
            if (gv.objAppData.isTestMode()) {
                List<String> testDeviceIds = Arrays.asList("E40E2BF3C45AFD70AE8F4E0828F87C93", "F3CC81623F3804842548D577EE1D8ADA");
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }

            AdRequest adRequest = adRequestBuilder.build();

            // 開始載入廣告
            AdView_AdMob.loadAd(adRequest);
            AdView_AdMob.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Registers no listener when ads are removed.
     */
    public void ProcBannerEvent() {
        if (isRemoveAD())
            return;
        //註冊AdMob廣告監聽器
        if (AdView_AdMob != null) {
            AdListener AdListener_AdMob = new AdListener() {
                ///在使用者單擊廣告並將要離開該應用程式  點擊廣告(跳出應用程式)
                @Override
                public void onAdLeftApplication() {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdLeftApplication");
                    isClickAd = true;
                    // A banner click also restarts the interstitial countdown.
                    FullAdCount = 0;
                }

                @Override
                ///廣告載入成功  收到廣告
                public void onAdLoaded() {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdLoaded");
                }

                ///(無法載入廣告時)
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdFailedToLoad: " + getAd_ErrorReason(errorCode));
                }

                ///廣告開啟時
                @Override
                public void onAdOpened() {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdOpened");
                }

                ///廣告關閉時
                @Override
                public void onAdClosed() {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdClosed");
                }
            };
            AdView_AdMob.setAdListener(AdListener_AdMob);
        }
    }

    ///是否顯示Card Banner AD
    public boolean isShowCardBannerAd() {
        if (isRemoveAD())
            return false;

        //for Test
        if (gv.objAppData.isTestMode())
            return true;

        Log.d("admob:", "isShowCardBannerAD:" + cfg_AdCardFlagList().toString());

        String flag = cfg_AdCardFlag();
        if (flag.equals(("F")))										///總是顯示
            return true;
        if (flag.equals(("N")))										///絕不顯示
            return false;
        if (flag.equals(("R"))) {									///已評價
            Log.d("admob:", flag + ":" + gv.objPromoMgr.getHasRateUs() + "," + gv.objPromoMgr.getInAppReviwCount());
            if (!gv.objPromoMgr.getHasRateUs() && gv.objPromoMgr.getInAppReviwCount() == 0)
                return false;
        }

        //卡片計數達到限制
        if (gv.objPromoMgr.isCardAdReachVMCount())
            return true;
        if (gv.objPromoMgr.isCardAdReachNormalCount())
            return true;

        return false;
    }
    /**
     * The place argument is ignored, so puzzle banners follow the card rules.
     */
    public boolean isShowPuzzleBannerAd(AD_Banner_Place place) {

        return isShowCardBannerAd();
    }

    //Flag: Ad Full OnOff
    public boolean isAdFullEnabled(AD_Full_Place place) {
        // Unlike isAdBannerEnabled, this also returns false when ads are removed.
        if (isRemoveAD())
            return false;

        ArrayList<String> cfg_AD = cfg_AD_Full_OnOff_Flag();
        int idx = place.ordinal();					//ad id
        if (idx >= cfg_AD.size())
            return  false;
        String flag = cfg_AD.get(idx);				//config flag

        return flag.equals("Y");
    }

    //region ==== Full AD ====
    public int AddFullCount(int cnt) {
        FullAdCount += cnt;
        return FullAdCount;
    }

    /**
     * Creates a new InterstitialAd that replaces any earlier one, sets the count to 0 and attaches
     * the listener; does nothing when ads are removed.
     */
    public void InitFullAD(Context context) {
        if (isRemoveAD())
            return;
        FullAdCount = 0;

        String s1 = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_full_admob, Admob_FullAd_Id_Test);
        String AdId = (gv.objAppData.isTestMode())?Admob_FullAd_Id_Test:s1;

        FullAD_AdMob = new InterstitialAd(context);
        FullAD_AdMob.setAdUnitId(AdId);

        ProcFullAdEvent();
    }

    public void ProcFullAdEvent() {
        if (isRemoveAD())
            return;
        //註冊AdMob廣告監聽器
        if (FullAD_AdMob != null) {
            FullAD_AdMob.setAdListener(new AdListener() {
                ///全螢幕廣告已關閉 / 返回App (執行後續行為, 接續App)
                @Override
                public void onAdClosed() {
                    Log.d(LOG_TAG, "onFullAdClosed");
                    // This is how a screen resumes its own flow after the interstitial closes.
                    if (onADManager_Listener != null)
                        onADManager_Listener.onFullADClose();
                }

                ///資料載入成功
                @Override
                public  void onAdLoaded() {
                    Log.d(LOG_TAG, "onFullAdLoaded");
                    isFullAdLoadSuccess = true;
                    isFullAdLoading = false;
                }

                ///失敗
                @Override
                public  void onAdFailedToLoad(int i) {
                    Log.d(LOG_TAG, "onFullAdFailedToLoad");
                    isFullAdLoading = false;
                }

                ///在使用者單擊廣告並將要離開該應用程式
                @Override
                public void onAdLeftApplication() {
                    Log.d(LOG_TAG, "onFullAdLeftApplication");
                    isClickAd = true;
                }
            });
        }
    }

    ///是否顯示Card Full AD
    public boolean isShowCardFullAd() {
        if (isRemoveAD() || isAdFullEnabled(AD_Full_Place.Card) == false)
            return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;

        return isShowCardBannerAd();
    }

    /**
     * For example, with cnt 1 and the default threshold of 10, the tenth call while online
     * schedules LoadFullAD and returns true, whether or not an ad is then shown. The count resets
     * only when ShowFullAD succeeds, so later calls keep returning true until then.
     */
    public boolean CountCardFullAd(Context context, int cnt) {
        if (isShowCardFullAd() == false)
            return false;

        //Count Full AD & Load
        AddFullCount(cnt);

        int NeedCnt = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_full_count, 10);
        Log.d("admob:", "CountCardFullAd=" + FullAdCount + "/" + NeedCnt);

        //Show Full Ad
        if (FullAdCount >= NeedCnt) {
            ///也許網路還沒通
            if (MyTools.isInternetConnected(context) == false)
                return false;

            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    //Request Load
                    LoadFullAD();
                }
            };
            handler.postDelayed(run, LoadFullAdDelayTime);

            return true;
        }
        return false;
    }

    /**
     * If an ad is already loaded, it is shown. Otherwise a load starts if none is running and the
     * method returns false; nothing shows the ad once it finishes loading, so the caller must call
     * again later.
     */
    public boolean LoadFullAD() {
        if (isRemoveAD())
            return false;

        if (isFullADReady()) {
            return ShowFullAD();
        } else {
            if (isFullAdLoading == false) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        String AdContentRating = getRatingAdTag();
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        if (AdContentRating.isEmpty() == false) {

                            String log_msg = "max_ad_content_rating=" + AdContentRating;
                            Log.d("AdMob_Full", log_msg);

                            Bundle extras = new Bundle();
                            extras.putString("max_ad_content_rating", AdContentRating);

                            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        if (gv.objAppData.isTestMode()) {
                            List<String> testDeviceIds = Arrays.asList("E40E2BF3C45AFD70AE8F4E0828F87C93", "F3CC81623F3804842548D577EE1D8ADA");
                            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                            MobileAds.setRequestConfiguration(configuration);
                        }

                        AdRequest adRequest = adRequestBuilder.build();
                        FullAD_AdMob.loadAd(adRequest);

                        isFullAdLoading = true;
                        isFullAdLoadSuccess = false;
                    }
                });
            }
            return false;
        }
    }

    public boolean isFullADReady() {
        if (FullAD_AdMob != null) {
            return FullAD_AdMob.isLoaded();
        }
        return false;
    }

    /**
     * Returns true once the show is posted, not when the ad appears. FullAdCount is reset first so
     * the next countdown starts from zero.
     */
    public boolean ShowFullAD() {
        if (isRemoveAD())
            return false;

        if (FullAD_AdMob != null && FullAD_AdMob.isLoaded()) {

            //回復進入計數
            FullAdCount = 0;

            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    //Show fulled ad!
                    FullAD_AdMob.show();
                }
            };
            handler.post(run);

            isFullAdLoadSuccess = false;    //顯示後的廣告不再顯示
            return true;
        }

        return false;
    }
    //endregion

    ///是否顯示Quiz AD
    public boolean isShowQuizBannerAD() {

        if (isRemoveAD())
            return false;

        Log.d("admob:", "isShowQuizBannerAD:" + cfg_AdQuizFlagList().toString());

        String flag = cfg_AdQuizFlag();
        if (flag.equals(("F")))										///默認始終顯示
            return true;

        if (flag.equals(("N")))										///從不顯示
            return false;

        if (flag.equals(("R"))) {									///已評價
            Log.d("admob:", flag + ":" + gv.objPromoMgr.getHasRateUs() + "," + gv.objPromoMgr.getInAppReviwCount());
            if (!gv.objPromoMgr.getHasRateUs() && gv.objPromoMgr.getInAppReviwCount() == 0)
                return false;
        }

        Log.d("admob:", flag + ":" + gv.objAppData.GetQuizCount() + "/" + cfg_AdQuizBannerTryCount());
        //呼叫次數是否超過
        if (gv.objAppData.GetQuizCount() <= cfg_AdQuizBannerTryCount())
            return false;
        if (MyTools.GetAppInstallDays(mContext) < cfg_AdQuizMinInstallDays())
            return false;

        return true;
    }

    public boolean isShowQuizFullAd() {
        if (isAdFullEnabled(AD_Full_Place.Quiz) == false)
            return false;

        return isShowQuizBannerAD();
    }

    /**
     * Unlike the card version, this calls LoadFullAD at once and returns its result. For example,
     * with a threshold of 10 the tenth call only starts a load and returns false, and the eleventh
     * returns true if the ad has loaded by then.
     */
    public boolean CountQuizFullAd(Context context, int cnt) {
        if (isShowQuizFullAd() == false)
            return false;

        //Count Full AD & Load
        AddFullCount(cnt);

        Log.d("admob:", "CountQuizFullAd=" + FullAdCount + "/" + get_QuizFullAdShowCount());

        //Show Full Ad
        if (FullAdCount >= get_QuizFullAdShowCount()) {
            ///也許網路還沒通
            if (MyTools.isInternetConnected(context) == false)
                return false;

            return LoadFullAD();
        }
        return false;
    }

    /**
     * Config format is "ratingA;version;ratingB". With "X;2.5;Y", app version 2.6 gives X and 2.4
     * gives Y. With fewer than three parts, or an empty value, the result is "". A version string
     * that is not a plain number makes Float.parseFloat throw NumberFormatException.
     */
    public String getRatingAdTag() {
        //ad-rating: 檢查目前/最新/上次更新版本的AD-RATING
        String adCfgStr = cfg_Ad_Rating();

        if (!adCfgStr.isEmpty()) {
            //分割字串
            String[] adArray = adCfgStr.split(";");

            //需要3段
            if (adArray.length >= 3) {
                float cur_ver = Float.parseFloat(MyTools.GetAppVerStr(mContext));
                float new_ver = Float.parseFloat(adArray[1]);		//最新版本

                return (cur_ver >= new_ver) ? adArray[0] : adArray[2];
            }
        }

        return "";
    }




    /**
     * Also rebinds mContext to the resumed screen for later getAdSize casts.
     */
    public void onResume(Context context) {
        this.mContext = context;
        if (AdView_AdMob != null) {
            AdView_AdMob.resume();
        }
    }

    public void onPause() {
        if (AdView_AdMob != null) {
            AdView_AdMob.pause();
        }
    }

    public void onDestroy() {
        if (AdView_AdMob != null) {
            AdView_AdMob.destroy();
        }
    }

    public interface OnAD_ManagerListener {
        void onLoadAdDataFinish();
        void onLoadAdDataFail();
        void onFullADClose();
    }

    /**
     * Codes other than the four listed return "".
     */
    public String getAd_ErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
}
