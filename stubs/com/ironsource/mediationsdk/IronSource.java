// Stand-in for the ironSource mediation SDK, which no registry here serves. It serves no ads and
// raises no events of its own: it keeps what it is handed and records each call asked of it, so
// that a test or the example plays the ad network by calling the listeners that it holds.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IronSource
{
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        OFFERWALL,
        BANNER
    }

    /** The name of each call, in the order it was made. */
    public static final List<String> calls = new ArrayList<>();
    public static InterstitialListener interstitialListener;
    public static RewardedVideoListener rewardedVideoListener;
    public static OfferwallListener offerwallListener;
    public static String appKey;
    /** The ad units of the latest init. */
    public static List<AD_UNIT> adUnits = new ArrayList<>();
    public static Boolean consent;
    /** The banner of the latest load. */
    public static IronSourceBannerLayout banner;

    public static void setInterstitialListener(InterstitialListener listener) {
        calls.add("setInterstitialListener");
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        calls.add("setRewardedVideoListener");
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        calls.add("setOfferwallListener");
        offerwallListener = listener;
    }

    /**
     * Does nothing here, unlike the SDK, which turns on debug logging for its network adapters.
     */
    public static void setAdaptersDebug(boolean enabled) {
    }

    /**
     * Does nothing here, unlike the SDK, which then tracks network changes to update ad
     * availability.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void init(Activity activity, String key, AD_UNIT... units) {
        calls.add("init");
        appKey = key;
        adUnits = Arrays.asList(units);
    }

    public static void setConsent(boolean isConsent) {
        consent = isConsent;
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void loadInterstitial() {
        calls.add("loadInterstitial");
    }

    public static void showInterstitial() {
        calls.add("showInterstitial");
    }

    public static void showRewardedVideo() {
        calls.add("showRewardedVideo");
    }

    public static void showOfferwall() {
        calls.add("showOfferwall");
    }

    public static void getOfferwallCredits() {
        calls.add("getOfferwallCredits");
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        calls.add("createBanner");
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        calls.add("loadBanner");
        IronSource.banner = banner;
    }

    /**
     * Only marks the layout destroyed, unlike the SDK, which tears down the banner and its ad.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        calls.add("destroyBanner");
        banner.destroyed = true;
    }
}
