package com.prinono.studio.editor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project for the editor's tests, opened the ways the program opens one: the media files the
 * photo picker hands on (videos with their length and size known to the host's media shadows,
 * photos as real JPEGs) and the intents that ThemePreviewActivity and DraftActivity send. As a
 * rule it stands as the HTTP proxy (a local server answering with the files given to serve, else
 * 404), since the editor's panels ask the code's servers for their lists when they are made.
 */
public class EditorProject extends ExternalResource {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> files = new HashMap<>();

    /** Answers a request for path (e.g. /posterMake/fonts_cfg/fonts_cfg.txt) with body. */
    public void serve(String path, byte[] body) {
        files.put(path, body);
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // a request to the proxy names the whole address: "GET http://host/path HTTP/1.1"
                String path = HttpUrl.parse(request.getRequestLine().split(" ")[1]).encodedPath();
                byte[] body = files.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    /** A video of durationMs, width x height, at DCIM/Camera/name. */
    public static File video(String name, long durationMs, int width, int height) throws IOException {
        File file = file(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return file;
    }

    /** A width x height JPEG photo at DCIM/Camera/name. */
    public static File photo(String name, int width, int height) throws IOException {
        File file = file(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** A music file of durationMs that the music panel and its players can open. */
    public static File music(String name, long durationMs) throws IOException {
        File file = file(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return file;
    }

    private static File file(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Media players behave as a device's do when called in a state they can't act in (the
     * editor's background-music player starts with no music): they report an error instead of
     * failing.
     */
    public static void emulateMediaPlayers() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
    }

    /** The intent ThemePreviewActivity sends once the picker gave these files. */
    public static Intent picked(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, VideoEditActivity.class)
                .putExtra("editMode", 5)
                .putExtra("themeJsonName", "cheer")
                .putStringArrayListExtra("video_pathList", paths);
    }

    /** The intent DraftActivity sends to open draft id. */
    public static Intent draft(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("video_source", "draft")
                .putExtra("draftIndex", id)
                .putExtra("editMode", -1);
    }

    /** The draft list's file (draft.json). */
    public static File draftFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "draft.json");
    }

    /**
     * Opens the editor with intent and lets the work it posts run (the panels restore a draft one
     * second after they are made). A photo clip plays over the editor's blank video, which the host
     * is told lasts 10 s.
     */
    public static ActivityController<VideoEditActivity> open(Intent intent) {
        emulateMediaPlayers();
        File blank = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), VideoEditActivity.BLANK_VIDEO_ASSET);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(blank.getPath()), new ShadowMediaPlayer.MediaInfo((int) VideoEditActivity.BLANK_VIDEO_MS, 0));
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return controller;
    }
}
