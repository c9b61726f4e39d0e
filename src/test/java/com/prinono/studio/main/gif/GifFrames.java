package com.prinono.studio.main.gif;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Test helper: every frame of a GIF, read with the JDK's GIF reader (Android's own decoders give
 * the first frame only), as ARGB pixels of the logical screen.
 */
public class GifFrames {

    public static ArrayList<int[]> read(File gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream in = ImageIO.createImageInputStream(gif);
        reader.setInput(in);
        ArrayList<int[]> frames = new ArrayList<>();
        for (int i = 0, count = reader.getNumImages(true); i < count; i++) {
            BufferedImage image = reader.read(i);
            frames.add(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
        }
        in.close();
        return frames;
    }
}
