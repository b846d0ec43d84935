package com.landicorp.uns;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Landi's UNS (firmware package) reader (a device SDK, not served). A package here is
 * a run of sub-files, each a 64-character version header, a 4-byte big-endian length and that many
 * bytes of content.
 */
public class unsUtil {

    /** The number of sub-files, or -1 when the file can't be read. */
    public int unsUtil_GetSubFileCount(String path) {
        List<String> headers = readHeaders(path);
        return headers == null ? -1 : headers.size();
    }

    /** The version header of sub-file {@code index}, or null. */
    public String unsUtil_GetSubFileVersionInfo(String path, int index) {
        List<String> headers = readHeaders(path);
        return headers == null || index < 0 || index >= headers.size() ? null : headers.get(index);
    }

    private static List<String> readHeaders(String path) {
        List<String> headers = new ArrayList<String>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[64];
            while (in.read(header, 0, 1) == 1) {
                in.readFully(header, 1, 63);
                headers.add(new String(header, "US-ASCII"));
                int length = in.readInt();
                if (length < 0 || in.skip(length) != length) {
                    return null;
                }
            }
            return headers;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
