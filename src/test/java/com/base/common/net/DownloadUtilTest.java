/*
 * Tests DownloadUtil's fetch-and-unzip path end to end against MockWebServer. The http.proxy
 * properties send every plain HTTP request to the local server, so the made-up host name never
 * needs to resolve. Each test queues one response, calls downloadAndUnzip, and waits for the
 * request and for the result posted to the main thread. It then checks the listener's event
 * string, the unpacked files and the broadcast.
 */
package com.base.common.net;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads through a local server that stands as the HTTP proxy (http.proxyHost). */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The listener appends here in call order, so one string comparison checks both which
     * callbacks ran and their order.
     */
    private final StringBuilder events = new StringBuilder();
    private File dest;

    private final DownloadUtil.OnDownloadsListener listener = new DownloadUtil.OnDownloadsListener() {
        @Override
        public void onDownloadSuccess(String urlGroupName, String flag) {
            events.append("success:").append(urlGroupName).append('/').append(flag);
        }

        @Override
        public void onDownloadFailed() {
            events.append("failed");
        }

        @Override
        public void onDownloadStart() {
            events.append("start;");
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before each download and cleared in tearDown so that later tests in the same JVM are
        // not routed to a stopped server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // A fresh empty folder for each test lets anHttpErrorLeavesNoFileBehind check that nothing
        // was written.
        dest = Files.createTempDirectory("stickers").toFile();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void download() throws Exception {
        new DownloadUtil(RuntimeEnvironment.getApplication()).downloadAndUnzip(
                "http://downloads.test/pack.zip", dest.getAbsolutePath(), listener, "sticker", "pack");
        // Blocks until the request reaches the server, so the download has surely started before
        // the wait below.
        server.takeRequest();
        // the answer comes back on the main thread
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsAndUnpacksAZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // One 3-byte entry under a subfolder, so the length check below confirms the entry was
        // written out in full at its nested path.
        zip.putNextEntry(new ZipEntry("pack/sticker.png"));
        zip.write(new byte[]{7, 7, 7});
        zip.close();
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));

        download();

        assertEquals("start;success:sticker/pack", events.toString());
        assertEquals(3, new File(dest, "pack/sticker.png").length());
        // No pack.zip may be left in the destination after unpacking.
        assertFalse(new File(dest, "pack.zip").exists());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("all_download_successful", broadcast.getAction());
        // The broadcast carries the same flag that the listener received.
        assertEquals("pack", broadcast.getStringExtra("flag"));
    }

    @Test
    public void anAnswerThatIsNoZipIsReportedAsFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("not a zip"));
        download();
        assertEquals("start;failed", events.toString());
    }

    @Test
    public void anHttpErrorLeavesNoFileBehind() throws Exception {
        // A 404 must end in failure with the destination still empty, so the error body is not
        // saved anywhere.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        download();
        assertEquals("start;failed", events.toString());
        assertTrue(dest.list().length == 0);
    }
}
