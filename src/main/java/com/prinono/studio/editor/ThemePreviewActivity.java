/*
 * Previews a theme: it reads a title and two URLs from the launching intent, sizes a 16:9 frame to
 * the screen, and caches the theme's JSON and MP4 in a Theme folder under the app's external files
 * directory when they are not already there. One ExoPlayer does the playback. initViews creates
 * it, and surfaceCreated gives it a surface. onPlayerStateChanged loops it, the pause and resume
 * hooks stop and start it, and onRestart rebuilds it. The theme name, cut from the JSON URL, names
 * both cached files. It is forwarded with editMode and the paths returned for request 2002 to
 * VideoEditActivity.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lanbetec.imageselector.utils.ImageSelectorUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as both the surface callback and the player listener, so releasePlayer also
 * detaches it from the player it drops.
 */
public class ThemePreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    private LinearLayout backButton;
    private TextView titleView;

    /**
     * Null before initViews and after releasePlayer; every use except inside restartPlayer checks
     * for null first.
     */
    private SimpleExoPlayer player;
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    /**
     * Holds the remote video URL unless the MP4 is already cached, in which case it holds the
     * local path; restartPlayer reuses whatever is stored here.
     */
    private Uri videoUri;
    private ProgressBar progressBar;
    private TextView useButton;

    private String themeTitle;
    private String themeVideoUrl;
    private String themeJsonUrl;
    /**
     * Base name of the JSON URL without its extension; it keys both cached files and the editor's
     * themeJsonName extra.
     */
    private String themeName;

    /**
     * Set to 5 when the use button is pressed and forwarded unchanged to VideoEditActivity.
     */
    private int editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361853);
        // initViews must run before bindListeners, which dereferences backButton and useButton
        // assigned there.
        initViews();
        bindListeners();
    }


    private void initViews(){
        // The JSON URL must be present, since lastIndexOf below is called on it directly.
        Intent intent = getIntent();
        themeTitle = intent.getStringExtra("theme_title");
        themeVideoUrl = intent.getStringExtra("theme_video_url");
        themeJsonUrl = intent.getStringExtra("theme_json_url");

        backButton = (LinearLayout)findViewById(R.id.back_up);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(themeTitle);

        videoUri = Uri.parse(themeVideoUrl);
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        useButton = (TextView)findViewById(R.id.theme_use);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        // For example, a 1080 px wide screen at density 3 loses 120 px for the 40 dp, giving a
        // width of 960.
        params.width=ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40); // 屏幕宽度减去两侧边距
        // Continuing the example, 960 / 1.7777777778 rounds to 540, so the frame is 960 by 540.
        params.height=Math.round(params.width/1.7777777778f); // 高宽比 16:9
        videoFrame.setLayoutParams(params);

        // surfaceCreated is where the player built further down gets its output surface and starts
        // playing.
        surfaceView.getHolder().addCallback(this);

        // For .../themes/summer.json, nameStart points just past the last slash and nameEnd at the
        // dot, yielding summer. If the URL's last dot comes before its last slash, subSequence
        // throws.
        int nameStart = themeJsonUrl.lastIndexOf("/") + 1;
        int nameEnd = themeJsonUrl.lastIndexOf(".");
        themeName = themeJsonUrl.subSequence(nameStart, nameEnd).toString();

        File jsonFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme"
                + File.separator + themeName + ".json");
        // readFile2String returns null when the file does not exist or cannot be read, and only
        // then is the JSON requested.
        String jsonValue = FileIOUtils.readFile2String(jsonFile);
        if (jsonValue == null){
            // 请求回对应的json文件
            OkGo.<String>a(themeJsonUrl).execute(new StringCallback(){
                @Override
                public void a(Response<String> response) {
                    String srtResponse = response.d().toString();
                    // The JSON is written only from this callback. Nothing here waits for it, so
                    // the preview continues whether or not the file arrives.
                    if (srtResponse != null){
                        // 保存JSON文件
                        FileIOUtils.writeFileFromString(new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "Theme"
                                + File.separator + themeName + ".json"), srtResponse);
                    }
                }

                @Override
                public void b(Response<String> response) {
                    super.b(response);
                }
            });
        }

        // Whether this MP4 exists decides the source the player reads from.
        File videoFile = new File(getExternalFilesDir(null) + File.separator + "Theme", themeName + ".mp4");
        if (!videoFile.exists()){
            // 请求回视频素材
            OkGo.<File>a(themeVideoUrl)
                    .execute(new FileCallback(getExternalFilesDir(null) + File.separator + "Theme", themeName + ".mp4.tmp") {
                        @Override
                        public void a(Response<File> response) {
                            File downloadedFile = response.d(); // 下载完成后再改为正式文件名
                            if (downloadedFile != null) {
                                downloadedFile.renameTo(new File(getExternalFilesDir(null) + File.separator + "Theme", themeName + ".mp4"));
                            }
                        }

                        @Override
                        public void b(Response<File> response) {
                            super.b(response);
                            File needDeleteFile = response.d(); // 下载失败的文件删除掉,避免下次进来时的存在判断误认为文件已下载
                            if (needDeleteFile != null) {
                                needDeleteFile.delete();
                            }
                        }
                    });

            // Plays straight from themeVideoUrl without waiting for the download, so the cached
            // copy is used only on a later visit to this screen.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(videoSource);
            player.addListener(this);
            // The bar stays visible until onPlayerStateChanged sees STATE_READY.
            progressBar.setVisibility(View.VISIBLE);
        }else{
            // Uri.parse of a bare absolute path gives a URI with no scheme. ExoPlayer's
            // DefaultDataSource treats such URIs as local files.
            videoUri =  Uri.parse(videoFile.getAbsolutePath());
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            player.prepare(videoSource);
            player.addListener(this);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners(){
        // Same finish-and-animate exit as the hardware back key in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemePreviewActivity.this.finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 5;
                // 2002 must match the request code that onActivityResult checks for.
                ImageSelectorUtils.a(ThemePreviewActivity.this, 2002, false, 30);
            }
        });
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Once released here, the player stays null until onRestart rebuilds it, so the null
        // checks elsewhere skip playback.
        releasePlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Player is null if it already failed. Seeking to 0 restarts the clip from the start
        // whenever the surface is recreated.
        if (player != null){
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Looping is done by hand: STATE_ENDED seeks back to 0 and resumes. The bar is hidden only
        // on STATE_READY and never shown again here.
        switch (playbackState) {
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                if (player != null){
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                break;
            case Player.STATE_BUFFERING:
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Builds a fresh player from the stored videoUri; onResume runs after this and seeks to 0
        // again.
        restartPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
        if (player != null){
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (player != null){
            // Only pauses; the player itself survives until onDestroy, onRestart or an error
            // releases it.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Cleared after release; restartPlayer reads this URI, so it must not run after onDestroy.
        videoUri = null;
    }

    private void restartPlayer(){
        progressBar.setVisibility(View.VISIBLE);
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(this);
        // Attaches the holder's current surface directly. If surfaceCreated fires later, it
        // attaches again and seeks to 0.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    private void releasePlayer(){
        // Repeated calls do nothing once player is null, so an error followed by onDestroy
        // releases only once.
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ThemePreviewActivity.this.finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2002 with RESULT_OK is acted on. A null data throws inside the try, and
        // that case and an empty list both show the error toast.
        if(requestCode == 2002){
            if (resultCode == RESULT_OK) {
                try{
                    ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                    if (pathList != null && pathList.size() > 0){
                        Intent intent = new Intent(this, VideoEditActivity.class);
                        intent.putExtra("editMode", editMode);
                        intent.putExtra("themeJsonName", themeName);
                        intent.putStringArrayListExtra("video_pathList", pathList);
                        startActivity(intent);
                        overridePendingTransition(0, R.anim.fade_out);
                        // Finishing here removes the preview from the back stack once the editor
                        // has started.
                        finish();
                    }else {
                        ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass is called for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
