/*
 * Shows a finished video, taken from an intent path or a saved preference, and lets the user share
 * it to one of four apps or through the system chooser. onCreate sets up a fullscreen portrait
 * screen, then calls initViews and setupContent in that order, because setupContent uses the path
 * and views that initViews stores. A background thread rebuilds the shared
 * ConfigUtils.installedApps list and sets the volatile has* flags, which onClick reads on the main
 * thread. Both share paths send an ACTION_SEND intent that carries a MediaStore content URI from
 * getMediaUri on API 24 and above, or a file URI below that.
 */
package com.prinono.studio.sample;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prinono.studio.R;
import com.prinono.studio.model.AppInfo;
import com.prinono.studio.util.ConfigUtils;

import java.io.File;
import java.util.Iterator;

public class ShareActivity extends Activity implements View.OnClickListener{
    private String className = getClass().getName();
    /**
     * Path of the video to preview, play and share. It comes from the "extra_output" intent extra
     * or, failing that, from the "edit_extra_output" preference, and stays null if neither is set.
     */
    private String outputPath;
    private ImageView backUpView;
    private ImageView backToHomeView;
    private ImageView profileImage;
    private LinearLayout instagramButton;
    private LinearLayout whatsappButton;
    private LinearLayout twitterButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;
    private FrameLayout reeditLayout;
    private FrameLayout doneLayout;
    private Bitmap thumbnail;

    /**
     * Written by the detection thread and read by onClick, so they are volatile. They stay false
     * until detection finishes, so a tap before then shows the not-installed toast.
     */
    private volatile boolean hasInstagram;
    private volatile boolean hasWhatsapp;
    private volatile boolean hasTwitter;
    private volatile boolean hasFacebook;

