/*
 * Tests the folder chooser dialog under Robolectric. A temporary DCIM folder with two subfolders
 * is saved as the save location, and the dialog is shown on a real activity. The test finds the
 * dialog's list by searching the window's view tree, then drives it with clicks. The activity
 * field must be set before open() runs, and each button click needs a looper idle before the
 * result is read.
 */
package com.prinono.studio.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The save location: the chooser opens on the saved folder; walking into a folder and choosing it
 * gives its path, leaving with cancel gives none (the settings then keep the old location).
 */
@RunWith(RobolectricTestRunner.class)
public class FolderChooserDialogTest {

    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards, so the DCIM
     * tree never carries over between runs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The test sets this before calling open(), which needs the activity's fragment manager;
     * calling open() first would throw a NullPointerException.
     */
    private Activity activity;

    /**
     * The looper idle lets the fragment transaction commit; without it getDialog() would still
     * return null.
     */
    private AlertDialog open(FolderChooserDialog chooser) {
        chooser.show(activity.getFragmentManager(), "FOLDER_FRAGMENT");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) chooser.getDialog();
    }

    /**
     * Depth-first search that returns the first ListView below the view, or null if there is none.
     * The ListView check comes first because a ListView is also a ViewGroup.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void choosingAFolderGivesItsPathAndCancelGivesNone() throws Exception {
        // DCIM gets two subfolders, Camera and Screenshots, and both are left empty.
        File saved = temp.newFolder("DCIM");
        new File(saved, "Camera").mkdir();
        new File(saved, "Screenshots").mkdir();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser must open on this saved folder, so its list should show DCIM's children.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(PreferenceKeys.saveLocationKey(), saved.getAbsolutePath()).apply();

        FolderChooserDialog chooser = new FolderChooserDialog();
        AlertDialog dialog = open(chooser);
        ListView list = listOf(dialog.getWindow().getDecorView());
        // Position 0 is the parent entry; the subfolders follow from position 1.
        assertEquals("..", list.getItemAtPosition(0));
        assertEquals("Camera", list.getItemAtPosition(1));
        assertEquals("Screenshots", list.getItemAtPosition(2));
        // Clicking position 1 walks into Camera, which has no subfolders, so only the ".." entry
        // remains and the count is 1.
        list.performItemClick(null, 1, 1);
        assertEquals(1, list.getCount());
        // The idle runs the dialog's posted click handling and dismissal before the selection is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(saved, "Camera").getAbsolutePath(), chooser.getSelectedFolder());

        // A new chooser opens on the saved folder again; leaving with the negative button must
        // leave the selection null.
        FolderChooserDialog cancelled = new FolderChooserDialog();
        open(cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.getSelectedFolder());
    }
}
