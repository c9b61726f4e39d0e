/*
 * Builds paths under the app's private files folder and reads or writes whole files there as UTF-8
 * text. createFile and writeFile make any missing parent folders first. An IOException never
 * reaches the caller: readFile then returns an empty string, and createFile and writeFile just
 * return. readStream is the shared reader for both files and other streams.
 */
package com.prinono.studio.main.feedback;

import com.prinono.studio.main.ui.CameraApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The feedback screen's files (the user's id, each product's chat history) in the app's files
 * folder, feedback/.
 */
public class FileUtil {

    public static String getFeedBackDirectory() {
        return CameraApplication.getContext().getFilesDir() + File.separator + "feedback";
    }

    public static String getFeedBackPath(String productName) {
        return getFeedBackDirectory() + File.separator + productName;
    }

    /**
     * Looks the name up directly inside the feedback folder, so passing a product name checks the
     * same file that getFeedBackPath points to.
     */
    public static boolean feedBackFileExists(String name) {
        return new File(getFeedBackDirectory(), name).exists();
    }

    public static void createFile(String directory, String name) {
        File file = new File(directory, name);
        // createNewFile leaves an existing file as it is, so calling this twice does no harm.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
    }

    /** The file's text, or "" if it can't be read. */
    public static String readFile(String directory, String name) {
        try {
            return readStream(new FileInputStream(new File(directory, name)));
        } catch (IOException e) {
            return "";
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        try {
            // With a 4096-byte buffer, read returns at least one byte or -1 at the end of the
            // stream, so testing for more than zero stops only at the end.
            while ((length = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    public static void writeFile(String content, String directory, String name) {
        File file = new File(directory, name);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // A FileOutputStream opened without the append flag truncates the file, so
                // afterwards it holds only content.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }
}
