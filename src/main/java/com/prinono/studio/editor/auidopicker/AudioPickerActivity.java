/*
 * Lists music from the device's media store as a picker, showing only entries longer than 100 ms
 * with an mp3 or aac extension, sorted by title. Tapping a row previews the track in a single
 * MediaPlayer shared with the adapter. A tap on the same row toggles play and pause, and a tap on
 * another row switches the source. Tapping the row's use label returns the file path and title to
 * the caller and closes the picker. The list is loaded in onCreate and again once storage
 * permission is granted at run time. The preview pauses in onPause, and the player is released in
 * onDestroy.
 */
package com.prinono.studio.editor.auidopicker;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.prinono.studio.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPickerActivity extends AppCompatActivity implements RecyclerView_Adapter.OnItemClickEvent {
    /**
     * The list is passed to the adapter by reference. loadAudioList replaces it with a new list,
     * which is why initRecyclerView always follows with a new adapter.
     */
    ArrayList<Audio> audioList;
    private TextView noAudioTips;
    private RecyclerView_Adapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by the connection callbacks and by restored state; onDestroy unbinds only when it
     * is true.
     */
    boolean serviceBound = false;
    int selectedIndex = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_picker);
        setUpAudioList();
        checkStoragePermission();
        mediaPlayer = new MediaPlayer();
        adapter.setMediaPlayer(mediaPlayer);
        // Removes the window background drawable, so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
    }

    private void setUpAudioList() {
        loadAudioList();
        initRecyclerView();
    }


    /**
     * Returns true only on API 23 or later when read access is already granted. When access is
     * missing, it starts the request with code 1 and returns false. Below API 23, where
     * permissions are granted at install, it also returns false. The callers here ignore the
     * result.
     */
    private boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            int PThomeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissionNeeded = new ArrayList<String>();
            if (PThomeStoragePermission != PackageManager.PERMISSION_GRANTED)
                permissionNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!permissionNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]),
                        1);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("LOG_PERMISSION", "Permission callback called-------");
        switch (requestCode) {
            // Code 1 is the request made by checkStoragePermission.
            case 1: {

                // Both entries default to granted, so a permission absent from this callback
                // counts as granted and only results actually returned can fail the check.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result array, which the platform delivers when the request is
                // interrupted, skips all handling.
                if (grantResults.length > 0) {
                    // Overwrites each default with the returned result, pairing permissions[i]
                    // with grantResults[i].
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);


                    if ((perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            ) {
                        Log.d("LOG_PERMISSION", "Phone state and storage permissions granted");

                        // Reloads the list and builds a new adapter now that the media store can
                        // be read.
                        setUpAudioList();

                    } else {
                        Log.d("LOG_PERMISSION", "Some permissions are not granted ask again ");
                        // The rationale is true when the user denied without choosing not to be
                        // asked again. In that case the dialog offers to ask again; otherwise only
                        // a toast points to settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            showPermissionDialog("Phone state and storage permissions required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // OK sends the request again; Cancel does nothing.
                                            checkStoragePermission();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });
                        } else {
                            ToastCompat.makeText(AudioPickerActivity.this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
        }
    }


    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AudioPickerActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


    private void initRecyclerView() {
        noAudioTips = (TextView) this.findViewById(R.id.noaudio_tips);
        RecyclerView recyclerView = (RecyclerView) findViewById(com.camera.s9.camera.R.id.recyclerview);
        // The adapter receives the application context rather than the activity.
        adapter = new RecyclerView_Adapter(audioList, getApplication());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Log.d("132", "initRecyclerView: audioList.size = " + audioList.size());
        // Shows the empty-state text in place of the list when no audio passed the filter.
        if (audioList.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noAudioTips.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noAudioTips.setVisibility(View.GONE);
        }


    }

    @Override
    public void onItemClick(int pos) { //点击返回音乐路径
        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<Integer> durationList = new ArrayList<>();
        Intent intent = new Intent();
        pathList.add(audioList.get(pos).getData());
        pathList.add(audioList.get(pos).getTitle());
        durationList.add((int) audioList.get(pos).getDuration());
        intent.putStringArrayListExtra("audio_data_list", pathList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPlayPauseClick(int pos, int prePos, ImageView playPauseV) {
        try {
            if (pos!=prePos){
                mediaPlayer.stop();
                // reset puts the player back in the idle state, the only state in which
                // setDataSource is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioList.get(pos).getData());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();

                }
            }

            // Flips the tapped row's flag and clears every other row, so at most one row shows the
            // pause icon.
            for (int i=0;i<audioList.size();i++){
                if (pos==i){
                    if (!audioList.get(i).isPlaying()){
                        audioList.get(i).setPlaying(true);
                    }else {
                        audioList.get(i).setPlaying(false);
                    }
                }else {
                    audioList.get(i).setPlaying(false);
                }
            }
        } catch (IOException e) {
        }

        // Redraws every row so the icons and the use label match the new flags and the adapter's
        // current position.
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_audio_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        savedInstanceState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the flag that onDestroy uses to decide whether to unbind.
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    /**
     * Holds the extension of the last row read while the list loads.
     */
    String audioFormat = "";

    /**
     * Always starts from a new empty list, so a failed query leaves the list empty rather than
     * null. Any exception, including a denied read, is swallowed.
     */
    private void loadAudioList() {
        try {
            audioList = new ArrayList<Audio>();
            // Asks external storage for rows flagged as music, sorted by title in ascending order.
            Cursor allStorageMusicCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null,
                    MediaStore.Audio.Media.TITLE + " ASC");


            if (allStorageMusicCursor != null && allStorageMusicCursor.getCount() > 0) {


                while (allStorageMusicCursor.moveToNext()) {

                    String strTempData = allStorageMusicCursor.getString(allStorageMusicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String strTempTitle = allStorageMusicCursor.getString(allStorageMusicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String strTempAlbum = allStorageMusicCursor.getString(allStorageMusicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String strTempArtist = allStorageMusicCursor.getString(allStorageMusicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // The media store gives the duration in milliseconds.
                    long duration = allStorageMusicCursor.getLong(allStorageMusicCursor.getColumnIndex("duration"));
                    // The extension is whatever follows the last dot and is compared
                    // case-sensitively below: song.mp3 gives mp3 and is kept, while song.MP3 gives
                    // MP3 and is hidden. A path with no dot yields the whole path.
                    audioFormat = strTempData.substring(strTempData.lastIndexOf(".") + 1, strTempData.length());
                    Log.d("123", "loadAudio123: audioFormatString = " + audioFormat);


                    //隐藏不超过100毫秒或者不是mp3/aac的音频

                    if (duration > 100 && (audioFormat.equals("mp3") || audioFormat.equals("aac"))) {
                        audioList.add(new Audio(strTempData, strTempTitle, strTempAlbum, strTempArtist, duration));
                    }

                }

            }
            if (allStorageMusicCursor != null) {
                allStorageMusicCursor.close();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview so audio does not keep playing after the activity leaves the
        // foreground; a tap on its row plays it on.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if a connection was reported, then releases the preview player, which
        // cannot be used afterward.
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        mediaPlayer.stop();
        mediaPlayer.release();
    }


}
