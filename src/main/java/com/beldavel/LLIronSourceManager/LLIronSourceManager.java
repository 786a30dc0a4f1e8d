/*
 * Wraps the IronSource mediation SDK behind static entry points for interstitial, rewarded video,
 * offerwall and banner ads. Each static LLIronSource method fetches a lazily built singleton and
 * forwards to a private instance method. The SDK listener objects update availability flags on
 * that same instance and relay events to caller-supplied callbacks held in callback proxies.
 * LLIronSourceInit must run before the banner calls, because loadBanner does nothing without a
 * stored app id. The shared LLActivity must exist before the first call, since the constructor
 * registers lifecycle hooks on it. Banner view work is posted to the UI thread, and the banner is
 * shown through a popup window anchored to the activity's window.
 */
package com.beldavel.LLIronSourceManager;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.ActivityListenerImpl;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.vungle.warren.Vungle;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class LLIronSourceManager
{
	private static final String TAG = LLIronSourceManager.class.getSimpleName();
	/**
	 * Returned as it stands by getVersion; the value is not read from the SDK at run time.
	 */
	private	static final String IRON_SOURCE_SDK_VERSION = "6.7.12";
	/**
	 * Delay in milliseconds before a failed banner load is retried, passed to Timer.schedule in
	 * onBannerAdLoadFailed.
	 */
	private static final int BANNER_RELOAD_TIME = 5000;


	/**
	 * LLIronSourceLoadBanner decodes these by ordinal, so their order is part of the external
	 * interface: 0 is top center, 1 is bottom center, and 2 to 5 are the corners. Reordering them
	 * changes what callers get.
	 */
	public enum BannerPosition
	{
		AdPositionTop,
		AdPositionBottom,
		AdPositionTopLeft,
		AdPositionTopRight,
		AdPositionBottomLeft,
		AdPositionBottomRight
	};
	/**
	 * Also decoded by ordinal: 0 standard, 1 large, 2 rectangle, 3 smart and 4 custom. Only custom
	 * uses the width and height arguments.
	 */
	public enum BannerSize
	{
		BannerType,
		LargeBannerType,
		RectangleType,
		SmartBannerType,
		CustomBannerType
	};


	/**
	 * Set only by the SDK availability event; showVideoAd checks it before showing.
	 */
	private	boolean	isVideoAvailable;
	/**
	 * These two form a per-view state. Open sets started and clears completed, the reward event
	 * sets completed, and close reads both and then resets them.
	 */
	private	boolean	videoStarted;
	private	boolean	videoCompleted;

	/**
	 * True between a ready event and the next show, close or failed show. showInterstitial clears
	 * it before showing, so a second show call in a row does nothing.
	 */
	private	boolean	isInterstitialAvailable;

	/**
	 * Mirrors the last offerwall availability event.
	 */
	private	boolean	isOfferwallAvailable;

	/**
	 * Each proxy is created once in the constructor, and later only its target changes, so these
	 * fields are never null once construction ends.
	 */
	private BeldaVelCallbackProxy callbackInterstitialDidPresent;
	private BeldaVelCallbackProxy callbackInterstitialDidDismiss;
	private BeldaVelCallbackProxy callbackInterstitialClicked;
	private BeldaVelCallbackProxy callbackInterstitialLoaded;
	private BeldaVelCallbackProxy callbackVideoDidPresent;
	private BeldaVelCallbackProxy callbackVideoDidClicked;
	private BeldaVelCallbackProxy callbackVideoDidDismiss;
	private BeldaVelCallbackProxy callbackOfferwallIsInitialized;
	private BeldaVelCallbackProxy callbackOfferwallCreditsReceived;
	private BeldaVelCallbackProxy callbackOfferwallDidPresent;
	private BeldaVelCallbackProxy callbackBannerDidLoad;
	private BeldaVelCallbackProxy callbackBannerDidClick;

	/**
	 * banner is the live SDK view or null. bannerPosition is kept so the popup can be placed after
	 * a load that finishes later.
	 */
	private BannerSize bannerSize;
	private IronSourceBannerLayout banner;
	private BannerPosition bannerPosition;
	private ISBannerSize ironSourceBannerSize;
	/**
	 * isBannerAvailable reflects the last load result. isBannerActive is the caller's show or hide
	 * wish and is kept even while no banner exists, so a load that finishes later can honour it.
	 */
	private	boolean	isBannerAvailable = false;
	private	boolean	isBannerActive = false;

	/**
	 * Created on the first successful load of each banner and cleared by destroyBanner.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * Stored by initialize; loadBanner refuses to run while it is null or empty.
	 */
	private	String appId;


	/**
	 * Runs once, from the holder class. It forwards pause and resume to the SDK and tears down the
	 * banner on destroy, so LLActivity.getSelfInstance must already return a live activity when
	 * the first static method is called.
	 */
	private LLIronSourceManager()
	{
		LLCustomDebug.logDebug(TAG, "Create LLIronSourceManager");

		LLActivity.getSelfInstance().AddHandler(new ActivityListenerImpl() {
			@Override
			public void onPause() {
				IronSource.onPause(getCurrentActivity());
			}

			@Override
			public void onResume() {
				IronSource.onResume(getCurrentActivity());
			}

			@Override
			public void onDestroy() {
				destroyBanner();
			}
		});

		this.callbackInterstitialDidPresent = new BeldaVelCallbackProxy();
		this.callbackInterstitialDidDismiss = new BeldaVelCallbackProxy();
		this.callbackInterstitialClicked = new BeldaVelCallbackProxy();
		this.callbackInterstitialLoaded = new BeldaVelCallbackProxy();
		this.callbackVideoDidPresent = new BeldaVelCallbackProxy();
		this.callbackVideoDidClicked = new BeldaVelCallbackProxy();
		this.callbackVideoDidDismiss = new BeldaVelCallbackProxy();
		this.callbackOfferwallIsInitialized = new BeldaVelCallbackProxy();
		this.callbackOfferwallCreditsReceived = new BeldaVelCallbackProxy();
		this.callbackOfferwallDidPresent = new BeldaVelCallbackProxy();
		this.callbackBannerDidLoad = new BeldaVelCallbackProxy();
		this.callbackBannerDidClick = new BeldaVelCallbackProxy();
	}

	/**
	 * Holder idiom: instance is built when Singleton is first initialized, which happens on the
	 * first getInstance call, and the JVM runs that initialization only once.
	 */
	private static class Singleton
	{
		private static final LLIronSourceManager instance = new LLIronSourceManager();

		private static LLIronSourceManager getInstance()
		{
			return instance;
		}
	}

	private static LLIronSourceManager getInstance()
	{
		return Singleton.getInstance();
	}

	/**
	 * Listeners are attached before init so that events raised by init and by the first load reach
	 * them. The banner unit is not initialized here; loadBanner initializes it separately. The
	 * first interstitial load starts immediately.
	 */
	private void initialize(String appIdentifier)
	{
		LLCustomDebug.logDebug(TAG, "Initialize");

		this.appId = appIdentifier;

		IronSource.setInterstitialListener(interstitialListener);
		IronSource.setRewardedVideoListener(rewardedVideoListener);
		IronSource.setOfferwallListener(offerwallListener);

		IronSource.setAdaptersDebug(false);
		IronSource.shouldTrackNetworkState(getCurrentActivity(), true);
		IronSource.init(getCurrentActivity(), this.appId, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.OFFERWALL);

		IronSource.loadInterstitial();

	}
	/**
	 * Sets consent on IronSource, then on optional network SDKs found by reflection. Each network
	 * has its own try block, so a missing class or method is only logged and the remaining
	 * networks are still tried. For static methods, invoke ignores its receiver argument, so the
	 * Class object passed there goes unused.
	 */
	private void setConsent(boolean isConsentAvailable)
	{
		LLCustomDebug.logDebug(TAG, "setConsent " + isConsentAvailable);
		IronSource.setConsent(isConsentAvailable);

		try {
			Class<?> MediationPrivacy = Class.forName("com.applovin.sdk.AppLovinPrivacySettings");
			final Method setConsent = MediationPrivacy.getMethod("setHasUserConsent", boolean.class, Context.class);
			setConsent.invoke(MediationPrivacy, isConsentAvailable, getCurrentActivity());
			LLCustomDebug.logDebug(TAG, "Applovin. Consent has been set");
		}
		catch (Exception ex)
		{
			LLCustomDebug.logDebug(TAG, "AppLovin. Consent no set. Cause: " + ex);
		}

		try {
			Class<?> MediationPrivacy = Class.forName("com.chartboost.sdk.Chartboost");
			final Method setConsent = MediationPrivacy.getMethod("restrictDataCollection", Context.class, boolean.class);
			// This network takes a restrict flag, so consent true is passed as false here.
			setConsent.invoke(MediationPrivacy, getCurrentActivity(), !isConsentAvailable);
			LLCustomDebug.logDebug(TAG, "Chartboost. Consent has been set");
		}
		catch (Exception ex)
		{
			LLCustomDebug.logDebug(TAG, "Chartboost. Consent no set. Cause: " + ex);
		}

		try {
			Class<?> MediationPrivacy = Class.forName("com.tapjoy.Tapjoy");
			final Method setConsent = MediationPrivacy.getMethod("setUserConsent", String.class);
			// Consent is passed as the string 1 or 0.
			setConsent.invoke(MediationPrivacy, (isConsentAvailable ? "1" : "0"));
			LLCustomDebug.logDebug(TAG, "Tapjoy. Consent has been set");
		}
		catch (Exception ex)
		{
			LLCustomDebug.logDebug(TAG, "Tapjoy. Consent no set. Cause: " + ex);
		}

		try {
			Class<?> MediationPrivacy = Class.forName("com.unity3d.ads.metadata.MetaData");
			// This network needs an instance: a metadata object is built with the activity, and
			// the consent value is set on it under a key.
			final Object UnityMetaData = MediationPrivacy.getConstructor(Context.class).newInstance(getCurrentActivity());
			final Method setConsent = MediationPrivacy.getMethod("set", String.class, Object.class);
			setConsent.invoke(UnityMetaData, "gdpr.consent", isConsentAvailable);
			LLCustomDebug.logDebug(TAG, "UnityAds. Consent has been set");
		}
		catch (Exception ex)
		{
			LLCustomDebug.logDebug(TAG, "UnityAds. Consent no set. Cause: " + ex);
		}

		try {
			Class<?> MediationPrivacy = Class.forName("com.vungle.warren.Vungle");
			if( MediationPrivacy == null) {
				throw new ClassNotFoundException("com.vungle.warren.Vungle");
			}
			final Method setConsent = MediationPrivacy.getMethod("updateConsentStatus", Vungle.Consent.class, String.class);
			// Consent maps to the opted-in or opted-out enum constant; the second argument is an
			// empty string.
			setConsent.invoke(MediationPrivacy, (isConsentAvailable ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT), "");
			LLCustomDebug.logDebug(TAG, "Vungle. Consent has been set");
		}
		catch (Exception ex)
		{
			LLCustomDebug.logDebug(TAG, "Vungle. Consent no set. Cause: " + ex);
		}
	}

	/**
	 * Each setter only swaps targets inside existing proxies, so callbacks can be set or replaced
	 * at any time, before or after init.
	 */
	private void setInterstitialCallbacks(ILLLibSetCallback callbackInterstitialDidPresent, ILLLibSetCallback callbackInterstitialDidDismiss,
										  ILLLibSetCallback callbackInterstitialClicked, ILLLibSetCallback callbackInterstitialLoaded)
	{
		this.callbackInterstitialDidPresent.setCallback(callbackInterstitialDidPresent, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackInterstitialDidDismiss.setCallback(callbackInterstitialDidDismiss, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackInterstitialClicked.setCallback(callbackInterstitialClicked, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackInterstitialLoaded.setCallback(callbackInterstitialLoaded, BeldaVelCallbackProxy.HandlerMode.SaveThread);
	}

	private void setVideoCallbacks(ILLLibSetCallback callbackVideoDidPresent, ILLLibSetCallback callbackVideoDidClicked,
								   ILLLibSetCallback callbackVideoDidDismiss)
	{
		this.callbackVideoDidPresent.setCallback(callbackVideoDidPresent, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackVideoDidClicked.setCallback(callbackVideoDidClicked, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackVideoDidDismiss.setCallback(callbackVideoDidDismiss, BeldaVelCallbackProxy.HandlerMode.SaveThread);
	}

	private void setBannerCallbacks(ILLLibSetCallback callbackLoad, ILLLibSetCallback callbackClick)
	{
		this.callbackBannerDidLoad.setCallback(callbackLoad, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackBannerDidClick.setCallback(callbackClick, BeldaVelCallbackProxy.HandlerMode.SaveThread);
	}


	private void setOfferwallCallbacks(ILLLibSetCallback callbackInit, ILLLibSetCallback callbackCredits, ILLLibSetCallback callbackPresent)
	{
		this.callbackOfferwallIsInitialized.setCallback(callbackInit, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackOfferwallCreditsReceived.setCallback(callbackCredits, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		this.callbackOfferwallDidPresent.setCallback(callbackPresent, BeldaVelCallbackProxy.HandlerMode.SaveThread);
	}

	private void validateIntegration()
	{
		IntegrationHelper.validateIntegration(getCurrentActivity());
	}

	private String getVersion()
	{
		return IRON_SOURCE_SDK_VERSION;
	}


	private Activity getCurrentActivity()
	{
		return LLActivity.getSelfInstance();
	}







	/**
	 * Returns the flag as it is now. When the flag is false it also starts a load, whose outcome
	 * arrives later through onInterstitialAdReady or onInterstitialAdLoadFailed. The call
	 * therefore still returns false even if that load then succeeds.
	 */
	private boolean isInterstitialAvailable()
	{
		if (!this.isInterstitialAvailable)
			this.fetchInterstitial();
		return this.isInterstitialAvailable;
	}

	/**
	 * Skips the load while an ad is already ready, so repeated fetch calls do not reload an ad
	 * that is waiting to be shown.
	 */
	private void fetchInterstitial()
	{
		if (!this.isInterstitialAvailable)
			IronSource.loadInterstitial();
	}

	/**
	 * Because the flag is cleared before showing, availability stays false until the next ready
	 * event.
	 */
	private void showInterstitial()
	{
		if (this.isInterstitialAvailable)
		{
			this.isInterstitialAvailable = false;
			IronSource.showInterstitial();
		}
	}

	/**
	 * Both paths that end an ad, close and failed show, clear the flag and start the next load, so
	 * a new interstitial is loaded after each one ends.
	 */
	private InterstitialListener interstitialListener = new InterstitialListener()
	{
		@Override
		public void onInterstitialAdReady()
		{
			LLCustomDebug.logDebug(TAG, "onInterstitialAdReady");
			isInterstitialAvailable = true;
			callbackInterstitialLoaded.OnCallback();
		}

		@Override
		public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
		{
			// Only the flag changes and no retry is scheduled, so the next load starts on the next
			// fetch or availability check.
			isInterstitialAvailable = false;
		}

		@Override
		public void onInterstitialAdOpened()
		{


		}

		@Override
		public void onInterstitialAdShowSucceeded()
		{
			// The present callback carries true here and false from onInterstitialAdShowFailed.
			callbackInterstitialDidPresent.OnCallback(true);
		}

		@Override
		public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
		{
			isInterstitialAvailable = false;
			fetchInterstitial();
			callbackInterstitialDidPresent.OnCallback(false);
		}

		@Override
		public void onInterstitialAdClicked()
		{
			LLCustomDebug.logDebug(TAG, "onInterstitialAdClicked");
			callbackInterstitialClicked.OnCallback();
		}

		@Override
		public void onInterstitialAdClosed()
		{

			LLCustomDebug.logDebug(TAG, "onInterstitialAdClosed");

			isInterstitialAvailable = false;
			fetchInterstitial();
			callbackInterstitialDidDismiss.OnCallback();
		}
	};


	/**
	 * The reward is reported when the video closes, not when the reward event arrives.
	 */
	private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener()
	{
		@Override
		public void onRewardedVideoAdOpened()
		{

			LLCustomDebug.logDebug(TAG, "onRewardedVideoAdOpened");

			videoStarted = true;
			videoCompleted = false;
			callbackVideoDidPresent.OnCallback(true);
		}

		@Override
		public void onRewardedVideoAdClosed()
		{

			LLCustomDebug.logDebug(TAG, "onRewardedVideoAdClosed");

			// Example: open, reward, close gives true; open then close without a reward gives
			// false. A reward event after close sets completed, but the next open clears it before
			// any close reads it.
			boolean   rewarded = videoCompleted && videoStarted;
			videoCompleted  = false;
			videoStarted = false;
			callbackVideoDidDismiss.OnCallback(rewarded);
		}

		@Override
		public void onRewardedVideoAvailabilityChanged(final boolean available)
		{
			LLCustomDebug.logDebug(TAG, "onRewardedVideoAvailabilityChanged = " + available);
			// Only stored; availability changes raise no callback.
			isVideoAvailable = available;

		}

		@Override
		public void onRewardedVideoAdStarted()
		{
		}

		@Override
		public void onRewardedVideoAdEnded()
		{
		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement)
		{

			LLCustomDebug.logDebug(TAG, "onRewardedVideoAdRewarded");

			videoCompleted = true;
		}

		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError error)
		{
			LLCustomDebug.logDebug(TAG, "onRewardedVideoAdShowFailed");

			// Failure goes out through the present callback; the started and completed flags are
			// left unchanged.
			callbackVideoDidPresent.OnCallback(false);
		}

		@Override
		public void onRewardedVideoAdClicked(Placement placement)
		{

			LLCustomDebug.logDebug(TAG, "onRewardedVideoAdClicked");

			callbackVideoDidClicked.OnCallback();
		}
	};

	private BannerListener bannerListener = new BannerListener()
	{
		@Override
		public void onBannerAdLoaded()
		{
			LLCustomDebug.logDebug(TAG, "onBannerAdLoaded");

			// The popup wraps the banner view and is created on the first successful load of each
			// banner. Later loads of the same banner reuse it. A show asked for before the load
			// shows it now.
			if(popupWindow == null) {
				createPopupWindow();
				if (isBannerActive)
					showPopUpWindow(bannerPosition);
			}

			isBannerAvailable = true;
			// Fires on every successful load, including reloads of the same banner;
			// onBannerAdLoadFailed sends false through the same callback.
			callbackBannerDidLoad.OnCallback(isBannerAvailable);
		}

		@Override
		public void onBannerAdLoadFailed(IronSourceError error)
		{
			LLCustomDebug.logDebug(TAG, "onBannerAdLoadFailed code " + error.getErrorCode() + ", message: " + error.getErrorMessage());
			isBannerAvailable = false;



			// Retries on a new Timer thread after BANNER_RELOAD_TIME (5000 ms), then hops to the
			// UI thread to load. Each failure schedules another retry, so retries go on as long as
			// loads keep failing. The retry loads whatever banner holds when the timer fires, and
			// nothing once the banner has been destroyed.
			new Timer().schedule( new TimerTask() {
				public void run() {
					getCurrentActivity().runOnUiThread(new Runnable(){
						public void run(){
							if (banner != null)
								IronSource.loadBanner(banner);
						}
					});
				}
			}, BANNER_RELOAD_TIME);
			// The caller hears about the failure at once, before the scheduled retry runs.
			callbackBannerDidLoad.OnCallback(isBannerAvailable);
		}

		@Override
		public void onBannerAdClicked()
		{
			LLCustomDebug.logDebug(TAG, "onBannerAdClicked");

			callbackBannerDidClick.OnCallback();

		}

		@Override
		public void onBannerAdScreenPresented()
		{
			LLCustomDebug.logDebug(TAG, "onBannerAdScreenPresented");
		}

		@Override
		public void onBannerAdScreenDismissed()
		{
			LLCustomDebug.logDebug(TAG, "onBannerAdScreenDismissed");
		}

		@Override
		public void onBannerAdLeftApplication()
		{
		}
	};








	private boolean isOfferwallAvailable()
	{
		return this.isOfferwallAvailable;
	}
	/**
	 * Does nothing when the wall is unavailable, and in that case the present callback never
	 * fires.
	 */
	private void showOfferwall()
	{
		LLCustomDebug.logDebug(TAG, "Show offerwall. Availability: " + isOfferwallAvailable());
		if (this.isOfferwallAvailable())
			IronSource.showOfferwall();
	}

	private OfferwallListener offerwallListener = new OfferwallListener()
	{
		@Override
		public void onOfferwallAvailable(boolean isAvailable)
		{
			LLCustomDebug.logDebug(TAG, "onOfferwallAvailable " + isAvailable);
			isOfferwallAvailable = isAvailable;
			// The availability event doubles as the initialized callback, with the availability as
			// its argument.
			callbackOfferwallIsInitialized.OnCallback(isAvailable);
		}

		@Override
		public void onOfferwallOpened()
		{
			LLCustomDebug.logDebug(TAG, "onOfferwallOpened");
			sendOfferwallPresentCallback(true);
		}

		@Override
		public void onOfferwallClosed()
		{

		}

		@Override
		public void onOfferwallShowFailed(IronSourceError error) {
			LLCustomDebug.logDebug(TAG, "onOfferwallShowFailed: " + error);
			sendOfferwallPresentCallback(false);
		}

		@Override
		public boolean onOfferwallAdCredited(int amountCreditedThisTime, int amountCreditedInTotal, boolean creditState) {
			LLCustomDebug.logDebug(TAG, "onOfferwallAdCredited with credits " + amountCreditedThisTime + ", totalCredits " + amountCreditedInTotal +
					", totalCreditsFlag " + creditState);
			// Only the running total and its flag are passed on; the per-event amount is only
			// logged. Every credit event returns true.
			callbackOfferwallCreditsReceived.OnCallback(amountCreditedInTotal, creditState);
			return true;
		}

		@Override
		public void onGetOfferwallCreditsFailed(IronSourceError error) {
			LLCustomDebug.logDebug(TAG, "onGetOfferwallCreditsFailed: " + error);
		}
	};

	/**
	 * Shared by the open and show-failure events, which send true and false respectively.
	 */
	private void sendOfferwallPresentCallback(boolean result)
	{
		if(callbackOfferwallDidPresent != null)
			callbackOfferwallDidPresent.OnCallback(result);
	}


	/**
	 * Acts only when the wish changes, so calling show twice does not show the popup again. The
	 * wish is stored even when no banner exists, and onBannerAdLoaded shows the popup later if the
	 * wish is still set.
	 */
	private void setBannerActive(boolean isActive)
	{
		if (this.isBannerActive != isActive)
		{
			this.isBannerActive = isActive;
			if (banner != null) {
				if (isActive) {

					LLCustomDebug.logDebug(TAG, "Show banner");

					// the popup window only exists once a banner has loaded
					if (popupWindow != null)
						showPopUpWindow(bannerPosition);

					banner.setVisibility(View.VISIBLE);
				}
				else {

					LLCustomDebug.logDebug(TAG, "Hide banner");

					// Hiding keeps both the view and the popup, so the next show reuses them.
					banner.setVisibility(View.GONE);
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			}
		}
	}

	/**
	 * Requires a stored app id, so LLIronSourceInit must have run first; otherwise the call is
	 * ignored and no load callback fires. Any previous banner is destroyed first, so at most one
	 * banner exists at a time, and the new banner gets its own popup once it loads.
	 */
	private void loadBanner(BannerSize size, int bannerWidth, int bannerHeight, BannerPosition position)
	{
		if (this.appId != null && !this.appId.isEmpty())
		{
			IronSource.init(getCurrentActivity(), this.appId, IronSource.AD_UNIT.BANNER);
			this.bannerSize = size;
			this.bannerPosition = position;

			switch (bannerSize)
			{
				case BannerType:
				{
					ironSourceBannerSize = ISBannerSize.BANNER;
				}
				break;

				case RectangleType:
				{
					ironSourceBannerSize = ISBannerSize.RECTANGLE;
				}
				break;

				case LargeBannerType:
				{
					ironSourceBannerSize = ISBannerSize.LARGE;
				}
				break;

				case SmartBannerType:
				{
					ironSourceBannerSize = ISBannerSize.SMART;
				}
				break;

				case CustomBannerType:
				{
					// Only the custom size uses the width and height; every other case ignores
					// them.
					ironSourceBannerSize = new ISBannerSize(bannerWidth, bannerHeight);
				}
				break;

				default:
					break;
			}
			destroyBanner();
			this.banner = IronSource.createBanner(getCurrentActivity(), ironSourceBannerSize);

			// The listener is attached before loadBanner so that the load result reaches it.
			this.banner.setBannerListener(bannerListener);

			IronSource.loadBanner(this.banner);
		}
	}

	private void createPopupWindow()
	{
		// The banner view itself is the popup content, sized to wrap it.
		this.popupWindow = new PopupWindow(banner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Copies the system UI visibility flags of the activity's decor view onto the banner, so
		// the popup applies the same flags as the activity window.
		int visibilityFlags = getCurrentActivity().getWindow().getDecorView().getSystemUiVisibility();
		this.popupWindow.getContentView().setSystemUiVisibility(visibilityFlags);
	}

	private int convertDpToPixels(int dpValue)
	{
		// Scales dp by the display density and rounds the result: at density 2.0, 50 dp gives 100
		// px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getCurrentActivity().getResources().getDisplayMetrics()));
	}

	/**
	 * Anchored to the root of the activity's decor view with zero offsets, so gravity alone picks
	 * the edge or corner. popupWindow must already exist, and every caller checks for it.
	 */
	private void showPopUpWindow(BannerPosition positionType)
	{
		View rootView = getCurrentActivity().getWindow().getDecorView().getRootView();

		int layoutGravity = getLayoutGravityForPositionCode(positionType);
		this.popupWindow.showAtLocation(rootView, layoutGravity, 0, 0);
	}

	/**
	 * Top center is the default and also covers AdPositionTop. Example: AdPositionBottomRight
	 * gives RIGHT|BOTTOM.
	 */
	private static int getLayoutGravityForPositionCode(BannerPosition bannerPosition)
	{
		int gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

		switch (bannerPosition)
		{
			case AdPositionBottom:
				gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
				break;

			case AdPositionTopLeft:
				gravity = Gravity.LEFT|Gravity.TOP;
				break;

			case AdPositionTopRight:
				gravity = Gravity.RIGHT|Gravity.TOP;
				break;

			case AdPositionBottomLeft:
				gravity = Gravity.LEFT|Gravity.BOTTOM;
				break;

			case AdPositionBottomRight:
				gravity = Gravity.RIGHT|Gravity.BOTTOM;
				break;
			default:
				break;
		}
		return gravity;
	}
	/**
	 * Order: dismiss the popup, detach the view from its parent, then let the SDK destroy it.
	 * Clearing the fields makes later show and hide calls skip the banner, and the next loaded
	 * banner gets a popup of its own.
	 */
	private void destroyBanner()
	{
		if (banner != null)
		{
			if (popupWindow != null)
				popupWindow.dismiss();
			popupWindow = null;

			ViewParent parentView = banner.getParent();
			// A null parent fails the instanceof test, so a banner that is not attached skips
			// removal.
			if (parentView instanceof ViewGroup)
			{
				((ViewGroup) parentView).removeView(banner);
			}
			IronSource.destroyBanner(banner);
			banner = null;
		}
	}

	private boolean isVideoAvailable()
	{
		return this.isVideoAvailable;
	}
	/**
	 * Does nothing when no video is available, and no callback fires in that case.
	 */
	private void showVideoAd()
	{
		if (this.isVideoAvailable)
			IronSource.showRewardedVideo();
	}

	/**
	 * The argument becomes the app id used by initialize and later by loadBanner.
	 */
	public static void LLIronSourceInit(String supersonicAppId)
	{
		getInstance().initialize(supersonicAppId);
	}

	public static void LLIronSourceSetUserConsent(boolean isConsentAvailable)
	{
		getInstance().setConsent(isConsentAvailable);
	}

	public static void LLIronSourceSetInterstitialCallbacks(ILLLibSetCallback callbackInterstitialDidPresent, ILLLibSetCallback callbackInterstitialDidDismiss,
															ILLLibSetCallback callbackInterstitialClicked, ILLLibSetCallback callbackInterstitialLoaded)
	{
		getInstance().setInterstitialCallbacks(callbackInterstitialDidPresent, callbackInterstitialDidDismiss, callbackInterstitialClicked, callbackInterstitialLoaded);
	}

	public static void LLIronSourceSetVideoCallbacks(ILLLibSetCallback callbackVideoDidPresent, ILLLibSetCallback callbackVideoDidClicked,
													 ILLLibSetCallback callbackVideoDidDismiss)
	{
		getInstance().setVideoCallbacks(callbackVideoDidPresent, callbackVideoDidClicked, callbackVideoDidDismiss);
	}
	public static void LLIronSourceSetBannerCallbacks(ILLLibSetCallback loadCallback, ILLLibSetCallback clickCallback)
	{
		getInstance().setBannerCallbacks(loadCallback, clickCallback);
	}
	public static void LLIronSourceSetOfferwallCallbacks(ILLLibSetCallback initCallback, ILLLibSetCallback creditsCallback, ILLLibSetCallback presentCallback)
	{
		getInstance().setOfferwallCallbacks(initCallback, creditsCallback, presentCallback);
	}
	public static void LLIronSourceFetchInterstitial()
	{
		getInstance().fetchInterstitial();
	}

	public static void LLIronSourceShowInterstitial()
	{
		getInstance().showInterstitial();
	}

	public static boolean LLIronSourceIsInterstitialAvailable()
	{
		return getInstance().isInterstitialAvailable();
	}

	public static void LLIronSourceShowVideoAd()
	{
		getInstance().showVideoAd();
	}

	public static void LLIronSourceShowOfferwall()
	{
		getInstance().showOfferwall();
	}

	public static boolean LLIronSourceIsVideoAvailable()
	{
		return getInstance().isVideoAvailable();
	}
	/**
	 * The arguments arrive as height then width, while loadBanner takes width then height; the
	 * call below passes them by name. The size and position ints are enum ordinals: 4 and 1 give a
	 * custom-size banner at bottom center. An ordinal outside the enum throws
	 * ArrayIndexOutOfBoundsException on the UI thread.
	 */
	public static void LLIronSourceLoadBanner(final int bannerSizeType, final int bannerHeight, final int bannerWidth, final int bannerPosition)
	{
		LLIronSourceManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getInstance().loadBanner(BannerSize.values()[bannerSizeType], bannerWidth, bannerHeight, BannerPosition.values()[bannerPosition]);
			}
		});
	}
	/**
	 * Reads the flag on the caller's thread, without the UI-thread hop the other banner calls use.
	 */
	public static boolean LLIronSourceIsBannerAvailable()
	{
		return getInstance().isBannerAvailable;
	}
	/**
	 * Records the show wish on the UI thread. If the banner has not loaded yet, the popup appears
	 * when onBannerAdLoaded runs.
	 */
	public static void LLIronSourceShowBanner()
	{
		LLIronSourceManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getInstance().setBannerActive(true);
			}
		});
	}
	public static void LLIronSourceHideBanner()
	{
		// Hiding also clears the wish, so a load that finishes afterwards keeps the popup hidden.
		LLIronSourceManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getInstance().setBannerActive(false);
			}
		});
	}

	public static void LLIronSourceValidateIntegration()
	{
		getInstance().validateIntegration();
	}
	public static String LLIronSourceGetVersion()
	{
		return getInstance().getVersion();
	}

	public static void LLIronSourceReceiveCredits()
	{
		// Calls the SDK directly without going through getInstance, so this call alone does not
		// create the manager.
		IronSource.getOfferwallCredits();
	}

}
