/*
 * Copies streams through one fixed-size buffer loop. The file copy only opens both files and hands
 * them to the stream copy, which owns closing them. listFiles walks a folder tree depth first and
 * gathers the matching plain files.
 */
package com.garmin.android.apps.outdoor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: copies and listings.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies the stream to the other and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the count just read is written, since the last read may fill part of the
                // buffer; e.g. a 10000-byte stream is written as 8192 bytes, then 1808.
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
        } finally {
            // When opening dest throws, out stays null and in is closed here. On success both
            // streams go to copy, which closes them.
            if (out == null) {
                in.close();
            }
        }
        copy(in, out);
    }

    /**
     * @return the files in dir that the filter accepts, and those of its sub-folders when recursive; empty when dir
     *         can't be read.
     */
    public static List<File> listFiles(File dir, FilenameFilter filter, boolean recursive) {
        List<File> result = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    result.addAll(listFiles(file, filter, true));
                }
            } else if (filter == null || filter.accept(dir, file.getName())) {
                result.add(file);
            }
        }
        return result;
    }
}
