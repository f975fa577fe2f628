package com.quatalia.farmxtension.util;

import android.content.Context;
import android.os.Environment;

import com.quatalia.farmxtension.BoilerplateApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's folders and small file helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The app's own folder for files it keeps (layers, photos, documents); created when missing. */
    public static String getAppDir() {
        return dir(BoilerplateApplication.mContext.getExternalFilesDir(null)).getAbsolutePath();
    }

    /** The folder that downloads go to; created when missing. */
    public static String getDirDownload() {
        Context context = BoilerplateApplication.mContext;
        return dir(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath();
    }

    public static byte[] readBytesFromFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void copyFile(String srcDir, String srcName, String dstDir, String dstName) throws IOException {
        File target = new File(dstDir, dstName);
        dir(target.getParentFile());
        Files.copy(new File(srcDir, srcName).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Zips the ';'-separated names (files of the app dir) into zipPath, each under its own name.
     * Encryption is not supported: with encrypt true it throws and writes nothing.
     */
    public static void AddFilesWithStandardZipEncryptionNew(String zipPath, String names, boolean encrypt) throws IOException {
        if (encrypt) {
            throw new IOException("zip encryption is not supported");
        }
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zipPath))) {
            for (String name : names.split(";")) {
                if (name.isEmpty()) {
                    continue;
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(name));
                Files.copy(new File(getAppDir(), name).toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    /** A content Uri for a file of the app's folders, through the app's FileProvider (for the camera). */
    public static android.net.Uri getAppFileProvider(File file) {
        return androidx.core.content.FileProvider.getUriForFile(BoilerplateApplication.mContext,
                BoilerplateApplication.mContext.getPackageName() + ".training.files", file);
    }

    private static File dir(File dir) {
        if (dir == null) {
            dir = BoilerplateApplication.mContext.getFilesDir();
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
