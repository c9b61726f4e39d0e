/*
 * Checks the theme preview screen, opened with the same three extras the theme list sends. A
 * MockWebServer stands as the HTTP proxy and answers only the cheer JSON and a 4096-byte video,
 * with 404 for anything else. The first test waits until both files are stored under the external
 * files directory's "Theme" folder, then follows "Use" through the photo picker's result into the
 * editor's launch intent. The second test returns an empty pick and checks that the editor never
 * starts and the preview stays open.
 */
package com.prinono.studio.editor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanbetec.imageselector.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme preview, opened as the theme list opens it: it keeps the theme's JSON and video from
 * the theme server (a local server standing as the HTTP proxy), and "Use" starts a project from
 * the photos and videos picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request to a proxy carries the absolute address, so index 1 is the whole
                // address and endsWith matches the path whatever the host.
                String path = request.getRequestLine().split(" ")[1];
                if (path.endsWith("/video_editor/theme/json/cheer.json")) {
                    return new MockResponse().setBody("{\"theme\":\"cheer\"}");
                } else if (path.endsWith("/video_editor/theme/video/cheer.mp4")) {
                    // The video is 4096 zero bytes; the test waits for exactly this length, so the
                    // wait and the assertion must change together with it.
                    return new MockResponse().setBody(new Buffer().write(new byte[4096]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set before any activity is built, so the downloads the preview starts when it opens
        // already go through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        // Proxy settings are cleared before the server stops, so later tests in the same JVM
        // connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static Intent themeIntent() {
        // as ThemeActivity sends it for its fourth theme
        return new Intent(RuntimeEnvironment.getApplication(), ThemePreviewActivity.class)
                .putExtra("theme_title", "Cheer")
                .putExtra("theme_json_url", "http://203.0.113.10/video_editor/theme/json/cheer.json")
                .putExtra("theme_video_url", "http://203.0.113.10/video_editor/theme/video/cheer.mp4");
    }

    @Test
    public void keepsTheThemeFilesAndUsesThePickedMediaForANewProject() throws Exception {
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, themeIntent()).setup().get();
        assertEquals("Cheer", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        File themeDir = new File(activity.getExternalFilesDir(null), "Theme");
        File json = new File(themeDir, "cheer.json");
        File video = new File(themeDir, "cheer.mp4");
        // Polls up to 250 times 20 ms, about 5 s, until the JSON exists and the video has reached
        // its full 4096 bytes; checking the length keeps the test from reading a partly written
        // file, and idling runs the main-thread callbacks of the downloads.
        for (int i = 0; i < 250 && !(json.exists() && video.length() == 4096); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("{\"theme\":\"cheer\"}", new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        assertEquals(4096, video.length());
        // The first recorded request names the theme host, showing the download went through the
        // proxy with its full address.
        assertTrue(server.takeRequest(1, TimeUnit.SECONDS).getRequestLine().contains("203.0.113.10"));

        activity.findViewById(R.id.theme_use).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started for a result under request code 2002, and receiveResult below
        // hands that code back to the activity.
        assertEquals(2002, picker.requestCode);

        ArrayList<String> picked = new ArrayList<>(Arrays.asList("/sdcard/DCIM/Camera/a.mp4", "/sdcard/DCIM/Camera/b.jpg"));
        // receiveResult calls the activity's onActivityResult with the request code of the
        // matching started intent, here with two picked paths.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the JSON's base name, cheer from cheer.json, and the picked paths
        // unchanged and in order.
        assertEquals(5, editor.getIntExtra("editMode", 0));
        assertEquals("cheer", editor.getStringExtra("themeJsonName"));
        assertEquals(picked, editor.getStringArrayListExtra("video_pathList"));
        // Once the editor is started, the preview finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyPickStaysOnThePreview() {
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, themeIntent()).setup().get();
        activity.findViewById(R.id.theme_use).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        // Drains every started intent, so none of them, in any position, may be the editor.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(VideoEditActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // An empty pick only shows the error toast, and the preview is left open.
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
