/*
 * Tests the ad bindings through their static entry points on MyQtActivity, MyFyber and MyCMP after
 * AppStart.launch. Results are read from QtSide's properties and counters, the analytics events,
 * StandInAds' request count and UserInfo's consent flags. Static state survives between tests, so
 * each test first resets the statics it depends on, and fillAgain restores StandInAds.fill
 * afterwards. Work the bindings post to the UI thread runs only when a test idles the main looper,
 * which is why most calls are followed by idle.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt.android.bindings.AppStart.*;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.StandInAds;
import com.fyber.fairbid.user.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.QtSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /** Launches, with analytics and consent given, and starts the ads afresh, with no banner asked for. */
    private static ActivityController<MyQtActivity> startAds() {
        // Analytics is created before initAds because ad impressions are logged to
        // MyAnalytics.mFirebaseAnalytics. Setting the consent flag directly skips the dialog.
        // Clearing MyFyber.m_instance means any instance found afterwards comes from this initAds.
        ActivityController<MyQtActivity> controller = launch();
        new MyAnalytics();
        MyCMP.doInitAds_ConsentGiven = true;
        // Cleared so that a test's requestBanner counts as the first one; the banner test shows
        // that a second request is ignored.
        MyQtActivity.wasBannerRequested = false;
        MyFyber.m_instance = null;
        MyFyber.initAds();
        idle();
        return controller;
    }

    private static String lastAdFormat() {
        // Reads the last logged event, which must be an ad_impression. With no events the index is
        // -1 and get throws, so call this only after an ad was shown.
        Map.Entry<String, Bundle> event = MyAnalytics.mFirebaseAnalytics.events.get(MyAnalytics.mFirebaseAnalytics.events.size() - 1);
        assertEquals("ad_impression", event.getKey());
        return event.getValue().getString("ad_format");
    }

    private static void answerConsent(int button) {
        // reset() clears the latest dialog, so a later getLatestAlertDialog returns null unless a
        // new dialog was shown. The consent test relies on this to prove that no second question
        // was asked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowAlertDialog.reset();
        idle();
    }

    @After
    public void fillAgain() {
        // StandInAds.fill is static and the retry test turns it off, so it is set back for the
        // next test.
        StandInAds.fill = true;
    }

    @Test
    public void initAdsAsksForConsentAndStartsTheAdsOnceGiven() {
        launch();
        MyCMP.doInitAds_ConsentGiven = false;
        MyFyber.m_instance = null;
        // Without kept consent, initAds only asks, and m_instance stays null until an answer
        // allows the ads.
        MyFyber.initAds();
        idle();
        assertNull(MyFyber.m_instance);
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        // No idle is needed here: a kept answer is read from preferences and applied inside
        // getConsent itself, with no dialog posted.
        MyFyber.initAds();
        assertNull("a refusal is kept", ShadowAlertDialog.getLatestAlertDialog());
        assertNull(MyFyber.m_instance);
        // revokeConsent removes the kept answer, so the next initAds posts the question again.
        MyCMP.revokeConsent();
        MyFyber.initAds();
        idle();
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MyCMP.doInitAds_ConsentGiven);
        MyFyber.initAds();
        idle();
        assertNotNull(MyFyber.m_instance);
        assertTrue(com.fyber.a_2.started);
        assertEquals(true, qt("adInterstitialAvailable"));
        // The flag is cleared by hand while preferences still hold true, so getConsent must
        // restore the flag from the kept answer.
        MyCMP.doInitAds_ConsentGiven = false;
        MyCMP.getConsent();
        assertTrue("a kept consent is taken without asking", MyCMP.doInitAds_ConsentGiven);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void personalizedAdsPermissionIsRequestedAndRevoked() {
        launch();
        // Revoking clears the consent flag and both SDK consent flags.
        MyQtActivity.revokePersonalizedAdsPermission();
        assertFalse(UserInfo.gdprConsent || UserInfo.lgpdConsent || MyCMP.doInitAds_ConsentGiven);
        MyQtActivity.requestPersonalizedAdsPermission();
        idle();
        // The request sets both SDK flags before the player answers; the answer then overrides
        // them, as the refusal below shows.
        assertTrue(UserInfo.gdprConsent && UserInfo.lgpdConsent);
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        assertFalse("a refusal reaches the ad SDK", UserInfo.gdprConsent || UserInfo.lgpdConsent);
        MyQtActivity.revokePersonalizedAdsPermission();
        MyQtActivity.requestPersonalizedAdsPermission();
        idle();
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertTrue(UserInfo.gdprConsent && UserInfo.lgpdConsent);
        assertTrue(MyCMP.doInitAds_ConsentGiven);
    }

    @Test
    public void bannerIsPlacedScaledHiddenAndTornDown() {
        ActivityController<MyQtActivity> controller = startAds();
        // bannerView is cleared so the FrameLayout read below is the one this request created,
        // which is attached to the activity's decor view.
        MyFyber.bannerView = null;
        MyQtActivity.requestBanner();
        idle();
        FrameLayout banner = MyFyber.bannerView;
        assertSame(controller.get().getWindow().getDecorView(), banner.getParent());
        assertEquals(true, qt("adBannerAvailable"));
        // The reported height-to-width ratio is finalAdHeight / finalAdWidth. For example, 50 /
        // 320 = 0.15625 for a 320 by 50 banner.
        assertEquals(MyFyber.finalAdHeight / (float) MyFyber.finalAdWidth, (float) qt("onlineBanner_HtoW_Ratio"), 1e-6);
        assertEquals("BANNER", lastAdFormat());

        // With the banner already requested, a second requestBanner creates nothing. The first
        // banner is put back for the placement checks.
        MyFyber.bannerView = null;
        MyQtActivity.requestBanner();
        assertNull("a banner is requested only once", MyFyber.bannerView);
        MyFyber.bannerView = banner;

        // A 320x50 banner in a larger slot is not enlarged, and is centred.
        MyQtActivity.showBannerAd(true, 10, 100, 640, 100);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1.0f, banner.getScaleX(), 1e-6);
        // The banner is unscaled and centred in the 640 by 100 slot at (10, 100): x = 10 + (640 -
        // 320) / 2 = 170 and y = 100 + (100 - 50) / 2 = 125. The reported width scale is 320 / 640
        // = 0.5.
        assertEquals(170f, banner.getTranslationX(), 1e-3);
        assertEquals(125f, banner.getTranslationY(), 1e-3);
        assertEquals(0.5f, (float) qt("onlineBanner_W_Scale"), 1e-6);
        // In a smaller slot it shrinks to fit.
        MyQtActivity.showBannerAd(true, 0, 0, 160, 50);
        idle();
        // The scale is the smaller of 160 / 320 and 50 / 50, so 0.5. The 25-high banner is centred
        // at y = (50 - 25) / 2 = 12.5. The reported scales are shown size over slot size: 160 /
        // 160 = 1.0 and 25 / 50 = 0.5.
        assertEquals(0.5f, banner.getScaleX(), 1e-6);
        assertEquals(12.5f, banner.getTranslationY(), 1e-3);
        assertEquals(1.0f, (float) qt("onlineBanner_W_Scale"), 1e-6);
        assertEquals(0.5f, (float) qt("onlineBanner_H_Scale"), 1e-6);

        int clicks = QtSide.bannerClicks;
        // A click on the banner's first child reaches the Qt side as one more bannerClicks.
        banner.getChildAt(0).performClick();
        assertEquals(clicks + 1, QtSide.bannerClicks);

        MyQtActivity.showBannerAd(false, 0, 0, 160, 50);
        idle();
        // Hiding leaves the banner INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // Qt quits, then asks for a banner again: the fresh one is attached.
        MyQtActivity.aboutToQuit();
        idle();
        // aboutToQuit detaches the banner from the decor view; requestFyberBanner then builds a
        // fresh one and attaches it.
        assertNull(banner.getParent());
        MyFyber.requestFyberBanner();
        idle();
        banner = MyFyber.bannerView;
        assertSame(controller.get().getWindow().getDecorView(), banner.getParent());

        // Destroying the activity clears MyFyber.bannerView and detaches the banner.
        controller.pause().stop().destroy();
        idle();
        assertNull(MyFyber.bannerView);
        assertNull(banner.getParent());
    }

    @Test
    public void interstitialIsShownThenReloaded() {
        startAds();
        assertEquals(true, qt("adInterstitialAvailable"));
        int requests = StandInAds.requests;
        MyQtActivity.showInterstitial();
        // While the interstitial is up, the Qt side is told the app has lost focus. The idle lets
        // the ad close, log its impression, restore focus and make one new request.
        assertEquals(false, qt("appHasFocus"));
        idle();
        assertEquals("INTERSTITIAL", lastAdFormat());
        assertEquals(true, qt("appHasFocus"));
        assertEquals(requests + 1, StandInAds.requests);
        assertEquals(true, qt("adInterstitialAvailable"));
    }

    @Test
    public void interstitialRetriesAfter1And2And3MinutesThenStops() {
        startAds();
        StandInAds.fill = false;
        int requests = StandInAds.requests;
        MyFyber.loadInterstitial();
        // With fill off every request fails. The first request happens during this idle, so the
        // count starts at requests + 1.
        idle();
        for (int minutes = 1; minutes <= 3; minutes++) {
            // Retry delays grow by one minute: the retry after the m-th failure comes exactly m
            // minutes later. For example, with m = 2 the count is requests + 2 at 119999 ms and
            // requests + 3 at 120000 ms.
            idleFor(minutes * 60_000L - 1);
            assertEquals(requests + minutes, StandInAds.requests);
            idleFor(1);
            assertEquals(requests + minutes + 1, StandInAds.requests);
        }
        // After the third retry fails no more are made, even an hour later, so there are four
        // requests in all.
        idleFor(3_600_000);
        assertEquals(requests + 4, StandInAds.requests);
        assertEquals(false, qt("adInterstitialAvailable"));

        // A filled load, then a failed one, then one minute. The retry after a single failure
        // comes at the one-minute delay again, giving requests + 7: the 4 earlier requests, the
        // filled load, the failed load and its retry.
        StandInAds.fill = true;
        MyFyber.loadInterstitial();
        idle();
        StandInAds.fill = false;
        MyFyber.loadInterstitial();
        idle();
        idleFor(60_000);
        assertEquals("a fill starts the count again", requests + 7, StandInAds.requests);
    }

    @Test
    public void rewardedIsRequestedShownAndCompleted() {
        startAds();
        MyQtActivity.requestRewarded();
        idle();
        assertEquals(true, qt("adRewardedAvailable"));
        // A completed rewarded ad adds one to rewardedCompletions and logs a REWARDED impression.
        // Unlike the interstitial, it is reported unavailable afterwards.
        int completions = QtSide.rewardedCompletions;
        MyQtActivity.showRewarded();
        idle();
        assertEquals(completions + 1, QtSide.rewardedCompletions);
        assertEquals("REWARDED", lastAdFormat());
        assertEquals(true, qt("appHasFocus"));
        assertEquals(false, qt("adRewardedAvailable"));
    }

    @Test
    public void updateQtAdStatusSendsTheFlagsOfItsTarget() {
        startAds();
        MyFyber.wasFyberBannerReceived = true;
        MyFyber.wasFyberInterstitialReceived = false;
        MyFyber.wasFyberRewardedReceived = true;
        // Row number target lists the properties updateQtAdStatus sends: 0 sends all three, 1 to 3
        // send one each, and 4 sends none.
        String[][] sent = {{"adBannerAvailable", "adInterstitialAvailable", "adRewardedAvailable"},
                {"adBannerAvailable"}, {"adInterstitialAvailable"}, {"adRewardedAvailable"}, {}};
        for (int target = 0; target <= 4; target++) {
            QtSide.properties.clear();
            MyQtActivity.updateQtAdStatus(target);
            assertEquals(new HashSet<>(Arrays.asList(sent[target])), QtSide.properties.keySet());
            if (target == 0) {
                // The values sent are the three wasFyber...Received flags set above.
                assertEquals(Arrays.asList(true, false, true), Arrays.asList(qt("adBannerAvailable"), qt("adInterstitialAvailable"), qt("adRewardedAvailable")));
            }
        }
    }

    @Test
    public void adVolumeUnder0point01Mutes() {
        startAds();
        // The mute threshold is 0.01: 0.009 mutes, but 0.01 itself does not.
        MyQtActivity.setAdVolume(0.009f);
        assertTrue(com.fyber.a_2.a_3.muted);
        MyQtActivity.setAdVolume(0.01f);
        assertFalse(com.fyber.a_2.a_3.muted);
    }
}
