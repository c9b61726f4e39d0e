// Stand-in for com.example.ffmpeg2.FFmpegUtils (an FFmpeg wrapper library that is not served).
// It hands each command on to the system's ffmpeg program (Debian's ffmpeg package) and waits
// for it to finish, so the files the command names exist when execute returns.
package com.example.ffmpeg2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegUtils {
    private static final String TAG = "FFmpegUtils";
    private static FFmpegUtils instance;

    private FFmpegUtils() {
    }

    public static synchronized FFmpegUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegUtils();
        }
        return instance;
    }

    /**
     * Runs ffmpeg with the given arguments and returns its exit code, or -1 when the program could
     * not be started or was interrupted. Its output goes to ffmpeg.log in the temp folder.
     */
    public int execute(String[] command) {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        args.add(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "ffmpeg.log"))
                    .start();
            process.getOutputStream().close();
            int code = process.waitFor();
            Log.d(TAG, "execute: " + args + " -> " + code);
            return code;
        } catch (Exception e) {
            Log.d(TAG, "execute: " + e);
            return -1;
        }
    }
}
