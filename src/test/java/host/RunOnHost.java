package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.image.singleselector.entry.DataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part under Robolectric. It creates the manifest's
 * Application, starts the launcher activity (or -Dhost.activity with -Dhost.extras=k=v,...) on a
 * device with a back and a front camera (CameraHost),
 * prints the view tree and saves a screenshot (-Dhost.png, default target/host/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunOnHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("host.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("no launcher activity in the manifest");
                return;
            }
        } else {
            intent = new Intent().setClassName(app, name);
        }
        for (String pair : System.getProperty("host.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                putExtra(intent, pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        String media = System.getProperty("host.media", "");
        if (!media.isEmpty()) {
            addMedia(app, new File(media));
        }
        // the gallery's viewer: -Dhost.gallery.paths=a.jpg,b.mp4 hands these paths to
        // ShowProductionImageActivity as its callers (the gallery, the camera) do, through DataHolder
        String galleryPaths = System.getProperty("host.gallery.paths", "");
        if (!galleryPaths.isEmpty()) {
            DataHolder.setPaths(new ArrayList<>(Arrays.asList(galleryPaths.split(","))));
        }
        // the video editor's camera: -Dhost.camera=true gives the device one back camera
        // that offers every colour effect, and the CAMERA permission
        if (Boolean.getBoolean("host.camera")) {
            addCamera(app);
        }
        // the launcher, the camera screen, on its device: a back and a front camera, its
        // permissions granted
        if (name.isEmpty()) {
            CameraHost.install(app);
        }
        // media players act as a device's: a call in a state they can't act in reports an error
        // (the editor's background-music player starts with no music), and a file the host was
        // told nothing about plays as 5 s (the editor's blank video under a photo)
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        // the video editor's drafts: -Dhost.draft=FILE is the app's draft.json, read
        // before the start and written back after it (-Dhost.back=true leaves the screen with Back,
        // which saves the editor's project as a draft)
        String draft = System.getProperty("host.draft", "");
        File appDraft = new File(app.getExternalFilesDir(null), "draft.json");
        if (!draft.isEmpty() && new File(draft).exists()) {
            Files.copy(new File(draft).toPath(), appDraft.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Work the activity hands to other threads (a media store load) posts back to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + type.getName());
        print(root, "");
        File png = new File(System.getProperty("host.png", "target/host/screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
        if (Boolean.getBoolean("host.back")) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!draft.isEmpty() && appDraft.exists()) {
            Files.copy(appDraft.toPath(), new File(draft).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("drafts: " + new String(Files.readAllBytes(appDraft.toPath()), "UTF-8").replaceAll(".*\\\"id\\\":\\[([0-9,]*)\\].*", "$1"));
        }
    }

    /**
     * -Dhost.media=DIR: storage mounted, storage permissions granted, and every file under DIR put in
     * the test media store (.mp4 as a 5 s video, .mp3/.aac as 5 s music that the player can play,
     * anything else as a photo), dated by its file time.
     */
    private static void addMedia(Application app, File dir) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        ArrayDeque<File> files = new ArrayDeque<>();
        files.add(dir);
        while (!files.isEmpty()) {
            File file = files.poll();
            File[] children = file.listFiles();
            if (children != null) {
                files.addAll(Arrays.asList(children));
                continue;
            }
            MediaStoreProvider.add(app, file, file.lastModified() / 1000, 5000);
            if (file.getName().endsWith(".mp4")) {
                ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            }
            if (file.getName().matches(".*\\.(mp3|aac)")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            }
        }
    }

    private static void addCamera(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** Numbers become int extras, true/false boolean extras, [a;b] a list of strings, anything else a string. */
    private static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("[") && value.endsWith("]")) {
            intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(";"))));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
