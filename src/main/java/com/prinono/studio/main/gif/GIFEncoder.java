/*
 * Encodes frames into an animated GIF written straight to a file stream. The calls must come in
 * order: init fixes the size from the first frame; start opens the stream and writes the header,
 * the loop block and that first frame; each addFrame builds a palette for one more frame and
 * writes it; finish writes the trailer and closes the stream. The inner BlockWriter writes to the
 * same stream and packs each frame's LZW codes into sub-blocks.
 */
package com.prinono.studio.main.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Writes an animated GIF (GIF89a, looping): init with the first frame, start with the file, add
 * the other frames, finish. Each frame gets its own palette of its (up to) 256 most used colours,
 * and its pixels are LZW-compressed. Frames of another size are scaled to the first one's.
 */
public class GIFEncoder {

    /** Time each frame shows, in hundredths of a second: the camera takes 4 frames a second. */
    private int delay = 25;
    /**
     * Set by init from the first frame; every later frame is scaled to this size.
     */
    private int width;
    private int height;
    private Bitmap firstFrame;
    /**
     * Null until start and again after finish; BlockWriter writes through it too.
     */
    private OutputStream out;

    public void init(Bitmap first) {
        width = first.getWidth();
        height = first.getHeight();
        firstFrame = first;
    }

    public void start(String path) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        // Logical screen width and height, little-endian as writeShort writes them.
        writeShort(width);
        writeShort(height);
        // no global colour table; background colour 0; square pixels
        out.write(0);
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xff, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block: 1, then the loop count 0 (little-endian, 0 meaning forever), then
        // the 0 terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
        // The first frame is written here, so callers add only the frames after it.
        addFrame(firstFrame);
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // palette: the most used colours at 4 bits a channel, each the mean of its pixels
        int[] count = new int[4096];
        long[] sums = new long[4096 * 3];
        for (int pixel : pixels) {
            // The bin key keeps the top 4 bits of red, green and blue: pixel 0xFF3A7C1E gives
            // 0x300 | 0x70 | 0x1 = key 0x371.
            int key = ((pixel >> 12) & 0xf00) | ((pixel >> 8) & 0xf0) | ((pixel >> 4) & 0xf);
            count[key]++;
            sums[key * 3] += (pixel >> 16) & 0xff;
            sums[key * 3 + 1] += (pixel >> 8) & 0xff;
            sums[key * 3 + 2] += pixel & 0xff;
        }
        Integer[] keys = new Integer[4096];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        final int[] counts = count;
        // Bins are ordered most used first, so the palette takes the busiest bins.
        Arrays.sort(keys, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return counts[b] - counts[a];
            }
        });
        int colours = 0;
        // Only bins that hold pixels count, and at most 256 of them.
        while (colours < 256 && count[keys[colours]] > 0) {
            colours++;
        }
        // The smallest power of two at or above colours, at least 2: 5 colours give bits 3, an
        // 8-entry table of 24 bytes whose unused entries stay 0.
        int bits = 1;
        while ((1 << bits) < colours) {
            bits++;
        }
        byte[] palette = new byte[3 << bits];
        for (int i = 0; i < colours; i++) {
            int key = keys[i];
            for (int c = 0; c < 3; c++) {
                palette[i * 3 + c] = (byte) (sums[key * 3 + c] / count[key]);
            }
        }
        // each used bin to its nearest palette colour
        int[] index = new int[4096];
        // Each palette colour lies inside its own bin, so a palette bin maps to its own entry at
        // distance 0; the other used bins go to the nearest entry by squared RGB distance.
        for (int key = 0; key < 4096; key++) {
            if (count[key] == 0) {
                continue;
            }
            int r = (int) (sums[key * 3] / count[key]);
            int g = (int) (sums[key * 3 + 1] / count[key]);
            int b = (int) (sums[key * 3 + 2] / count[key]);
            int best = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < colours; i++) {
                int dr = r - (palette[i * 3] & 0xff);
                int dg = g - (palette[i * 3 + 1] & 0xff);
                int db = b - (palette[i * 3 + 2] & 0xff);
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            index[key] = best;
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            indices[i] = (byte) index[((pixel >> 12) & 0xf00) | ((pixel >> 8) & 0xf0) | ((pixel >> 4) & 0xf)];
        }

        // graphic control extension: the frame's delay, no transparency
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        writeShort(delay);
        out.write(0);
        out.write(0);
        // image descriptor with a local colour table of 2^bits colours
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 0x80 marks a local colour table, and the low 3 bits hold bits - 1, so the table has
        // 2^bits entries.
        out.write(0x80 | (bits - 1));
        out.write(palette);
        // GIF needs a minimum code size of at least 2, even for a 2-colour palette.
        writeLzw(indices, Math.max(2, bits));
    }

    public void finish() throws IOException {
        out.write(0x3b);
        out.close();
        out = null;
        firstFrame = null;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * Clear is 2^minCodeSize, end of data is clear + 1, and new codes start at clear + 2; codes
     * maps a prefix code and the next index, packed as prefix << 8 | pixel, to the code for that
     * longer string.
     */
    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        BlockWriter blocks = new BlockWriter();
        int clear = 1 << minCodeSize;
        int next = clear + 2;
        int codeSize = minCodeSize + 1;
        HashMap<Integer, Integer> codes = new HashMap<>();
        blocks.write(clear, codeSize);
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int pixel = indices[i] & 0xff;
            int key = (prefix << 8) | pixel;
            Integer code = codes.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            blocks.write(prefix, codeSize);
            // the decoder widens its codes once the table reaches the width's limit
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            // Once the table nears its 4096-code limit, a clear code is written and the table,
            // code width and next code start over.
            if (next < 4095) {
                codes.put(key, next++);
            } else {
                blocks.write(clear, codeSize);
                codes.clear();
                next = clear + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = pixel;
        }
        // The last pending string goes out, then the end code, after the same widening check so
        // the decoder reads the end code at the right width.
        blocks.write(prefix, codeSize);
        if (next >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        blocks.write(clear + 1, codeSize);
        blocks.flush();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    /** Packs codes low bit first into data sub-blocks of up to 255 bytes. */
    private class BlockWriter {
        private final byte[] block = new byte[255];
        private int length;
        private int bitBuffer;
        private int bitCount;

        /**
         * New bits go above the pending ones; whole bytes are taken off the bottom, so fewer than
         * 8 bits stay pending.
         */
        void write(int code, int size) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[length++] = (byte) b;
            // A full 255-byte sub-block is written at once, preceded by its length byte.
            if (length == block.length) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }

        void flush() throws IOException {
            // Pads the last partial byte with zero bits before the remaining sub-block is written.
            if (bitCount > 0) {
                put(bitBuffer & 0xff);
                bitBuffer = 0;
                bitCount = 0;
            }
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }
    }
}
