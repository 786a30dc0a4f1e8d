/*
 * Checks LLSharingManager's share chooser, its app listing and its profile-link opening. launch
 * installs three text-sharing apps and makes one of them the default SMS app. Each test then calls
 * the static API and uses openChooser to rebuild the LLSharingActivity that LLActivity was asked
 * to start. It acts on the chooser's views and hands the chooser's result back to LLActivity
 * through returnFrom. Script callbacks arrive through the main Looper and are read with delivered.
 */
package com.beldavel.LLSharingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldavel.LLActivity.CallbackLog;
import com.beldavel.LLActivity.LLActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

/**
 * LLSharingManager is a process-wide singleton that takes results from the first LLActivity it
 * meets, so the test that needs those results comes first by name.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LLSharingManagerTest
{
    private static final String LINK = "https://example.com/app";
    private final CallbackLog callbacks = new CallbackLog();
    private LLActivity activity;
    private Intent chooserIntent;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        // All three packages accept a plain-text send, so only the chooser's own filtering decides
        // which of them are listed.
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.example.sms", sendText);
        install("com.example.mail", sendText);
        install("org.telegram.messenger", sendText);
        // Makes the sms package the default SMS app, which the listing keeps.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
    }

    private void install(String packageName, IntentFilter filter) {
        // Each app gets one activity, named as the package plus ".Share".
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Builds the chooser that LLActivity was asked to start, as Android would. */
    private LLSharingActivity openChooser(String expectedMessage) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started with request code 5200, and its message extra is the text and the
        // link joined by the line separator.
        assertEquals(5200, started.requestCode);
        chooserIntent = started.intent;
        assertEquals(expectedMessage, chooserIntent.getStringExtra("message"));
        return Robolectric.buildActivity(LLSharingActivity.class, chooserIntent).setup().get();
    }

    private void returnFrom(LLSharingActivity chooser) {
        // The chooser must already be finishing, since LLActivity turns its result code into the
        // share or dismiss callback.
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), null);
    }

    @Test
    public void chooserPickSharesAndBackgroundClickDismisses() {
        LLSharingManager.LLSharingManagerInit();
        LLSharingManager.LLSharingManagerShare(callbacks.named("share"), callbacks.named("open"),
                callbacks.named("dismiss"), "Hello", LINK);
        // open[true] is delivered as soon as the chooser is requested, before the chooser is even
        // built.
        assertEquals(Arrays.asList("open[true]"), callbacks.delivered());

        LLSharingActivity chooser = openChooser("Hello" + System.lineSeparator() + LINK);
        GridView grid = chooser.findViewById(R.id.gridView);
        // The listing order is the SMS app first and then the messenger, so position 1 picks the
        // messenger.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent picked = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("org.telegram.messenger", picked.getComponent().getPackageName());
        assertEquals("Hello" + System.lineSeparator() + LINK, picked.getStringExtra(Intent.EXTRA_TEXT));
        // Whatever the picked app answers, having picked one counts as shared.
        shadowOf(chooser).receiveResult(picked, Activity.RESULT_CANCELED, null);
        // share[] arrives only now, once the chooser's result reaches LLActivity.
        returnFrom(chooser);
        assertEquals(Arrays.asList("open[true]", "share[]"), callbacks.delivered());

        // A second share replaces the callbacks, and none of the first set fires again.
        LLSharingManager.LLSharingManagerShare(callbacks.named("share2"), callbacks.named("open2"),
                callbacks.named("dismiss2"), "Again", LINK);
        chooser = openChooser("Again" + System.lineSeparator() + LINK);
        // A click on the background closes the chooser without a pick, giving only dismiss2[].
        chooser.findViewById(R.id.sharingBackground).performClick();
        returnFrom(chooser);
        assertEquals(Arrays.asList("open[true]", "share[]", "open2[true]", "dismiss2[]"), callbacks.delivered());
    }

    @Test
    public void listingHasOnlyTheDefaultSmsAppAndTheListedApps() {
        // Null callbacks are accepted.
        LLSharingManager.LLSharingManagerShare(null, null, null, "Hello", LINK);
        LLSharingActivity chooser = openChooser("Hello" + System.lineSeparator() + LINK);

        ListAdapter cells = ((GridView) chooser.findViewById(R.id.gridView)).getAdapter();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < cells.getCount(); i++) {
            listed.add(((Intent) cells.getItem(i)).getComponent().getPackageName());
            TextView label = cells.getView(i, null, null).findViewById(R.id.appNameText);
            // Every cell shows a non-empty app name.
            assertTrue(label.getText().length() > 0);
        }
        // The mail app accepts the send too but is left out; the SMS app is listed because it is
        // the default.
        assertEquals(Arrays.asList("com.example.sms", "org.telegram.messenger"), listed);
    }

    @Test
    public void instagramLinkOpensTheAppWhereInstalledElseTheWeb() {
        // With no app installed for the link, the profile name from the path is opened as a web
        // address on the bare host, and no package is set.
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/someone/");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://instagram.com/someone", web.getDataString());
        assertNull(web.getPackage());

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataAuthority("instagram.com", null);
        install("com.instagram.android", view);
        // With an app for that host installed, the same name gets a _u path segment and the intent
        // is pinned to the app's package.
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/someone/");
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/someone", app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
    }

    @Test
    public void shareOfBytesDecodesUtf16() {
        // The byte overload decodes the text as UTF-16, so the message matches the String the
        // bytes came from.
        LLSharingManager.LLSharingManagerShare(null, callbacks.named("open"), null,
                "Привет".getBytes(StandardCharsets.UTF_16), LINK);

        openChooser("Привет" + System.lineSeparator() + LINK);
        assertEquals(Arrays.asList("open[true]"), callbacks.delivered());
    }
}
