package com.filter.mp4compose.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the FFmpeg argument lists (without the program name) of the export's audio work. Times
 * are in ms.
 */
public class FFmpegCommandUtils {

    /**
     * The video stream copied as it is, with the audio (re-encoded to AAC) padded with silence or
     * cut so that it ends with the video.
     */
    public static String[] mergeVideoAudio(String videoPath, String audioPath, String outputPath) {
        return new String[]{"-y", "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", outputPath};
    }

    /**
     * The first audio stream of a media file, as AAC.
     */
    public static String[] extractAudio(String inputPath, String outputPath) {
        return new String[]{"-y", "-i", inputPath, "-vn", "-map", "0:a:0", "-c:a", "aac", outputPath};
    }

    /**
     * The audio from startMs up to endMs.
     */
    public static String[] cutAudio(String inputPath, String outputPath, long startMs, long endMs) {
        return new String[]{"-y", "-ss", seconds(startMs), "-i", inputPath, "-t", seconds(endMs - startMs),
                "-vn", "-c:a", "aac", outputPath};
    }

    /**
     * The audio with its volume multiplied by volume (1 keeps it).
     */
    public static String[] adjustVolume(String inputPath, float volume, String outputPath) {
        return new String[]{"-y", "-i", inputPath, "-af", "volume=" + volume, "-c:a", "aac", outputPath};
    }

    /**
     * The pieces one after the other. A null piece path is silence of the matching length.
     */
    public static String[] concatAudio(List<String> inputPaths, List<Long> silenceMs, String outputPath) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < inputPaths.size(); i++) {
            if (inputPaths.get(i) != null) {
                args.add("-i");
                args.add(inputPaths.get(i));
            } else {
                args.add("-f");
                args.add("lavfi");
                args.add("-t");
                args.add(seconds(silenceMs.get(i)));
                args.add("-i");
                args.add("anullsrc=r=44100:cl=stereo");
            }
            filter.append("[").append(i).append(":a]aformat=sample_rates=44100:channel_layouts=stereo[a").append(i).append("];");
            labels.append("[a").append(i).append("]");
        }
        filter.append(labels).append("concat=n=").append(inputPaths.size()).append(":v=0:a=1[out]");
        addFilterOutput(args, filter, outputPath);
        return args.toArray(new String[0]);
    }

    /**
     * The base audio (null for none) mixed with each track, which starts delayMs[i] into the mix
     * at volumes[i]. With a base the mix is as long as the base, else as the longest track.
     */
    public static String[] mixAudio(String basePath, List<String> trackPaths, List<Long> delayMs, List<Float> volumes, String outputPath) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        int input = 0;
        if (basePath != null) {
            args.add("-i");
            args.add(basePath);
            labels.append("[0:a]");
            input++;
        }
        for (int i = 0; i < trackPaths.size(); i++, input++) {
            args.add("-i");
            args.add(trackPaths.get(i));
            long delay = Math.max(0, delayMs.get(i));
            filter.append("[").append(input).append(":a]adelay=").append(delay).append("|").append(delay)
                    .append(",volume=").append(volumes.get(i)).append("[b").append(i).append("];");
            labels.append("[b").append(i).append("]");
        }
        filter.append(labels).append("amix=inputs=").append(input).append(":duration=")
                .append(basePath != null ? "first" : "longest").append(":normalize=0[out]");
        addFilterOutput(args, filter, outputPath);
        return args.toArray(new String[0]);
    }

    private static void addFilterOutput(List<String> args, StringBuilder filter, String outputPath) {
        args.add("-filter_complex");
        args.add(filter.toString());
        args.add("-map");
        args.add("[out]");
        args.add("-c:a");
        args.add("aac");
        args.add(outputPath);
    }

    private static String seconds(long ms) {
        return String.format(java.util.Locale.US, "%.3f", ms / 1000.0);
    }
}
