/*
 * Static helpers over java.io streams: writing creates missing folders and truncates the file,
 * reading fills a buffer sized from the file length and a cap.
 */
package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file reads and writes.
 */
public class FileStorage {

    public static void ensureDirectory(File dir) {
        dir.mkdirs();
    }

    /** Writes data to path, creating its folder, replacing what was there. */
    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        // The path needs a folder part, since getParentFile() is null for a bare name; the result
        // of mkdirs is not checked, so a folder that cannot be made shows up as the open failing.
        ensureDirectory(file.getParentFile());
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Reads at most maxBytes from the start of the file. */
    public static byte[] readFile(String path, int maxBytes) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            // Sized before reading: a 10-byte file with maxBytes 4096 gives 10 bytes, and a 1 MB
            // file with maxBytes 4096 gives its first 4096.
            byte[] data = new byte[(int) Math.min(maxBytes, new File(path).length())];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // If the file ends before its stated length, the loop stops and the rest of the
                // array stays zero.
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
