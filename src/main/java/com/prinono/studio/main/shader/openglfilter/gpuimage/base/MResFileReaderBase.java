package com.prinono.studio.main.shader.openglfilter.gpuimage.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an effect resource package, a zip archive whose top-level folders are effects (params.json
 * and images): readFileItems lists its files by folder, extractFiles writes the listed ones out.
 */
public class MResFileReaderBase {

    public static class FileItem {
        /** The path inside the package, e.g. "ears/params.json". */
        public final String name;
        /** Uncompressed size in bytes; -1 when the package doesn't say. */
        public final long size;

        public FileItem(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * The package's files (folders left out) by top-level folder, in package order; files at the
     * top level are listed under "". Reads the stream to its end without closing it.
     */
    public static Map<String, ArrayList<FileItem>> readFileItems(InputStream in) throws IOException {
        Map<String, ArrayList<FileItem>> items = new LinkedHashMap<String, ArrayList<FileItem>>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        boolean any = false;
        while ((entry = zip.getNextEntry()) != null) {
            any = true;
            if (entry.isDirectory()) {
                continue;
            }
            String name = entry.getName();
            int slash = name.indexOf('/');
            String folder = slash < 0 ? "" : name.substring(0, slash);
            ArrayList<FileItem> list = items.get(folder);
            if (list == null) {
                list = new ArrayList<FileItem>();
                items.put(folder, list);
            }
            list.add(new FileItem(name, entry.getSize()));
        }
        if (!any) {
            throw new IOException("not an effect package");
        }
        return items;
    }

    /**
     * Writes each file of the package that fileItems lists into dir, under its path in the
     * package; missing folders are made. Files not listed, or whose path leads out of dir, are
     * skipped. Does not close the stream.
     */
    public static void extractFiles(InputStream in, File dir, Map<String, ArrayList<FileItem>> fileItems) throws IOException {
        ArrayList<String> wanted = new ArrayList<String>();
        for (ArrayList<FileItem> list : fileItems.values()) {
            for (FileItem item : list) {
                wanted.add(item.name);
            }
        }
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory() || !wanted.contains(entry.getName())) {
                continue;
            }
            File out = new File(dir, entry.getName());
            if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                // like ZipUtils: nothing is written outside dir
                continue;
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            OutputStream os = new FileOutputStream(out);
            try {
                int read;
                while ((read = zip.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } finally {
                os.close();
            }
        }
    }
}
