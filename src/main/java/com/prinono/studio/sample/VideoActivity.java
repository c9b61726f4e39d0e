/*
 * Plays a single video file, whose path comes from the launching intent, in a full-width
 * SurfaceView with ExoPlayer, plus pause/resume, looping, seeking, six playback speeds and a
 * details dialog. initViews measures one extracted frame to size the player box, builds the player
 * and wires every control; surfaceCreated then attaches the surface and starts playback from zero.
 * Player state callbacks drive the UI: STATE_READY starts a self-rescheduling Handler that
 * refreshes position text and seek bar, and STATE_ENDED either restarts (loop on) or marks the
 * video ended. The flags isPlaying and isEnded are shared by the buttons, lifecycle methods and
 * player callbacks to decide whether a tap or resume restarts, pauses or continues. Releasing the
 * player nulls the field, and every handler checks for null, so after an error or destroy they do
 * nothing.
 */
package com.prinono.studio.sample;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    private SimpleExoPlayer player;
    /**
     * Starts true because playback begins as soon as the surface exists; the play button toggles
     * it, and the drawable named video_play is what the code shows while this is true.
     */
    private boolean isPlaying = true;
    /**
     * Set only when the video finishes with looping off; while true, the play button and onResume
     * restart from position zero instead of toggling.
     */
    private boolean isEnded;
    /**
     * Read only in STATE_ENDED handling, so toggling it mid-play changes nothing until the current
     * run reaches the end.
     */
    private boolean loopEnabled;

    private String mediaPath;
    private Uri mediaUri;
    /**
     * Frame pixel sizes kept as floats so the height/width ratio below is a float division; the
     * info dialog rounds them back for display.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * These five fields are filled by the info button's MediaStore query and keep their last
     * values between dialog openings; with no matching row they stay null or zero.
     */
    private String displayName;
    private String dateTaken;
    private String fileSize;
    private String filePath;
    private long videoDuration;

    private FrameLayout playerContainer;
    private SurfaceView surfaceView;
    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView playButton;
    private ImageView loopButton;

    private SeekBar progressBar;
    private TextView positionText;
    private TextView durationText;
    private TextView speed05Text;
    private TextView speed075Text;
    private TextView speed1Text;
    private TextView speed125Text;
    private TextView speed15Text;
    private TextView speed2Text;

    /**
     * Date taken is formatted in the device's default time zone, while timeFormat below renders
     * elapsed milliseconds.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one from a frame that cannot be measured, finishes
        // the activity instead of showing a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            this.finish();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_video);
        // The same extra is used as a file path for frame extraction and the MediaStore match, and
        // parsed as a Uri for the player.
        mediaPath = getIntent().getStringExtra("saved_media_file");
        mediaUri = Uri.parse(mediaPath);

        playerContainer = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        // Positions and durations are elapsed times, not wall-clock times
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        loopButton = (ImageView) findViewById(R.id.btn_loop);

        progressBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        speed05Text = (TextView) findViewById(R.id.speed_0_5);
        speed075Text = (TextView) findViewById(R.id.speed_0_75);
        speed1Text = (TextView) findViewById(R.id.speed_1);
        speed125Text = (TextView) findViewById(R.id.speed_1_25);
        speed15Text = (TextView) findViewById(R.id.speed_1_5);
        speed2Text = (TextView) findViewById(R.id.speed_2);

        // The frame's bitmap dimensions stand in for the video size; if no frame comes back the
        // getWidth call throws and onCreate finishes the activity.
        Bitmap bitmap = extractFrame(mediaPath);
        videoWidth = bitmap.getWidth() * 1.0f;
        videoHeight = bitmap.getHeight() * 1.0f;
        // Example: a 1920x1080 frame gives rate 1080/1920 = 0.5625; on a 1080 px wide screen the
        // box becomes 1080 wide and round(607.5) = 608 high.
        float rate = videoHeight / videoWidth;

        RelativeLayout.LayoutParams l_pr = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        l_pr.width = getResources().getDisplayMetrics().widthPixels;
        l_pr.height = Math.round(getResources().getDisplayMetrics().widthPixels * rate);
        playerContainer.setLayoutParams(l_pr);

        surfaceView.getHolder().addCallback(this);

        // The player is prepared here but has no surface yet; playback starts only once
        // surfaceCreated attaches one.
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(mediaSource);
        // Registering this activity routes state changes and errors to onPlayerStateChanged and
        // onPlayerError.
        player.addListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The query scans every external video because there is no selection; the
                    // matching row is found by comparing the DATA column to this file's path.
                    String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                    File newFile = new File(mediaPath);
                    if (cursor != null) {
                        try {
                        // Every row is checked and a later match overwrites an earlier one; the
                        // cursor is closed in finally even if a column lookup throws.
                        while (cursor.moveToNext()) {
                            if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(newFile.getPath())) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        } finally {
                            cursor.close();
                        }
                    }

                    View view = View.inflate(VideoActivity.this, R.layout.dialog_detail, null);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView address = (TextView) view.findViewById(R.id.address);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView width = (TextView) view.findViewById(R.id.width);
                    TextView height = (TextView) view.findViewById(R.id.height);
                    TextView duration = (TextView) view.findViewById(R.id.duration);
                    TextView size = (TextView) view.findViewById(R.id.size);
                    TextView path = (TextView) view.findViewById(R.id.path);
                    LinearLayout okLayout = (LinearLayout) view.findViewById(R.id.ok);

                    address.setVisibility(View.GONE);
                    duration.setVisibility(View.VISIBLE);
                    // Strips only the last extension: "clip.mp4" becomes "clip", "a.b.mp4" becomes
                    // "a.b"; a null name is shown as "null".
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }
                    title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    try {
                        // DATE_TAKEN is parsed as epoch milliseconds; a null or non-numeric value
                        // throws and the line reads "failure" instead.
                        time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        time.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                    height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                    // mm:ss in UTC renders elapsed time, so 75000 ms shows 01:15; anything an hour
                    // or longer shows only the minutes and seconds within the hour, e.g. 3725000
                    // ms gives 02:05.
                    duration.setText("Duration: " + timeFormat.format(new Date(videoDuration)));
                    if (fileSize != null) {
                        // Integer division throughout: 5242880 bytes is 5120 KB, above 1024, so "5
                        // MB"; 512000 bytes gives "500 KB"; exactly 1048576 bytes is 1024 KB, not
                        // above, so "1024 KB".
                        if ((Long.valueOf(fileSize)) / 1024 > 1024) {
                            size.setText(getResources().getString(R.string.image_size) + ": " + (Long.valueOf(fileSize)) / 1024 / 1024 + " MB");
                        } else {
                            size.setText(getResources().getString(R.string.image_size) + ": " + (Long.valueOf(fileSize)) / 1024 + " KB");
                        }
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + ": failure");
                    }
                    path.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    final Dialog d = new Dialog(VideoActivity.this);
                    d.setContentView(view);
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The title divider is looked up by name; if this platform has none the lookup
                    // yields no view and the step is skipped, otherwise it is made fully
                    // transparent.
                    View v1 = d.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (v1 != null) {
                        v1.setBackgroundColor(0x00000000);
                    }
                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    // Window attributes are read and written after show(); width is Math.round of
                    // ConvertUtils.a(330.0f), height wraps content, and back dismisses but outside
                    // touches do not. Any exception in the whole handler is swallowed, so no
                    // dialog appears.
                    d.show();
                    WindowManager.LayoutParams lps = d.getWindow().getAttributes();
                    lps.width = Math.round(ConvertUtils.a(330.0f));
                    lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lps.gravity = Gravity.CENTER_VERTICAL;
                    d.setCancelable(true);
                    d.setCanceledOnTouchOutside(false);
                    d.getWindow().setAttributes(lps);
                } catch (Exception e) {
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the end, a tap restarts from zero rather than toggling, because the player
                // has nothing left to play at its current position.
                if (isEnded) {
                    isEnded = false;
                    isPlaying = true;
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                } else {
                    // Otherwise a tap flips between paused and playing, changing only
                    // playWhenReady so the position is kept.
                    if (isPlaying) {
                        isPlaying = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_pause);
                        }
                    } else {
                        isPlaying = true;
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_play);
                        }
                    }
                }
            }
        });

        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and icon; the effect comes when onPlayerStateChanged sees
                // STATE_ENDED.
                if (!loopEnabled) {
                    loopEnabled = true;
                    loopButton.setImageResource(R.drawable.ic_video_loop_select);
                } else {
                    loopEnabled = false;
                    loopButton.setImageResource(R.drawable.ic_video_loop);
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags seek; the Handler's programmatic setProgress calls pass false
                // here and so do not feed back into seekTo.
                if (b) {
                    if (player != null) {
                        // Progress is in milliseconds because STATE_READY sets the bar's max to
                        // the duration; seeking also resumes play and clears the ended state.
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        isPlaying = true;
                        isEnded = false;
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_play);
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

        // Each of the six speed buttons sets its rate, restarts the video from zero and plays,
        // then gives its own label the highlight color and the other five the plain color.
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters parameters = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(parameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    isPlaying = true;
                    isEnded = false;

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
                    isPlaying = true;
                    isEnded = false;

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
                    isPlaying = true;
                    isEnded = false;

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
                    isPlaying = true;
                    isEnded = false;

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
                    isPlaying = true;
                    isEnded = false;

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
                    isPlaying = true;
                    isEnded = false;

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
        // Runs each time the surface is created, so every new surface restarts playback from zero
        // and resets the position label.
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
        // After release the player field is null, so the progress Handler stops rescheduling and
        // all controls become no-ops.
        releasePlayer();
        ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                // With looping on, playback jumps back to zero and continues, and the flags are
                // reset as if the user had restarted it.
                if (loopEnabled) {
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    isPlaying = true;
                    isEnded = false;
                } else {
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                    isEnded = true;
                    // Progress updates keep running for one more second before the pending tick is
                    // removed, which stops the Handler's self-rescheduling chain.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHandler != null) {
                                progressHandler.removeMessages(0);
                            }
                        }
                    }, 1000);
                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                if (player != null) {
                    // STATE_READY is reported again after seeks and play/pause changes, so this
                    // refreshes labels and the bar's range each time and re-kicks the update loop.
                    long duration = player.getDuration();
                    long pos = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(pos)));
                    durationText.setText(timeFormat.format(new Date(duration)));

                    // Duration and position are cast to int milliseconds, which fits any video
                    // shorter than about 24 days.
                    progressBar.setMax((int) duration);
                    progressBar.setProgress((int) pos);
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
                break;
        }
    }

    // Refreshes the position text and seek bar every 50 ms while the player exists
    private Handler progressHandler = new Handler() {
        // The Handler is created during construction on the main thread, so updates run there;
        // each tick reads the live position and queues the next tick 50 ms later.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        long pos = player.getCurrentPosition();
                        positionText.setText(timeFormat.format(new Date(pos)));
                        progressBar.setProgress((int) pos);
                        // Clearing pending ticks before queuing the next keeps a single chain
                        // alive even when STATE_READY posts an extra immediate tick.
                        progressHandler.removeMessages(0);
                        progressHandler.sendEmptyMessageDelayed(0, 50);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from stopped, the old player is discarded and a fresh one built the same way
        // as in initViews, attached to the existing surface and started from zero.
        releasePlayer();

        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(mediaSource);
        player.addListener(this);
        // onResume follows this, and with isEnded now false it simply keeps playWhenReady true.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        isPlaying = true;
        isEnded = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoActivity");
        MobclickAgent.onPause(this);
        // An ended video is left alone; otherwise playback pauses but isPlaying stays unchanged,
        // and onResume plays again regardless of its value.
        if (!isEnded) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_pause);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoActivity");
        MobclickAgent.onResume(this);
        // An ended video restarts from zero on return; otherwise playback resumes from where it
        // was, and the playing icon is shown in both cases.
        if (isEnded) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            isPlaying = true;
            isEnded = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes first, then queued ticks are dropped so the Handler does not keep a
        // reference to this activity.
        releasePlayer();
        mediaUri = null;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // The player is released before its listener is removed, and the field is nulled so
            // every null check elsewhere treats it as gone.
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the cancel button and consumes the event;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns one frame from the file at videoPath, used only for its pixel size; setDataSource or
     * the frame grab may throw to the caller.
     */
    public Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // With no time argument the retriever picks the frame itself, so which frame comes
            // back does not matter for the dimensions.
            return media.getFrameAtTime();
        } finally {
            // Release failures are ignored so they cannot hide the returned frame or an earlier
            // exception.
            try {
                media.release();
            } catch (Exception e) {
            }
        }
    }
}
