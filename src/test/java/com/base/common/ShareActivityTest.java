/*
 * Robolectric tests of the share screen for one saved photo. setUp writes a small PNG, opens
 * ShareActivity with its path and waits out the tap delay. Each test then taps one control and
 * checks what the activity started, the toast it showed or the preview it loaded.
 * MediaStoreProvider supplies the content rows that the share Uri is checked against.
 */
package com.base.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.base.common.imageanim.PicViewActivity;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private File photo;
    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity is built so that the share path can resolve the file to a
        // media store row, which sharesTheSavedPhoto reads back through the content resolver.
        MediaStoreProvider.install();
        photo = File.createTempFile("saved", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        // Any image that decodes will do; 8 x 6 pixels keeps the file small.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The activity reads the photo path from the "extra_output" extra; the bare Intent in
        // moreShareWithoutTheFileSaysError leaves it out.
        Intent intent = new Intent().putExtra("extra_output", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // every button waits one second after the last handled tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheSavedPhoto() throws Exception {
        ImageView preview = activity.findViewById(R.id.profile_image);
        // The preview loads off the main thread and posts back. The loop sleeps and drains the
        // main looper up to 100 times at 20 ms each, about two seconds, and stops as soon as a
        // drawable is set.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void sharesTheSavedPhoto() {
        activity.findViewById(R.id.more_share).performClick();
        // The share button wraps an ACTION_SEND intent in a chooser; the inner intent is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the file's row in the media store
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must point to a row whose "_data" column is the photo's own absolute
        // path.
        Cursor row = activity.getContentResolver().query(stream, new String[]{"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(photo.getAbsolutePath(), row.getString(0));
    }

    @Test
    public void previewOpensThePictureViewer() {
        activity.findViewById(R.id.profile_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the path in "image_file". It is then built from that same intent to
        // check that it opens with an ImageView.
        assertEquals(photo.getAbsolutePath(), intent.getStringExtra("image_file"));

        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        assertTrue(viewer.findViewById(R.id.pic_view) instanceof ImageView);
    }

    @Test
    public void shareToAnAppThatIsNotInstalledSaysSo() {
        activity.findViewById(R.id.instagram).performClick();
        // The test device has no such app installed, so the tap must end in this toast.
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreShareWithoutTheFileSaysError() {
        // The file is deleted after the activity has opened, so the tap finds the path but no file
        // behind it.
        assertTrue(photo.delete());
        activity.findViewById(R.id.more_share).performClick();
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());

        // opened with no file at all, neither handed nor stored
        ShareActivity bare = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        // The new activity has its own tap delay, so it is waited out before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Cleared so the assertion reads this tap's toast and not the one left by the first half.
        ShadowToast.reset();
        bare.findViewById(R.id.more_share).performClick();
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }
}