    /**
     * One debounce timestamp shared by every button except the preview image. A click at 5000 ms
     * followed by another at 5800 ms is ignored because 800 is not greater than 1000. It is
     * updated only when a click is actually handled.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the activity instead of leaving a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView, so this
            // order must stay.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_share);
            this.initViews();
            this.setupContent();
            // Detection runs on its own thread, so onCreate returns without waiting for the
            // package query; the flags may still be false when the first clicks arrive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    detectInstalledApps();
                }
            }).start();
            getWindow().setBackgroundDrawable(null);
        }catch (Exception ex){
            finish();
        }
    }

    public void initViews(){
        // Null when the extra is absent; setupContent then falls back to the stored preference.
        this.outputPath = getIntent().getStringExtra("extra_output");
        this.backUpView = (ImageView)findViewById(R.id.back_up);
        this.backToHomeView = (ImageView)findViewById(R.id.back_to_home);
        this.reeditLayout = (FrameLayout)findViewById(R.id.rl_reedit);
        this.doneLayout = (FrameLayout)findViewById(R.id.rl_done);
        this.profileImage = (ImageView)findViewById(R.id.profile_image);
        this.instagramButton = (LinearLayout)findViewById(R.id.instagram);
        this.twitterButton = (LinearLayout)findViewById(R.id.twitter);
        this.whatsappButton = (LinearLayout)findViewById(R.id.whatsapp);
        this.facebookButton = (LinearLayout)findViewById(R.id.facebook);
        this.moreShareButton = (LinearLayout)findViewById(R.id.more_share);
    }

    public void setupContent(){
        // The intent path wins. Otherwise the preference value is loaded and kept in outputPath so
        // that sharing and playback use the same file.
        if (this.outputPath != null) {
            try {
                // Memory and disk caching are skipped so that a file rewritten at the same path is
                // decoded fresh. Load errors are swallowed and leave the preview empty.
                Glide.with(this).load(this.outputPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .d().into(this.profileImage);
            }catch (Exception ex){}
        }else{
            this.outputPath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_extra_output", null);
            if (this.outputPath != null) {
                try {
                    Glide.with(this).load(this.outputPath)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .d().into(this.profileImage);
                }catch (Exception ex){}
            }
        }

        // Every listener is this activity; onClick tells the views apart by reference comparison.
        this.backUpView.setOnClickListener(this);
        this.backToHomeView.setOnClickListener(this);
        this.profileImage.setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.twitterButton.setOnClickListener(this);
        this.whatsappButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.moreShareButton.setOnClickListener(this);
        this.reeditLayout.setOnClickListener(this);
        this.doneLayout.setOnClickListener(this);
    }

    public void detectInstalledApps(){
        try {
            // The old shared list is emptied before the field is replaced by a fresh query.
            if (ConfigUtils.installedApps != null && ConfigUtils.installedApps.size()>0) {
                ConfigUtils.installedApps.clear();
            }
            ConfigUtils.installedApps = ConfigUtils.getInstalledApps(getApplicationContext());
            if (ConfigUtils.installedApps != null && ConfigUtils.installedApps.size()>0){
                AppInfo index;
                Iterator appIterator = ConfigUtils.installedApps.iterator();
                while(appIterator.hasNext()) {
                    index = (AppInfo)appIterator.next();
                    // The test uses contains rather than equals, so any package whose name
                    // includes the string matches. For example, "com.whatsapp.w4b" would also set
                    // hasWhatsapp.
                    if (index.getPackageName().contains("com.facebook.katana")) {
                        this.hasFacebook = true;
                    }
                    if (index.getPackageName().contains("com.instagram.android")) {
                        this.hasInstagram = true;
                    }
                    if (index.getPackageName().contains("com.twitter.android")) {
                        this.hasTwitter = true;
                    }
                    if (index.getPackageName().contains("com.whatsapp")) {
                        this.hasWhatsapp = true;
                    }
                }
            }
        }catch (Exception ex){

        }catch (OutOfMemoryError oom){ }
    }

    @Override
    public void onClick(View v) {
        // Back and re-edit only close this screen, with the exit animation and no enter animation.
        if (v == backUpView || v == reeditLayout){
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                this.lastClickTime = System.currentTimeMillis();
            }
        }
        else if (v == backToHomeView || v == doneLayout){
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                // Home and done also broadcast "RECEIVER_FINISH_ACTIVITY", so receivers registered
                // for that action can close as well.
                sendBroadcast(new Intent("RECEIVER_FINISH_ACTIVITY"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                this.lastClickTime = System.currentTimeMillis();
            }
        }
        else if (v == profileImage){
            // This tap is not debounced. It passes the path under "saved_media_file", even when
            // that path is null.
            Intent videoPlayIntent = new Intent(ShareActivity.this,VideoActivity.class);
            videoPlayIntent.putExtra("saved_media_file",outputPath);
            startActivity(videoPlayIntent);
        }
        else if (v == instagramButton){
            // When the app was not detected, a toast is shown instead; the debounce time is
            // updated in both cases.
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                if (this.hasInstagram){
                    this.shareToApp("com.instagram.android");
                } else{
                    try{
                        ToastCompat.makeText(ShareActivity.this,"You have not installed this app", 0).show();
                    }catch (Exception ignored){}
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        }else if (v == twitterButton){
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                if (this.hasTwitter){
                    this.shareToApp("com.twitter.android");
                }else{
                    try{
                        ToastCompat.makeText(ShareActivity.this,"You have not installed this app", 0).show();
                    }catch (Exception ignored){}
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        }else if (v == whatsappButton){
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                if (this.hasWhatsapp){
                    this.shareToApp("com.whatsapp");
                }else{
                    try{
                        ToastCompat.makeText(ShareActivity.this,"You have not installed this app", 0).show();
                    }catch (Exception ignored){}
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        }else if (v == facebookButton){
            if (System.currentTimeMillis() - this.lastClickTime > 1000){
                if (this.hasFacebook){
                    this.shareToApp("com.facebook.katana");
                }else{
                    try{
                        ToastCompat.makeText(ShareActivity.this,"You have not installed this app", 0).show();
                    }catch (Exception ignored){}
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        }else if (v == moreShareButton){
            // Unlike the per-app buttons, this chooser is not limited to one package. It is sent
            // only when the path names an existing regular file; otherwise an "Error!" toast is
            // shown.
            if (System.currentTimeMillis() - this.lastClickTime > 1000) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // No output path means there is nothing to share
                File shareFile = outputPath != null ? new File(outputPath) : null;
                if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setType("video/*");
                        Uri photoURI = this.getMediaUri(shareFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    }else{
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // The flag is set on the inner send intent; the chooser wrapper is started
                    // from this activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } else {
                    try{
                        ToastCompat.makeText(ShareActivity.this, "Error!", 0).show();
                    }catch (Exception ignored){}
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Finds the MediaStore video row whose DATA column equals the file's absolute path and returns
     * its content URI. If no row exists but the file does, it inserts a row holding only DATA and
     * returns the URI of the new row. Any exception gives null.
     */
    public Uri getMediaUri(File imageFile) {
        Cursor cursor = null;
        try {
            String filePath = imageFile.getAbsolutePath();
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ", new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                // The cursor is closed before the early return; the finally block closes it on
                // every other path, and the isClosed check avoids a second close.
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the same send intent as the chooser button but restricts it to one package, so the
     * chooser lists only that app's targets. Nothing happens when outputPath is null, and
     * exceptions such as a missing target activity are swallowed.
     */
    private void shareToApp(String packageName) {
        try {
            if (this.outputPath != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File shareFile = new File(this.outputPath);
                // The stream extra is attached only when the path names an existing regular file.
                if (shareFile.exists() && shareFile.isFile()) {
                    // API level 24 is Build.VERSION_CODES.N, the same threshold the chooser button
                    // uses.
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareIntent.setType("video/*");
                        Uri photoURI = this.getMediaUri(shareFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    }else{
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.setPackage(packageName);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same exit animation as the back button and
        // consumes the event, without the debounce.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            // Recycles the bitmap, if one is set, to free its pixel memory; errors are ignored.
            if (thumbnail != null && !thumbnail.isRecycled()){
                thumbnail.recycle();
                thumbnail = null;
            }
        }catch (Exception ignored){}

        // The flags are reset so they read as not detected until a later detection sets them
        // again.
        this.hasFacebook = false;
        this.hasInstagram = false;
        this.hasTwitter = false;
        this.hasWhatsapp = false;

        if (profileImage != null){
            Drawable logoDrawable = profileImage.getDrawable();
            if (logoDrawable != null) {
                // Clearing the drawable callback drops the drawable's reference back to the view
                // before the view field is released.
                logoDrawable.setCallback(null);
            }
            profileImage.setBackground(null);
            profileImage = null;
        }
    }

}
