/*
 * Plays one saved video with ExoPlayer at full screen width, with pause and resume, looping, six
 * playback speeds, seeking and a details dialog. initViews builds the layout, sizes the frame from
 * a decoded frame's aspect ratio, prepares the player and wires the controls, and surfaceCreated
 * then attaches the surface and starts playback. Player state events and the click handlers share
 * the playing, ended and looping flags, and the READY state starts progressHandler's 50 ms loop
 * that moves the seek bar. Lifecycle callbacks pause, resume or rebuild the player, and onDestroy
 * releases it and stops the loop.
 */
package com.prinono.studio.editor;

import android.app.Dialog;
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
import android.util.Log;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as its own surface callback and player listener, so surfaceCreated and
 * onPlayerStateChanged act on whichever player instance the player field holds at that moment.
 */
public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    private FrameLayout videoFrame;
    private SurfaceView surfaceView;

    /**
     * Is null after releasePlayer, for example after a playback error. Every handler checks for
     * null, so the controls do nothing until onRestart builds a new instance.
     */
    private SimpleExoPlayer player;

    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView playButton;
    private ImageView loopButton;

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
     * Is parsed from the same string as mediaPath, so the player reads the file through this Uri
     * while frame extraction and the MediaStore match use the raw path.
     */
    private Uri mediaUri;
    private String mediaPath;
    /**
     * Starts as true because surfaceCreated begins playback without a click. The play button reads
     * it to choose between pausing and resuming.
     */
    private boolean playing = true;
    /**
     * Is set only when the player reaches STATE_ENDED without looping. It makes the next play
     * press, onResume or seek restart from position 0, and it makes onPause skip pausing.
     */
    private boolean ended;
    /**
     * Is toggled by the loop button and read only in the STATE_ENDED branch, where it chooses
     * between seeking back to 0 and stopping.
     */
    private boolean looping;

    /**
     * Holds the "mm:ss" format in UTC, so a millisecond count prints as elapsed time with no local
     * offset. For example, 75000 ms prints as "01:15".
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;

    /**
     * Are the pixel size of a frame decoded in initViews. The info dialog shows them as the
     * video's width and height.
     */
    private float videoWidth;
    private float videoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including a failed frame decode or player build in
        // initViews, ends the activity at once instead of showing a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            initViews();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    private void initViews() {
        setContentView(com.camera.s9.camera.R.layout.activity_video);

        // The file path comes from the intent extra "saved_media_file" and is used both as a file
        // path and, parsed, as the player's Uri.
        mediaPath = getIntent().getStringExtra("saved_media_file");
        mediaUri = Uri.parse(mediaPath);

        videoFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        cancelButton = findViewById(R.id.btn_cancel);
        infoButton = findViewById(R.id.btn_info);
        playButton = findViewById(R.id.btn_play);
        loopButton = findViewById(R.id.btn_loop);

        seekBar = findViewById(R.id.video_sb);

        positionText = findViewById(R.id.video_position_text);
        durationText = findViewById(R.id.video_duration_text);
        speed05Text = findViewById(R.id.speed_0_5);
        speed075Text = findViewById(R.id.speed_0_75);
        speed1Text = findViewById(R.id.speed_1);
        speed125Text = findViewById(R.id.speed_1_25);
        speed15Text = findViewById(R.id.speed_1_5);
        speed2Text = findViewById(R.id.speed_2);

        // Decodes one frame only to learn the video's pixel size. The frame is then sized to the
        // screen width with a matching height. For example, a 1920x1080 frame gives ratio 0.5625,
        // and on a 1080 px wide screen the height is Math.round(607.5) = 608.
        Bitmap bitmap = extractFrame(mediaPath);
        videoWidth = bitmap.getWidth() * 1.0f;
        videoHeight = bitmap.getHeight() * 1.0f;
        float ratio = videoHeight / videoWidth;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = Math.round(getResources().getDisplayMetrics().widthPixels * ratio);
        videoFrame.setLayoutParams(layoutParams);

        // Registers for surface events before the player exists. Playback is started only later,
        // in surfaceCreated, once a Surface can be attached.
        surfaceView.getHolder().addCallback(this);

        player = ExoPlayerFactory.newSimpleInstance(VideoActivity.this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        // The player is prepared here but gets no surface or playWhenReady yet. Both are set in
        // surfaceCreated.
        player.prepare(videoSource);
        player.addListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishes with a custom exit transition, the same one the back key uses in
                // onKeyDown.
                overridePendingTransition(0, 2130771984);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String data;
                    String[] media = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN
                    };
                    // Queries every video in external storage with no selection, then scans all
                    // rows for the one whose DATA column equals this file's path.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            media,
                            null,
                            null,
                            null
                    );
                    File file = new File(mediaPath);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                // Only a matching row fills the fields. If no row matches, they
                                // keep the values from an earlier press, or stay null or 0 on the
                                // first press.
                                if (file.getPath().equals(data)) {
                                    // The Images column constants are used for the name, date and
                                    // size lookups, and the Video constants for duration and path.
                                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                    dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                    sizeText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }

                    View detailView = View.inflate(VideoActivity.this, com.camera.s9.camera.R.layout.dialog_detail, null);
                    TextView titleText = detailView.findViewById(R.id.title);
                    TextView addressText = detailView.findViewById(R.id.address);
                    addressText.setVisibility(View.GONE);
                    TextView timeText = detailView.findViewById(R.id.time);
                    TextView widthText = detailView.findViewById(R.id.width);
                    TextView heightText = detailView.findViewById(R.id.height);
                    TextView durationText = detailView.findViewById(R.id.duration);
                    durationText.setVisibility(View.VISIBLE);
                    TextView sizeView = detailView.findViewById(R.id.size);
                    TextView pathText = detailView.findViewById(R.id.path);
                    LinearLayout okLayout = detailView.findViewById(R.id.ok);

                    // Strips the extension after the last dot. For example, "clip.mp4" becomes
                    // "clip" and "a.b.mp4" becomes "a.b", while a name with no dot is shown
                    // unchanged.
                    if (displayName != null && displayName.contains(".")) {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                    }

                    titleText.setText(getResources().getString(com.base.common.R.string.image_title) + ": " + displayName);
                    try {
                        // dateTaken is parsed as epoch milliseconds and formatted with the
                        // local-time dateFormat. A null or non-numeric value throws here and shows
                        // "failure" instead.
                        timeText.setText(getResources().getString(com.base.common.R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Exception e) {
                        timeText.setText(getResources().getString(com.base.common.R.string.image_time) + ": " + "failure");
                    }
                    // Width and height come from the decoded frame, not from the MediaStore WIDTH
                    // and HEIGHT columns fetched above.
                    widthText.setText(getResources().getString(com.base.common.R.string.image_width) + ": " + Math.round(videoWidth));
                    heightText.setText(getResources().getString(com.base.common.R.string.image_height) + ": " + Math.round(videoHeight));
                    // The MediaStore duration is formatted as minutes and seconds. With no
                    // matching row it stays 0 and prints "00:00".
                    durationText.setText("Duration: " + timeFormat.format(new Date(duration)));
                    if (sizeText != null) {
                        // The byte count is shown in whole MB once it exceeds 1024 KB, otherwise
                        // in whole KB, using integer division. For example, 5,000,000 bytes is
                        // 4882 KB, shown as "4 MB", and 512,000 bytes is shown as "500 KB".
                        if (Long.valueOf(sizeText) / 1024 > 1024) {
                            sizeView.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(sizeText) / 1024 / 1024 + " MB");
                        } else {
                            sizeView.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + Long.valueOf(sizeText) / 1024 + " KB");
                        }
                    } else {
                        sizeView.setText(getResources().getString(com.base.common.R.string.image_size) + ": " + "failure");
                    }
                    pathText.setText(getResources().getString(com.base.common.R.string.image_path) + ": " + dataPath);

                    Dialog detailDialog = new Dialog(VideoActivity.this);
                    detailDialog.setContentView(detailView);
                    detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform's dialog title divider by name and makes it
                    // transparent when the current theme has one. getIdentifier returns 0 when
                    // there is none, so findViewById yields null and the step is skipped.
                    View dividerView = detailDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    okLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailDialog.dismiss();
                        }
                    });

                    // The window attributes are changed after show(), so the fixed width and
                    // vertical centering apply to the window that now exists.
                    detailDialog.show();
                    WindowManager.LayoutParams layoutParams1 = detailDialog.getWindow().getAttributes();
                    // Sets a fixed width from ConvertUtils.a with 330, rounded to whole pixels,
                    // while the height follows the content.
                    layoutParams1.width = Math.round(ConvertUtils.a(330.0f));
                    layoutParams1.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                    detailDialog.setCancelable(true);
                    // The dialog closes with back or the OK row, but not with a touch outside it.
                    detailDialog.setCanceledOnTouchOutside(false);
                    detailDialog.getWindow().setAttributes(layoutParams1);
                } catch (Exception ignored) {

                }
            }
        });

        // Three cases: after the end it restarts from 0, while playing it pauses, and while paused
        // it resumes. The icon is video_play whenever playback runs and video_pause when it is
        // paused or ended.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Only flips the flag and its icon. Playback is unaffected until the player next reaches
        // STATE_ENDED.
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!looping) {
                    looping = true;
                    loopButton.setImageResource(com.camera.s9.camera.R.drawable.ic_video_loop_select);
                } else {
                    looping = false;
                    loopButton.setImageResource(com.camera.s9.camera.R.drawable.ic_video_loop);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The 50 ms handler also calls setProgress, and those
                // updates arrive with fromUser false, so they don't seek back into the player.
                if (fromUser) {
                    if (player != null) {
                        // The progress value is in milliseconds, because onPlayerStateChanged sets
                        // the bar's max to the duration in ms. Any seek also clears ended and
                        // resumes playback.
                        player.seekTo(progress);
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

        // Each speed label sets its rate, restarts from 0, resumes playback and highlights itself
        // while resetting the other five labels to white. Only one label is highlighted after any
        // click.
        speed05Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // 0.5 is the speed factor, with pitch left at its default. The new rate
                    // applies from the restart at 0.
                    PlaybackParameters playbackParameters = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed05Text.setTextColor(0xfff7b935);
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
            public void onClick(View view) {
                if (player != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(0.75f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xffffffff);
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed075Text.setTextColor(0xfff7b935);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(1f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed1Text.setTextColor(0xfff7b935);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed125Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(1.25f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed125Text.setTextColor(0xfff7b935);
                    speed15Text.setTextColor(0xffffffff);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(1.5f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed15Text.setTextColor(0xfff7b935);
                    speed2Text.setTextColor(0xffffffff);
                }
            }
        });

        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(2f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speed05Text.setTextColor(0xffffffff);
                    speed075Text.setTextColor(0xffffffff);
                    speed1Text.setTextColor(0xffffffff);
                    speed125Text.setTextColor(0xffffffff);
                    speed15Text.setTextColor(0xffffffff);
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    speed2Text.setTextColor(0xfff7b935);
                }
            }
        });
    }

    /**
     * Runs once the surface exists, and the video can be drawn only from then on. It attaches the
     * surface, rewinds to 0, starts playback and resets the position label to "00:00".
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // Passes the raw Surface, so the holder is not tracked by the player. onRestart must
            // attach the surface again on each new player.
            player.setVideoSurface(surfaceHolder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Releases the player and nulls it, which also stops the progress loop at its next tick, then
     * shows a short "Error!" toast. A new player is built only in onRestart.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        releasePlayer();
        ToastCompat.makeText(VideoActivity.this, "Error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:

                break;
            case Player.STATE_BUFFERING:

                break;
            // READY is reported after preparation and after each seek or buffering pause. Each
            // time, the labels and seek bar bounds are refreshed from the player and the 50 ms
            // progress loop is started.
            case Player.STATE_READY:
                if (player != null) {
                    long d = player.getDuration();
                    long p = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(p)));
                    durationText.setText(timeFormat.format(new Date(d)));
                    // The duration in ms is cast to int for the bar's max. For example, a
                    // 90-second clip gives a max of 90000, so progress maps directly to player
                    // positions.
                    seekBar.setMax((int) d);
                    seekBar.setProgress((int) p);
                    // A zero-delay message starts the loop now. The handler removes pending
                    // messages before posting the next one, so repeated READY events still leave a
                    // single loop.
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            case Player.STATE_ENDED:
                // When looping, the end restarts from 0 and keeps playing state, and the later
                // READY event restarts the progress loop.
                if (looping) {
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_play);
                    }
                    playing = true;
                    ended = false;
                } else {
                    if (playButton != null) {
                        playButton.setImageResource(com.camera.s9.camera.R.drawable.video_pause);
                    }
                    ended = true;
                    // The 50 ms loop keeps running for one more second after the end, so the bar
                    // and label show the final position. It is then stopped, unless a restart in
                    // that second has cleared ended.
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

    @Override
    protected void onRestart() {
        super.onRestart();

        // Comes back from a stopped state by discarding any old player, including one already
        // released after an error, and building a fresh one on the same Uri.
        releasePlayer();

        player = ExoPlayerFactory.newSimpleInstance(VideoActivity.this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(videoSource);
        player.addListener(this);

        // The surface is attached directly because surfaceCreated may not run again for the new
        // player.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        // Resets the flags to match a fresh playback from 0, which it has just started.
        playing = true;
        ended = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoActivity");
        MobclickAgent.onPause(VideoActivity.this);
        // An ended video is already stopped, so only running or paused playback is paused. Its
        // icon switches to video_pause.
        if (!ended) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(com.camera.s9.camera.R.drawable.video_pause);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoActivity");
        MobclickAgent.onResume(VideoActivity.this);
        // After the end, returning to the screen replays from 0. Otherwise playback resumes from
        // where onPause left it, even if the user had paused it before leaving.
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
        super.onDestroy();
        // The player is released before pending progress messages are cleared. Any tick that still
        // runs sees a null player and does nothing.
        releasePlayer();
        mediaUri = null;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Releases the player and then drops the listener and reference. Callers rely on the
            // null field to skip later player calls.
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key exits with the same transition as the cancel button and consumes the event.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 2130771984);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns a frame chosen by MediaMetadataRetriever's default getFrameAtTime(). The retriever
     * is released in finally whether decoding works or throws, and errors from release are
     * ignored.
     */
    public Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            return mediaMetadataRetriever.getFrameAtTime();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Hold the last MediaStore row that matched mediaPath. They are written only by the info
     * button's query and read when that same press builds the dialog.
     */
    private long duration;
    private String displayName;
    private String dataPath;
    private String dateTaken;
    private String sizeText;
    // Refreshes the position text and seek bar every 50 ms while a player exists.
    private Handler progressHandler = new Handler() {
        // Handles only what == 0. Each tick reads the current position, updates the label and seek
        // bar, and reposts itself 50 ms later. Once the player is null, no message is reposted and
        // the loop ends.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long p = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(p)));
                    seekBar.setProgress((int) p);
                    // Clears any pending tick before posting the next, so a READY event's
                    // zero-delay message and this repost never run as two loops.
                    progressHandler.removeMessages(0);
                    Log.d("1324", "handleMessage: mSeekBarHandler currentPosition  = " + p);
                    progressHandler.sendEmptyMessageDelayed(0, 50);
                }
            }
        }
    };
}
