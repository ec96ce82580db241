package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes the file at path; false when there is none or it stays.
     */
    public static boolean delete(String path) {
        return !StringUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Unpacks the zip stream into destDir, keeping the entries' folders; with a filter only the
     * entries it accepts. Closes the stream.
     */
    public static void unzip(InputStream in, String destDir, FilenameFilter filter) throws IOException {
        File root = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (filter == null || filter.accept(out.getParentFile(), out.getName())) {
                    // Folders are made here too, since a zip need not list folder entries before
                    // its files.
                    out.getParentFile().mkdirs();
                    // Reads only the current entry; the zip stream ends the copy at the entry's
                    // end.
                    copy(zip, out);
                }
            }
        }
    }

    /**
     * Writes the stream to dir + name, replacing the file. Closes the stream.
     */
    public static void writeToFile(InputStream in, String dir, String name) throws IOException {
        File out = new File(dir, name);
        // Made first, because FileOutputStream does not create folders.
        out.getParentFile().mkdirs();
        try (InputStream source = in) {
            copy(source, out);
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        // Truncates an existing file.
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }
}
