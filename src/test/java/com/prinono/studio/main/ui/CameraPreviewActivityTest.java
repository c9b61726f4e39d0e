/*
 * Robolectric tests that start CameraPreviewActivity in three ways: through the launcher intent,
 * through the image-capture intent, and through a plain explicit intent. They check which controls
 * the screen shows, the stored third-party-capture flag, and that the More panel's first item
 * opens SettingsActivity with its preference list. setUp installs CameraHost on the test
 * application before every test. Each start goes through start, which builds the activity and runs
 * the main-looper work queued within one second.
 */
package com.prinono.studio.main.ui;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.s9.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.CameraHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen as the launcher and the system camera intents start it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

    /**
     * The Robolectric application, refreshed in setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so every start in these tests sees it.
        CameraHost.install(app);
    }

    private static CameraPreviewActivity start(Intent intent) {
        // setup() drives the activity through create, start and resume before it is returned.
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // Advances the paused main looper by one second and runs the tasks posted within that
        // window, so delayed start-up work has run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static boolean thirdPartyCapture() {
        // A missing key reads as false, so only a start that stored true counts as a third-party
        // capture.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("deal_with_third_party_camera_photo", false);
    }

    @Test
    public void launcherShowsShutterModeSwitchAndTopBar() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest makes this activity the package's launcher entry.
        assertEquals(CameraPreviewActivity.class.getName(), launch.getComponent().getClassName());

        CameraPreviewActivity activity = start(launch);

        assertFalse(activity.isFinishing());
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden parent fails this check too.
        for (int id : new int[]{R.id.tpb, R.id.ib_switch_video, R.id.top_bar, R.id.ib_more, R.id.ib_switch_camera}) {
            View view = activity.findViewById(id);
            assertNotNull(view);
            assertTrue(view.isShown());
        }
        // A launcher start leaves the flag unset or false.
        assertFalse(thirdPartyCapture());
    }

    @Test
    public void imageCaptureIntentStartsInCaptureMode() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo info = app.getPackageManager().resolveActivity(capture, 0);
        // With flags 0 the package manager resolves the capture action to this activity, so it
        // handles the system camera intent.
        assertEquals(CameraPreviewActivity.class.getName(), info.activityInfo.name);

        // setClassName makes the capture intent explicit, keeping its action for the activity to
        // read.
        start(capture.setClassName(app, info.activityInfo.name));

        // After a capture-intent start, the flag reads true.
        assertTrue(thirdPartyCapture());
    }

    @Test
    public void settingsButtonOpensTheSettingsListingThePreferences() {
        CameraPreviewActivity camera = start(new Intent(app, CameraPreviewActivity.class));

        camera.findViewById(R.id.ib_more).performClick();
        // Runs the work the click posted, so the More panel is open before its list is used.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView more = (RecyclerView) camera.findViewById(R.id.rv_more);
        // The list is measured 320 px wide and at most 470 px high, then laid out, so it binds its
        // first rows; without layout, findViewHolderForAdapterPosition would return null.
        more.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        more.layout(0, 0, 320, more.getMeasuredHeight());
        // the first item of the More panel is the settings button
        more.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The shadow records the started intent instead of launching it, so the test builds the
        // next screen itself.
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The settings activity adds its preference fragment under this tag.
        Fragment fragment = settings.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
        assertTrue(fragment instanceof PreferenceFragment);
        PreferenceFragment preferences = (PreferenceFragment) fragment;
        assertNotNull(preferences.findPreference(PreferenceKeys.saveLocationKey()));
        assertNotNull(preferences.findPreference(PreferenceKeys.timerKey()));
        // Besides the two named keys, the screen must list at least one preference.
        assertTrue(preferences.getPreferenceScreen().getPreferenceCount() > 0);
    }
}
