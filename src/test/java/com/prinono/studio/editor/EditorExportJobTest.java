package com.prinono.studio.editor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import android.graphics.Bitmap;

import com.filter.more.bean.StickerFilterInfoBean;
import com.filter.more.stickerfilter.StickerFilter;
import com.filter.mp4compose.composer.Mp4Composer;
import com.filter.mp4compose.composer.Mp4ComposerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export: the editor hands its project to VideoProgressActivity, which builds the filter
 * lists and runs Mp4Composer; the editor opens the share page with the file made. The codecs are
 * the host's shadows: the composer's steps run, the frames are not real pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Mp4ComposerTest.ReselectingExtractor.class, DeviceGl.class, DeviceGl.Textures.class})
public class EditorExportJobTest {

    @Rule
    public final EditorProject project = new EditorProject();

    /**
     * A video the editor, the player and the export's extractor can all read, of no length: the
     * host's decoder hands no frame to the export's SurfaceTexture, so only a video the export
     * draws no frame of can be exported here.
     */
    private static File readableVideo(String name) throws Exception {
        File video = EditorProject.video(name, 0, 640, 360);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360), new byte[64]);
        return video;
    }

    /** Runs the export screen with the intent the editor sent, until it closes; its result code. */
    private static int export(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.tv_edit_export).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VideoProgressActivity.class.getName(), sent.intent.getComponent().getClassName());
        VideoProgressActivity progress = Robolectric.buildActivity(VideoProgressActivity.class, sent.intent).setup().get();
        for (int i = 0; i < 300 && !progress.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress.isFinishing());
        int result = shadowOf(progress).getResultCode();
        shadowOf(editor).receiveResult(sent.intent, result, null);
        return result;
    }

    @Test
    public void anExportedProjectOpensTheSharePageWithItsFile() throws Exception {
        VideoEditActivity editor = EditorProject.open(EditorProject.picked(readableVideo("a.mp4"))).get();

        assertEquals(Activity.RESULT_OK, export(editor));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("extra_output")).isFile());
    }

    @Test
    public void aClipTheExportCannotReadFailsAfterOneRetryAndOpensNoSharePage() throws Exception {
        VideoEditActivity editor = EditorProject.open(EditorProject.picked(EditorProject.video("a.mp4", 2000, 640, 360))).get();
        int failures = Mp4Composer.failureCount;

        assertEquals(Activity.RESULT_CANCELED, export(editor));
        assertEquals(failures + 2, Mp4Composer.failureCount);
        assertTrue(!new File(VideoEditActivity.exportPath).exists());
        shadowOf(editor).getNextStartedActivity();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aStickerIsLaidOverTheFrameInItsSpanAsTheExportSetsItUp() {
        // as VideoProgressActivity sets a sticker up: the editor sets no bitmap rotation (0)
        StickerFilter sticker = new StickerFilter(RuntimeEnvironment.getApplication());
        sticker.setFrames(Collections.singletonList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        sticker.setStartTime(1000);
        sticker.setEndTime(2000);
        sticker.setAlpha(new StickerFilterInfoBean().getBitmapRotation());
        sticker.setViewSize(64, 64);
        DeviceGl.reset();

        sticker.setTime(1500);
        sticker.drawFrame(1, null, null);
        assertEquals(1f, DeviceGl.uniforms.get("overlayAlpha"), 0);
        assertEquals(1, DeviceGl.textures.size());
        sticker.setTime(2500);
        sticker.drawFrame(1, null, null);
        assertEquals(0f, DeviceGl.uniforms.get("overlayAlpha"), 0);
    }
}
