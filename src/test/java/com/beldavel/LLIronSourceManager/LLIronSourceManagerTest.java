/*
 * Checks LLIronSourceManager's static API by calling it and then replaying network events through
 * the listeners captured on IronSource. Each test compares the call names recorded in
 * IronSource.calls and the script callbacks collected by CallbackLog. launch starts a fresh
 * LLActivity and clears the recorded calls, and init initializes the manager and clears them
 * again. As a result, each assertion lists only the calls caused by its own test steps. SDK calls
 * are recorded immediately, while script callbacks arrive through the main Looper and are read
 * with delivered.
 */
package com.beldavel.LLIronSourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.beldavel.LLActivity.CallbackLog;
import com.beldavel.LLActivity.LLActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The tests play the ad network through the listeners that the SDK stand-in was handed.
 * LLIronSourceManager is a process-wide singleton that listens to the first LLActivity it meets
 * and stays initialized, so the banner test, which starts before init and destroys that activity,
 * comes first by name.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LLIronSourceManagerTest
{
    /**
     * One error object serves every failure event; its code and text are never checked.
     */
    private static final IronSourceError ERROR = new IronSourceError(509, "No fill");
    private final CallbackLog callbacks = new CallbackLog();
    private ActivityController<LLActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(LLActivity.class).setup();
        // calls is static and outlives each test, hence the reset.
        IronSource.calls.clear();
    }

    private void init() {
        LLIronSourceManager.LLIronSourceInit("app-key");
        IronSource.calls.clear();
    }

    @Test
    public void bannerLoadsAfterInitShowsOnceLoadedAtItsGravityReplacesTheLastRetriesAndGoesWithTheActivity() throws Exception {
        // Callbacks can be set before init and stay in place for the whole test.
        LLIronSourceManager.LLIronSourceSetBannerCallbacks(callbacks.named("loaded"), callbacks.named("clicked"));
        // Before init, a banner load reaches no SDK method.
        LLIronSourceManager.LLIronSourceLoadBanner(0, 50, 320, 0);
        assertEquals(Collections.emptyList(), IronSource.calls);

        init();
        // The first load after init initializes the banner unit itself, hence the init before
        // createBanner, with BANNER as its only unit.
        LLIronSourceManager.LLIronSourceLoadBanner(LLIronSourceManager.BannerSize.CustomBannerType.ordinal(), 60, 400,
                LLIronSourceManager.BannerPosition.AdPositionBottomRight.ordinal());
        assertEquals(Arrays.asList("init", "createBanner", "loadBanner"), IronSource.calls);
        assertEquals(Arrays.asList(IronSource.AD_UNIT.BANNER), IronSource.adUnits);
        IronSourceBannerLayout first = IronSource.banner;
        // The second argument is the height and the third is the width: (60, 400) gives a custom
        // banner 400 wide and 60 high.
        assertEquals(400, first.size.width);
        assertEquals(60, first.size.height);
        // Show is called before the load completes; the request is kept, and the banner attaches
        // once the load event arrives and the main Looper runs.
        LLIronSourceManager.LLIronSourceShowBanner();
        first.bannerListener.onBannerAdLoaded();
        assertTrue(LLIronSourceManager.LLIronSourceIsBannerAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((View) first.getParent()).isAttachedToWindow());

        // A second load arrives while the first banner is showing. The first banner is destroyed
        // only once the new one has loaded, and the new one is shown without another show call.
        LLIronSourceManager.LLIronSourceLoadBanner(LLIronSourceManager.BannerSize.CustomBannerType.ordinal(), 60, 400,
                LLIronSourceManager.BannerPosition.AdPositionBottomRight.ordinal());
        IronSourceBannerLayout banner = IronSource.banner;
        banner.bannerListener.onBannerAdLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.destroyed);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View popup = (View) banner.getParent();
        // AdPositionBottomRight places the popup window with right and bottom gravity.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity);
        assertTrue(popup.isAttachedToWindow());
        // Hiding sets the banner to GONE and also takes its popup off the window.
        LLIronSourceManager.LLIronSourceHideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(popup.isAttachedToWindow());
        // A click is still reported after hiding, as clicked[].
        banner.bannerListener.onBannerAdClicked();

        // Cleared so that the retry below is the only recorded call.
        IronSource.calls.clear();
        long failedAt = System.currentTimeMillis();
        // A failed load clears availability and leads to a retry load no sooner than five seconds
        // later.
        banner.bannerListener.onBannerAdLoadFailed(ERROR);
        assertFalse(LLIronSourceManager.LLIronSourceIsBannerAvailable());
        // The retry happens in real time, so the loop sleeps and idles the main Looper in turn
        // until loadBanner is recorded, giving up after ten seconds.
        while (IronSource.calls.isEmpty() && System.currentTimeMillis() - failedAt < 10000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("loadBanner"), IronSource.calls);
        assertTrue(System.currentTimeMillis() - failedAt >= 5000);
        // There is one loaded[true] for each successful load, clicked[] for the click and
        // loaded[false] for the failure.
        assertEquals(Arrays.asList("loaded[true]", "loaded[true]", "clicked[]", "loaded[false]"), callbacks.delivered());

        // The manager follows this activity: pause reaches the SDK's onPause, stop reaches
        // nothing, and destroy destroys the banner.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("loadBanner", "onPause", "destroyBanner"), IronSource.calls);
        assertTrue(banner.destroyed);
    }

    @Test
    public void consentReachesTheSdkAndVungleAndSkipsAbsentNetworks() {
        // Debug output is switched on so that the consent step for each network is logged and can
        // be checked below.
        LLActivity.LLActivitySetDebugEnable(true);
        // Consent is passed to IronSource and is mapped to Vungle as opted in.
        LLIronSourceManager.LLIronSourceSetUserConsent(true);
        assertTrue(IronSource.consent);
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.consentStatus);
        assertEquals("", Vungle.consentMessageVersion);

        // false maps to opted out.
        LLIronSourceManager.LLIronSourceSetUserConsent(false);
        assertFalse(IronSource.consent);
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.consentStatus);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LLIronSourceManager");
        // The last two lines come from the false call: the UnityAds step is logged as not set and
        // the Vungle step as set.
        assertTrue(logs.get(logs.size() - 2).msg.startsWith("UnityAds. Consent no set"));
        assertEquals("Vungle. Consent has been set", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void initSetsTheListenersFirstAndLoadsAnInterstitial() {
        // This test runs third by name, after the banner test has already initialized the manager,
        // yet init still calls the SDK again, as the recorded list shows.
        LLIronSourceManager.LLIronSourceInit("app-key");
        LLIronSourceManager.LLIronSourceValidateIntegration();

        // The three listeners are set before init, and an interstitial load follows init at once;
        // validateIntegration passes straight through to the SDK.
        assertEquals(Arrays.asList("setInterstitialListener", "setRewardedVideoListener", "setOfferwallListener",
                "init", "loadInterstitial", "validateIntegration"), IronSource.calls);
        assertEquals("app-key", IronSource.appKey);
        // One init covers interstitial, rewarded video and offerwall, in that order, while the
        // banner unit is initialized separately on its first load.
        assertEquals(Arrays.asList(IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.OFFERWALL), IronSource.adUnits);
        assertEquals("6.7.12", LLIronSourceManager.LLIronSourceGetVersion());
    }

    @Test
    public void interstitialShowsOnlyWhenAvailableAndReloadsAfterCloseOrFailedShow() {
        init();
        LLIronSourceManager.LLIronSourceSetInterstitialCallbacks(callbacks.named("present"), callbacks.named("dismiss"),
                callbacks.named("click"), callbacks.named("loaded"));
        InterstitialListener network = IronSource.interstitialListener;
        // A failed load leaves the ad unavailable and sends nothing to the script.
        network.onInterstitialAdLoadFailed(ERROR);

        assertFalse(LLIronSourceManager.LLIronSourceIsInterstitialAvailable());
        // Showing while unavailable makes no SDK call.
        LLIronSourceManager.LLIronSourceShowInterstitial();
        // Ready sets availability and sends loaded[].
        network.onInterstitialAdReady();
        assertTrue(LLIronSourceManager.LLIronSourceIsInterstitialAvailable());
        LLIronSourceManager.LLIronSourceFetchInterstitial();
        // Only one showInterstitial results from these two shows, so a show uses up the
        // availability.
        LLIronSourceManager.LLIronSourceShowInterstitial();
        LLIronSourceManager.LLIronSourceShowInterstitial();
        // A successful show sends present[true]; the close that follows sends dismiss[] and starts
        // a new load.
        network.onInterstitialAdShowSucceeded();
        network.onInterstitialAdClicked();
        network.onInterstitialAdClosed();
        network.onInterstitialAdReady();
        LLIronSourceManager.LLIronSourceShowInterstitial();
        // A failed show sends present[false] and reloads as well, which accounts for the last
        // loadInterstitial.
        network.onInterstitialAdShowFailed(ERROR);

        assertEquals(Arrays.asList("loadInterstitial", "showInterstitial", "loadInterstitial", "showInterstitial",
                "loadInterstitial"), IronSource.calls);
        assertEquals(Arrays.asList("loaded[]", "present[true]", "click[]", "dismiss[]", "loaded[]", "present[false]"),
                callbacks.delivered());
    }

    @Test
    public void offerwallShowsOnlyWhenAvailableAndPassesTheCreditTotal() {
        init();
        LLIronSourceManager.LLIronSourceSetOfferwallCallbacks(callbacks.named("available"), callbacks.named("credits"),
                callbacks.named("present"));
        OfferwallListener network = IronSource.offerwallListener;

        // Availability changes reach the script as they come, including false.
        network.onOfferwallAvailable(false);
        // Ignored while unavailable, so showOfferwall is recorded only once.
        LLIronSourceManager.LLIronSourceShowOfferwall();
        network.onOfferwallAvailable(true);
        LLIronSourceManager.LLIronSourceShowOfferwall();
        network.onOfferwallOpened();
        // The credit event returns true and passes on the total (50) and the flag; the first
        // argument, 10, is not passed on.
        assertTrue(network.onOfferwallAdCredited(10, 50, true));
        // Only forwards to getOfferwallCredits; no script callback fires for it.
        LLIronSourceManager.LLIronSourceReceiveCredits();
        // A failed show reports present[false].
        network.onOfferwallShowFailed(ERROR);

        assertEquals(Arrays.asList("showOfferwall", "getOfferwallCredits"), IronSource.calls);
        assertEquals(Arrays.asList("available[false]", "available[true]", "present[true]", "credits[50, true]",
                "present[false]"), callbacks.delivered());
    }

    @Test
    public void videoDismissSaysRewardedOnlyForARewardBetweenOpenAndClose() {
        init();
        LLIronSourceManager.LLIronSourceSetVideoCallbacks(callbacks.named("present"), callbacks.named("click"),
                callbacks.named("dismiss"));
        RewardedVideoListener network = IronSource.rewardedVideoListener;

        // Availability follows the network's availability events.
        network.onRewardedVideoAvailabilityChanged(false);
        assertFalse(LLIronSourceManager.LLIronSourceIsVideoAvailable());
        // No SDK call is made while unavailable, so showRewardedVideo is recorded only once.
        LLIronSourceManager.LLIronSourceShowVideoAd();
        network.onRewardedVideoAvailabilityChanged(true);
        assertTrue(LLIronSourceManager.LLIronSourceIsVideoAvailable());
        LLIronSourceManager.LLIronSourceShowVideoAd();
        network.onRewardedVideoAdOpened();
        network.onRewardedVideoAdClicked(new Placement());
        // A reward between open and close makes that close report dismiss[true].
        network.onRewardedVideoAdRewarded(new Placement());
        network.onRewardedVideoAdClosed();
        // A reward after the close does not count for the next show, so the following open and
        // close report dismiss[false].
        network.onRewardedVideoAdRewarded(new Placement());
        network.onRewardedVideoAdOpened();
        network.onRewardedVideoAdClosed();
        // A failed show reports present[false].
        network.onRewardedVideoAdShowFailed(ERROR);

        assertEquals(Arrays.asList("showRewardedVideo"), IronSource.calls);
        assertEquals(Arrays.asList("present[true]", "click[]", "dismiss[true]", "present[true]", "dismiss[false]",
                "present[false]"), callbacks.delivered());
    }
}
