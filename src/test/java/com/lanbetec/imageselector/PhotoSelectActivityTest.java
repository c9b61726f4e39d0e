/*
 * Tests the multi-select photo and video picker under Robolectric. setUp registers two empty
 * photos and one 65 s video from a temporary folder in the fake media store. Each test starts the
 * picker the way its caller does and can wait for the media load. Helpers pump the main looper,
 * get bound item views, and read texts and adapter counts. The tests cover order, folders,
 * selection through the grid and the preview strip, the maximum, the returned paths, cancelling, a
 * file deleted after loading, unmounted storage and a denied permission.
 */
package com.lanbetec.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.imageselector.entry.Image;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    /**
     * Each test gets fresh files, which are removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String photoOld;
    private String video;
    private String photoNew;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        // Storage is marked mounted by default; withoutMountedStorageNothingIsLoaded switches it
        // off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // selectedImages is static, so an earlier test's selection is cleared.
        PhotoSelectActivity.selectedImages.clear();
        // dateAdded values of 100, 300 and 200 order the grid newest first: video (0), c.jpg (1),
        // a.jpg (2). A duration of -1 marks a photo, and 65000 ms shows as "01:05".
        photoOld = addMedia("Camera/a.jpg", 100, -1);
        video = addMedia("Movies/b.mp4", 300, 65000);
        photoNew = addMedia("Camera/c.jpg", 200, -1);
    }

    /**
     * The files are empty. Only their existence matters, as missingFileIsNotSelected shows by
     * deleting one.
     */
    private String addMedia(String name, long dateAdded, long duration) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        MediaStoreProvider.add(app, file, dateAdded, duration);
        return file.getPath();
    }

    /** Starts the picker the way the editor does, through ImageSelectorUtils. */
    private PhotoSelectActivity start(int max) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // After the call, the host's next activity started for result must carry request code
        // 2002, and its intent is used to build the picker.
        ImageSelectorUtils.a(host, 2002, false, max);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2002, started.requestCode);
        return Robolectric.buildActivity(PhotoSelectActivity.class, started.intent).setup().get();
    }

    /** Starts the picker and waits for the media store load to fill its grid. */
    private PhotoSelectActivity open(int max) throws Exception {
        PhotoSelectActivity activity = start(max);
        RecyclerView grid = activity.findViewById(R.id.rv_image);
        // Polls up to 500 times with 10 ms sleeps until the grid has items. A timeout does not
        // fail here; it is left to the later assertions.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        return activity;
    }

    private static void idle() {
        // idleFor runs tasks delayed by up to 500 ms as well as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View item(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        idle();
        // Returns null if the position is not bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int recycler) {
        return ((RecyclerView) activity.findViewById(recycler)).getAdapter().getItemCount();
    }

    @Test
    public void opensAsImageSelectorUtilsDoesAndListsEverything() throws Exception {
        PhotoSelectActivity activity = open(30);
        Intent intent = activity.getIntent();
        // The caller's extras arrive as a maximum of 30 with is_single false.
        assertEquals(30, intent.getIntExtra("max_select_count", 0));
        assertFalse(intent.getBooleanExtra("is_single", true));
        assertEquals("All photos", text(activity, R.id.tv_folder_name));
        assertEquals(3, count(activity, R.id.rv_image));
        assertEquals("Done", text(activity, R.id.tv_confirm));
        // Confirm stays disabled while nothing is selected.
        assertFalse(activity.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void listsPhotosAndVideosNewestFirstAndSwitchesFolders() throws Exception {
        PhotoSelectActivity activity = open(30);
        // Position 0 is the video, the newest item, so its length label is visible.
        TextView length = item(activity, R.id.rv_image, 0).findViewById(R.id.video_length);
        assertEquals(View.VISIBLE, length.getVisibility());
        assertEquals("01:05", length.getText().toString());
        assertEquals(View.GONE, item(activity, R.id.rv_image, 1).findViewById(R.id.video_length).getVisibility());
        // All Pictures, then one folder per directory in the order of its newest item.
        assertEquals(3, count(activity, R.id.rv_folder));

        activity.findViewById(R.id.btn_folder).performClick();
        idle();
        View camera = item(activity, R.id.rv_folder, 2);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("2 photos", ((TextView) camera.findViewById(R.id.tv_folder_size)).getText().toString());
        camera.performClick();
        idle();
        assertEquals("Camera", text(activity, R.id.tv_folder_name));
        assertEquals(2, count(activity, R.id.rv_image));
        // Choosing a folder filters the grid to its two photos and hides the folder list.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_folder).getVisibility());
    }

    @Test
    public void selectsAndUnselectsThroughThePreview() throws Exception {
        PhotoSelectActivity activity = open(30);
        // Position 1 is c.jpg.
        item(activity, R.id.rv_image, 1).performClick();
        idle();
        // The counter reads "Done(selected/max)".
        assertEquals("Done(1/30)", text(activity, R.id.tv_confirm));
        assertEquals(View.VISIBLE, item(activity, R.id.rv_image, 1).findViewById(R.id.iv_masking).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());

        // Clicking the only preview thumbnail deselects it and undoes every indicator: the mask,
        // the count, the confirm button and the bottom bar.
        item(activity, R.id.image_preview, 0).performClick();
        idle();
        assertEquals(0, count(activity, R.id.image_preview));
        assertEquals(View.GONE, item(activity, R.id.rv_image, 1).findViewById(R.id.iv_masking).getVisibility());
        assertEquals("0", text(activity, R.id.image_count));
        assertFalse(activity.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void refusesPastTheMaximum() throws Exception {
        PhotoSelectActivity activity = open(2);
        // With a maximum of 2, the third click (a.jpg at position 2) is refused with a toast and
        // stays unmasked.
        for (int i = 0; i < 3; i++) {
            item(activity, R.id.rv_image, i).performClick();
        }
        idle();
        assertEquals("Already selected 2 videos", ShadowToast.getTextOfLatestToast());
        assertEquals("Done(2/2)", text(activity, R.id.tv_confirm));
        assertEquals(View.GONE, item(activity, R.id.rv_image, 2).findViewById(R.id.iv_masking).getVisibility());
    }

    @Test
    public void previewShowsTheSelectionInOrder() throws Exception {
        PhotoSelectActivity activity = open(30);
        item(activity, R.id.rv_image, 2).performClick();
        item(activity, R.id.rv_image, 0).performClick();
        idle();
        assertEquals(2, count(activity, R.id.image_preview));
        assertEquals("2", text(activity, R.id.image_count));
        // Selection follows click order: a.jpg (position 2), then the video (position 0).
        assertEquals(Arrays.asList(photoOld, video), paths(PhotoSelectActivity.selectedImages));
    }

    @Test
    public void confirmReturnsTheSelectedPaths() throws Exception {
        PhotoSelectActivity activity = open(30);
        item(activity, R.id.rv_image, 1).performClick();
        item(activity, R.id.rv_image, 0).performClick();
        idle();
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // select_result lists paths in click order: c.jpg (position 1), then the video.
        assertEquals(Arrays.asList(photoNew, video),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void leavingWithNothingSelectedReturnsNothing() throws Exception {
        PhotoSelectActivity activity = open(30);
        // With nothing selected, the collage button only shows a toast and the picker stays open.
        activity.findViewById(R.id.go_to_collage).performClick();
        assertEquals("Select at least one video", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Back finishes with RESULT_CANCELED and no result intent.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void missingFileIsNotSelected() throws Exception {
        PhotoSelectActivity activity = open(30);
        // The file is deleted after the grid loaded, so the item is still shown but selecting it
        // fails the file check.
        new File(photoNew).delete();
        item(activity, R.id.rv_image, 1).performClick();
        assertEquals("File not found or invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PhotoSelectActivity.selectedImages.size());
    }

    @Test
    public void withoutMountedStorageNothingIsLoaded() throws Exception {
        // Storage is marked removed before the picker starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PhotoSelectActivity activity = start(30);
        // A short sleep and an idle give any load time to run, and the grid must still be empty.
        Thread.sleep(100);
        idle();
        assertEquals(0, count(activity, R.id.rv_image));
        activity.findViewById(R.id.btn_folder).performClick();
        // Opening folders with nothing loaded leaves the masking view hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.masking).getVisibility());
    }

    @Test
    public void deniedStoragePermissionAsksThenCancelCloses() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoSelectActivity activity = start(30);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The picker is expected to ask with request code 17.
        assertEquals(17, request.requestCode);
        // The denial is delivered directly as the permission result. It shows a dialog whose
        // negative button closes the picker.
        activity.onRequestPermissionsResult(17, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Maps selected images to their paths for list comparison.
     */
    private static ArrayList<String> paths(ArrayList<Image> images) {
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }
}
