/*
 * Plays one local video, named by the "saved_media_file" intent extra, on a SurfaceView through
 * ExoPlayer, and lets the user pause, loop, change speed, seek, view MediaStore details and grab
 * still frames. initViews sizes the frame from the first decoded frame, prepares the player and
 * wires every control; surfaceCreated then attaches the surface and starts playback. The playing,
 * ended and loop flags are shared by the button handlers, the player state callback and the
 * lifecycle methods, which keep them and the play icon in step. A grabbed frame is shown in a
 * dialog, written as a JPEG shortly after, and then kept, shared or deleted.
 */
package com.prinono.studio.editor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.gallery.utils.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own SurfaceHolder callback, so the player gets a surface once it exists, and as its
 * own player listener, so end-of-media and errors drive the play and loop state.
 */
public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    /**
     * Pixel size of the first decoded frame, read in initViews; it sets the frame's aspect ratio
     * and is shown in the info dialog instead of the MediaStore width and height columns.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Filled by the info button's MediaStore query; the values are kept between clicks, so a later
     * query with no matching row shows the previous values or null.
     */
    private String videoName, dateTaken, sizeText, filePath;
    private SimpleDateFormat dateFormat, timeFormat;
    /**
     * Duration in milliseconds from the MediaStore row, used only by the info dialog; the
     * on-screen duration comes from the player instead.
     */
    private long duration;
    private TextView durationText;
    /**
     * Used both as a file path for MediaMetadataRetriever and, through videoUri, as the player's
     * media URI.
     */
    private String videoPath;
    private Uri videoUri;
    private SurfaceView surfaceView;
    private FrameLayout videoFrame;
    /**
     * True while playback is meant to run; the play button toggles it unless the video has ended.
     */
    private boolean playing = true;
    private ImageView cancelButton, infoButton;
    private ImageView loopButton, playButton;
    private ImageView shootButton;
    /**
     * When true, STATE_ENDED seeks back to zero and keeps playing instead of marking the video
     * ended.
     */
    private boolean loop;
    /**
     * Set only when playback ends with looping off; the play button, onResume and the shoot button
     * check it to restart from zero or to grab the last frame.
     */
    private boolean ended;
    /**
     * Set by saveBitmap when the frame is written; the shoot dialog's buttons and dismiss listener
     * read it to keep, share or delete that file.
     */
    private String shootImagePath;
    /**
     * Gives each saved frame a time-stamped name down to the second.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private SeekBar seekBar;
    private TextView positionText;
    private SimpleExoPlayer player;
    /**
     * Set by any of the three shoot-dialog buttons so the dismiss listener keeps the file; the
     * listener resets it for the next capture.
     */
    private boolean shootHandled = false;
    /**
     * Six speed labels; the selected one is drawn in the highlight color and the other five in
     * white.
     */
    private TextView speed05Text, speed075Text, speed1Text, speed125Text, speed15Text, speed2Text;

    /**
     * Progress loop: message 0 copies the player position into the text and seek bar, then posts
     * itself again after 1 ms. STATE_READY starts it; it stops once the player is released, 100 ms
     * after a non-looping end, or in onDestroy.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    // 更新播放进度
                    positionText.setText(timeFormat.format(new Date(position)));
                    seekBar.setProgress((int) position);
                    // Clearing pending 0 messages before re-posting keeps only one chain alive,
                    // even when STATE_READY starts another one while a chain is already running.
                    progressHandler.removeMessages(0);
                    progressHandler.sendEmptyMessageDelayed(0, 1);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the activity; for example, if getFrame returns null,
        // getWidth throws and the screen closes instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    private void initViews() {
        setContentView(2131361824);
        // Uri.parse throws on a null extra, which the catch in onCreate turns into finish().
        videoPath = getIntent().getStringExtra("saved_media_file");
        videoUri = Uri.parse(videoPath);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        loopButton = (ImageView) findViewById(R.id.btn_loop);
        shootButton = (ImageView) findViewById(R.id.btn_shoot);
        seekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        speed05Text = (TextView) findViewById(R.id.speed_0_5);
        speed075Text = (TextView) findViewById(R.id.speed_0_75);
        speed1Text = (TextView) findViewById(R.id.speed_1);
        speed125Text = (TextView) findViewById(R.id.speed_1_25);
        speed15Text = (TextView) findViewById(R.id.speed_1_5);
        speed2Text = (TextView) findViewById(R.id.speed_2);

        // The first frame is decoded only for its size; the bitmap itself is not displayed.
        Bitmap videoBitmap = getFrame(videoPath);
        videoWidth = videoBitmap.getWidth() * 1.0f;
        videoHeight = videoBitmap.getHeight() * 1.0f;
        // For a 1920x1080 frame the ratio is 1080 / 1920 = 0.5625, so the frame height becomes
        // round(ScreenUtils.a() * 0.5625); with a value of 1080 that is 607.5, which rounds to
        // 608.
        float heightWidthRatio = videoHeight / videoWidth;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.width = ScreenUtils.a();
        layoutParams.height = Math.round(ScreenUtils.a() * heightWidthRatio);
        videoFrame.setLayoutParams(layoutParams);
        // Playback does not start here; it waits for surfaceCreated, which attaches the surface
        // and seeks to zero.
        surfaceView.getHolder().addCallback(this);
        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        // Preparing before the surface exists lets the media load in the background; the listener
        // added next then receives STATE_READY and sets up the seek bar.
        player.prepare(videoSource);
        player.addListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 as the enter animation plays only the given exit animation while the
                // screen closes; the back key does the same.
                overridePendingTransition(0, 2130771984);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The width, height and _ID columns are requested but never read; width and
                    // height come from the decoded frame.
                    String[] k = new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN,
                    };
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, k, null, null, null);
                    File file = new File(videoPath);
                    if (cursor != null) {
                        // Scans every video row and compares DATA to the file path; there is no
                        // break, so if several rows match, the last one's values win.
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (path.equals(file.getPath())) {
                                videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                sizeText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }

                    // Builds the shared image-info layout, hides its address row and shows its
                    // duration row, since only videos have a duration.
                    View view = View.inflate(VideoActivity.this, 2131361900, null);
                    TextView titleText = (TextView) view.findViewById(R.id.title);
                    TextView addressText = (TextView) view.findViewById(R.id.address);
                    addressText.setVisibility(View.GONE);
                    TextView timeText = (TextView) view.findViewById(R.id.time);
                    TextView widthText = (TextView) view.findViewById(R.id.width);
                    TextView heightText = (TextView) view.findViewById(R.id.height);
                    TextView durationText = (TextView) view.findViewById(R.id.duration);
                    durationText.setVisibility(View.VISIBLE);
                    TextView videoSizeText = (TextView) view.findViewById(R.id.size);
                    TextView videoPathText = (TextView) view.findViewById(R.id.path);
                    LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);

                    // Drops the extension from the display name, e.g. "clip.mp4" becomes "clip"; a
                    // name without a dot is kept as is.
                    if (videoName != null && videoName.contains(".")) {
                        videoName = videoName.substring(0, videoName.lastIndexOf("."));
                    }
                    titleText.setText(getResources().getString(com.base.common.R.string.image_title) + ": " + videoName);
                    try {
                        // DATE_TAKEN is read as milliseconds since the epoch; a null or
                        // non-numeric value throws in Long.valueOf, and the catch shows "failure"
                        // instead.
                        timeText.setText(getResources().getString(com.base.common.R.string.image_time) + ": "
                                + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception ex) {
                        timeText.setText(getResources().getString(com.base.common.R.string.image_time) + ": failure");
                    }
                    widthText.setText(getResources().getString(com.base.common.R.string.image_width) + ": " + Math.round(videoWidth));
                    heightText.setText(getResources().getString(com.base.common.R.string.image_height) + ": " + Math.round(videoHeight));
                    durationText.setText(getResources().getString(com.camera.s9.camera.R.string.video_duration)
                            + ": " + timeFormat.format(new Date(duration)));
                    if (sizeText != null) {
                        // Whole-number division in bytes: 3145728 bytes is 3072 KB, which is more
                        // than 1024, so it shows "3 MB". 524288 bytes shows "512 KB". Exactly
                        // 1048576 bytes is 1024 KB, which is not greater than 1024, so it shows
                        // "1024 KB".
                        if (Long.valueOf(sizeText) / 1024 > 1024) {
                            videoSizeText.setText(getResources().getString(com.base.common.R.string.image_size) + ": "
                                    + Long.valueOf(sizeText) / 1024 / 1024 + " MB");
                        } else {
                            videoSizeText.setText(getResources().getString(com.base.common.R.string.image_size) + ": "
                                    + Long.valueOf(sizeText) / 1024 + " KB");
                        }
                    } else {
                        videoSizeText.setText(getResources().getString(com.base.common.R.string.image_size) + ": failure");
                    }
                    videoPathText.setText(getResources().getString(com.base.common.R.string.image_path) + ": " + filePath);

                    Dialog alertDialog = new Dialog(VideoActivity.this);
                    alertDialog.setContentView(view);
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name; getIdentifier returns 0 when
                    // the id is absent, so the null check skips the recoloring.
                    View divider = alertDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // The size and gravity are set on the window attributes after show(), fixing
                    // the width from DensityUtil.dp2px for 330 and wrapping the height.
                    alertDialog.show();
                    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                    lp.width = Math.round(DensityUtil.dp2px(VideoActivity.this, 330.0f));
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    // The back key closes the dialog, but a touch outside it does not.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.getWindow().setAttributes(lp);
                } catch (Exception ex) {

                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the end of the media, the button replays from zero instead of toggling;
                // the video_play drawable marks running playback and video_pause marks a stop.
                if (ended) {
                    ended = false;
                    playing = true;
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                } else {
                    // Toggles between pause and resume without seeking.
                    if (playing) {
                        playing = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(com.camera.s9.camera.R.drawable.video_pause);
                        }
                    } else {
                        playing = true;
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                        }
                    }
                }
            }
        });
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and the icon; it takes effect the next time the player
                // reports STATE_ENDED.
                if (!loop) {
                    loop = true;
                    loopButton.setImageResource(com.camera.s9.camera.R.drawable.ic_video_loop_select);
                } else {
                    loop = false;
                    loopButton.setImageResource(com.camera.s9.camera.R.drawable.ic_video_loop);
                }
            }
        });
        shootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Once ended, the full duration is used as the capture time; otherwise the
                    // current content position is used.
                    if (ended) {
                        captureFrame(videoPath, player.getDuration());
                    } else {
                        captureFrame(videoPath, player.getContentPosition());
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek; the progress loop's own setProgress calls arrive with b
                // false and are ignored, so they cannot start repeated seeks.
                if (b) {
                    if (player != null) {
                        player.seekTo(i);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        if (playButton != null) {
                            playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Each speed button sets its rate, restarts from zero, resumes play and clears
                    // ended, then highlights its own label.
                    PlaybackParameters parameters = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFF7B935);
                    speed075Text.setTextColor(0xFFFFFFFF);
                    speed1Text.setTextColor(0xFFFFFFFF);
                    speed125Text.setTextColor(0xFFFFFFFF);
                    speed15Text.setTextColor(0xFFFFFFFF);
                    speed2Text.setTextColor(0xFFFFFFFF);
                }
            }
        });
        speed075Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(0.75f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFFFFFFF);
                    speed075Text.setTextColor(0xFFF7B935);
                    speed1Text.setTextColor(0xFFFFFFFF);
                    speed125Text.setTextColor(0xFFFFFFFF);
                    speed15Text.setTextColor(0xFFFFFFFF);
                    speed2Text.setTextColor(0xFFFFFFFF);
                }
            }
        });
        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFFFFFFF);
                    speed075Text.setTextColor(0xFFFFFFFF);
                    speed1Text.setTextColor(0xFFF7B935);
                    speed125Text.setTextColor(0xFFFFFFFF);
                    speed15Text.setTextColor(0xFFFFFFFF);
                    speed2Text.setTextColor(0xFFFFFFFF);
                }
            }
        });
        speed125Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1.25f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFFFFFFF);
                    speed075Text.setTextColor(0xFFFFFFFF);
                    speed1Text.setTextColor(0xFFFFFFFF);
                    speed125Text.setTextColor(0xFFF7B935);
                    speed15Text.setTextColor(0xFFFFFFFF);
                    speed2Text.setTextColor(0xFFFFFFFF);
                }
            }
        });
        speed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(1.5f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFFFFFFF);
                    speed075Text.setTextColor(0xFFFFFFFF);
                    speed1Text.setTextColor(0xFFFFFFFF);
                    speed125Text.setTextColor(0xFFFFFFFF);
                    speed15Text.setTextColor(0xFFF7B935);
                    speed2Text.setTextColor(0xFFFFFFFF);
                }
            }
        });
        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(2f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xFFFFFFFF);
                    speed075Text.setTextColor(0xFFFFFFFF);
                    speed1Text.setTextColor(0xFFFFFFFF);
                    speed125Text.setTextColor(0xFFFFFFFF);
                    speed15Text.setTextColor(0xFFFFFFFF);
                    speed2Text.setTextColor(0xFFF7B935);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs once the surface exists; it attaches the surface, restarts from zero and resets the
        // position text to 00:00.
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // After release, player is null, so every later control and callback skips its player
        // calls until onRestart builds a new player.
        releasePlayer();
        ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ended and ready states change anything here; buffering and idle are ignored.
        switch (playbackState) {
            case Player.STATE_ENDED:
                // 播放结束
                if (loop) {
                    // 循环播放
                    if (player != null) {
                        // Looping: restarts at zero and keeps the flags in the playing state.
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    playing = true;
                    ended = false;
                } else {
                    // 不循环播放
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_pause);
                    }
                    // Marks the video ended and stops the progress loop 100 ms later, so the last
                    // position update can still run.
                    ended = true;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHandler != null) {
                                progressHandler.removeMessages(0);
                            }
                        }
                    }, 100);

                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                // 准备播放
                if (player != null) {
                    // The duration and position are re-read on every ready state, including after
                    // seeks, and the progress loop is restarted; removeMessages in the handler
                    // stops duplicate chains.
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(position)));
                    durationText.setText(timeFormat.format(new Date(duration)));
                    // The seek bar works in milliseconds; the int cast holds durations up to
                    // Integer.MAX_VALUE ms, about 24.8 days.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Returning from the background releases the old player and builds a fresh one, prepared
        // the same way as in initViews and played from zero.
        super.onRestart();
        releasePlayer();

        player = ExoPlayerFactory.newSimpleInstance(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(this);
        // Uses the holder's existing surface, because surfaceCreated may not fire again for this
        // new player.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session for this screen; onResume starts them again.
        MobclickAgent.onPageEnd("VideoActivity");
        MobclickAgent.onPause(this);
        try {
            // Pauses only if playback has not ended, so an ended video keeps its pause icon and
            // ended flag for onResume.
            if (!ended) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (playButton != null) {
                    playButton.setImageResource(com.camera.s9.camera.R.drawable.video_pause);
                }
            }
        } catch (OutOfMemoryError e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoActivity");
        MobclickAgent.onResume(this);
        // An ended video restarts from zero when the screen resumes; otherwise playback just
        // continues from where it paused.
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and stops the progress loop so no messages touch views after
        // destruction.
        super.onDestroy();
        releasePlayer();
        videoUri = null;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    private void releasePlayer() {
        // Clears the field after release, which the many player null checks depend on.
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key to close the screen with the same exit animation as the cancel
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 2130771984);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, a navigation bar exists and the API level is at least 21, BarUtils.a
        // is called with black.
        if ((hasFocus) && hasNavigationBar(VideoActivity.this) && android.os.Build.VERSION.SDK_INT >= 21) {
            BarUtils.a(VideoActivity.this, Color.BLACK);
        }
    }

    /**
     * Finds a navigation bar by scanning the decor view's direct children for one whose resource
     * entry name is "navigationBarBackground"; it returns false if no child matches.
     */
    public static boolean hasNavigationBar(Activity act) {
        // 通过这个id去找这个控件，如果找到了，就说明存在，没找到，说明不存在
        ViewGroup viewGroup = (ViewGroup) act.getWindow().getDecorView();

        if (viewGroup != null) {
            // 遍历所有的子视图
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).getContext().getPackageName();
                // Checking against -1 (View.NO_ID) first matters because getResourceEntryName
                // throws for a view that has no id.
                if (viewGroup.getChildAt(i).getId() != -1
                        && "navigationBarBackground".equals(act.getResources().getResourceEntryName(viewGroup.getChildAt(i).getId()))) {
                    // 找到了这个有这个控件，说明存在导航栏，并返回TRUE
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes a frame at the retriever's default time with no option given; it throws if the path
     * cannot be opened, and it may return null.
     */
    public Bitmap getFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Bitmap bitmap = retriever.getFrameAtTime();
        try {
            retriever.release();
        } catch (Exception e) {
            // a failed release is ignored
        }
        return bitmap;

    }

    /**
     * Shows the grabbed frame at once and writes it to storage 200 ms later; a failed decode or a
     * null frame shows nothing.
     */
    public void captureFrame(String path, long milliSeconds) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // 取当前播放位置附近的关键帧
            final Bitmap bitmap = retriever.getFrameAtTime(milliSeconds * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null) {
                showShootDialog(bitmap);
                // The save runs after the dialog is shown; the dialog's buttons depend on
                // shootImagePath, which is set only once this save runs.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBitmap(bitmap);
                    }
                }, 200);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the captured bitmap with delete, save and share buttons; any button sets shootHandled,
     * and closing the dialog without one deletes the saved file.
     */
    private void showShootDialog(Bitmap imageBitmap) {
        View view = View.inflate(this, 2131361913, null);
        ImageView shootImageView = (ImageView) view.findViewById(R.id.shoot_image);
        ImageView shootDelete = (ImageView) view.findViewById(R.id.shoot_delete);
        ImageView shootSave = (ImageView) view.findViewById(R.id.shoot_save);
        ImageView shootShare = (ImageView) view.findViewById(R.id.shoot_share);

        final Dialog alertDialog = new Dialog(VideoActivity.this);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View divider = alertDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        shootImageView.setImageBitmap(imageBitmap);
        shootDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the MediaStore row for the saved path, asks for a rescan and
                // deletes the file; any failure is swallowed and the dialog still closes.
                shootHandled = true;
                try {
                    File file = new File(shootImagePath);
                    if (file.exists()) {
                        // Compares every image row's DATA to the path and deletes the first match
                        // by _ID.
                        String[] k = new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA
                        };
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, k, null, null, null);
                        String id = "";
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (imagePath != null) {
                                    if (imagePath.equals(file.getPath())) {
                                        id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                MediaStore.Images.Media._ID + "=" + id, null);
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        }
                        // The scan starts asynchronously, while the file is deleted right after on
                        // this thread.
                        new MediaScanner(getApplicationContext(), file.getPath());
                        file.delete();
                    }
                } catch (Exception e) {
                }
                alertDialog.dismiss();
            }
        });
        shootSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only sends the "refresh_video_shoot_image" broadcast with the file path;
                // the JPEG is already on disk.
                shootHandled = true;
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", shootImagePath);
                sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
        shootShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share opens a chooser for the image, then sends the same broadcast as save, so a
                // shared image is kept.
                shootHandled = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(shootImagePath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, getMediaUri(file));
                        } else {
                            intent.setType("image/*");
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131624176));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getResources().getString(2131624176)));
                } catch (Exception e) {

                }
                // Runs even if building the share intent threw, so receivers are still told about
                // the image.
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", shootImagePath);
                sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no button pressed, for example after the back key, the saved frame is
                // removed from MediaStore and disk the same way as by delete.
                if (!shootHandled) {
                    try {
                        File file = new File(shootImagePath);
                        if (file.exists()) {
                            String[] k = new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA
                            };
                            ContentResolver cr = getContentResolver();
                            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, k, null, null, null);
                            String id = "";
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (imagePath != null) {
                                        if (imagePath.equals(file.getPath())) {
                                            id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    MediaStore.Images.Media._ID + "=" + id, null);
                                            break;
                                        }
                                    }
                                }
                                cursor.close();
                            }
                            new MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Resets the flag so the next capture's dialog starts unhandled.
                    shootHandled = false;
                }
            }
        });
        try {
            alertDialog.show();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            // The dialog width is ScreenUtils.a() minus ConvertUtils.a(30.0f), with the height set
            // to wrap content.
            lp.width = ScreenUtils.a() - ConvertUtils.a(30.0f);
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    /**
     * Returns a content URI for an image file: it looks up the row whose DATA equals the absolute
     * path and appends its _ID to the external images base URI; otherwise it inserts a new row if
     * the file exists, or returns null.
     */
    public Uri getMediaUri(File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the save directory, creating it if needed,
     * then registers the file in the gallery; write errors are swallowed.
     */
    private void saveBitmap(Bitmap image) {
        String fileFolder = getSaveDirectory();
        File f = new File(fileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The name is "Cool_IMG_" plus fileNameFormat's time stamp plus ".jpg"; shootImagePath is
        // updated before writing, so the dialog buttons see the new path even if the write fails.
        File jpgFile = new File(f, "Cool_IMG_" + String.valueOf(fileNameFormat.format(new Date())) + ".jpg");
        shootImagePath = jpgFile.getAbsolutePath();
        try {
            FileOutputStream output = new FileOutputStream(shootImagePath);
            image.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            addToGallery(getApplicationContext(), shootImagePath);
        } catch (Exception e) {
        }
    }

    /**
     * Inserts a MediaStore row with the MIME type and path, then asks the media scanner to scan
     * the file; an empty path or null context does nothing.
     */
    private void addToGallery(Context context, final String imagePath) {
        if (TextUtils.isEmpty(imagePath) || context == null) {
            return;
        }
        // 通知相册更新
        final ContentValues values = new ContentValues(2);
        String extension = getExtension(imagePath);
        // The MIME subtype is the file extension, so "a.jpg" gives "image/jpg"; with no extension
        // it falls back to "image/jpeg".
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (TextUtils.isEmpty(extension) ? "jpeg" : extension));
        values.put(MediaStore.Images.Media.DATA, imagePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        new MediaScanner(context, imagePath);
    }

    /**
     * Returns the text after the last dot: "a.jpg" gives "jpg", while "a." and "abc" give an empty
     * string, as does a null or empty path.
     */
    private String getExtension(String path) {
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');

            if (i > -1 && i < path.length() - 1) {
                return path.substring(i + 1);
            }
        }
        return "";
    }

    /**
     * One-shot scan helper: the constructor connects, the connected callback scans the stored
     * path, and completion disconnects; creating the object is enough to start it.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConnection;
        private String mPath;

        public MediaScanner(Context c, String path) {
            mPath = path;
            mConnection = new MediaScannerConnection(c, this);
            // Connecting is asynchronous; scanFile runs only after onMediaScannerConnected.
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner work it out from the file.
            mConnection.scanFile(mPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan, so each MediaScanner object is used only once.
            mConnection.disconnect();
        }
    }

    /**
     * Returns a DCIM subfolder only when the package name matches the string in the code, picking
     * "Camera" or "CoolVideoEditor" by manufacturer; it returns null otherwise.
     */
    private String getSaveDirectory() {
        String savePath = null;
        if ("com.prinono.studio".equals(getPackageName())) {
            if (isXiaomi()) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            } else {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor";
            }
        }
        return savePath;
    }

    /**
     * Exact, case-sensitive comparison of Build.MANUFACTURER with the string in the code.
     */
    public boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

}
