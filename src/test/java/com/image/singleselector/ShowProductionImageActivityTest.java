/*
 * Tests the full-screen viewer the gallery opens. setUp registers two photos with the fake media
 * store, installs a package as a share target, puts both paths in DataHolder and launches the
 * viewer at position 0 with the gallery's extras. The tests swipe and favourite, delete through
 * the confirm dialog, share to the installed package, and read the details dialog for a photo and
 * for a video. DataHolder's path list is what the viewer pages through, and deletions are checked
 * there, on disk and in the media store.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.DataHolder;
import com.image.singleselector.utils.ImageSingleSelectorUtils;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.image.singleselector.ImageProductionActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {

    private File a, b;
    private Uri uriA;
    private ActivityController<ShowProductionImageActivity> controller;
    private ShowProductionImageActivity activity;

    /** Two photos in the media store; the viewer opened on the first, as the gallery opens it. */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static favourites and the DataBaseHelper singleton would otherwise carry over from
        // earlier tests in the same sandbox.
        ImageSingleSelectorUtils.favoriteImages.clear();
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
        MediaStoreProvider.install();
        a = GalleryMedia.file("Camera", "a.jpg");
        b = GalleryMedia.file("Camera", "b.jpg");
        // Times are in seconds. b's time (1600000000) is later checked as the stored favourite
        // time.
        uriA = MediaStoreProvider.add(RuntimeEnvironment.getApplication(), a, 1700000000L, 0);
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), b, 1600000000L, 0);
        // The package is registered with the shadow package manager so that the viewer's
        // installed-app check finds it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        // A mutable copy is passed because deletion shrinks this list, as deletesTheShownPhoto
        // checks.
        DataHolder.setPaths(new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowProductionImageActivity.class);
        intent.putExtra("select_image_from_where", "select_image_from_gallery");
        intent.putExtra("select_position", 0);
        controller = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void swipesAndFavouritesTheShownPhoto() throws Exception {
        RecyclerView cards = activity.findViewById(R.id.recyclerview);
        // The smooth scroll is animated, so the looper is advanced 2 s to let it settle on b
        // before the favourite click.
        cards.smoothScrollToPosition(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.favorite).performClick();

        assertEquals(1, ImageSingleSelectorUtils.favoriteImages.size());
        assertEquals(b.getPath(), ImageSingleSelectorUtils.favoriteImages.get(0).getPath());
        // The favourite takes b's media time, not the time of the click.
        assertEquals(1600000000L, ImageSingleSelectorUtils.favoriteImages.get(0).getTime());
        // The table is checked only after pause and stop, where the favourite is expected to be
        // stored.
        controller.pause().stop();
        Cursor rows = DataBaseHelper.getInstance(activity).getReadableDatabase()
                .query("favorite_table", new String[]{"favorite_path"}, null, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void deletesTheShownPhoto() throws Exception {
        activity.findViewById(R.id.delete).performClick();
        // The confirm dialog has its own view with id delete, separate from the toolbar button of
        // the same id.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deletion finishes asynchronously, so the test polls until DataHolder holds one path.
        waitFor(() -> DataHolder.getPaths().size() == 1);

        assertFalse(a.exists());
        assertEquals(b.getPath(), DataHolder.getPaths().get(0));
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // One of the two media rows is left.
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void sharesToANamedApp() throws Exception {
        // The private flag becomes true only after the activity's check for the package, so the
        // test waits for it before sharing.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "whatsappInstalled"));
        activity.findViewById(R.id.share_whatsapp).performClick();

        // The send intent sits inside a chooser. It must target the package and carry a's URI,
        // because the viewer shows a.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uriA, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void showsTheDetails() throws Exception {
        activity.findViewById(R.id.detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The title is the file name without its extension. Width and height come from the 40x30
        // JPEG that GalleryMedia writes.
        assertEquals("Title: a", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Width: 40", ((TextView) dialog.findViewById(R.id.width)).getText().toString());
        assertEquals("Height: 30", ((TextView) dialog.findViewById(R.id.height)).getText().toString());
        assertEquals("Path: " + a.getPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void showsAVideosDetailsPastAStoreRowWithNoFile() throws Exception {
        // A video row with no file path is inserted first, so the details lookup has to get past a
        // row without a file to reach c.mp4.
        ContentValues noFile = new ContentValues();
        noFile.put(MediaStore.Video.Media.DISPLAY_NAME, "lost.mp4");
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, noFile);
        File clip = GalleryMedia.file("Camera", "c.mp4");
        // The 3000 ms duration is expected to show as "00:03".
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), clip, 1500000000L, 3000);
        DataHolder.setPaths(new ArrayList<>(Arrays.asList(clip.getPath())));
        // No select_position is passed, so the viewer opens on its default item, the only path.
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowProductionImageActivity.class)
                        .putExtra("select_image_from_where", "select_image_from_gallery")).setup().get();
        shadowOf(getMainLooper()).idle();
        viewer.findViewById(R.id.detail).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title: c", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Duration: 00:03", ((TextView) dialog.findViewById(R.id.duration)).getText().toString());
    }
}
