/*
 * Tests the filter shop screen end to end: a tap on a pack's row downloads its zip over HTTP, and
 * the test checks the unpacked files, the preference and the row this leaves. A MockWebServer is
 * set as the JVM's HTTP proxy, so the screen's requests for the pack reach it, and Robolectric's
 * ConnectivityManager is made to report a connected Wi-Fi network. The StatFs shadow gives a fixed
 * stat to read free space from. The download finishes on another thread, so the tests sleep and
 * idle the main looper in turns until the row changes or the time runs out.
 */
package com.prinono.studio.main.FilterShop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.system.StructStatVfs;
import android.view.View;
import android.widget.TextView;

import com.camera.s9.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filter packs downloaded through a local server that stands as the HTTP proxy, on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterShopActivityTest.StatFsOfADevice.class)
public class FilterShopActivityTest {

    /** The host's StatFs keeps no stat of its own, which StorageUtils reads: here 4 GB free. */
    @Implements(StatFs.class)
    public static class StatFsOfADevice {
        /**
         * Robolectric sets this to the StatFs being built, so the shadowed constructor can write
         * its field.
         */
        @RealObject
        private StatFs real;

        @Implementation
        protected void __constructor__(String path) {
            // 4096-byte blocks, 1 << 20 of them in total, free and available, give 4096 ×
            // 1,048,576 bytes, 4 GiB; the last argument is the longest name length, 255.
            ReflectionHelpers.setField(real, "mStat", new StructStatVfs(4096, 4096, 1 << 20, 1 << 20, 1 << 20, 0, 0, 0, 0, 0, 255));
        }
    }

    /**
     * Started in setUp and shut down in tearDown, so each test gets its own queue of responses.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        // HttpURLConnection reads the http.proxyHost and http.proxyPort properties, so a plain
        // http request to any host goes to the local server, which answers with the queued
        // response.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so a check of the network type finds Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the properties keeps the proxy from reaching later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** The third pack of FilterShopData.json: Seaside, 2 filters. */
    private static View seasideRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.filter_group_lists);
        // findViewHolderForAdapterPosition finds only rows that have been laid out, which setup()
        // has done for the rows up to position 2.
        return list.findViewHolderForAdapterPosition(2).itemView;
    }

    private void tapToDownload(Activity activity) throws Exception {
        // The click starts the request; takeRequest waits up to five seconds for it, and the line
        // holds the absolute URL because the client is talking to a proxy.
        seasideRow(activity).findViewById(R.id.background).performClick();
        assertEquals("GET http://filters.example.com/camera_filter/seaside_a.zip HTTP/1.1",
                server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
    }

    /**
     * Sleeps in 20 ms steps and idles the main looper after each, so posts from the download
     * thread run; a millis below 20 does no steps.
     */
    private static void runMainLooper(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void aDownloadedPackShowsAsDownloadedAndIsAppliedOnATap() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The zip holds one 3-byte entry for each name in seasideALutFiles, so each unpacked file
        // can be told by its length.
        for (String name : FilterShopResource.seasideALutFiles) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(new byte[]{1, 2, 3});
        }
        zip.close();
        // The zip bytes are the body of the one queued response.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
        Activity activity = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        assertEquals("Seaside", ((TextView) seasideRow(activity).findViewById(R.id.tv_filter_group_name)).getText().toString());
        assertEquals("(0.4M)", ((TextView) seasideRow(activity).findViewById(R.id.tv_filter_group_size)).getText().toString());

        tapToDownload(activity);
        // At most 250 rounds of 20 ms, 5 s in all, to wait for the apply view to show.
        for (int i = 0; i < 250 && seasideRow(activity).findViewById(R.id.apply).getVisibility() != View.VISIBLE; i++) {
            runMainLooper(20);
        }

        assertEquals(View.VISIBLE, seasideRow(activity).findViewById(R.id.apply).getVisibility());
        assertEquals("Seaside - Seaside finished ！", ShadowToast.getTextOfLatestToast());
        // Each file path for the pack under the files dir holds the 3 bytes written, so every
        // entry was unpacked to its place.
        for (String path : FilterShop.getLutFilePaths(app.getFilesDir().getAbsolutePath(), "seaside_a")) {
            assertEquals(3, new File(path).length());
        }
        // The downloaded zip is deleted once it has been unpacked.
        assertFalse(new File(app.getFilesDir(), "filter/seaside_a/seaside_a.zip").exists());
        // A value of 1 under the pack's name in the default preferences marks it as downloaded.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("seaside_a", 0));

        // A new activity reads that mark back, so the row shows apply with no second download.
        Activity again = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        assertEquals(View.VISIBLE, seasideRow(again).findViewById(R.id.apply).getVisibility());
        // On a downloaded row, a tap finishes the screen with result code 1 and the pack name in
        // the apply_filter extra instead of downloading.
        seasideRow(again).findViewById(R.id.background).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, shadowOf(again).getResultCode());
        assertEquals("seaside_a", shadowOf(again).getResultIntent().getStringExtra("apply_filter"));
    }

    @Test
    public void aFailedDownloadMarksNothingDownloaded() throws Exception {
        // The one response is a 404, so the download fails.
        server.enqueue(new MockResponse().setResponseCode(404));
        Activity activity = Robolectric.buildActivity(FilterShopActivity.class).setup().get();

        tapToDownload(activity);
        // A fixed second of looper turns, since no view change marks the end of a failed download.
        runMainLooper(1000);

        assertEquals(View.GONE, seasideRow(activity).findViewById(R.id.apply).getVisibility());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("seaside_a", 0));
        String[] left = new File(app.getFilesDir(), "filter/seaside_a").list();
        // list() gives null when the folder was never made, which counts as empty too.
        assertEquals(0, left == null ? 0 : left.length);
    }
}
