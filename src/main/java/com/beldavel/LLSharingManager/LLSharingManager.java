/*
 * Runs the share flow and opens profile links for the host activity, through a lazily created
 * singleton. The first static call creates the instance, and its constructor registers the
 * listener on LLActivity.selfInstance, so that activity must exist first. share stores three
 * callback proxies, fires the open callback, then starts LLSharingActivity with request 5200. When
 * that result comes back through LLActivity.onActivityResult, the listener fires the share
 * callback for RESULT_OK or the dismiss callback for RESULT_CANCELED.
 */
package com.beldavel.LLSharingManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class LLSharingManager {

    private static final String TAG = "LLSharingManager";

    /**
     * Returns false for every request so LLActivity keeps offering the result to later listeners
     * and to super.
     */
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 5200) {
                if (resultCode == Activity.RESULT_OK ) {
                    _callbackShare.OnCallback("");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    _callbackDismiss.OnCallback("");
                }
            }

            return false;
        }

        @Override
        public void onPause() {
            _wasPaused = true;
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
    };
    private BeldaVelCallbackProxy _callbackShare;
    private BeldaVelCallbackProxy _callbackOpen;
    private BeldaVelCallbackProxy _callbackDismiss;

    private boolean _wasPaused;

    private static LLSharingManager getInstance() {
        return Singleton.getInstance();
    }

    /**
     * Holder class: the JVM builds the instance once, on the first getInstance call, during class
     * initialization.
     */
    private static class Singleton {
        private static final LLSharingManager instance = new LLSharingManager();

        private static LLSharingManager getInstance() {
            return instance;
        }
    }

    //Constructor
    private LLSharingManager() {
        LLCustomDebug.logDebug(TAG, "Start LLSharingManager");

        // Registers on whichever activity exists at first use; the singleton does not register
        // again afterwards.
        LLActivity.selfInstance.AddHandler(_activityListener);
    }

    //Private methods
    private void initialize() {
        LLCustomDebug.logDebug(TAG, "LLSharingManager initialize");
    }

    private void share(final ILLLibSetCallback callbackShare, final ILLLibSetCallback callbackOpen, final ILLLibSetCallback callbackDismiss,
                       final String text, final String link) {

        // Every call replaces all three proxies, so only the latest share's callbacks receive its
        // result.
        _callbackShare = new BeldaVelCallbackProxy(callbackShare, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackOpen = new BeldaVelCallbackProxy(callbackOpen, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackDismiss = new BeldaVelCallbackProxy(callbackDismiss, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        // The open callback fires before the sharing screen is started.
        _callbackOpen.OnCallback(true);

        // For example, text "Hi" and link "x/y" become "Hi", a line separator and "x/y"; a null
        // text or link appears as "null".
        String finalText = text + System.lineSeparator() + link;
        Intent i = new Intent(getCurrentActivity(), LLSharingActivity.class);
        i.putExtra("message", finalText);
        // Started from the host activity so that the result comes back through its listener loop.
        getCurrentActivity().startActivityForResult(i, 5200);

    }

    private void share(final ILLLibSetCallback callbackShare, final ILLLibSetCallback callbackOpen, final ILLLibSetCallback callbackDismiss,
                       final byte[] text, final String link) {
        // Java's UTF-16 charset reads a byte order mark if one is present and otherwise assumes
        // big-endian.
        String decodedText = new String(text, StandardCharsets.UTF_16);
        share(callbackShare, callbackOpen, callbackDismiss, decodedText, link);
    }

    /**
     * Tries the app-specific intent first; if no activity can handle it, it opens a plain web
     * intent for the same user name. Both intents use the last path segment after one trailing
     * slash is dropped, so "a/b/name/" and "a/b/name" both yield "name".
     */
    private void openInstagramLink(final String link){
        Intent likeInstagram = getInstagramIntent(link);

        if(!isInstagramIntentAvailable(getCurrentActivity(), likeInstagram)) {
            String uri = link;
            if (uri.endsWith("/")) {
                uri = uri.substring(0, uri.length()-1);
            }

            likeInstagram = new Intent(Intent.ACTION_VIEW);
            String parsedString = uri.substring(uri.lastIndexOf("/") + 1);
            likeInstagram.setData(Uri.parse("http://instagram.com/" + parsedString));

        }
        getCurrentActivity().startActivity(likeInstagram);
    }

    private boolean isInstagramIntentAvailable(final Context ctx, final Intent intent) {
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
        // which is the set startActivity chooses from for an implicit intent.
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * A link with no slash uses the whole string as the name, because lastIndexOf returns -1 and
     * substring then starts at 0. The _u path and the package name direct the intent at the
     * installed app.
     */
    private Intent getInstagramIntent(final String link){
        String uri = link;
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length()-1);
        }

        Intent likeInstagram = new Intent(Intent.ACTION_VIEW);
        String parsedString = uri.substring(uri.lastIndexOf("/") + 1);
        likeInstagram.setData(Uri.parse("http://instagram.com/_u/" + parsedString));
        likeInstagram.setPackage("com.instagram.android");

        return likeInstagram;
    }

    //Getters
    private Activity getCurrentActivity() {
        return LLActivity.selfInstance;
    }

    public LLInterfaces.ILLActivityListener getActivityListener() {
        return _activityListener;
    }

    //Public methods
    public static void LLSharingManagerShare(final ILLLibSetCallback callbackShare, final ILLLibSetCallback callbackOpen, final ILLLibSetCallback callbackDismiss,
                                             final String text, final String link) {

        getInstance().share(callbackShare, callbackOpen, callbackDismiss, text, link);
    }

    public static void LLSharingManagerShare(final ILLLibSetCallback callbackShare, final ILLLibSetCallback callbackOpen, final ILLLibSetCallback callbackDismiss,
                                             final byte[] text, final String link) {

        getInstance().share(callbackShare, callbackOpen, callbackDismiss, text, link);
    }

    public static void LLSharingOpenInstagramLink(final String link){
        getInstance().openInstagramLink(link);
    }

    /**
     * Calling this early creates the singleton and registers the listener before any share begins.
     */
    public static void LLSharingManagerInit() {
        getInstance().initialize();
    }
}
