/*
 * Connects a Qt-hosted Android activity to the FairBid ad SDK and runs one banner, one
 * interstitial and one rewarded ad from static state that the static entry points and the SDK
 * listener callbacks share. initAds builds the single instance once consent allows it. The
 * constructor sets up screen metrics, consent and SDK startup, then creates the interstitial and,
 * if the activity already asked for one, the banner. For each ad kind a request leads to a
 * listener callback, a flag update and MyQtActivity.updateQtAdStatus with code 1 for banner, 2 for
 * interstitial or 3 for rewarded. Banner placement uses the caller's rectangle stored by
 * showFyberBannerAd; positionFyberBannerAd applies it on the UI thread by scaling and translating
 * the container.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber
{
    /**
     * Set by initAds after the constructor returns. The listeners reach adRevenuePaid through this
     * field, so it must be set before any ad is shown.
     */
    public static MyFyber m_instance;
    /**
     * Requested banner rectangle in the parent's pixel coordinates, overwritten by each
     * showFyberBannerAd call while a container exists. The starting X and Y equal minus the
     * starting width and height, so a banner placed before any request sits just past the top-left
     * corner.
     */
    private static float bannerWidth = 320;
    private static float bannerHeight = 50;
    private static float bannerX = -320;
    private static float bannerY = -50;
    /**
     * The caller's show or hide wish. positionFyberBannerAd reads it to decide between placing and
     * showing the banner or hiding it.
     */
    private static boolean doShowBannerAd = false;

    /**
     * Computed by setUpMetrics from the short screen side. onLoad reports
     * finalAdHeight/finalAdWidth to Qt as the banner height-to-width ratio.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;

    /**
     * The comparison is strict. A 2400x1080 screen (ratio 2.22) gives true, while an exact
     * 1920x1080 screen (1.78) gives false.
     */
    public static boolean isDeviceWithRoundedCorners;

    public static Display display;
    public static DisplayMetrics outMetrics;

    /**
     * Ad audio counts as muted when this is below 0.01, both at startup and in setFyberAdVolume.
     */
    public static float myVolume = 0.5f;

    /**
     * Root decor view that the banner container is added to. It is assigned in createAdBanner only
     * when the root is a ViewGroup.
     */
    private static ViewGroup viewGroup;

    /**
     * Consecutive-failure counters. Each one is reset to 0 when its ad becomes available, but only
     * the interstitial counter is ever incremented and read.
     */
    private static int mBannerViewRetries = 0;
    private static int mRewardedAdRetries = 0;
    private static int mInterstitialAdRetries = 0;

    /**
     * Cap on delayed interstitial retries: with 3, the fourth consecutive unavailable callback
     * schedules nothing.
     */
    private static int allowedRetries = 3;

    /**
     * Null until the matching create method runs. requestFyberRewarded and showFyberInterstitial
     * treat non-null as "already created".
     */
    private static InterstitialListener fyberInterstitialListener = null;
    private static RewardedListener fyberRewardedAdListener = null;

    /**
     * Set only at the end of the constructor. Until then requestFyberBanner ignores requests.
     */
    public static boolean wasFyberInitialized = false;
    /**
     * Each flag becomes true on an availability or load callback. It becomes false on a new
     * request, an unavailable, error or show-failure callback, or after a rewarded ad is hidden.
     */
    public static boolean wasFyberBannerReceived = false;
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberRewardedReceived = false;

    /**
     * Stops the container from being added to viewGroup twice across repeated onLoad callbacks.
     * aboutToQuit clears it together with bannerView.
     */
    private static boolean wasAdBannerAddedToLayout = false;

    /**
     * Rendering SDK name taken from the most recent banner impression.
     */
    public static String bannerRenderingSdk = "";

    /**
     * Container the SDK renders the banner into. Null means no banner exists; requestFyberBanner
     * and every positioning path test for it.
     */
    static public FrameLayout bannerView = null;

    public static void onResume()
    {
    }

    public static void onPause()
    {
    }

    public static void onStop()
    {
    }

    /**
     * Tears the banner down on the UI thread. It hides the container, detaches it only if it is
     * still a child of the root, destroys the SDK banner, then clears bannerView and the added
     * flag so a later requestFyberBanner can build a fresh one.
     */
    public static void aboutToQuit()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (bannerView != null)
                {
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();
                    if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0)
                    {
                        viewGroup.removeView(bannerView);
                        viewGroup.invalidate();
                    }
                    Banner.destroy("YOUR_BANNER_PLACEMENT_ID");
                    bannerView = null;
                    wasAdBannerAddedToLayout = false;
                    Log.d("Hangman: Android", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }


    /**
     * Takes fresh metrics on every call, so rotations are picked up. A square screen counts as
     * landscape.
     */
    public static boolean isPortrait()
    {
        MyFyber.setUpMetrics();
        return (MyFyber.outMetrics.heightPixels > MyFyber.outMetrics.widthPixels);
    }

    /**
     * Replaces display and outMetrics, which isPortrait and positionFyberBannerAd read afterwards.
     */
    public static void setUpMetrics()
    {
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics );

        // The short side sets the width, with a floor of 320. On a 1080x2340 phone the width is
        // 1080; the height is 1080*0.15625 = 168.75, truncated to 168, or 1080*0.125 = 135 on a
        // tablet, with a floor of 50.
        finalAdWidth = Math.max(320, Math.min(outMetrics.widthPixels, outMetrics.heightPixels));
        finalAdHeight = (int)Math.max(50, finalAdWidth * 1.0f * (MyQtActivity.isTablet() ? 0.125f : 0.15625f));

        // Long side over short side, so 2340/1080 = 2.17 marks that phone as having rounded
        // corners.
        float myScreenRatio = Math.max(outMetrics.widthPixels, outMetrics.heightPixels) * 1.0f / Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        isDeviceWithRoundedCorners = myScreenRatio > 16.0f / 9.0f;
    }

    /**
     * Makes no SDK request: the banner is requested by Banner.show in createAdBanner. This only
     * clears the received flag and reports status 1, and does nothing when no container exists.
     */
    public static void loadAdBanner()
    {
        if (bannerView == null)
        {
            return;
        }
        wasFyberBannerReceived = false;

        MyQtActivity.updateQtAdStatus(1);
    }

    /**
     * Clears the flag and reports status 2. onAvailable or onUnavailable later updates the flag
     * and reports again.
     */
    public static void loadInterstitial()
    {
        wasFyberInterstitialReceived = false;
        Interstitial.request("YOUR_INTERSTITIAL_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(2);
    }

    /**
     * The flag is cleared after the request is issued, so the flag stays false until onAvailable
     * sets it.
     */
    public static void loadRewarded()
    {
        Rewarded.request("YOUR_REWARDED_PLACEMENT_ID");
        wasFyberRewardedReceived = false;
        MyQtActivity.updateQtAdStatus(3);
    }
    /**
     * Runs metrics, consent, SDK startup, interstitial creation and the optional banner in that
     * order. Banner sizing therefore sees fresh outMetrics and the SDK starts after consent is
     * recorded. The rewarded ad is not created here; the first requestFyberRewarded does that.
     */
    public MyFyber()
    {
        MyFyber.setUpMetrics();
        MyFyber.setConsent(true);

        // Logs network start results only; nothing else depends on them.
        MediationStartedListener fyberInitListener = new MediationStartedListener()
        {
            @Override
            public void onNetworkStarted(MediatedNetwork mediatedNetwork)
            {
                Log.d("Hangman: Android", String.format("onNetworkStarted (%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion()));
            }

            @Override
            public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String error)
            {
                Log.d("Hangman: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion(), error));
            }
        };

        // For example, a volume of 0.005 gives true and the default 0.5 gives false.
        boolean myStartMuted = MyFyber.myVolume < 0.01f;
        com.fyber.a_2.a_3.a(myStartMuted);

        // The init listener above is passed into this chain together with the activity.
        com.fyber.a_2.b("YOUR_FYBER_APP_ID").e().d().m(fyberInitListener).k(MyQtActivity.m_instance);


        MyFyber.createInterstitial();

        // When the activity has not asked for a banner yet, requestFyberBanner creates it later,
        // once wasFyberInitialized is true.
        if (MyQtActivity.wasBannerRequested)
        {
            MyFyber.createAdBanner();
        }
        wasFyberInitialized = true;

    }

    /**
     * Registers the rewarded listener and issues the first request. requestFyberRewarded calls it
     * only while no listener is stored, so later requests reuse the same listener.
     */
    public static void createRewarded()
    {
        Log.d("Hangman: Android", "createRewarded -> Fyber Rewarded");

        fyberRewardedAdListener = new RewardedListener()
        {
            @Override
            public void onAvailable(String placementId)
            {
                Log.d("Hangman: Android", "onAvailable -> Fyber Rewarded");
                // Resetting the counter here keeps failure counting consecutive. The rewarded path
                // never increments it.
                mRewardedAdRetries = 0;
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onUnavailable(String placementId)
            {
                Log.d("Hangman: Android", "onUnavailable -> Fyber  Rewarded");
                // Unlike the interstitial path, no retry is scheduled here; a new request must
                // come from requestFyberRewarded.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }
            @Override
            public void onShow(
                    String placementId,
                    ImpressionData impressionData)
            {
                Log.d("Hangman: Android", "onShow -> Fyber Rewarded");
                // Forwards the impression to adRevenuePaid for analytics.
                m_instance.adRevenuePaid(impressionData);
            }
            @Override
            public void onShowFailure(
                    String placementId,
                    ImpressionData impressionData)
            {
                Log.d("Hangman: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }
            @Override
            public void onHide(String placementId) {
                // Restores appHasFocus, which showFyberRewarded cleared before showing. The ad is
                // consumed, so the flag drops to false until another request succeeds.
                MyQtActivity.m_instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("Hangman: Android", "onAdHidden -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                });

            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("Hangman: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, requestId));
            }

            @Override
            public void onCompletion(String placementId, boolean completed) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Hangman: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", completed));
                        // A reward is reported only when the SDK says the view completed; closing
                        // early only triggers onHide.
                        if (completed)
                        {
                            MyQtActivity.setAdRewardedCompleted();
                        }
                    }
                });

            }

            @Override
            public void onClick(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        Log.d("Hangman: Android", "onAdClicked -> Fyber Rewarded");
                        // Clears appHasFocus again on a click, the same way showFyberRewarded does
                        // before showing.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });
            }
        };
        Rewarded.setRewardedListener(fyberRewardedAdListener);

        MyFyber.loadRewarded();
    }
    /**
     * Called from the constructor and from showFyberInterstitial when no listener is stored yet.
     * Each call registers a new listener and requests an ad.
     */
    public static void createInterstitial()
    {
        fyberInterstitialListener = new InterstitialListener()
        {
            @Override
            public void onAvailable(String placementId)
            {
                Log.d("Hangman: Android", "onAvailable -> Fyber Interstitial");
                mInterstitialAdRetries = 0;
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(2);
            }

            @Override
            public void onUnavailable(String placementId)
            {
                Log.d("Hangman: Android", "onUnavailable -> Fyber  Interstitial");
                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(2);

                // The counter only grows until onAvailable resets it. The delay below is 60 s
                // after the first failure, 120 s after the second and 180 s after the third; the
                // fourth returns without a timer.
                mInterstitialAdRetries++;
                if (mInterstitialAdRetries > MyFyber.allowedRetries)
                {
                    return;
                }

                // Retry later, waiting one more minute for each failed attempt
                CountDownTimer count_down_timer = new CountDownTimer(60000 *
                    mInterstitialAdRetries, 60000 * mInterstitialAdRetries - 5000)
                {
                    // Only onFinish does work; with the tick interval 5 s shorter than the total,
                    // at most one tick happens and it is ignored.
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish()
                    {
                        MyFyber.loadInterstitial();
                    }
                };
                count_down_timer.start();


            }
            @Override
            public void onShow(
                    String placementId,
                    ImpressionData impressionData)
            {
                Log.d("Hangman: Android", "onShow -> Fyber  Interstitial");
                m_instance.adRevenuePaid(impressionData);
            }
            @Override
            public void onShowFailure(
                    String placementId,
                    ImpressionData impressionData)
            {
                Log.d("Hangman: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                // Requests a replacement right away after a failed show, without the delayed retry
                // path.
                MyFyber.loadInterstitial();
            }
            @Override
            public void onHide(String placementId)
            {
                Log.d("Hangman: Android", "onHide -> Fyber  Interstitial");
                MyQtActivity.m_instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                // Preloads the next interstitial as soon as one closes, so a later
                // showFyberInterstitial can find one available.
                MyFyber.loadInterstitial();
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("Hangman: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, requestId));
            }

            @Override
            public void onClick(String placementId) {
                Log.d("Hangman: Android", "onAdClicked -> Fyber  Interstitial");
            }
        };
        Interstitial.setInterstitialListener(fyberInterstitialListener);

        loadInterstitial();
    }


    /**
     * On the UI thread it builds the container, sizes it, hands it to the SDK and registers the
     * banner listener. It then attaches a layout listener to the root view and finally calls
     * loadAdBanner, after bannerView is assigned so that method's null check passes.
     */
    public static void createAdBanner()
    {
        //Add Banner
        MyQtActivity.m_instance.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                //Create the parent that will receive the result (ADS LISTENER)

                boolean myPortrait = isPortrait();
                bannerView = new FrameLayout(MyQtActivity.m_instance);
                // Turning off clipping keeps scaled or translated ad content from being cut at the
                // container bounds. Zero padding keeps the child origin at the container origin,
                // which the translation math in positionFyberBannerAd relies on.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0, 0, 0, 0);
                // Descendants cannot take focus, so the ad never takes keyboard focus away.
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                if (myPortrait && MyQtActivity.isTablet())
                {
                    // Tablet portrait uses a fixed size scaled by density/1.75 with a floor of
                    // 1.10. Density 3.0 gives a factor of 1.714 and 548x85 px; density 1.5 gives
                    // 0.857, raised to 1.10, and 352x55 px.
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams((int)(bannerWidth * Math.max(1.10f, MyFyber.outMetrics.density / 1.75f)), (int)(bannerHeight * Math.max(1.10f, MyFyber.outMetrics.density / 1.75f))));
                }
                else
                {
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Adaptive sizing is asked for only in tablet portrait, matching the fixed-size
                // layout params chosen just above.
                Banner.show("YOUR_BANNER_PLACEMENT_ID", new BannerOptions()
                        .placeInContainer(bannerView)
                        .setAdaptive(myPortrait && MyQtActivity.isTablet()),
                        MyQtActivity.m_instance);

                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoad(String placementId)
                    {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // On the 1080-wide phone example this is 168/1080 = 0.156.
                                float mH_to_W_Ratio = (MyFyber.finalAdHeight * 1.0f) / (MyFyber.finalAdWidth * 1.0f);

                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", mH_to_W_Ratio);

                                Log.d("Hangman: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}", MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels, MyFyber.outMetrics.density, finalAdWidth, finalAdHeight, mH_to_W_Ratio));

                                Log.d("Hangman: Android", "onAdLoaded -> Fyber Banner");
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(1);
                                // The container is added only on the first successful load and
                                // only if the root was a ViewGroup. Index -1 appends it as the
                                // last child, drawn above its siblings.
                                if (!wasAdBannerAddedToLayout && viewGroup != null && bannerView != null)
                                {
                                    viewGroup.addView(bannerView, -1);
                                    wasAdBannerAddedToLayout = true;
                                }
                                // Reapplies the last stored rectangle and show flag, so a position
                                // requested before the ad loaded takes effect now.
                                showFyberBannerAd(MyFyber.doShowBannerAd, MyFyber.bannerX, MyFyber.bannerY, MyFyber.bannerWidth, MyFyber.bannerHeight);
                            }
                        });
                    }

                    @Override
                    public void onShow(String placementId, ImpressionData impressionData)
                    {
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("Hangman: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
                        m_instance.adRevenuePaid(impressionData);
                        // The impression can change the rendered content size, so the banner is
                        // placed again.
                        positionFyberBannerAd();
                    }

                    @Override
                    public void onError(String placementId, BannerError error)
                    {
                        // Only the flag and status change here; the banner path schedules no
                        // retry.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(1);
                        Log.d("Hangman: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
                    }

                    @Override
                    public void onClick(String placementId)
                    {
                        Log.d("Hangman: Android", "onAdClicked -> Fyber Banner");
                        MyQtActivity.setAdBannerClicked();
                    }

                    @Override
                    public void onRequestStart(String placementId, String requestId)
                    {
                        Log.d("Hangman: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, requestId));
                    }
                });

                // If the root is not a ViewGroup, viewGroup keeps its earlier value and the layout
                // listener is not installed.
                View myRoot = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                if (myRoot instanceof ViewGroup)
                {
                    viewGroup = (ViewGroup)myRoot;
                    // Fires on every layout pass of the tree, so size changes of the ad content
                    // lead to repositioning without an explicit call.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        public void onGlobalLayout()
                        {
                            if (bannerView != null)
                            {
                                Log.d("Hangman: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);
                                MyFyber.positionFyberBannerAd();
                            }
                        }
                    });
                }
                loadAdBanner();
            }
        });
    }
    /**
     * Stores the volume for later startups and updates the mute state. Any Throwable from the SDK
     * call is caught and logged, so this never throws.
     */
    public static void setFyberAdVolume(float appVolume)
    {
        MyFyber.myVolume = appVolume;
        boolean myStartMuted = MyFyber.myVolume < 0.01f;
        try
        {
            com.fyber.a_2.a_3.a(myStartMuted);
            Log.d("Hangman: Android", "Fyber-> setAppVolume: " + MyFyber.myVolume);
        }
        catch (Throwable e)
        {
            Log.d("Hangman: Android", "Fyber-> Failed to setFyberAdVolume ", e);
        }
    }
    public static void initAds()
    {

        // When consent checking is on and consent is missing, consent is requested first. If the
        // flag is still false after getConsent returns, the next test fails and no instance is
        // created in this call.
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
        {
            MyCMP.getConsent();
        }

        // The null test makes repeated calls harmless once the instance exists.
        if ((!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) && MyFyber.m_instance == null)
        {
            MyFyber.m_instance = new MyFyber();
        }
    }

    /**
     * Posts all work to the UI thread. When showing, it measures the container and its ad content,
     * computes one uniform scale that fits the requested rectangle without enlarging, and reports
     * the covered fraction to Qt. It then translates the container into place and shows the
     * banner. When hiding, it hides the banner once.
     */
    private static void positionFyberBannerAd()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (bannerView != null)
                {
                    if (doShowBannerAd)
                    {
                        boolean myIsPortrait = MyFyber.isPortrait();
                        // Temporary min-size in case we can't find the size of the banner
                        if (myIsPortrait && MyQtActivity.isTablet())
                        {
                            // Same tablet-portrait size formula as createAdBanner, applied again
                            // because orientation may have changed.
                            bannerView.getLayoutParams().width = (int)(bannerWidth * Math.max(1.10f, MyFyber.outMetrics.density / 1.75f));
                            bannerView.getLayoutParams().height = (int)(bannerHeight * Math.max(1.10f, MyFyber.outMetrics.density / 1.75f));
                        }
                        else
                        {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        // bW_1 and bH_1 measure the first child. bW_4 and bW_5 measure views four
                        // and five levels deep and are read only in landscape. Any missing level
                        // (getChildAt returns null) or a child that is not a ViewGroup throws, and
                        // the catch leaves the value at 0.
                        int bW_1 = 0, bH_1 = 0, bW_4 = 0, bW_5 = 0;

                        try
                        {
                            bW_1 = bannerView.getChildAt(0).getWidth();
                            bH_1 = bannerView.getChildAt(0).getHeight();
                        }
                        catch (Exception e)
                        {
                            bW_1 = 0;
                            bH_1 = 0;
                            Log.d("Hangman: Android", "positionFyberBannerAd-Exception(bW_1)");
                        }

                        if (!myIsPortrait)
                        {

                            try
                            {
                                // Widths of nested views inside the ad container, used to detect wide landscape banners
                                bW_5 = ((ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                bW_4 = ((ViewGroup)((ViewGroup)((ViewGroup)bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();

                                Log.d("Hangman: Android", "getWidth - 5 " + bW_5);
                                Log.d("Hangman: Android", "getWidth - 4 " + bW_4);
                            }
                            catch (Exception e)
                            {
                                bW_4 = 0;
                                bW_5 = 0;
                                Log.d("Hangman: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                            }

                        }


                        float myScale = 1.0f;
                        if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0)
                        {
                            // The scale never goes above 1. With a 320x50 request, finalAdWidth
                            // 1080 and a 728x90 container: min(320/728, 50/90) = min(0.44, 0.56) =
                            // 0.44. The measured container is used if laid out, otherwise the
                            // child; with neither the scale stays 1.
                            myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                        }
                        else if (bW_1 > 0 && bH_1 > 0)
                        {
                            myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                        }


                        Log.d("Hangman: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() + " bannerView.getScaleX():" + bannerView.getScaleX() + " bannerView.getScaleY():" + bannerView.getScaleY());
                        Log.d("Hangman: Android", "MyFyber.bannerWidth:" + MyFyber.bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight + " MyFyber.finalAdHeight:" + MyFyber.finalAdHeight + " MyFyber.finalAdWidth:" + MyFyber.finalAdWidth);
                        // A top-left pivot keeps that corner fixed while scaling, so the
                        // translations below position the scaled banner's top-left corner
                        // directly.
                        bannerView.setPivotX(0.0f);
                        bannerView.setPivotY(0.0f);


                        float bannerSizeScale_X = 1.0f;
                        float bannerSizeScale_Y = 1.0f;

                        // Prefers the container's own measured size and falls back to the first
                        // child's size when the container has not been laid out.
                        int final_bW = bW_1;
                        int final_bH = bH_1;

                        if (bannerView.getWidth() > 0)
                        {
                            final_bW = bannerView.getWidth();
                        }
                        if (bannerView.getHeight() > 0)
                        {
                            final_bH = bannerView.getHeight();
                        }

                        // Picks the wide-landscape case: the deep content (bW_5) is narrower than
                        // its parent (bW_4) and the first child is wider than 9.2 times its
                        // height, for example 1456x150 (9.7). The scale then fits the inner
                        // content width rather than the whole container.
                        if (!myIsPortrait && bW_4 > 0 && bW_5 > 0 && bW_5 < bW_4 && bW_1 * 1.0f / (bH_1 * 1.0f) > 9.2f)
                        {
                            myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / (bW_5 * 1.0f), bannerHeight / (final_bH * 1.0f)));

                            bannerSizeScale_X = (bW_5 * 1.0f * myScale) / MyFyber.bannerWidth;
                            bannerSizeScale_Y = (final_bH * myScale * 1.0f)/ MyFyber.bannerHeight;

                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", bannerSizeScale_X);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", bannerSizeScale_Y);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            // Shifts left by half the scaled gap between bW_4 and bW_5, which
                            // centres content that sits centred in its parent. Example: bannerX
                            // 100, width 320, bW_4 1000, bW_5 640, scale 0.5 gives X 10, and the
                            // content's left edge lands at 10 + (500-320)/2 = 100.
                            bannerView.setTranslationX(bannerX + bannerWidth * (1.0f-bannerSizeScale_X) / 2.0f - bW_4 * myScale / 2.0f + bW_5 * myScale / 2.0f);
                            bannerView.setTranslationY(bannerY + Math.max(0.0f, (bannerHeight - final_bH * myScale) / 2.0f));
                        }
                        else
                        {
                            // The reported scales are the share of the requested rectangle the
                            // banner covers. In the 728x90 example at 0.44: width 320/320 = 1.0,
                            // height 39.6/50 = 0.79.
                            bannerSizeScale_X = (final_bW * myScale * 1.0f)/MyFyber.bannerWidth;
                            bannerSizeScale_Y = (final_bH * myScale * 1.0f)/MyFyber.bannerHeight;

                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", bannerSizeScale_X);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", bannerSizeScale_Y);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);
                            // Centres the scaled container in the rectangle, and the clamp stops
                            // it from starting before the rectangle's edge. In the example, X =
                            // bannerX and Y = bannerY + (50-39.6)/2 = bannerY + 5.2.
                            bannerView.setTranslationX(bannerX + Math.max(0.0f, (bannerWidth - final_bW * myScale) / 2.0f));
                            bannerView.setTranslationY(bannerY + Math.max(0.0f, (bannerHeight - final_bH * myScale) / 2.0f));
                        }


                        Log.d("Hangman: Android", "myScale:" + myScale + " bW_1:" + bW_1 + " bH_1:" + bH_1 + " bW_4:" + bW_4 + " bW_5:" + bW_5);

                        // Makes the container visible first, then calls Banner.show again with the
                        // current adaptive choice so the SDK renders into the repositioned
                        // container.
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();
                        Banner.show("YOUR_BANNER_PLACEMENT_ID", new BannerOptions()
                                        .placeInContainer(bannerView)
                                        .setAdaptive(myIsPortrait && MyQtActivity.isTablet()),
                                MyQtActivity.m_instance);
                    } else if (bannerView.getVisibility() != View.INVISIBLE)
                    {

                        // Reached only while the container is not already INVISIBLE, so repeated
                        // hide requests call Banner.hide once.
                        Banner.hide("YOUR_BANNER_PLACEMENT_ID");
                        bannerView.setVisibility(View.INVISIBLE);
                        Log.d("Hangman: Android", "Banner.hide -> Fyber Banner");
                    }
                }
            }
        });
    }

    /**
     * Stores the rectangle and show flag only while a container exists; without one the call is
     * dropped, values included. Showing also raises the container above the root's other children
     * before positioning.
     */
    public static void showFyberBannerAd(boolean doShow, float aBannerX, float aBannerY, float aBannerWidth, float aBannerHeight)
    {
        Log.d("Hangman: Android", "Fyber - Positioning Ad( " + aBannerX + "," + aBannerY + ") - (" + aBannerWidth + "," + aBannerHeight + ") (wasFyberBannerReceived:" + wasFyberBannerReceived + ")");

        if (MyFyber.bannerView != null)
        {
            MyFyber.doShowBannerAd = doShow;
            MyFyber.bannerX = aBannerX;
            MyFyber.bannerY = aBannerY;
            MyFyber.bannerWidth = aBannerWidth;
            MyFyber.bannerHeight = aBannerHeight;
            if (doShowBannerAd) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                                viewGroup.bringChildToFront(bannerView);
                            }
                            positionFyberBannerAd();
                        }
                    }
                });
            } else {
                positionFyberBannerAd();
            }
        }

    }

    public static void requestFyberBanner()
    {
        // Creates the banner only once per container lifetime; after aboutToQuit clears
        // bannerView, a new call builds another.
        if (MyFyber.bannerView == null && MyFyber.wasFyberInitialized)
        {
            createAdBanner();
        }
    }

    /**
     * The first call creates the listener and requests an ad; later calls only request.
     */
    public static void requestFyberRewarded()
    {
        Log.d("Hangman: Android", "requestFyberRewarded -> Fyber Rewarded");
        if (MyFyber.fyberRewardedAdListener == null)
        {
            //Create the Rewarded Ad
            createRewarded();
        }
        else
        {
            MyFyber.loadRewarded();
        }
    }

    /**
     * When no ad is available this only logs and issues no new request. appHasFocus is cleared
     * before showing and restored in onHide.
     */
    public static void showFyberRewarded()
    {
        Log.d("Hangman: Android", "showFyberRewarded");
        if (Rewarded.isAvailable("YOUR_REWARDED_PLACEMENT_ID"))
        {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            Rewarded.show("YOUR_REWARDED_PLACEMENT_ID", MyQtActivity.m_instance);
        }
        else
        {
            Log.d("Hangman: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }

    /**
     * While no interstitial listener exists, this call shows nothing. It initialises ads when no
     * instance exists, then creates the interstitial, which requests one for a later call.
     */
    public static void showFyberInterstitial()
    {
        if (MyFyber.fyberInterstitialListener != null)
        {
            Log.d("Hangman: Android", "showFyberInterstitialAd");
            if (Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID"))
            {
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                Interstitial.show("YOUR_INTERSTITIAL_PLACEMENT_ID", MyQtActivity.m_instance);
            }
            else
            {
                Log.d("Hangman: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
            }
        }
        else
        {
            if (MyFyber.m_instance == null)
            {
                initAds();
            }
            createInterstitial();
        }
    }

    /**
     * Grants consent directly without any prompt, setting both GDPR and LGPD flags to true.
     */
    public static void requestPersonalizedAdsPermission()
    {
        MyFyber.setConsent(true);
    }

    /**
     * Sets both GDPR and LGPD flags to false.
     */
    public static void revokePersonalizedAdsPermission()
    {
        MyFyber.setConsent(false);
    }

    /**
     * Any Throwable from the SDK is swallowed, so a failure to record consent is silent.
     */
    public static void setConsent(boolean aGiveConsent)
    {
        try
        {
            if (aGiveConsent)
            {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            }
            else
            {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        }
        catch (Throwable ignored) {}
    }

    /**
     * Builds an ad_impression event only when both analytics references are non-null; otherwise it
     * only logs.
     */
    public void adRevenuePaid(ImpressionData impressionData)
    {
        Log.d("Hangman: Android", "adRevenuePaid " + impressionData.toString());
        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null)
        {
            Bundle params = new Bundle();
            params.putString("ad_platform", "Fyber_FairBid");
            params.putString("ad_source", impressionData.getDemandSource());
            // The placement type's internal code indexes the array: 0 gives BANNER, 1 gives
            // INTERSTITIAL and 2 gives REWARDED.
            params.putString("ad_format", (new String[]{"BANNER", "INTERSTITIAL", "REWARDED"})[impressionData.getPlacementType().getInternalCode()]);
            params.putString("ad_unit_name", impressionData.getNetworkInstanceId());
            params.putDouble("value", impressionData.getNetPayout());
            params.putString("currency", impressionData.getCurrency());
            MyAnalytics.mFirebaseAnalytics.a("ad_impression", params);
        }
    }
}
