/*
 * Tests for SettingActivity's rate, version and back buttons, and for the rating prompt shown on
 * every tenth opening. The activity counts openings in a static launchCount field, which setUp
 * sets to zero before each test. open builds the activity and then advances the looper 400 ms so
 * any dialog it posts gets shown.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's settings: rate, version (the store page), back, and the prompt on every tenth opening. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // The count is static and is set back to zero so each test's openings start the count
        // again.
        ReflectionHelpers.setStaticField(SettingActivity.class, "launchCount", 0);
    }

    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 400 ms of looper time lets delayed work posted at start-up, such as the prompt, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    @Test
    public void rateShowsTheRatingDialog() {
        SettingActivity activity = open();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.rate).performClick();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionOpensTheAppsStorePage() {
        SettingActivity activity = open();

        activity.findViewById(R.id.version).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
    }

    @Test
    public void backClosesTheScreen() {
        SettingActivity activity = open();

        activity.findViewById(R.id.back).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyTenthOpeningPromptsForARating() {
        // Nine openings keep the count below ten, so no dialog has appeared yet.
        for (int i = 0; i < 9; i++) {
            open();
        }
        assertNull(ShadowDialog.getLatestDialog());

        // The tenth opening is the one that shows the prompt.
        open();

        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
