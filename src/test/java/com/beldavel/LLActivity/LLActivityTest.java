/*
 * Checks how LLActivity fans out lifecycle events, routes activity results, reports visibility and
 * handles its static UI calls under Robolectric. Each test gets a freshly set-up activity from
 * launch. It then registers Listener instances that append to events, or CallbackLog callbacks,
 * drives the activity through its ActivityController and compares the recorded order. The static
 * calls act on the activity held in LLActivity.selfInstance, which the last test clears. Callbacks
 * travel through the main Looper, so results are read through delivered or shownDialog, which idle
 * it first.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.beldavel.LLActivity.util.ActivityListenerImpl;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest
{
    private final List<String> events = new ArrayList<>();
    private final CallbackLog callbacks = new CallbackLog();
    private ActivityController<LLActivity> controller;
    private LLActivity activity;

    @Before
    public void launch() {
        // setup runs create, start and resume, so each test begins with a resumed activity and may
        // pause it first.
        controller = Robolectric.buildActivity(LLActivity.class).setup();
        activity = controller.get();
    }

    /** A listener that logs each event under its name and answers results with handled. */
    private class Listener extends ActivityListenerImpl {
        final String name;
        final boolean handled;

        Listener(String name, boolean handled) {
            this.name = name;
            this.handled = handled;
        }

        @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add(name + ".result" + requestCode);
            return handled;
        }
        @Override public void onPause() { events.add(name + ".pause"); }
        @Override public void onResume() { events.add(name + ".resume"); }
        @Override public void onStop() { events.add(name + ".stop"); }
        @Override public void onDestroy() { events.add(name + ".destroy"); }
    }

    @Test
    public void lifecycleReachesEveryListenerUntilRemoved() {
        activity.AddHandler(new Listener("a", false));
        // The cast passes the listener as the plain interface type, so registration through that
        // type is covered as well.
        activity.AddHandler((LLInterfaces.ILLActivityListener) new Listener("b", false));
        Listener removed = new Listener("c", false);
        activity.AddHandler(removed);
        // The listener is removed before any event happens, so no "c." entry may appear.
        activity.RemoveHandler(removed);

        // Listeners hear each event in registration order: pause gives a.pause and then b.pause,
        // and so on through destroy, ten entries in all.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("a.pause", "b.pause", "a.resume", "b.resume", "a.pause", "b.pause",
                "a.stop", "b.stop", "a.destroy", "b.destroy"), events);
    }

    @Test
    public void activityResultStopsAtFirstHandlingListenerExceptFor5000() {
        activity.AddHandler(new Listener("a", true));
        activity.AddHandler(new Listener("b", true));

        // a answers true, so b never sees request 1.
        activity.onActivityResult(1, 0, null);
        // Request 5000 still reaches both listeners, although a already answered true.
        activity.onActivityResult(5000, 0, null);

        assertEquals(Arrays.asList("a.result1", "a.result5000", "b.result5000"), events);
    }

    @Test
    public void visibilityCallbackFiresOnceOnBackgroundAndOnReturn() {
        // Set statically before any transition, and kept until it is replaced.
        LLActivity.LLActivitySetCallbackChangeVisibleState(callbacks.named("visible"));

        // Robolectric lists the package in the foreground: a stop there is no background.
        controller.pause().stop().restart().start().resume();
        assertEquals(Collections.emptyList(), callbacks.delivered());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes listed, a stop counts as going into the background.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // Trace: stop gives false and restart gives true, while start and resume add nothing; the
        // next stop gives false and the restart gives true again.
        controller.pause().stop().restart().start().resume().pause().stop().restart();

        assertEquals(Arrays.asList("visible[false]", "visible[true]", "visible[false]", "visible[true]"),
                callbacks.delivered());
        controller.start().resume();
        // start and resume after the restart add no fifth entry, so the return is reported only
        // once.
        assertEquals(4, callbacks.delivered().size());
    }

    @Test
    public void debugLogsOnlyWhileEnabled() {
        // The switch is global; turning it off again both tests the off state and leaves it off
        // for later tests.
        LLActivity.LLActivitySetDebugEnable(true);
        LLCustomDebug.logDebug("LLTest", "on");
        LLActivity.LLActivitySetDebugEnable(false);
        LLCustomDebug.logDebug("LLTest", "off");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LLTest");
        assertEquals(1, logs.size());
        assertEquals("on", logs.get(0).msg);
    }

    @Test
    public void toastShowsTheMessage() {
        // No Looper idling is needed here, because the toast text can be read right after the
        // call.
        LLActivity.LLActivityShowToast("Saved");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** The accept button is styled once the dialog has shown, as the main thread runs. */
    private AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void popupShowsTitledButtonsAndCallsEachOwnCallback() {
        // The button texts map in order to the positive, negative and neutral buttons. The empty
        // second text hides the negative button, and the fourth text gets no button. The last
        // argument, true, makes the positive button bold.
        LLActivity.LLActivityShowPopup("Title", "Message", true, new String[]{"Yes", "", "Later", "Ignored"},
                callbacks.named("yes"), callbacks.named("no"), callbacks.named("later"), true);

        AlertDialog dialog = shownDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes", yes.getText());
        assertEquals(Typeface.BOLD, yes.getTypeface().getStyle());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());

        // Only the neutral button's own callback fires, with no arguments; the other two callbacks
        // stay silent.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(Arrays.asList("later[]"), callbacks.delivered());
    }

    @Test
    public void popupAcceptButtonIsPlainUnlessBold() {
        // An empty title and a single text leave one positive button, and the callbacks for the
        // missing buttons are passed as null.
        LLActivity.LLActivityShowPopup("", "Message", false, new String[]{"Ok"}, callbacks.named("ok"), null, null, false);

        AlertDialog dialog = shownDialog();
        // getTitle returns a CharSequence, hence the toString before comparing it with a String.
        assertEquals("", shadowOf(dialog).getTitle().toString());
        assertEquals(Typeface.NORMAL, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getTypeface().getStyle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("ok[]"), callbacks.delivered());
    }

    @Test
    public void updateCheckComparesVersionPartsAsNumbersAndAnswersFalseWhenTheStorePageCannotBeRead() {
        // No versions are set yet and the store page cannot be read in the test, so the answer is
        // false.
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());

        // Parts are compared as numbers: 10 against 9 means no update, even though "1.9" sorts
        // after "1.10" as text.
        activity.currentAppVersion = "1.10";
        activity.onlineAppVersion = "1.9";
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
        // 11 against 10 makes the online version newer, so the answer is true.
        activity.onlineAppVersion = "1.11";
        assertTrue(LLActivity.LLActivityIsNeedToUpdate());
    }

    @Test
    public void nothingHappensBeforeAnActivityExists() {
        // Clearing the static instance returns the class to its state before any activity was
        // created.
        LLActivity.selfInstance = null;

        LLActivity.LLActivityShowToast("Saved");
        LLActivity.LLActivityShowPopup("Title", "Message", true, new String[]{"Yes"}, null, null, null, true);

        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
    }
}
