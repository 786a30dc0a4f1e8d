/*
 * Runs the library end to end in the order a game script would: launch LLActivity, show a toast
 * and a popup, share through the chooser and start the ad SDK. Each callback's arguments are
 * printed to standard output. Because callbacks are posted to the main Looper, runMainThread
 * follows every step whose result should print. The chooser's result is handed back by hand, the
 * way Android would return it.
 */
package com.beldavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLIronSourceManager.LLIronSourceManager;
import com.beldavel.LLSharingManager.LLSharingActivity;
import com.beldavel.LLSharingManager.LLSharingManager;
import com.beldavel.LLSharingManager.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Unity script's part: Android (Robolectric here) launches LLActivity, then the script
 * makes its static calls, each callback printing what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LLExample
{
    private static ILLLibSetCallback printer(final String name) {
        return args -> System.out.println(name + " callback: " + Arrays.toString(args));
    }

    /** Lets the main thread run what was posted to it, such as the callbacks. */
    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // The static calls that follow act on this activity; before it exists they do nothing.
        LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        // Sends Android log output, including the debug lines switched on next, to the console.
        ShadowLog.stream = System.out;
        LLActivity.LLActivitySetDebugEnable(true);

        LLActivity.LLActivityShowToast("Hello from Unity");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        LLActivity.LLActivityShowPopup("Rate us", "Do you like the game?", true, new String[]{"Yes", "No"},
                printer("Popup yes"), printer("Popup no"), null, true);
        runMainThread();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted callback, so "Popup yes callback: []" is printed.
        runMainThread();

        // A messaging app installed on the device, which the chooser offers.
        ComponentName messenger = new ComponentName("org.telegram.messenger", "org.telegram.messenger.Share");
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the component together with its send filter puts it in the chooser grid, at
        // position 0.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, sendText);

        // Init comes before the first share, as it does in the sharing tests.
        LLSharingManager.LLSharingManagerInit();
        LLSharingManager.LLSharingManagerShare(printer("Share"), printer("Share open"), printer("Share dismiss"),
                "My score is 100!", "https://example.com/game");
        runMainThread();
        // LLActivity starts the chooser for a result; its intent carries the message and is reused
        // below to return that result.
        ShadowActivity.IntentForResult chooserStart = shadowOf(activity).getNextStartedActivityForResult();
        LLSharingActivity chooser = Robolectric.buildActivity(LLSharingActivity.class, chooserStart.intent).setup().get();
        GridView apps = chooser.findViewById(R.id.gridView);
        // Clicking cell 0 picks the registered app, and the chooser then starts that app for a
        // result.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent picked = shadowOf(chooser).getNextStartedActivityForResult().intent;
        System.out.println("Picked " + picked.getComponent().getPackageName() + " to send: "
                + picked.getStringExtra(Intent.EXTRA_TEXT));
        // The picked app first answers the chooser, which finishes with its own result code. That
        // code then goes back to LLActivity with the chooser intent, and this fires the Share
        // callback.
        shadowOf(chooser).receiveResult(picked, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(), null);
        // Prints the arguments of the Share callback.
        runMainThread();

        // Passes the app key on to the ad SDK's init, as the init test shows.
        LLIronSourceManager.LLIronSourceInit("example-app-key");
        System.out.println("ironSource SDK version: " + LLIronSourceManager.LLIronSourceGetVersion());
    }
}
