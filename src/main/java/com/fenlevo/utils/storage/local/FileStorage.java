/*
 * Forwards whole-file reads and writes to storage.FileStorage under shorter names, passing the
 * arguments and any IOException through unchanged.
 */
package com.fenlevo.utils.storage.local;

import java.io.IOException;

/**
 * Whole-file reads and writes (see storage.FileStorage).
 */
public class FileStorage {

    public static byte[] read(String path, int maxBytes) throws IOException {
        return storage.FileStorage.readFile(path, maxBytes);
    }

    public static void write(String path, byte[] data) throws IOException {
        storage.FileStorage.writeFile(path, data);
    }
}
