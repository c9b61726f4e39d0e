/*
 * Drives the single-selector gallery activity under Robolectric against the fake media store.
 * setUp writes three JPEGs and registers them through host.MediaStoreProvider. Each test then
 * launches the gallery, waits for the worker-thread load to fill the grid, and clicks item views.
 * Helpers find RecyclerViews by adapter type, wait by pumping the main looper, and turn the
 * adapter's items into a readable list. The tests cover browsing by date and album, sharing,
 * deleting and favouriting a multi-selection, and answering PICK and GET_CONTENT intents.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.image.singleselector.adapter.ProductionFolderAdapter;
import com.image.singleselector.adapter.ProductionImageAdapter;
import com.image.singleselector.database.DataBaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.ImageSingleSelectorUtils;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {

    /**
     * These are the photo files and the content URIs the store returned for them. Share and pick
     * results must carry those URIs.
     */
    private File a, b, c;
    private Uri uriA, uriC;
    /**
     * Set by start, so that tests can drive later lifecycle steps (pause, stop, destroy) on the
     * gallery they launched.
     */
    private ActivityController<ImageProductionActivity> controller;
    private RecyclerView grid;
    private ProductionImageAdapter adapter;

    /** Three photos: a and b on one day in Camera, c three days before in Screenshots. */
    @Before
    public void setUp() throws Exception {
        // Static selector state and the DataBaseHelper singleton live on between tests run in the
        // same Robolectric sandbox, so they are cleared here. A cached helper could otherwise hold
        // the previous test's database.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageSingleSelectorUtils.favoriteImages.clear();
        ImageSingleSelectorUtils.selectedPath = null;
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
        MediaStoreProvider.install();
        // Times are in seconds. b is 60 s older than a, and c is 3 * 86400 s older, so the grid
        // shows two day groups.
        long noon = 1700049600L; // 15 Nov 2023, 12:00 UTC
        a = GalleryMedia.file("Camera", "a.jpg");
        b = GalleryMedia.file("Camera", "b.jpg");
        c = GalleryMedia.file("Screenshots", "c.jpg");
        // Only the URIs of a and c are kept, because only they are asserted on later.
        uriA = MediaStoreProvider.add(RuntimeEnvironment.getApplication(), a, noon, 0);
        MediaStoreProvider.add(RuntimeEnvironment.getApplication(), b, noon - 60, 0);
        uriC = MediaStoreProvider.add(RuntimeEnvironment.getApplication(), c, noon - 3 * 86400, 0);
    }

    /** Runs the main looper until the condition holds (the gallery loads on worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times with 10 ms sleeps (about 15 s), idling the main looper each time
        // so that results posted from workers are delivered. The final idle and assert make a
        // timeout fail the test instead of passing silently.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for the first RecyclerView whose adapter is an instance
     * of adapterType. It returns null when there is none, and callers use the result directly.
     */
    static RecyclerView recycler(View view, Class<?> adapterType) {
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the gallery with the intent its caller sends and waits until the grid is filled. */
    private ImageProductionActivity start(Intent intent) throws Exception {
        // setup() carries the activity through create, start, resume and visible before the grid
        // is searched.
        controller = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup();
        grid = recycler(controller.get().getWindow().getDecorView(), ProductionImageAdapter.class);
        adapter = (ProductionImageAdapter) grid.getAdapter();
        // Non-null items are not enough. Item views must also be laid out, because item() needs
        // bound view holders.
        waitFor(() -> adapter.getItems() != null && grid.getChildCount() > 0);
        return controller.get();
    }

    private ImageProductionActivity startFromCaller() throws Exception {
        // startImageSelector is called from a bare Activity, and the intent it started is replayed
        // into the gallery, so the gallery gets the caller's real extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSingleSelectorUtils.startImageSelector(caller, 1, true, 0, null);
        return start(shadowOf(caller).getNextStartedActivity());
    }

    private String shown() {
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : adapter.getItems()) {
            // Day headers have view type 0 and are written as "day"; photos are written by file
            // name, for example "[day, a.jpg, b.jpg, day, c.jpg]".
            paths.add(image.getViewType() == 0 ? "day" : new File(image.getPath()).getName());
        }
        return paths.toString();
    }

    private View item(File file) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (file.getPath().equals(adapter.getItems().get(i).getPath())) {
                // findViewHolderForAdapterPosition gives null for a position that is not bound, so
                // only visible items can be used here.
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(file + " is not shown");
    }

    @Test
    public void browsesByDateAndByAlbum() throws Exception {
        ImageProductionActivity activity = startFromCaller();
        // The list is newest first: a (noon) comes before b (noon - 60) in one day group, and c's
        // older day follows.
        assertEquals("[day, a.jpg, b.jpg, day, c.jpg]", shown());

        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView albums = recycler(activity.getWindow().getDecorView(), ProductionFolderAdapter.class);
        shadowOf(getMainLooper()).idle();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getChildCount(); i++) {
            names.add(((TextView) albums.getChildAt(i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        // Two fixed entries come before the per-directory albums, so Screenshots is child 3.
        assertEquals("[My Favorites, All photos, Camera, Screenshots]", names.toString());
        albums.getChildAt(3).performClick();
        // Picking an album reloads the grid with that album alone. The pager goes back to page 0
        // and the header shows the album name.
        waitFor(() -> shown().equals("[day, c.jpg]"));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Screenshots", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());
    }

    @Test
    public void sharesTheSelectedPhotos() throws Exception {
        ImageProductionActivity activity = startFromCaller();
        // A long click starts selection mode with a, and a plain click then adds c, giving "2
        // selected".
        item(a).performLongClick();
        item(c).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.select_count_text)).getText().toString());
        activity.findViewById(R.id.share_image).performClick();

        // The share intent is wrapped in a chooser, so the send intent is read from EXTRA_INTENT.
        // Its streams must be the content URIs of a and c, in that order.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(uriA, uriC), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesTheSelectedFilesAndTheirMediaRows() throws Exception {
        ImageProductionActivity activity = startFromCaller();
        item(b).performLongClick();
        activity.findViewById(R.id.delete_image).performClick();
        // Deletion only happens after the positive button of the confirm dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(b.exists());
        // The media store row for b must be gone too, found by its DATA path.
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{b.getPath()}, null);
        assertEquals(0, rows.getCount());
        rows.close();
        // The grid reloads asynchronously, so the shorter list is waited for.
        waitFor(() -> shown().equals("[day, a.jpg, day, c.jpg]"));
    }

    @Test
    public void favouritesTheSelectedPhotosIntoTheDatabase() throws Exception {
        ImageProductionActivity activity = startFromCaller();
        item(a).performLongClick();
        item(c).performClick();
        activity.findViewById(R.id.favorite_image).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_image).getVisibility());
        // The favourite table is read only after pause and stop, the point at which the test
        // expects the favourites to be stored.
        controller.pause().stop();

        SQLiteDatabase db = DataBaseHelper.getInstance(activity).getReadableDatabase();
        // Rows are ordered by newest favourite_time. a's stored time is its media time (noon), not
        // the click time, so a's row comes first.
        Cursor rows = db.query("favorite_table", new String[]{"favorite_path", "favorite_time"}, null, null, null, null, "favorite_time DESC");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(a.getPath(), rows.getString(0));
        assertEquals(1700049600L, rows.getLong(1));
        rows.close();

        // both favourites deleted: the stored table is emptied too
        activity = startFromCaller();
        item(a).performLongClick();
        item(c).performClick();
        activity.findViewById(R.id.delete_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        controller.pause().stop();
        rows = db.query("favorite_table", null, null, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void answersAPickWithTheContentUri() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Confirms that the manifest resolves an image ACTION_PICK to this activity.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        assertEquals(ImageProductionActivity.class.getName(), resolved.activityInfo.name);
        ImageProductionActivity activity = start(pick.setClassName(RuntimeEnvironment.getApplication(), resolved.activityInfo.name));
        // In pick mode a single click answers the caller with RESULT_OK and c's content URI, and
        // the activity finishes.
        item(c).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(uriC, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aPickLeftWithoutChoosingDoesNotTurnTheNextLaunchIntoAPick() throws Exception {
        // The gallery is opened as GET_CONTENT and destroyed without a choice being made. The next
        // normal launch must not inherit pick mode.
        start(new Intent(Intent.ACTION_GET_CONTENT).setClass(RuntimeEnvironment.getApplication(), ImageProductionActivity.class));
        controller.pause().stop().destroy();
        ImageProductionActivity activity = startFromCaller();
        item(c).performClick();

        assertFalse(activity.isFinishing());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), viewer.getComponent().getClassName());
        // 2 is c's index among the photos alone; headers are not counted, and in the adapter c
        // sits at position 4.
        assertEquals(2, viewer.getIntExtra("select_position", -1));
    }
}
