/*
 * Tests the two ends of the GIF path. BitmapExtractor samples scaled frames from a video at a set
 * rate over a time span, and GIFEncoder writes frames that are then decoded and compared with the
 * originals. The first test registers timed frames with Robolectric's metadata retriever. The
 * second encodes a noise frame and then a gradient, decodes the first frame with BitmapFactory and
 * both frames with GifFrames. Native graphics mode gives real pixel data for encoding and
 * decoding.
 */
package com.prinono.studio.main.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GIFEncoderTest {

    /** fps 2 over 1..3 s: the frames at 1, 1.5, 2 and 2.5 s, in that order, at the asked size. */
    @Test
    public void extractsFramesAtTheRateOverTheSpan() throws Exception {
        // The temporary path only names the clip; the frames registered for it are what the
        // retriever hands back.
        String video = File.createTempFile("clip", ".mp4").getPath();
        // Eight frames sit every 0.5 s, from 0 to 3.5 s. Frame i has i*30 in its low byte, at most
        // 210, so every frame has its own colour.
        for (int i = 0; i < 8; i++) {
            Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff000000 | i * 30);
            ShadowMediaMetadataRetriever.addFrame(video, i * 500000L, frame);
        }
        BitmapExtractor extractor = new BitmapExtractor();
        extractor.setFps(2);
        // At 2 fps from 1 s to 3 s the samples fall at 1.0, 1.5, 2.0 and 2.5 s, so 3.0 s is not
        // included and the count is 4.
        extractor.setScope(1, 3);
        extractor.setSize(10, 5);

        ArrayList<Bitmap> frames = extractor.createBitmaps(video);

        assertEquals(4, frames.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(10, frames.get(i).getWidth());
            assertEquals(5, frames.get(i).getHeight());
            // Output frame i is input frame i+2, because input frame 2 lies at 2 × 0.5 s = 1 s.
            // Pixel (5,2) is near the middle of the 10×5 result.
            assertEquals(0xff000000 | (i + 2) * 30, frames.get(i).getPixel(5, 2));
        }
    }

    /**
     * A frame of 256 colours in noise (its LZW table fills and starts over many times) comes back
     * exact; a gradient of 4096 colours comes back in its 256 most used, each pixel near its own.
     */
    @Test
    public void framesDecodeBackToTheirPixels() throws Exception {
        // The low and high nibbles of i give each index its own pair, so all 256 colours are
        // distinct and exactly fill a GIF palette.
        int[] colours = new int[256];
        for (int i = 0; i < 256; i++) {
            colours[i] = 0xff000000 | (i & 0xf) << 20 | (i >> 4) << 12 | ((i * 7) & 0xf) << 4;
        }
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(1);
        Bitmap noise = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                noise.setPixel(x, y, colours[random.nextInt(256)]);
            }
        }
        Bitmap gradient = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 128; x++) {
                // Red takes 128 values (x*2) and green 32 (y*8), giving 4096 colours, which is
                // more than a palette can hold.
                gradient.setPixel(x, y, 0xff000000 | (x * 2) << 16 | (y * 8) << 8 | 0x40);
            }
        }
        File gif = File.createTempFile("frames", ".gif");
        GIFEncoder encoder = new GIFEncoder();
        // The bitmap passed to init comes back as the first frame, and its 120×90 size becomes the
        // GIF's size.
        encoder.init(noise);
        encoder.start(gif.getPath());
        encoder.addFrame(gradient);
        encoder.finish();

        Bitmap first = BitmapFactory.decodeFile(gif.getPath());
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // All 256 colours fit the palette, so the first frame must decode exactly.
                assertEquals(noise.getPixel(x, y), first.getPixel(x, y));
            }
        }
        ArrayList<int[]> frames = GifFrames.read(gif);
        assertEquals(2, frames.size());
        // The decoded second frame covers the 120×90 logical screen, so it is compared against the
        // gradient scaled to that size.
        Bitmap scaled = Bitmap.createScaledBitmap(gradient, 120, 90, true);
        int[] second = frames.get(1);
        for (int i = 0; i < second.length; i++) {
            int expected = scaled.getPixel(i % 120, i / 120);
            // Shifts 0, 8 and 16 check blue, green and red, each within 12 levels; alpha is not
            // compared.
            for (int shift = 0; shift < 24; shift += 8) {
                int difference = Math.abs((expected >> shift & 0xff) - (second[i] >> shift & 0xff));
                assertTrue("pixel " + i, difference <= 12);
            }
        }
    }
}
