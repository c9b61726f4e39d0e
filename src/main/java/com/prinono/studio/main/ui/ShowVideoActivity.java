/*
 * Previews a recorded video in a looping ExoPlayer on a SurfaceView and lets the user save it,
 * delete it, share it or turn it into a GIF. onCreate calls initViews, which reads the path and
 * duration from the launching Intent, sizes the frame from one decoded frame, prepares the player
 * and wires the click listeners; surfaceCreated then binds the surface and starts playback. The
 * saved and converting flags are shared by the cancel, save, share and back-key paths: while a GIF
 * conversion runs, cancel, save, share and back are refused, and leaving unsaved deletes the file
 * before finishing. A worker thread fills the installed-app flags that the share buttons read.
 */
package com.prinono.studio.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.utils.ConfigUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.gif.BitmapExtractor;
import com.prinono.studio.main.gif.GIFEncoder;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.util.AnimationUtils;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.io.File;
import java.util.ArrayList;

public class ShowVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    /**
     * Recreated by restartPlayer and set to null by releasePlayer, so each callback that touches
     * it checks for null first.
     */
    private SimpleExoPlayer player;
    private SurfaceView surfaceView;
    /**
     * Taken from the "saved_media_file" extra; used for frame sizing, sharing, saving, deletion
     * and GIF extraction, while playback uses videoUri parsed from it.
     */
    String videoPath;
    /**
     * Derived once in initViews from the video's file name; the GIF task writes to it and
     * media-scans it on success.
     */
    private String gifPath;
    private Uri videoUri;
    private ProgressDialog progressDialog;
    private LinearLayout rootView;
    private LinearLayout decorateToolLayout;
    private FrameLayout cancelLayout;
    private FrameLayout saveLayout;
    private FrameLayout shareLayout;
    private FrameLayout gifLayout;
    private ImageView saveButton;
    private ImageView gifButton;
    private LinearLayout snackbar;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout linkedinButton;
    private LinearLayout moreButton;
    private LinearLayout downButton;
    /**
     * Written by checkInstalledApps on a worker thread and read by the share buttons on the main
     * thread; they start false, so a tap before the scan finishes takes the not-installed branch.
     */
    private boolean instagramInstalled;
    private boolean twitterInstalled;
    private boolean whatsappInstalled;
    private boolean facebookInstalled;
    private boolean linkedinInstalled;
    /**
     * True from the GIF tap until VideoToGifTask.onPostExecute, whatever the outcome; while true,
     * cancel, save, share and back are blocked.
     */
    private boolean converting;
    /**
     * Set on the first save tap and never cleared; while false, leaving through cancel or back
     * deletes the video.
     */
    private boolean saved;
    private FrameLayout videoFrame;
    /**
     * Pixel size of the frame decoded in initViews; both stay 0 if no frame could be decoded, and
     * the GIF task uses a quarter of each as its frame size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * From the "video_time" extra, defaulting to 0; passed as the end of the GIF extraction scope.
     */
    private int videoTime;
    private RotateLoading progressBar;
    private RotateLoading gifProgressBar;
    private VideoToGifTask gifTask;

    /**
     * Message what 0 is sent 300 ms after a save tap; it calls b() on progressBar, shows the save
     * button again with the done image and re-enables the save layout. The null checks let a late
     * message run without failing, and onDestroy removes pending messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (progressBar != null) {
                    progressBar.b();
                }
                if (saveButton != null) {
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setImageResource(R.drawable.bg_save_video_done);
                }
                if (saveLayout != null) {
                    saveLayout.setEnabled(true);
                }
            }
        }

    };

    /**
     * Any exception during setup finishes the activity; for example, a missing "saved_media_file"
     * extra makes new File(null) in getGifPath throw, so the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            MobclickAgent.onEvent(ShowVideoActivity.this, "enter_videopriview");
            setContentView(R.layout.activity_show_video);
            initViews();
            // Drops the window's own background drawable, so only the inflated layout paints
            // behind the content.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Runs once from onCreate. Later code relies on what it sets up: the extras, the views, the
     * share panel, the frame size, then a prepared player that only starts once surfaceCreated or
     * onResume set playWhenReady.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(ShowVideoActivity.this);
        // Shown only by deleteVideoAndExit while the file is removed; the back key can cancel it,
        // but a touch outside cannot.
        progressDialog.setMessage("Exiting...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        videoPath = getIntent().getStringExtra("saved_media_file");
        gifPath = getGifPath(videoPath);
        videoTime = getIntent().getIntExtra("video_time", 0);
        // A plain path parses to a URI without a scheme, which ExoPlayer's DefaultDataSource reads
        // as a local file.
        videoUri = Uri.parse(videoPath);

        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        rootView = findViewById(R.id.root_view);
        decorateToolLayout = findViewById(R.id.rl_frag_decorate_tool);
        AnimationUtils.startAnimation(decorateToolLayout, this, R.anim.fadein, 0);
        cancelLayout = findViewById(R.id.cancel_layout);
        saveLayout = findViewById(R.id.save_layout);
        shareLayout = findViewById(R.id.share_layout);
        gifLayout = findViewById(R.id.gif_layout);
        saveButton = findViewById(R.id.btn_frag_save_video);
        gifButton = findViewById(R.id.btn_gif_video);
        progressBar = findViewById(R.id.progress_bar);
        gifProgressBar = findViewById(R.id.gif_progress_bar);
        saveLayout.setClickable(true);
        gifLayout.setClickable(true);
        initShareViews();

        // The frame is decoded only to learn the video's pixel size; getFrameAtTime with no
        // argument lets the retriever pick the frame, and a failed release is ignored because the
        // bitmap is already in hand.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Bitmap bitmap = retriever.getFrameAtTime();
        try {
            retriever.release();
        } catch (Exception e) {
            // a failed release is ignored
        }
        if (bitmap != null) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();

            // The frame keeps a fixed 260 dp width and takes its height from the aspect ratio: a
            // 720x1280 frame gives ratio 1.7778, so on a density-3 screen the width is 780 px and
            // the height round(780 × 1.7778) = 1387 px. Without a bitmap the layout's own size is
            // kept.
            float ratio = 1.0f * videoHeight / (1.0f * videoWidth);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            params.width = ConvertUtils.dp2px(260f);
            params.height = Math.round(ConvertUtils.dp2px(260f) * ratio);
            videoFrame.setLayoutParams(params);
        }

        // The callback only takes effect once the surface exists, and its delayed runnable checks
        // that the player is non-null before binding it.
        surfaceView.getHolder().addCallback(this);
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        // Registers for onPlayerError and onPlayerStateChanged, which release the player on error
        // and loop it when it ends.
        player.addListener(this);

        // A tap anywhere on the root slides the share panel down by its height over 350 ms and
        // sets it GONE at the end; nothing happens unless the panel is visible.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                    anim.setDuration(350);
                    anim.start();
                    // Adding the listener after start() still catches the end, because the
                    // animation finishes on a later frame.
                    anim.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                        }

                    });
                }
            }

        });

        // Blocked while a GIF is being made; otherwise an unsaved video is deleted before the
        // activity closes, and a saved one is kept and the activity finishes with the exit
        // animation.
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!converting) {
                    if (!saved) {
                        deleteVideoAndExit();
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        });

        // The panel is made VISIBLE first and then slides up from its height offset to 0 over 350
        // ms, the reverse of the hide animation.
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!converting) {
                    MobclickAgent.onEvent(ShowVideoActivity.this, "shortvideo_click_share");
                    snackbar.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(snackbar, "translationY", snackbar.getHeight(), 0);
                    anim.setDuration(350);
                    anim.start();
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        });

        // Disabling the layout prevents a second task from starting; only a failed conversion
        // re-enables it. Setting converting after execute() is still in time, because
        // onPostExecute can only run on a later main-thread message.
        gifLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifTask = new VideoToGifTask();
                gifTask.execute();
                gifLayout.setEnabled(false);
                converting = true;
                MobclickAgent.onEvent(ShowVideoActivity.this, "shortvideo_turn_gif");
            }

        });

        // The first tap marks the video saved, hands its path to FileUtils.scanVideoFile, hides
        // the button and calls a() on progressBar; the handler's what-0 message restores the
        // button 300 ms later. A tap after that simply closes the activity, since the file is
        // already kept.
        saveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!converting) {
                    if (saved) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    } else {
                        saveLayout.setEnabled(false);
                        MobclickAgent.onEvent(ShowVideoActivity.this, "shortvideo_click_save");
                        saved = true;
                        saveButton.setVisibility(View.GONE);
                        FileUtils.scanVideoFile(getApplicationContext(), videoPath);
                        progressBar.a();
                        handler.sendEmptyMessageDelayed(0, 300);
                    }
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        });

    }

    /**
     * The panel starts INVISIBLE and a 20 ms animation moves it down by its current height, after
     * which it is set GONE; the share tap later brings it back with the reverse animation.
     */
    private void initShareViews() {
        snackbar = findViewById(R.id.my_snackbar);
        instagramButton = findViewById(R.id.share_instagram);
        twitterButton = findViewById(R.id.share_twitter);
        whatsappButton = findViewById(R.id.share_whatsapp);
        facebookButton = findViewById(R.id.share_facebook);
        linkedinButton = findViewById(R.id.share_linkedin);
        moreButton = findViewById(R.id.share_more);
        downButton = findViewById(R.id.down_btn);
        snackbar.setVisibility(View.INVISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
        anim.setDuration(20);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snackbar.setVisibility(View.GONE);
            }
        });
        // The installed-app scan runs off the main thread; its only results are the five flags the
        // buttons below read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkInstalledApps();
            }
        }).start();
        // Each of the five app buttons follows this pattern: log an analytics event labelled with
        // the app, then share to its hard-coded package if the scan found it, otherwise pass a
        // message to ToastCompat.a.
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "facebook");
                if (facebookInstalled) {
                    shareToApp("com.facebook.katana");
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, "You have not installed this app",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "instagram");
                if (instagramInstalled) {
                    shareToApp("com.instagram.android");
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, "You have not installed this app",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "twitter");
                if (twitterInstalled) {
                    shareToApp("com.twitter.android");
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, "You have not installed this app",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "whatsapp");
                if (whatsappInstalled) {
                    shareToApp("com.whatsapp");
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, "You have not installed this app",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }
        });
        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShowVideoActivity.this, "savepage_click_share_para", "linkedin");
                if (linkedinInstalled) {
                    shareToApp("com.linkedin.android");
                } else {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, "You have not installed this app",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no target package: the chooser lists every app that can receive the video
                shareToApp(null);
            }
        });
        // Hides the panel with the same 350 ms slide-down as the root tap, without checking
        // whether it is visible.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                anim.setDuration(350);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    //share the video to the app with the given package
    private void shareToApp(String appName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setType("video/*");
                    Uri uri = getMediaUri(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.setType("video/*");
                    Uri uri = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.setPackage(appName);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the shared static ConfigUtils.appInfos list with a fresh scan while holding the
     * class-object lock, the same lock the delete task takes, then sets a flag for each target
     * package found. Matching uses contains, so any package whose name includes the target string
     * also sets the flag. Flags are only ever set, never cleared. Exceptions and OutOfMemoryError
     * are caught, and in that case the flags keep whatever they held.
     */
    public void checkInstalledApps() {
        try {
            if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                ConfigUtils.appInfos.clear();
            }
            synchronized (ShowVideoActivity.class) {
                ConfigUtils.appInfos = ConfigUtils.getInstalledApps(getApplicationContext());
                if (ConfigUtils.appInfos != null && ConfigUtils.appInfos.size() > 0) {
                    for (AppInfo appInfo : ConfigUtils.appInfos) {
                        if (appInfo.getPackageName().contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                        if (appInfo.getPackageName().contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Binding waits 200 ms on the decor view and then rewinds and starts playback; the null check
     * covers a player released by an error or by onDestroy in the meantime.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing is unbound here; onPause stops playback and restartPlayer binds a new player to the
     * holder's current surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * After an error the player is released and stays null until onRestart builds a new one, so
     * the delayed start runnables do nothing.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        releasePlayer();
        ToastCompat.a(this, "Error!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reaching STATE_ENDED rewinds to 0 and plays again, so the preview loops without end; READY
     * and BUFFERING need no action.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED: {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                break;
            }
        }
    }

    /**
     * On return from the stopped state the whole player is rebuilt 200 ms later by restartPlayer,
     * which also recovers from an earlier error release.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPlayer();
            }
        }, 200);
    }

    /**
     * Only pauses playback; the player and its surface binding are kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        MobclickAgent.onPageEnd("ShowVideoActivity");
        MobclickAgent.onPause(ShowVideoActivity.this);
    }

    /**
     * Every resume restarts the video from the beginning after 200 ms; on first launch this
     * overlaps surfaceCreated's own delayed start, and both just rewind and play.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShowVideoActivity");
        MobclickAgent.onResume(ShowVideoActivity.this);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    /**
     * Builds the player the same way initViews does, then binds it to the holder's current surface
     * at once instead of waiting for surfaceCreated, and starts from 0.
     */
    private void restartPlayer() {
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    /**
     * cancel(true) interrupts the GIF worker, and AsyncTask then calls onCancelled instead of
     * onPostExecute, so no views are touched afterwards; clearing the handler drops a pending
     * what-0 save message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        videoUri = null;
        if (gifTask != null) {
            gifTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Leaves player null, which every later access checks for.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * The back key first closes an open share panel, then is refused while a GIF is being made,
     * then deletes or keeps the video just as the cancel button does. Returning true in all
     * back-key paths keeps the default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                anim.setDuration(350);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });
            } else {
                if (converting) {
                    try {
                        ToastCompat.a(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    return true;
                }
                if (!saved) {
                    deleteVideoAndExit();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is shown before the background work, and finish() runs only in onPostExecute, so
     * the activity closes after the media store row and the file have been handled, even if that
     * work failed.
     */
    private void deleteVideoAndExit() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Shares the class-object lock with checkInstalledApps, so the two background jobs
                // never run their locked sections at the same time.
                synchronized (ShowVideoActivity.class) {
                    Cursor cursor = null;
                    try {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            String path = file.getPath();
                            String[] projection = {MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATA};
                            // Every external video row is read and compared by path in Java; the
                            // first row whose DATA equals the file path is deleted by its _ID and
                            // the loop stops, so at most one row is removed.
                            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path2 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (path2 != null && path2.equals(path)) {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                MediaStore.Video.Media._ID + "=" + id, null);
                                        break;
                                    }
                                }
                                // Closed here on the normal path; the catch block closes it when
                                // an exception interrupts the loop.
                                cursor.close();
                            }
                            // A MediaScanner is started on the path before the file itself is
                            // deleted.
                            new MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

        }.execute();
    }

    /**
     * Connects in its constructor, scans the single path once connected and disconnects when that
     * scan completes; being static, it keeps only the application context passed in, not the
     * activity.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private String filePath;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, String path) {
            filePath = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type leaves the scanner to infer the type from the file extension.
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }

    }

    /**
     * As an inner class it reads the activity's videoPath, gifPath, size and duration fields
     * directly and resets converting when it finishes.
     */
    private class VideoToGifTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifButton.setVisibility(View.GONE);
            gifProgressBar.a();
        }

        /**
         * Frames are extracted at 4 per second over 0 to videoTime at a quarter of the video size,
         * so a 720x1280 video yields 180x320 frames. The first frame initialises the encoder and
         * the rest are appended in order. Any Exception or Error, including an empty frame list
         * failing on get(0) or an OutOfMemoryError, returns false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BitmapExtractor bitmapExtractor = new BitmapExtractor();
                bitmapExtractor.setFps(4);
                bitmapExtractor.setScope(0, videoTime);
                bitmapExtractor.setSize(videoWidth / 4, videoHeight / 4);
                ArrayList<Bitmap> bitmaps = bitmapExtractor.createBitmaps(videoPath);
                GIFEncoder encoder = new GIFEncoder();
                encoder.init(bitmaps.get(0));
                encoder.start(gifPath);
                for (int i = 1, len = bitmaps.size(); i < len; i++) {
                    encoder.addFrame(bitmaps.get(i));
                }
                encoder.finish();
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
            return true;
        }

        /**
         * converting is cleared on both outcomes. On success the done image stays and the gif
         * layout stays disabled, and the GIF is media-scanned so galleries list it; on failure the
         * original image returns and the layout is re-enabled for another try.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            converting = false;
            if (result) {
                gifButton.setVisibility(View.VISIBLE);
                gifButton.setImageResource(R.drawable.ic_video_gif_done);
                gifProgressBar.b();
                try {
                    ToastCompat.a(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_done), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                MediaScannerConnection.scanFile(ShowVideoActivity.this, new String[]{gifPath}, null, null);
            } else {
                gifButton.setVisibility(View.VISIBLE);
                gifButton.setImageResource(R.drawable.bg_gif_video);
                gifProgressBar.b();
                gifLayout.setEnabled(true);
            }
        }

    }

    /**
     * Every "mp4" in the file name becomes "gif", so "clip.mp4" maps to "clip.gif" inside the save
     * directory; getGifSaveDir also creates that directory as a side effect.
     */
    public String getGifPath(String path) {
        File videoFile = new File(path);
        String fileName = videoFile.getName().replace("mp4", "gif");
        return getGifSaveDir() + File.separator + fileName;
    }

    /**
     * The DCIM subfolder depends on the isSaveToCamera setting of the share package's ConfigUtils,
     * a different class from the imported com.base ConfigUtils.
     */
    public String getGifSaveDir() {
        String saveDir;
        if (com.prinono.studio.main.share.ConfigUtils.isSaveToCamera()) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        } else {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor";
        }
        ensureDirectory(saveDir);
        return saveDir;
    }

    /**
     * Returns true only when it created the directory; both an existing directory and a failed
     * mkdirs return false, and getGifSaveDir ignores the result.
     */
    public boolean ensureDirectory(String directoryPath) {
        File dirFile = new File(directoryPath);
        if (!dirFile.exists()) {
            return dirFile.mkdirs();
        }
        return false;
    }

    public Uri getMediaUri(File file) {
        try {
            String absPath = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{absPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else if (file.exists()) {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, absPath);
                return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }


}
