/*
 * Tests the feedback chat screen against a local ProjectServer set as the JVM's HTTP proxy, so the
 * screen's requests reach it whatever host they name. With robolectric.bindRealServices set, the
 * service the screen binds runs its own code, and the tests wait for the list's count or the
 * latest toast by sleeping and idling the main looper. One test posts a message with a screenshot,
 * answers it on the server and checks that the reply shows, its time is stored and the chat
 * returns on a new screen; the other stops the server first and checks that the unsent message is
 * kept.
 */
package com.prinono.studio.main.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.s9.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import host.MediaStoreProvider;
import server.ProjectServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen against the project's server stand-in (stubs/server), reached as the HTTP
 * proxy; Android binds GetFeedBackService for real (robolectric.bindRealServices).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackMoreActivityTest {

    /**
     * The server's storage root; a posted message shows up under it as feedback/<uid>.json.
     */
    private File folder;
    private ProjectServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = Files.createTempDirectory("server").toFile();
        // Port 0 is passed; the port in use is read back through getPort for the proxy property.
        server = new ProjectServer(folder, 0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Set before any activity is built, so the service bound during each test runs its own
        // code.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Each test leaves the screen, so that the reply service stops asking before the proxy goes. */
    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("robolectric.bindRealServices");
        // Stopped after the properties are cleared, so the next test starts from a new server and
        // folder.
        server.stop();
    }

    private static ListView list(ActivityController<FeedBackMoreActivity> controller) {
        return controller.get().findViewById(R.id.feedback_lv_message);
    }

    /**
     * Polls up to 250 times, 20 ms apart, 5 s in all, idling the main looper so results posted
     * from other threads reach the list; the final assert fails with the count reached if time
     * runs out.
     */
    private static void awaitCount(ActivityController<FeedBackMoreActivity> controller, int count) throws InterruptedException {
        for (int i = 0; i < 250 && list(controller).getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, list(controller).getAdapter().getCount());
    }

    /**
     * The text goes in the input box first, since submit sends what the box holds.
     */
    private static void send(FeedBackMoreActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.feedback_et_message)).setText(text);
        activity.findViewById(R.id.feedback_btn_submit).performClick();
    }

    /** Picks a photo of the media store as the screenshot, as the gallery would hand it back. */
    private void attachScreenshot(FeedBackMoreActivity activity) throws Exception {
        // Sets up the media store provider so a uri can be added to it.
        MediaStoreProvider.install();
        File shot = new File(app.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(shot);
        // An 8 by 6 blank bitmap saved as PNG is enough for a picture to attach.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Adds the file to the media store and gets back the uri a gallery pick would return.
        Uri uri = MediaStoreProvider.add(app, shot, 1700000000L, 0);
        // Registers the file's bytes as the stream the content resolver opens for this uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(shot));
        activity.findViewById(R.id.feedback_rl_addimage).performClick();
        // The click starts a pick intent, which the shadow keeps in its queue of started
        // activities.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the uri back as the gallery would, after which the screen shows the file's name
        // and the image row.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("shot.png", ((TextView) activity.findViewById(R.id.feedback_tv_image_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_layout).getVisibility());
    }

    /** The developer answers on the server (its reply endpoint), as the user's chat. */
    private void reply(String uid, String text) throws Exception {
        // The uid in the query picks the chat the reply goes to; writing to the output stream
        // after setDoOutput makes the request a POST with the UTF-8 text as its body.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/web_feedback_wallpaper/feedback/reply_back.php?uid=" + uid).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and waits for the answer, which must be 200.
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    @Test
    public void aSentMessageIsAnsweredInTheChatAndKept() throws Exception {
        ActivityController<FeedBackMoreActivity> controller = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        // Lets the first load settle with an empty chat before sending.
        awaitCount(controller, 0);
        attachScreenshot(controller.get());
        send(controller.get(), "The flash does not fire");
        // Once the post succeeds, the sent message is the one item in the list and the success
        // toast shows.
        awaitCount(controller, 1);
        assertEquals(app.getString(R.string.feedback_succeed), ShadowToast.getTextOfLatestToast());
        // The uid the screen posted under names the file the server wrote.
        String uid = AppUtil.getOrCreateUid();
        String posted = new String(Files.readAllBytes(new File(folder, "feedback/" + uid + ".json").toPath()), "UTF-8");
        assertTrue(posted.contains("\"content\":\"The flash does not fire\""));
        assertTrue(posted.contains("\"screenshot\":\"shot.png\""));
        // The screenshot is posted as base64 text, and /9j/ is how base64 of JPEG data begins, so
        // the PNG went out as JPEG.
        assertTrue(posted.contains("\"image\":\"/9j/"));

        reply(uid, "Fixed in the next version");
        // back on the screen: the service is bound again and asks for the replies
        controller.pause().stop().restart().resume();
        awaitCount(controller, 2);
        // Item 0 is the reply and item 1 the user's message, so the newer entry comes first.
        MessageInfo answer = (MessageInfo) list(controller).getAdapter().getItem(0);
        assertEquals("Fixed in the next version", answer.getContent());
        // A fresh reply comes with type 1 and marked as unread.
        assertEquals(1, answer.getType());
        assertFalse(answer.isRead());
        // The reply's timestamp is saved as time in the cache preferences.
        assertEquals(answer.getTimestamp(), app.getSharedPreferences("cache", Context.MODE_PRIVATE).getLong("time", 0));

        // the chat is kept in CHATDATA.txt; the next visit shows it and asks only for newer replies
        controller.pause().stop();
        File chat = new File(FileUtil.getFeedBackPath(FeedBackMoreActivity.productName), "CHATDATA.txt");
        // The loop only sleeps, without idling the looper, until the reply text shows up in the
        // file, for at most 5 s.
        for (int i = 0; i < 250 && !new String(Files.readAllBytes(chat.toPath()), "UTF-8").contains("next version"); i++) {
            Thread.sleep(20);
        }
        ActivityController<FeedBackMoreActivity> next = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        awaitCount(next, 2);
        // Half a second more of looper time lets a late request for replies run; the count stays
        // 2, so the reply is not added twice.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list(next).getAdapter().getCount());
        assertEquals("Fixed in the next version", ((MessageInfo) list(next).getAdapter().getItem(0)).getContent());
        assertEquals("The flash does not fire", ((MessageInfo) list(next).getAdapter().getItem(1)).getContent());
        next.pause().stop();
    }

    @Test
    public void aFailedPostKeepsTheMessageToSendAgain() throws Exception {
        // Stopping the server before the screen opens makes the post fail.
        server.stop();
        ActivityController<FeedBackMoreActivity> controller = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        FeedBackMoreActivity activity = controller.get();
        send(activity, "Crash on start");
        String fail = app.getString(R.string.feedback_fail);
        // Waits up to 5 s for the fail toast, idling the looper so it can show.
        for (int i = 0; i < 250 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        // The failed text is saved as content_cache in the cache preferences and stays in the
        // input box, and the list stays empty.
        assertEquals("Crash on start", app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("content_cache", ""));
        assertEquals("Crash on start", ((EditText) activity.findViewById(R.id.feedback_et_message)).getText().toString());
        assertEquals(0, list(controller).getAdapter().getCount());
        controller.pause().stop();
    }
}
