/*
 * Plays one video file with ExoPlayer on a SurfaceView sized from the video's first frame, and
 * offers play/pause, loop, six playback speeds, a seek bar and a details dialog filled from
 * MediaStore. initViews builds the player and wires every control, and surfaceCreated attaches the
 * surface and starts playback from zero. On STATE_READY, onPlayerStateChanged starts a Handler
 * loop that copies the player position into the seek bar and time text. The flags playing, ended
 * and looping are shared by the click handlers, player callbacks and lifecycle methods. Player
 * access is guarded by null checks because releasePlayer clears the field on error, restart and
 * destroy, and onRestart rebuilds the player from the same URI before onResume runs.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.image.singleselector.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    /**
     * Parsed from videoPath. The same string is used as a file path for frame extraction and the
     * MediaStore match, and as the URI given to each player built here.
     */
    private Uri videoUri;
    private String videoPath;

    /**
     * Set only when playback reaches the end without looping. While true, the play button and
     * onResume restart from position 0 instead of resuming, and onPause leaves the player alone.
     */
    private boolean ended;
    /**
     * Toggled by the loop button and read only when the player reports STATE_ENDED.
     */
    private boolean looping;
    /**
     * Starts true because surfaceCreated begins playback automatically; the play button reads it
     * to choose between pausing and resuming.
     */
    private boolean playing = true;

    /**
     * Pixel size of the first frame, used for the frame's aspect ratio and shown in the details
     * dialog.
     */
    private float videoWidth;
    private float videoHeight;

    /**
     * Filled from the matching MediaStore row when the details button is pressed. When no row
     * matches they keep earlier values, which are null or 0 at first.
     */
    private long duration;
    private String dateTaken;
    private String fileSize;
    private String displayName;
    private String filePath;

    private SimpleDateFormat fullDateFormat;
    /**
     * Formats millisecond offsets as minutes and seconds. initViews sets it to UTC so a Date built
     * from an offset is not shifted by the local zone: 75000 ms prints as 01:15. Hours are not
     * part of the pattern.
     */
    private SimpleDateFormat timeFormat;

    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView playButton;
    private ImageView loopButton;

    private SurfaceView surfaceView;
    private SimpleExoPlayer player;

    private FrameLayout videoFrame;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private TextView speed05Text;
    private TextView speed075Text;
    private TextView speed1Text;
    private TextView speed125Text;
    private TextView speed15Text;
    private TextView speed2Text;
    /**
     * Progress loop: each message 0 copies the player position into the time text and seek bar,
     * then queues the next message 1 ms later. Pending 0 messages are removed before queuing, so
     * only one message is in flight. The loop stops when the player is null, or when onDestroy or
     * the end-of-playback runnable removes the pending message.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && player != null) {
                long position = player.getCurrentPosition();
                positionText.setText(timeFormat.format(new Date(position)));
                // The seek bar's max is the duration in ms, so progress equals position.
                // setProgress here reports fromUser as false, so the seek listener does not seek
                // back.
                seekBar.setProgress((int) position);
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessageDelayed(0, 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including a video whose first frame cannot be read, ends the
        // activity.
        try {
            super.onCreate(savedInstanceState);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception ex) {
            finish();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_video);

        // The extra must be non-null because Uri.parse and the frame retriever both need it; a
        // failure here is caught by onCreate.
        videoPath = getIntent().getStringExtra("saved_media_file");
        videoUri = Uri.parse(videoPath);

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        playButton = (ImageView) findViewById(R.id.btn_play);
        loopButton = (ImageView) findViewById(R.id.btn_loop);
        seekBar = (SeekBar) findViewById(R.id.video_sb);
        positionText = (TextView) findViewById(R.id.video_position_text);
        durationText = (TextView) findViewById(R.id.video_duration_text);
        speed05Text = (TextView) findViewById(R.id.speed_0_5);
        speed075Text = (TextView) findViewById(R.id.speed_0_75);
        speed1Text = (TextView) findViewById(R.id.speed_1);
        speed125Text = (TextView) findViewById(R.id.speed_1_25);
        speed15Text = (TextView) findViewById(R.id.speed_1_5);
        speed2Text = (TextView) findViewById(R.id.speed_2);

        // Only the frame's dimensions are used. If no frame can be extracted, bmp is null and the
        // next line throws, which onCreate turns into finish().
        Bitmap bmp = getVideoFrame(videoPath);

        videoWidth = bmp.getWidth() * 1.0f;
        videoHeight = bmp.getHeight() * 1.0f;

        // The frame is scaled to the screen width with its ratio kept. A 1920x1080 frame on a 1080
        // px wide screen gives ratio 0.5625 and a height of round(607.5) = 608 px.
        float ratio = videoHeight / videoWidth;

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        layout.width = getResources().getDisplayMetrics().widthPixels;
        layout.height = Math.round(getResources().getDisplayMetrics().widthPixels * ratio);
        videoFrame.setLayoutParams(layout);

        // Playback starts from surfaceCreated, which runs after this method returns, so the player
        // created below exists by then.
        surfaceView.getHolder().addCallback(this);

        // The player is prepared here but only starts playing once surfaceCreated calls
        // setPlayWhenReady(true). The listener drives the progress loop and end-of-playback
        // handling.
        player = ExoPlayerFactory.newSimpleInstance(this);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);

        // Closes with the exit animation; onKeyDown does the same for Back.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while reading MediaStore or building the dialog is swallowed, so
                // the button then does nothing visible.
                try {
                    // Scans every external video row and keeps the one whose DATA column equals
                    // the path. If several rows match, the last one wins.
                    String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT
                            , MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                    File file = new File(videoPath);
                    if (cursor != null) {
                        try {
                        while (cursor.moveToNext()) {
                            if (file.getPath().equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)))) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        } finally {
                            // Closed in finally so a missing-column exception does not leave the
                            // cursor open; that exception still reaches the outer catch.
                            cursor.close();
                        }
                    }

                    View dialogView = View.inflate(VideoActivity.this, R.layout.dialog_detail, null);
                    final TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                    TextView addressView = (TextView) dialogView.findViewById(R.id.address);
                    // The shared detail layout is reused: for a video the address row is hidden
                    // and the duration row is shown.
                    addressView.setVisibility(View.GONE);
                    TextView timeView = (TextView) dialogView.findViewById(R.id.time);
                    TextView widthView = (TextView) dialogView.findViewById(R.id.width);
                    TextView heightView = (TextView) dialogView.findViewById(R.id.height);
                    TextView durationView = (TextView) dialogView.findViewById(R.id.duration);
                    durationView.setVisibility(View.VISIBLE);
                    TextView sizeView = (TextView) dialogView.findViewById(R.id.size);
                    final TextView pathView = (TextView) dialogView.findViewById(R.id.path);
                    LinearLayout okButton = (LinearLayout) dialogView.findViewById(R.id.ok);

                    // Strips the text after the last dot, so clip.final.mp4 becomes clip.final; a
                    // null name prints as null.
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }

                    titleView.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                    // dateTaken is parsed as epoch milliseconds. A null or non-numeric value
                    // throws, and failure is shown instead.
                    try {
                        timeView.setText(getResources().getString(R.string.image_time) + ": " + fullDateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception ex) {
                        timeView.setText(getResources().getString(R.string.image_time) + ": failure");
                    }
                    // Width and height come from the first frame, not from MediaStore.
                    widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                    heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                    // Uses the MediaStore duration rather than the player's, so it reads 00:00
                    // when no row matched.
                    durationView.setText("Duration: " + timeFormat.format(new Date(duration)));

                    // Sizes above 1024 KB are shown in whole MB and others in whole KB, both by
                    // integer division. For example, 5,242,880 bytes is 5120 KB and prints as 5
                    // MB, while exactly 1,048,576 bytes is 1024 KB and stays in KB.
                    if (fileSize != null) {
                        if (Long.valueOf(fileSize) / 1024 > 1024) {
                            sizeView.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 / 1024 + " MB");
                        } else {
                            sizeView.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(fileSize) / 1024 + " KB");
                        }
                    } else {
                        sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                    }

                    pathView.setText(getResources().getString(R.string.image_path) + ": " + filePath);

                    final Dialog dialog = new Dialog(VideoActivity.this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // getIdentifier returns 0 when there is no such id, and the null check skips
                    // the recolouring when no divider view is found.
                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The window size is applied after show(): 330 dp wide, content height,
                    // centred vertically. Back dismisses the dialog, but touches outside it do
                    // not.
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = Math.round(DensityUtil.dpToPx(VideoActivity.this, 330));
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attributes.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(attributes);
                } catch (Exception ex) {
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three-way toggle: after the end it restarts from 0, while playing it pauses, and
                // otherwise it resumes. The icon follows, showing video_play while playing and
                // video_pause while paused or ended.
                if (ended) {
                    ended = false;
                    playing = true;
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }

                } else {
                    if (playing) {
                        playing = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_pause);
                        }
                    } else {
                        playing = true;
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
            public void onClick(View view) {
                // Only flips the flag and icon; the change takes effect the next time playback
                // ends.
                if (!looping) {
                    looping = true;
                    loopButton.setImageResource(R.drawable.ic_video_loop_select);
                } else {
                    looping = false;
                    loopButton.setImageResource(R.drawable.ic_video_loop);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the progress loop's own setProgress calls. A drag seeks to
                // the millisecond value, resumes playback and clears ended.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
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

        // Each speed label sets its rate, restarts from 0, marks the state as playing, highlights
        // itself and turns the other five white. The six handlers differ only in the rate and in
        // which label is highlighted.
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    PlaybackParameters param = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffF7B935);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed075Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same pattern as the 0.5x handler, at 0.75x.
                    PlaybackParameters param = new PlaybackParameters(0.75f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffF7B935);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same pattern at normal speed, for returning from another rate.
                    PlaybackParameters param = new PlaybackParameters(1.0f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffF7B935);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed125Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same pattern at 1.25x.
                    PlaybackParameters param = new PlaybackParameters(1.25f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffF7B935);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same pattern at 1.5x.
                    PlaybackParameters param = new PlaybackParameters(1.5f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffF7B935);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same pattern at 2x.
                    PlaybackParameters param = new PlaybackParameters(2.0f);
                    player.setPlaybackParameters(param);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffF7B935);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each time the surface is created, the video is attached and restarted from 0 and the
        // time text is reset. The progress loop itself starts on STATE_READY.
        if (player != null) {
            player.setVideoSurface(surfaceHolder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * Nothing is detached here; onRestart attaches the holder's surface to its new player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // After release the field is null, so the progress loop stops at its next tick and each
        // control that checks the player does nothing.
        releasePlayer();
        ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY: {
                if (player != null) {
                    // This local shadows the MediaStore duration field, which stays untouched. The
                    // seek bar works in milliseconds, with the duration as max and the position as
                    // progress.
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(position)));
                    durationText.setText(timeFormat.format(new Date(duration)));
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    // Starts the progress loop. The handler drops any pending message first, so
                    // repeated READY states still keep a single loop.
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            }
            case Player.STATE_ENDED: {
                // With looping on, the end simply restarts from 0 and the state stays playing.
                if (looping) {
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    playing = true;
                    ended = false;

                } else {
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                    ended = true;
                    // The progress loop keeps running for one more second and is then stopped. It
                    // is left running if ended was cleared in the meantime by a restart, seek,
                    // speed change or resume.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHandler != null && ended) {
                                progressHandler.removeMessages(0);
                            }
                        }
                    }, 1000);
                }
                break;
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The old player is released first, so only one instance holds the surface. The new one is
        // prepared from the same URI, attached to the existing surface and started at 0. onResume
        // runs next and, with ended false, only keeps playback on.
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(mediaSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoActivity");
        MobclickAgent.onPause(this);
        // A finished video is left as it is. Otherwise playback is paused and the icon is set, but
        // playing stays unchanged.
        if (!ended) {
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
        // Runs after onCreate and after onRestart. An ended video restarts from 0; in every other
        // case playback resumes, including a video the user had paused before leaving.
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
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
        // Releases the player and removes any pending progress message, so the handler does not
        // tick after the activity is gone.
        releasePlayer();
        videoUri = null;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * The null checks throughout the class depend on this field being cleared, and the first check
     * makes a second call do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the cancel button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取视频的第一帧
     */
    public Bitmap getVideoFrame(String path) {
        // The retriever is released in finally whether or not extraction succeeds. Errors from
        // release are ignored, but errors from setDataSource reach the caller.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

}
