/*
 * File helpers for existence checks, deletion, recursive clearing, stream copying and unpacking
 * zip streams. copyToFile and unzip create the target directory, write through the private 8 KB
 * copy loop and close their streams in finally blocks. unzip resolves each entry against the
 * canonical target path and skips any entry that would land outside it.
 */
package com.ss.union.gamecommon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        // File.delete fails on a non-empty directory and returns false.
        return path != null && new File(path).delete();
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    public static void clearDirectory(String dir) {
        // listFiles returns null when dir is missing or is not a directory, and then nothing
        // happens.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are emptied first, because delete fails on a directory that still
                    // has contents.
                    clearDirectory(file.getPath());
                }
                file.delete();
            }
        }
    }

    public static void copyToFile(InputStream in, String dir, String name) throws IOException {
        File dirFile = new File(dir);
        dirFile.mkdirs();
        // An existing file with that name is overwritten; in is closed along with out, so the
        // caller must not use it afterwards.
        OutputStream out = new FileOutputStream(new File(dirFile, name));
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Unpacks the zip stream into dir. With a prefix, only entries whose top-level name starts
     * with it are unpacked. Entries that would land outside dir are skipped.
     */
    public static void unzip(InputStream in, String dir, String prefix) throws IOException {
        File dirFile = new File(dir);
        dirFile.mkdirs();
        // The trailing separator makes the prefix test exact: with root /data/a/, the path
        // /data/ab/x does not count as inside.
        String root = dirFile.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                // prefix is compared with the whole entry name; for example, prefix "res" admits
                // both "res/a.png" and "resx/b".
                if (prefix != null && !name.startsWith(prefix)) {
                    continue;
                }
                File file = new File(dirFile, name);
                // Example: the entry "../x" resolves to the parent of dir, so it is skipped; an
                // entry that names dir itself also fails the test and is skipped.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are created here because an archive may contain files
                    // without separate directory entries.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // ZipInputStream reads return -1 at the end of the current entry, so copy
                        // stops there rather than at the end of the archive.
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            // Closing the zip stream also closes in.
            zip.close();
        }
    }

    /**
     * Closes neither stream; callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
