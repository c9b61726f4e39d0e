/*
 * Tests what the camera's gallery button starts, depending on what the media store holds, and that
 * the settings' feedback preference starts FeedBackMoreActivity. The camera, settings and taps
 * come from the static helpers of CameraSettingsJobTest, so they follow the same start, open and
 * tap order. Before every test, setUp installs CameraHost and then MediaStoreProvider, so each
 * test begins with the store empty of its own entries.
 */
package com.prinono.studio.main.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;

import com.camera.s9.camera.R;
import com.image.singleselector.GalleryMedia;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.DataHolder;
import com.prinono.studio.main.feedback.FeedBackMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.CameraHost;
import host.MediaStoreProvider;

import static com.prinono.studio.main.ui.CameraSettingsJobTest.openSettings;
import static com.prinono.studio.main.ui.CameraSettingsJobTest.startCamera;
import static com.prinono.studio.main.ui.CameraSettingsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the camera opens: the gallery on the last picture, the settings
 * and, from them, the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraHost.install(app);
        // The test application's media store is backed here, so MediaStoreProvider.add entries are
        // what the camera queries.
        MediaStoreProvider.install();
    }

    @Test
    public void galleryOpensOnTheLastPictureAndTheSettingsLeadToFeedback() throws Exception {
        File last = GalleryMedia.file("Camera", "last.jpg");
        // Three entries are added; last.jpg comes last and has the largest of the three time
        // values (1700000000 against 1600000000 and 1650000000).
        MediaStoreProvider.add(app, GalleryMedia.file("Camera", "older.jpg"), 1600000000L, 0);
        MediaStoreProvider.add(app, GalleryMedia.file("Camera", "clip.mp4"), 1650000000L, 2000);
        MediaStoreProvider.add(app, last, 1700000000L, 0);
        CameraPreviewActivity camera = startCamera();

        camera.findViewById(R.id.civ_gallery).performClick();
        // The gallery click is only recorded on the camera's shadow; the viewer is then built from
        // that intent.
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), gallery.getComponent().getClassName());
        Robolectric.buildActivity(ShowProductionImageActivity.class, gallery).setup();
        // Idling runs the viewer's posted loading, so DataHolder holds its paths before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // the viewer shows its list's item at select_position
        assertEquals(3, DataHolder.getPaths().size());
        // The intent's select_position indexes that list; a missing extra gives -1, and get(-1)
        // throws.
        assertEquals(last.getPath(), DataHolder.getPaths().get(gallery.getIntExtra("select_position", -1)));

        PreferenceFragment settings = openSettings(camera);
        tap(settings, "preference_feedback");
        // The feedback intent is recorded on the settings activity's shadow, not the camera's.
        Intent feedback = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(FeedBackMoreActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void withNothingInTheMediaStoreTheGalleryButtonOpensTheAlbums() {
        // No MediaStoreProvider.add call is made here, so the store has no entries for the camera.
        CameraPreviewActivity camera = startCamera();

        camera.findViewById(R.id.civ_gallery).performClick();

        Intent albums = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), albums.getComponent().getClassName());
    }
}
