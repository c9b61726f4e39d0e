/*
 * Checks that the command built by FFmpegCommandUtils.mergeVideoAudio, run through the FFmpegUtils
 * instance, writes a file with one picture stream and one sound stream that is as long as the
 * picture. The test makes its own inputs with lavfi sources in a temp directory. It reads the
 * result back with the ffprobe command-line tool, so ffprobe must be on the host PATH.
 */
package com.filter.mp4compose.utils;

import com.example.ffmpeg2.FFmpegUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCommandUtilsTest {

    /**
     * Runs ffprobe with only errors logged and CSV output without section prefixes, and joins
     * multi-line output with commas, so two streams read as "video,audio". The output is read
     * fully before waitFor so that a full pipe cannot stall the process. The exit code is not
     * checked.
     */
    private static String probe(File file, String entries) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        probe.waitFor();
        return out.replace("\n", ",");
    }

    @Test
    public void theMergedVideoTakesThePictureOfTheVideoAndTheSoundOfTheAudio() throws Exception {
        File dir = Files.createTempDirectory("merge").toFile();
        File video = new File(dir, "video.mp4");
        File audio = new File(dir, "audio.aac");
        File merged = new File(dir, "merged.mp4");
        FFmpegUtils ffmpeg = FFmpegUtils.getInstance(RuntimeEnvironment.getApplication());
        // A clip with a picture and a sound of its own, and a separate sound track.
        ffmpeg.execute(new String[]{"-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", video.getPath()});
        // The separate track lasts 2 s and has its own pitch, so it is longer than the 1 s clip
        // and the duration check can tell whether the merge cut it.
        ffmpeg.execute(new String[]{"-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=2", audio.getPath()});

        String[] command = FFmpegCommandUtils.mergeVideoAudio(video.getPath(), audio.getPath(), merged.getPath());
        // An exit status of 0 from execute is what marks a successful run.
        assertEquals(0, ffmpeg.execute(command));
        // One picture and one sound, the sound cut where the picture ends.
        assertEquals("video,audio", probe(merged, "stream=codec_type"));
        // The merged length must be 1.0 s within 0.1, which is the 1 s picture and not the 2 s
        // track.
        assertEquals(1.0, Double.parseDouble(probe(merged, "format=duration")), 0.1);
    }
}
