package com.dalvivia.funnyvoice.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the recording and the saved voices.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Returns true only if a plain file was there and is gone now.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Returns true if the folder exists afterwards.
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The files of a folder, or null if it cannot be read.
     */
    public static List<File> listFilesInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        return files == null ? null : new ArrayList<>(Arrays.asList(files));
    }
}
