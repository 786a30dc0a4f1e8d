/*
 * Hosts the Unity player activity, passes its lifecycle events on to registered listeners, and
 * offers static entry points that act on the most recently created instance. onCreate stores
 * itself in selfInstance and builds the listener list and the visibility callback proxy, so
 * AddHandler and LLActivitySetCallbackChangeVisibleState need onCreate to have run first. onStop
 * and onRestart pair up through the isBackground flag to report the app leaving and returning to
 * the foreground. The static helpers also show toasts, build dialogs with up to three buttons
 * whose clicks go to proxied callbacks, and compare the installed version name with one read from
 * the app's Google Play store page.
 */
package com.beldavel.LLActivity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;

public class LLActivity extends UnityPlayerActivity
{
    private final static String TAG = LLActivity.class.getSimpleName();
    /**
     * Listeners are notified of each lifecycle event in the order they were added.
     */
    private List<LLInterfaces.ILLActivityListener> handlers;
    /**
     * Static so the static setter can reach it; each onCreate builds a new proxy, which drops any
     * callback set on the earlier one.
     */
    private static BeldaVelCallbackProxy callbackChangeVisibleState;
    /**
     * Set in onCreate to the latest activity; the static show and update helpers and
     * LLSharingManager reach the activity through it.
     */
    public static LLActivity selfInstance;
    /**
     * True between an onStop that found the app out of the foreground and the next onRestart.
     */
    boolean isBackground;
    /**
     * Both version caches use the empty string to mean not fetched yet, so a getter that fails
     * leaves it empty and tries again on the next call.
     */
    String currentAppVersion = "";
    String onlineAppVersion = "";

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfInstance = this;
        handlers = new Vector<LLInterfaces.ILLActivityListener>();
        callbackChangeVisibleState = new BeldaVelCallbackProxy();

