/*
 * Drives the settings screen the way a user would and checks three things: choices reach the
 * camera on its next start; the About items start the expected intents, and reset clears stored
 * keys and restarts the camera; the More panel and the settings show the same values. The static
 * helpers are also used by CameraScreensJobsTest. They chain in a fixed order: startCamera, then
 * openSettings (which taps More position 0), then tap or choose on the returned fragment. Each
 * step idles the main looper, so posted work has run before the next one.
 */
package com.prinono.studio.main.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.camera.s9.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import host.CameraHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's settings: what is chosen there is what the camera reads on its
 * next start; the About items; the camera's More panel and the settings read and write the same
 * keys.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {

    /**
     * Set in setUp; the static helpers read the application themselves, so other test classes can
     * call them.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraHost.install(app);
    }

    /**
     * Starts the camera from the launcher intent, as a user would, and runs one second of queued
     * main-looper work.
     */
    static CameraPreviewActivity startCamera() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera;
    }

    /** Taps the item of the camera's More panel at this position (0 is the settings). */
    static void tapMore(CameraPreviewActivity camera, int position) {
        RecyclerView more = (RecyclerView) camera.findViewById(R.id.rv_more);
        // The More button is clicked only while it is not selected, so calling this again with the
        // panel already open does not click it a second time.
        if (!camera.findViewById(R.id.ib_more).isSelected()) {
            camera.findViewById(R.id.ib_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is measured 320 px wide and at most 470 px high, then laid out, so rows get
        // view holders; a position with no laid-out holder yields null and the click below throws.
        more.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        more.layout(0, 0, 320, more.getMeasuredHeight());
        more.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The More panel's settings item; gives the settings screen's preference list. */
    static PreferenceFragment openSettings(CameraPreviewActivity camera) {
        // Position 0 is the settings item, whose click starts SettingsActivity.
        tapMore(camera, 0);
        Intent started = shadowOf(camera).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // One second of looper time lets the settings activity add its preference fragment before
        // the lookup by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
    }

    /** Taps the preference's row in the settings list (a user's taps are more than 500 ms apart). */
    static void tap(PreferenceFragment settings, String key) throws InterruptedException {
        // The sleep is in real wall-clock time before every tap, so consecutive calls are always
        // more than 500 ms apart.
        Thread.sleep(501);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The rows are matched by identity against the object findPreference returns, not by
            // key or title.
            if (rows.getItem(i) == settings.findPreference(key)) {
                // Clicks the row with a null view, using the adapter's own id for the row.
                list.performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key that is not among the list's rows fails the test with the key in the message.
        throw new AssertionError(key + " is not listed");
    }

    /** Taps the list preference, then the entry of its dialog. */
    private static void choose(PreferenceFragment settings, String key, int entry) throws InterruptedException {
        // After the tap, the newest dialog is the list preference's; the entry index serves as
        // both the position and the id of the click.
        tap(settings, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // Runs what the entry click posted, so the choice is stored before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesMadeInTheSettingsReachTheCameraOnItsNextStart() throws Exception {
        File trips = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trips");
        // The folder is created first, so the save-location chooser lists it as Trips.
        trips.mkdirs();
        PreferenceFragment settings = openSettings(startCamera());

        // Entry 1 of the default-camera list leads the next start to the front camera, as asserted
        // below.
        choose(settings, PreferenceKeys.defaultCameraKey(), 1);
        // Entry 1 of the timer list gives a 3000 ms shot delay on the next start.
        choose(settings, PreferenceKeys.timerKey(), 1);
        // Tapping this two-state preference turns the floating shutter on; the asserts below see
        // it shown.
        tap(settings, PreferenceKeys.floatingCameraButtonKey());
        tap(settings, PreferenceKeys.saveLocationKey());
        AlertDialog chooser = (AlertDialog) ((DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("FOLDER_FRAGMENT")).getDialog();
        // The folder list is the first child of the dialog's custom frame.
        ListView folders = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.custom)).getChildAt(0);
        // The loop does not stop early, so every row equal to Trips gets clicked.
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Trips".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        // The positive button confirms the folder that was clicked.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must finish the settings screen before a new camera start reads the stored values.
        settings.getActivity().onBackPressed();
        assertTrue(settings.getActivity().isFinishing());

        // A fresh start reads every choice made above.
        CameraPreviewActivity camera = startCamera();
        assertTrue(camera.getRender().isFrontCamera());
        assertEquals(3000, camera.getDelayMillis());
        assertTrue(camera.findViewById(R.id.floating_camera_button).isShown());
        assertEquals(trips.getAbsolutePath(), camera.getStorageUtils().getSaveLocation());
    }

    @Test
    public void aboutItemsRateShareShowThePrivacyPageAndResetRestartsTheCamera() throws Exception {
        CameraPreviewActivity camera = startCamera();
        PreferenceFragment settings = openSettings(camera);
        android.app.Activity screen = settings.getActivity();

        tap(settings, "preference_rate");
        // The rate item opens a dialog; its go_rate button starts the store page for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        tap(settings, "preference_share");
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.preference_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(settings, "preference_privacy");
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrimeDetailActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy item opens PrimeDetailActivity with is_prime_detail set to privacy.
        assertEquals("privacy", privacy.getStringExtra("is_prime_detail"));

        // A timer value is stored first, so the reset has a key to remove.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceKeys.timerKey(), "10").apply();
        tap(settings, "preference_reset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset is confirmed, the timer key is gone, the settings screen finishes, and
        // the camera has started a new CameraPreviewActivity.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(PreferenceKeys.timerKey()));
        assertTrue(screen.isFinishing());
        // The restart intent is recorded on the camera's shadow, not on the settings screen's.
        Intent restart = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void theMorePanelAndTheSettingsShowTheSameStoredAndDefaultValues() throws Exception {
        CameraPreviewActivity camera = startCamera();
        // nothing stored: the settings show what the camera then uses
        PreferenceFragment settings = openSettings(camera);
        assertTrue(((TwoStatePreference) settings.findPreference(PreferenceKeys.photoFocusShootKey())).isChecked());
        assertTrue(((TwoStatePreference) settings.findPreference(PreferenceKeys.getMirrorKey())).isChecked());
        assertEquals("0", ((ListPreference) settings.findPreference(PreferenceKeys.timerKey())).getValue());
        assertEquals("preference_grid_none", ((ListPreference) settings.findPreference(PreferenceKeys.gridKey())).getValue());
        // The settings screen is finished, so the More panel taps below act on the camera.
        settings.getActivity().finish();

        // One tap on each item moves the grid from none to 3x3 and the timer from 0 to 3 s, as
        // checked below.
        tapMore(camera, 3); // grid
        tapMore(camera, 5); // timer
        tapMore(camera, 6); // shutter sound
        // The More panel is still selected from the taps above, so openSettings clicks only its
        // settings item.
        settings = openSettings(camera);
        assertEquals("preference_grid_3x3", ((ListPreference) settings.findPreference(PreferenceKeys.gridKey())).getValue());
        // The timer's summary is the seconds followed by the unit string, here 3 plus
        // preference_unit_s.
        assertEquals("3" + app.getString(R.string.preference_unit_s), settings.findPreference(PreferenceKeys.timerKey()).getSummary());
        assertTrue(((TwoStatePreference) settings.findPreference(PreferenceKeys.shutterSoundKey())).isChecked());
    }
}
