/*
 * Runs Mp4Composer on one clip from a background thread and waits on a latch for the listener's
 * answer. A shadow lets the same track be selected twice. A readable clip is faked through
 * ShadowMediaExtractor with a single AVC track. The tests check the sticker rectangle scaled to
 * the output size and the written output, and for a missing clip the failure count and the absent
 * output.
 */
package com.filter.mp4compose.composer;

import android.media.MediaFormat;

import com.bean.AudioInfoBean;
import com.bean.VideoBean;
import com.filter.more.filter.GlFilter;
import com.filter.more.stickerfilter.StickerFilter;
import com.util.egl.GlAnimationFilterList;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.util.egl.GlFxFilterList;
import com.util.egl.GlImageFilterList;
import com.util.egl.GlStickerFilterList;
import com.util.egl.GlTransitionFilterList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mp4ComposerTest.ReselectingExtractor.class)
public class Mp4ComposerTest {

    /**
     * MediaExtractor lets a selected track be selected again (VideoBean does so); Robolectric's
     * shadow refuses it.
     */
    @Implements(android.media.MediaExtractor.class)
    public static class ReselectingExtractor extends ShadowMediaExtractor {
        /**
         * Only the last index is remembered: a repeat of it is dropped, and any other index goes
         * to the shadow and replaces it.
         */
        private int selected = -1;

        @Implementation
        @Override
        protected void selectTrack(int index) {
            if (index != selected) {
                super.selectTrack(index);
                selected = index;
            }
        }
    }

    /**
     * Collects the outcome across threads. Each final callback counts the latch down once, and the
     * fields are volatile so the test thread sees what the export thread wrote.
     */
    static class Result implements Mp4Composer.Listener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean completed;
        volatile Exception failure;

        @Override
        public void onCompleted() {
            completed = true;
            done.countDown();
        }

        @Override
        public void onFailed(Exception exc) {
            failure = exc;
            done.countDown();
        }

        @Override
        public void onProgress(double d) {
        }
    }

    /**
     * Builds the export for one clip with a 540 x 960 container and target size 720. The given
     * sticker covers 0 to 1000 ms and every other filter list is empty.
     */
    private Mp4Composer composer(String source, File output, StickerFilter sticker, Result result) {
        VideoBean clip = new VideoBean();
        clip.setSourcePath(source);
        Vector<VideoBean> clips = new Vector<>();
        clips.add(clip);
        GlStickerFilterList stickers = new GlStickerFilterList();
        stickers.addPeriod(new GlFilterPeriod(0, 1000, sticker));
        return new Mp4Composer(clips, output.getPath(), RuntimeEnvironment.getApplication(), 0, "")
                .setContainerSize(540, 960)
                .setTargetSize(720)
                .setFilterList1(new GlFilterList())
                .setFilterList2(new GlFxFilterList())
                .setFilterList3(new GlFxFilterList())
                .setFilterList4(new GlImageFilterList())
                .setFilterList5(new GlTransitionFilterList())
                .setStickerFilters(stickers)
                .setAnimationFilters(new GlAnimationFilterList())
                .setAudioTracks(new ArrayList<AudioInfoBean>())
                .setListener(result);
    }

    @Test
    public void exportOfAReadableClipSizesTheStickersToTheOutputAndCompletes() throws Exception {
        File source = File.createTempFile("clip", ".mp4");
        // Registers a 540 x 960 AVC track with one 64-byte sample for the temp file's path, so the
        // extractor can open a file that holds no real video.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 540, 960), new byte[64]);
        StickerFilter sticker = new StickerFilter(RuntimeEnvironment.getApplication());
        // Left 100, top 200, right 300, bottom 400, in container pixels.
        sticker.setRect(100, 200, 300, 400);
        Result result = new Result();
        composer(source.getPath(), File.createTempFile("out", ".mp4"), sticker, result).startInBackground();

        // The export runs off the test thread; 20 s bounds the wait, so a stuck export fails here
        // instead of hanging.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        assertNull(result.failure);
        assertTrue(result.completed);
        // A 540 x 960 container at target size 720 gives a 720 x 1280 output: rects scale by 4/3.
        assertEquals(133, sticker.getRectLeft());
        assertEquals(266, sticker.getRectTop());
        assertEquals(400, sticker.getRectRight());
        assertEquals(533, sticker.getRectBottom());
        // The static path on Mp4ComposerEngine must name a file that exists.
        assertTrue(new File(Mp4ComposerEngine.outputFilePath).isFile());
    }

    @Test
    public void aMissingClipFailsAfterOneRetryAndTellsTheListener() throws Exception {
        File output = File.createTempFile("out", ".mp4");
        // failureCount is static and outlives each test, so the check compares against its value
        // before this run.
        int failures = Mp4Composer.failureCount;
        Result result = new Result();
        composer("/nonexistent/clip.mp4", output, new StickerFilter(RuntimeEnvironment.getApplication()), result)
                .startInBackground();

        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        assertFalse(result.completed);
        assertNotNull(result.failure);
        // Two more failures: the first attempt and its one retry both fail on the missing path.
        assertEquals(failures + 2, Mp4Composer.failureCount);
        // createTempFile made this file, so its absence shows that the failed export removed it.
        assertFalse(output.exists());
    }
}
