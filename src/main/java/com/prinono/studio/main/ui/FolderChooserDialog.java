/*
 * Builds an AlertDialog around a ListView whose adapter is backed by the names list. showFolder
 * refills that list and the title for a folder, and both the item taps and the first display go
 * through it. currentFolder is the one shared state: taps move it, and the positive button copies
 * its path into selectedFolder, which stays null on cancel or dismissal.
 */
package com.prinono.studio.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.camera.s9.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the folder tree and pick a folder. It opens on the saved location when that
 * is an existing folder, else on the DCIM folder of the shared storage. A tap on a name opens
 * that folder, ".." goes up; "Use this folder" picks the folder shown. getSelectedFolder() gives
 * the picked path, or null when the dialog was left without picking.
 */
public class FolderChooserDialog extends DialogFragment {

    private File currentFolder;
    private String selectedFolder;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The save location is read from the default shared preferences under
        // PreferenceKeys.saveLocationKey(); a missing entry gives null.
        String saved = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(PreferenceKeys.saveLocationKey(), null);
        File start = saved != null ? new File(saved) : null;
        // A saved path that was deleted, or that is a file, also falls back to DCIM.
        if (start == null || !start.isDirectory()) {
            start = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                String name = names.get(position);
                // The parent of a root folder is null, and a folder removed since the listing is
                // no directory, so taps on either are ignored.
                File next = name.equals("..") ? currentFolder.getParentFile() : new File(currentFolder, name);
                if (next != null && next.isDirectory()) {
                    showFolder(next);
                }
            }
        });
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(start.getAbsolutePath())
                .setView(listView)
                .setPositiveButton(R.string.folder_chooser_use_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        selectedFolder = currentFolder.getAbsolutePath();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Runs after create(), because showFolder sets the title on dialog and would fail while
        // dialog is null.
        showFolder(start);
        return dialog;
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        names.clear();
        // ".." heads the list only when there is a parent, so the root lists only its subfolders.
        if (folder.getParentFile() != null) {
            names.add("..");
        }
        // listFiles gives null when the folder cannot be read, which then shows just "..".
        File[] files = folder.listFiles();
        if (files != null) {
            List<String> folders = new ArrayList<>();
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    folders.add(file.getName());
                }
            }
            String[] sorted = folders.toArray(new String[0]);
            // Case is ignored, so "b" sorts before "C".
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            names.addAll(Arrays.asList(sorted));
        }
        adapter.notifyDataSetChanged();
        dialog.setTitle(folder.getAbsolutePath());
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }
}
