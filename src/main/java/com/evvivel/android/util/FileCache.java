package com.evvivel.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilities for writing bytes to the disk cache and then returning a path
 * to them.
 */
public class FileCache {

    private static final String TAG = AppLog.tagFor(FileCache.class);

    /**
     * Moves the file to a fixed name in the same directory, then deletes it there. A missing file
     * counts as deleted. If the rename fails, this returns false and the file stays in place.
     */
    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }

        File fileToDelete =
                new File(file.getParentFile().getAbsolutePath(), "file_to_delete");

        if (!file.renameTo(fileToDelete)) {
            return false;
        }

        return fileToDelete.delete();
    }

    /**
     * Empties the directory depth first, since File.delete removes only empty directories, then
     * renames and deletes it as deleteFile does. It stops at the first child that fails, leaving
     * the rest behind.
     */
    private static boolean deleteDirectory(File dir) {
        if (!dir.exists()) {
            return true;
        }

        File dirToDelete =
                new File(dir.getParentFile().getAbsolutePath(), "file_to_delete");

        for (File child : dir.listFiles()) {
            if (!deleteEntry(child)) {
                return false;
            }
        }

        if (!dir.renameTo(dirToDelete)) {
            return false;
        }

        return dirToDelete.delete();
    }

    private static boolean deleteEntry(File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            return deleteDirectory(file);
        }

        return deleteFile(file);
    }

    /**
     * A failure to create the directory is only logged. The directory is still returned, so a
     * later write into it fails when the file is opened.
     */
    private static File getCacheDir(Context cx) {
        File cacheDir = cx.getExternalCacheDir();

        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                AppLog.logWarning(
                        TAG,
                        "Failed to create temporary directory at: " +
                        cacheDir.getAbsolutePath()
                );
            }
        }

        return cacheDir;
    }

    /**
     * Read the bytes from the specified file.
     *
     * @param file The file.
     * @return The bytes in the file, if it can be read.
     */
    public static byte[] readBytes(File file) {
        FileInputStream inStream = null;
        ByteArrayOutputStream outStream = null;

        try {
            outStream = new ByteArrayOutputStream();
            inStream = new FileInputStream(file);
            // Reads in 1024-byte chunks until end of stream, so a 2500-byte file takes reads of
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];

            while (true) {
                int len = inStream.read(buffer);

                if (len == -1) {
                    break;
                }

                outStream.write(buffer, 0, len);
            }

            return outStream.toByteArray();

        } catch (FileNotFoundException ex) {
            AppLog.logError(
                    TAG,
                    "File not found at: " + file.getAbsolutePath(),
                    ex
            );

        } catch (IOException ex) {
            AppLog.logError(
                    TAG,
                    "Exception when reading from file at: " +
                            file.getAbsolutePath(),
                    ex
            );

        } finally {
            try {
                if (null != outStream) {
                    outStream.close();
                }

                if (null != inStream) {
                    inStream.close();
                }

            } catch (Exception ex) {
                AppLog.logError(
                        TAG,
                        "Exception when closing I/O streams"
                );
            }
        }

        // Reached only after an open or read exception has been logged.
        return null;
    }

    /**
     * Write the specified bytes to the cache bearing the file name provided and
     * end with an extension.
     *
     * If the file already exists then it will be replaced.
     *
     * @param cx The context.
     * @param bytes The bytes to be written.
     * @param fileName The file name.
     * @param extension A file extension.
     * @return The file if it writes successfully. Otherwise, {@code null}.
     */
    public static File writeToCache(Context cx,
                                    byte[] bytes,
                                    String fileName,
                                    String extension) {

        // Null input returns before the cache is cleared, so existing cached files survive.
        if (null == bytes) {
            return null;
        }

        // Every write first deletes everything in the cache, so only the newest file is kept and
        // any File returned earlier now points to a removed file. A failed clear is ignored.
        clearCache(cx);

        FileOutputStream stream = null;
        File cacheDir = getCacheDir(cx);

        if (fileName.contains("/")) {
            // Swap slashes for a lookalike character (U+2215) so the name
            // stays a single path segment.
            fileName = fileName.replace("/", "\u2215");
        }

        // For fileName "a/b" and extension "pdf" this gives "a∕b.pdf" in the cache directory.
        File file = new File(cacheDir, fileName + "." + extension);

        try {
            stream = new FileOutputStream(file);
            stream.write(bytes);

        } catch (Exception ex) {
            AppLog.logError(
                    TAG,
                    "Exception when writing to file: " + file.getAbsolutePath(),
                    ex
            );

            // A null result tells the caller the write failed; the stream is still closed below.
            file = null;

        } finally {
            try {
                if (null != stream) {
                    stream.close();
                }

            } catch (Exception ex) {
                AppLog.logError(
                        TAG,
                        "Exception when closing file output stream",
                        ex
                );
            }
        }

        return file;
    }

    /**
     * Clear all of the files & directories within the cache directory.
     *
     * @param cx The context.
     * @return {@code false} if it fails to fully clear the cache.
     */
    public static boolean clearCache(Context cx) {
        // Stops at the first entry that cannot be deleted and returns false, leaving that entry
        // and any later ones in place.
        for (File entry : getCacheDir(cx).listFiles()) {
            if (!deleteEntry(entry)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copy the file over to the cache.
     *
     * @param cx The context.
     * @param source A source file.
     * @return A reference to the cached file if the operation is successful.
     * Otherwise, return {@code null}.
     */
    public static File cacheFile(Context cx, File source) {
        clearCache(cx);

        String fileName = source.getName();
        // The extension is everything after the last dot, so "invoice.pdf" gives "pdf". Without a
        // dot lastIndexOf is -1, so the whole name becomes the extension and "notes" gives
        // "notes".
        String extension = fileName.substring(
                fileName.lastIndexOf(".") + 1,
                fileName.length()
        );

        // The full source name is passed along, so "invoice.pdf" is cached as "invoice.pdf.pdf".
        // writeToCache clears the cache again, and a null from readBytes yields null.
        return writeToCache(cx, readBytes(source), fileName, extension);
    }
}