        LLCustomDebug.logDebug(TAG, "Start LLActivity");
    }

    /**
     * The result is offered to each listener in turn, and the first one that returns true stops
     * the loop and skips super. Request code 5000 is the exception: every listener still sees it,
     * and super is then called. LLSharingManager's listener always returns false, so it never
     * stops the loop.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LLCustomDebug.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        for (LLInterfaces.ILLActivityListener h : handlers) {
            if (h.onActivityResult(requestCode, resultCode, data) &&
                requestCode != 5000) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listeners are paused before super.onPause, while onResume calls super first and the
     * listeners afterwards.
     */
    @Override protected void onPause() {
        for (LLInterfaces.ILLActivityListener h : handlers) {
            h.onPause();
        }

        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();

        for (LLInterfaces.ILLActivityListener h : handlers) {
            h.onResume();
        }
    }

    @Override protected void onStop() {
        for (LLInterfaces.ILLActivityListener h : handlers) {
            h.onStop();
        }

        // A stop only counts as going to the background when no foreground process lists this
        // package. Otherwise isBackground stays false and the next onRestart stays silent.
        if (isBackgroundRunning(this)){
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: true");
            isBackground = true;
            callbackChangeVisibleState.OnCallback(false);
        }

        super.onStop();
    }

    @Override protected void onRestart() {
        // Reports visible only after a matching hidden report, so each false is followed by at
        // most one true.
        if (isBackground){
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
            isBackground = false;
            callbackChangeVisibleState.OnCallback(true);
        }

        super.onRestart();
    }

    @Override public void onDestroy() {
        for (LLInterfaces.ILLActivityListener h : handlers) {
            h.onDestroy();
        }
        // Cleared after the last notification so that nothing registered on this instance is
        // called again.
        handlers.clear();

        super.onDestroy();
    }

    /**
     * Returns null before the first onCreate; the public static helpers check for that case.
     */
    public static LLActivity getSelfInstance(){
        return selfInstance;
    }

    public void AddHandler(LLInterfaces.ILLActivityListener listener)
    {
        handlers.add(listener);
    }
    /**
     * The same list accepts ActivityListener, so it must be assignable to ILLActivityListener.
     */
    public void AddHandler(ActivityListener listener)
    {
        handlers.add(listener);
    }
    /**
     * Vector.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public void RemoveHandler(LLInterfaces.ILLActivityListener listener)
    {
        handlers.remove(listener);
    }

    /**
     * A missing activity manager or process list counts as background. The method returns false
     * only when some foreground process lists this app's package name, and true in every other
     * case.
     */
    private static boolean isBackgroundRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return true;

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) return true;

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void showToast(final String message) {
        // Uses selfInstance as the context; the only caller reaches this method through
        // getSelfInstance, so both refer to the same object.
        Toast.makeText(selfInstance, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Array indexes for both the titles and the callbacks: 0 is the positive button, 1 the
     * negative and 2 the neutral, and any higher index is ignored.
     */
    static class LLButtonOnPopup {
        public static final int Positive = 0;
        public static final int Negative = 1;
        public static final int Neutral = 2;
    }

    /**
     * A null or empty title at an index leaves that button out. For example, titles {"OK", "",
     * "Later"} give a positive and a neutral button and no negative one. All buttons share one
     * listener, which dispatches on the button that was pressed.
     */
    void showPopup(final String title, final String message, final boolean isCancelable,
                   final String[] buttonTitles, final ILLLibSetCallback[] buttonCallbacks, final  boolean isBoldAcceptButton) {

        final DialogInterface.OnClickListener dialogClickListener = getDialogClickListener(buttonCallbacks);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(isCancelable);
        // A null message leaves the body out, and the title is left out when it is null or empty.
        if (message != null) {
            builder.setMessage(message);
        }
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        int countButton = 0;
        if (buttonTitles != null) {
            countButton = buttonTitles.length;
        }
        for (int i = 0 ; i < countButton; i++){
            if(null != buttonTitles[i]  &&  !buttonTitles[i].isEmpty()) {
                switch (i) {
                    case LLButtonOnPopup.Positive: {
                        builder.setPositiveButton(buttonTitles[i], dialogClickListener);
                        break;
                    }
                    case LLButtonOnPopup.Negative: {
                        builder.setNegativeButton(buttonTitles[i], dialogClickListener);
                        break;
                    }
                    case LLButtonOnPopup.Neutral: {
                        builder.setNeutralButton(buttonTitles[i], dialogClickListener);
                        break;
                    }
                    default: break;
                }
            }
        }

        final AlertDialog alertDialog = builder.create();
        // The styling is done in onShow because getButton only returns the button once the
        // dialog's views exist.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    int typefaceStyle = isBoldAcceptButton ? Typeface.BOLD : Typeface.NORMAL;

                    // Removing the transformation method shows the title exactly as given, without
                    // any case change from the theme.
                    button.setTransformationMethod(null);
                    button.setTypeface(Typeface.DEFAULT, typefaceStyle);
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Callbacks at indexes 0, 1 and 2 go into the positive, negative and neutral proxies. A
     * shorter or null array leaves the remaining proxies without a callback, and extra entries are
     * ignored. The listener maps the platform's BUTTON_ constants back to these proxies, because
     * which carries those constants rather than array indexes.
     */
    private DialogInterface.OnClickListener getDialogClickListener(final ILLLibSetCallback[] buttonCallbacks) {

        BeldaVelCallbackProxy positiveCallback = new BeldaVelCallbackProxy();
        BeldaVelCallbackProxy neutralCallback = new BeldaVelCallbackProxy();
        BeldaVelCallbackProxy negativeCallback = new BeldaVelCallbackProxy();

        int countCallbacks = 0;
        if (buttonCallbacks != null) {
            countCallbacks = buttonCallbacks.length;
        }
        for (int i = 0 ; i < countCallbacks; i++){
            switch (i) {
                case LLButtonOnPopup.Positive:
                    positiveCallback.setCallback(buttonCallbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Negative:
                    negativeCallback.setCallback(buttonCallbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                case LLButtonOnPopup.Neutral:
                    neutralCallback.setCallback(buttonCallbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                    break;
                default:
                    break;
            }
        }

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LLCustomDebug.logDebug(TAG, "BUTTON_POSITIVE click");
                        positiveCallback.OnCallback();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        LLCustomDebug.logDebug(TAG, "BUTTON_NEGATIVE click");
                        negativeCallback.OnCallback();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        LLCustomDebug.logDebug(TAG, "BUTTON_NEUTRAL click");
                        neutralCallback.OnCallback();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private boolean isNeedToUpdate(){
        // Compares the versions part by part, as numbers where both parts are digits and as
        // strings otherwise, so "1.9" against "1.10" reports an update. A version that ends where
        // the other goes on is the older. Equal versions report none.
        String[] current = getCurrentAppVersion().split("\\.");
        String[] online = getOnlineAppVersion().split("\\.");
        for (int i = 0; i < current.length && i < online.length; i++) {
            // The 1 to 18 digit limit keeps each part within a long, so parseLong cannot overflow.
            // For 1.2.3 against 1.2.10, the third parts compare as 3 < 10, so an update is
            // reported.
            int difference = current[i].matches("\\d{1,18}") && online[i].matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(current[i]), Long.parseLong(online[i]))
                    : current[i].compareTo(online[i]);
            if (difference != 0) {
                return difference < 0;
            }
        }
        return current.length < online.length;
    }

    /**
     * On failure it returns "1.0" without caching it, so the next call asks the package manager
     * again.
     */
    private String getCurrentAppVersion(){
        if (currentAppVersion.isEmpty()){
        try {
            currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            LLCustomDebug.logDebug(TAG, "Fail to get current app version: " + e.getMessage());
            return "1.0";
        }}
        LLCustomDebug.logDebug(TAG, currentAppVersion);
        return currentAppVersion;
    }
    /**
     * Fetches the store page with Jsoup using a 30 second timeout and caches the own text of the
     * first element the selector matches. Any failure, including no match (where first() returns
     * null), falls back to the installed version, so isNeedToUpdate then sees equal versions and
     * reports no update.
     */
    private String getOnlineAppVersion(){
        if (onlineAppVersion.isEmpty()){
            try {
                onlineAppVersion = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (Exception e) {
                LLCustomDebug.logDebug(TAG, "Fail to get online app version: " + e.getMessage());

                return  getCurrentAppVersion();
            }
        }

        LLCustomDebug.logDebug(TAG, onlineAppVersion);

        return onlineAppVersion;
    }

    //Public methods
    public static void LLActivitySetDebugEnable(boolean value) {
        LLCustomDebug.setEnable(value);
    }

    /**
     * Needs onCreate to have run, because the proxy it configures is created there. The callback
     * receives false when the app goes to the background and true when it comes back.
     */
    public static void LLActivitySetCallbackChangeVisibleState(ILLLibSetCallback callback) {
        callbackChangeVisibleState.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    /**
     * Does nothing while no activity exists.
     */
    public static void LLActivityShowToast(final String message){
        if (null != getSelfInstance()) {
            getSelfInstance().showToast(message);
        }
    }

    public static void LLActivityShowPopup(final String title, final String message, final boolean isCancelable,
                final String[] buttonTitles, final ILLLibSetCallback positiveCallback, final ILLLibSetCallback negativeCallback,
                final ILLLibSetCallback neutralCallback, final boolean isBoldAcceptButton) {

        if (null != getSelfInstance()) {
            // Packs the callbacks in the positive, negative, neutral order that showPopup's
            // indexes expect.
            ILLLibSetCallback[] buttonCallbacks = new ILLLibSetCallback[]{positiveCallback, negativeCallback, neutralCallback};
            getSelfInstance().showPopup(title, message, isCancelable, buttonTitles, buttonCallbacks, isBoldAcceptButton);
        }
    }

    /**
     * With no activity it returns false, the same answer as for matching versions.
     */
    public static boolean LLActivityIsNeedToUpdate(){
        if (null != getSelfInstance()) {
            return getSelfInstance().isNeedToUpdate();
        }
        return false;
    }
}
