/*
 * Checks the theme list, whose preview images Glide fetches over HTTP. A MockWebServer becomes the
 * HTTP proxy through system properties, so requests for the theme host reach it with the full
 * address in the request line, and serverHasPreviews decides whether a .png request gets a small
 * PNG or a 404. Setup clears Glide's memory and disk caches so every test's loads reach the
 * server, and teardown destroys the activity before dropping the proxy settings and the server.
 * Tests call open(), then requestedPaths() and waitForIcons() to keep pace with loads on
 * background threads.
 */
package com.prinono.studio.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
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

/** The theme list; its previews come through a local server that stands as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Read by the dispatcher on the server's thread, so each test sets it before open() starts any
     * load.
     */
    private boolean serverHasPreviews;
    private ActivityController<ThemeActivity> controller;
    private ThemeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The PNG is built once; each response gets a clone, so serving one preview cannot drain
        // the bytes the next one needs.
        final Buffer png = new Buffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A real 40 by 30 image compressed at quality 100 gives Glide data it can decode into a
        // bitmap.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png.write(bytes.toByteArray());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching ".png " with its trailing space means the path itself ends in .png,
                // just before the protocol part of the request line; any other request, and every
                // request while previews are off, gets a 404.
                return serverHasPreviews && request.getRequestLine().contains(".png ")
                        ? new MockResponse().setHeader("Content-Type", "image/png").setBody(png.clone())
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // With these properties, plain HTTP goes through the local server, so the theme host never
        // has to be reached or resolved.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // nothing kept from another test's loads
        final Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        glide.clearMemory();
        // The disk cache is cleared on a separate thread, and join() waits for it, so no cached
        // preview is left when the screen opens.
        Thread clear = new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        });
        clear.start();
        clear.join();
    }

    @After
    public void tearDown() throws Exception {
        // Glide drops the screen's loads with it, so none is left to the next test
        controller.pause().stop().destroy();
        // Runs the main-thread work that destroying the activity queued, before the proxy settings
        // and server go away.
        shadowOf(getMainLooper()).idle();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; idling afterwards lets the
        // list bind and lay out its rows.
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private ImageView icon(int position) {
        RecyclerView list = activity.findViewById(R.id.theme_list);
        // The position is a child index, which matches the adapter position only while the list
        // sits at its top.
        return list.getChildAt(position).findViewById(R.id.theme_icon);
    }

    /** The paths the server was asked for, once the five previews were asked for. */
    private Set<String> requestedPaths() throws Exception {
        Set<String> paths = new HashSet<>();
        RecordedRequest request;
        // Collects until five distinct paths are seen or a 5-second wait brings no request; since
        // it is a set, repeated requests for one preview count once.
        while (paths.size() < 5 && (request = server.takeRequest(5, TimeUnit.SECONDS)) != null) {
            // a request to the proxy names the whole address: "GET http://host/path HTTP/1.1"
            paths.add(request.getRequestLine().split(" ")[1]);
            // Idling between takes lets finished loads be delivered on the main thread while the
            // next requests arrive.
            shadowOf(getMainLooper()).idle();
        }
        return paths;
    }

    /** The loaded preview, shown directly or cross-faded in over the placeholder. */
    private static boolean loaded(ImageView icon) {
        Drawable drawable = icon.getDrawable();
        // A crossfade wraps the placeholder as layer 0 and the loaded image as layer 1, so only
        // layer 1 is checked.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // A placeholder from resources is not a GlideBitmapDrawable, so an icon still showing it
        // counts as not loaded.
        return drawable instanceof GlideBitmapDrawable;
    }

    private void waitForIcons() throws Exception {
        // The last row is the signal, checked up to 100 times at 20 ms, about 2 s; when previews
        // are 404 it never loads, so the loop runs its full time before the extra 200 ms settle
        // for the other rows.
        for (int i = 0; i < 100 && !loaded(icon(4)); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsTheThemesWithTheirPreviewsFromTheThemeServer() throws Exception {
        serverHasPreviews = true;
        open();

        Set<String> paths = requestedPaths();
        // The set's text is the failure message, so a miss shows every path that was actually
        // requested.
        assertTrue(paths.toString(), paths.contains("http://203.0.113.10/video_editor/theme/preview/lets_fly.png"));
        assertTrue(paths.toString(), paths.contains("http://203.0.113.10/video_editor/theme/preview/so_cool.png"));
        waitForIcons();
        RecyclerView list = activity.findViewById(R.id.theme_list);
        // All five themes are listed, and each of their icons must show a loaded image.
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertTrue("icon " + i, loaded(icon(i)));
        }
    }

    @Test
    public void aPreviewTheServerCannotGiveKeepsThePlaceholder() throws Exception {
        serverHasPreviews = false;
        open();

        // A 404 still counts as a request, so all five previews are asked for even though none
        // arrives.
        assertEquals(5, requestedPaths().size());
        waitForIcons();
        assertFalse(loaded(icon(0)));
        // The icon keeps the drawable created from the placeholder resource when the server cannot
        // supply the image.
        assertEquals(R.drawable.dove_placeholder, shadowOf(icon(0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aThemeTapOpensItsPreviewWithItsAddresses() {
        open();
        RecyclerView list = activity.findViewById(R.id.theme_list);
        // Child 3 is the fourth theme; its tap must start the preview with its title and with the
        // addresses of its JSON and video.
        list.getChildAt(3).findViewById(R.id.theme_item).performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prinono.studio.editor.ThemePreviewActivity", preview.getComponent().getClassName());
        assertEquals("Cheer", preview.getStringExtra("theme_title"));
        assertEquals("http://203.0.113.10/video_editor/theme/json/cheer.json", preview.getStringExtra("theme_json_url"));
        assertEquals("http://203.0.113.10/video_editor/theme/video/cheer.mp4", preview.getStringExtra("theme_video_url"));
    }
}
