/*
 * Checks the share page that an exported video opens on. Setup installs the media-store provider,
 * registers one app package with the shadow package manager, writes a small temp video and starts
 * the activity with that file's path under "extra_output". It then waits for a private flag that a
 * background lookup sets, and runs two seconds of main-looper time so each test starts on a
 * settled page. Each test clicks one view and reads back what Robolectric recorded: the next
 * started intent, the latest toast or the application's broadcasts.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's share page for an exported video. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Temp file whose absolute path goes into the launch intent and is expected back in the share
     * and video-page intents.
     */
    private File video;
    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        // The provider must be installed before the activity starts, because the chooser test
        // resolves the shared content Uri through the content resolver to its "_data" column.
        MediaStoreProvider.install();
        ApplicationInfo whatsapp = new ApplicationInfo();
        whatsapp.packageName = "com.whatsapp";
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = whatsapp;
        // With this package known to the shadow package manager, the background lookup can set the
        // flag, and the matching button launches a send instead of showing a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        video = File.createTempFile("export", ".mp4");
        // The bytes only make the file non-empty; no test reads them back.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("extra_output", video.getAbsolutePath())).setup().get();
        // the installed apps are looked up on another thread
        for (int i = 0; i < 250 && !(Boolean) ReflectionHelpers.getField(activity, "hasWhatsapp"); i++) {
            // The loop sleeps at most 250 times 20 ms, about 5 s, and stops early once the flag
            // reads true; if it never does, setup still goes on and the install-dependent test is
            // the one that fails.
            Thread.sleep(20);
        }
        // Runs the main-thread work the lookup posted back, and any task delayed up to two
        // seconds, before a test clicks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void sharesTheVideoThroughTheChooser() {
        activity.findViewById(R.id.more_share).performClick();

        // Intents are popped in start order, and the chooser wraps the real send intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri, and querying its "_data" column through the provider must
        // give back the exported file's absolute path.
        Cursor row = activity.getContentResolver().query(stream, new String[]{"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(video.getAbsolutePath(), row.getString(0));
    }

    @Test
    public void sharesToAnInstalledAppAndSaysWhenOneIsMissing() {
        activity.findViewById(R.id.whatsapp).performClick();
        // The package set on the inner send intent is what targets the chosen app rather than
        // opening a general chooser.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());

        // Running two seconds of looper time and zeroing lastClickTime put the second tap outside
        // the one-second guard, so it is handled instead of dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReflectionHelpers.setField(activity, "lastClickTime", 0L);
        activity.findViewById(R.id.instagram).performClick();
        // For a package that is not installed nothing is started, and the toast text is the only
        // result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondTapWithinASecondIsIgnored() {
        activity.findViewById(R.id.more_share).performClick();
        activity.findViewById(R.id.more_share).performClick();

        // The first pop takes the chooser from the first tap, so a second intent would only exist
        // if the quick second tap got through.
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVideoOpensInTheVideoPage() {
        activity.findViewById(R.id.profile_image).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.image.singleselector.VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("saved_media_file"));
    }

    @Test
    public void doneClosesThePageAndTellsTheEditor() {
        activity.findViewById(R.id.rl_done).performClick();

        assertTrue(activity.isFinishing());
        // The finish broadcast must be the first one the application recorded, so get(0) is its
        // action.
        assertEquals("RECEIVER_FINISH_ACTIVITY", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
