/*
 * Static helpers for files kept under one storage root, which is a "plus_event" directory on
 * external storage when that storage is mounted and the app's internal files directory otherwise.
 * Each path is resolved through getBaseFolder, and the variant that takes a folder name creates
 * that subfolder as a side effect, so checks and listings also create folders. On top of this root
 * the class checks for and lists files, deletes trees, copies a database file and other files, and
 * builds content URIs through FileProvider.
 */
package com.torbevo.backend.core;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * The FileHandler class
 * provides useful functions for I/O operations
 */

public class FileHandler {

    /*-- Constructor --*/
    private FileHandler() {}


    /*-- Public Functions --*/
    public static FileHandler getInstance() {
        return new FileHandler();
    }

    /**
     * Resolving the folder creates it when absent, so even a check that returns false leaves an
     * empty folder behind.
     */
    public static boolean isThisfileExists(Context context, String folderName, String fileName) {
        File folder = getBaseFolder(context, folderName);
        File file = new File(folder, fileName);

        return file.exists();
    }

    public static File[] getFilesFromFolder(Context context, String folderName) {
        File folder = getBaseFolder(context, folderName);

        // listFiles returns null when the path is not a readable directory, so callers must handle
        // null as well as an empty array.
        return folder.listFiles();
    }

    public static boolean isFolderHasFile(Context context, String folderName) {
        boolean isHasFile = false;

        File[] files = FileHandler.getFilesFromFolder(context, folderName);

        // Both a null listing and an empty array count as having no file.
        if (files != null && files.length > 0) {

            isHasFile = true;

        }

        return isHasFile;
    }

    public static void deleteMainFolder(Context context) {
        File baseFolder = getBaseFolder(context);
        if (baseFolder.exists())
            deleteRecursive(baseFolder);
    }

    /**
     * Children are deleted before their parent because File.delete does not remove a non-empty
     * directory; delete results are ignored, so a partial failure is silent.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static File getTempFile(Context context, String fileName) {
        return new File(getBaseFolder(context), fileName);
    }

    public static void copyDB(Context context) throws IOException {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            File backupFolder = getBaseFolder(context, "PLUS Events");
            File dataDir = Environment.getDataDirectory();
            // An unwritable backup folder makes the method return without copying and without an
            // error.
            if (!backupFolder.canWrite())
                return;
            File currentDB = new File(dataDir, "//data//torbevo.PlusEvents//databases//PLUS Events");
            File backupDB = new File(backupFolder, "PLUS Events");
            if (currentDB.exists()) {
                src = new FileInputStream(currentDB).getChannel();
                dst = new FileOutputStream(backupDB).getChannel();
                // This copies src.size() bytes into the destination, starting at position 0, so
                // the backup mirrors the whole source file.
                dst.transferFrom(src, 0, src.size());
            }
        } finally {
            if (src != null)
                src.close();
            if (dst != null)
                dst.close();
        }
    }


    /**
     * Returns the destination path, or null when the copy failed; failures are printed.
     */
    public static String copyFile(Context context, String from, String to) {
        File file = getTempFile(context, to);
        String pathTo = file.getAbsolutePath();

        File originalFile = new File(from);

        File outputDir = getBaseFolder(context, "Images");
        if (!outputDir.exists())
            outputDir.mkdir();

        // The input stream opens first, so a missing source throws before the destination is
        // opened, and the catch turns that into a null result.
        try (InputStream in = new FileInputStream(originalFile);
             OutputStream out = new FileOutputStream(file)) {
            // Transfer bytes from in to out
            if (originalFile.exists()) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read into the 1024-byte buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pathTo = null;
        }
        return pathTo;
    }

    public void writeFileFromFile(Context context, String from, String to) throws IOException {
        // This turns copyFile's null result into an exception for callers that prefer to handle
        // errors with try/catch.
        if (copyFile(context, from, to) == null)
            throw new IOException("Could not copy " + from);
    }

    public static Uri getUri(Context context, File file) {
        // The authority is the package name plus ".provider"; FileProvider throws
        // IllegalArgumentException for a file outside the paths configured for that authority.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /*-- Getters --*/
    public static File getBaseFolder(Context context, String folderName) {

        // mkdirs also creates any missing parent directories, and its result is ignored, so the
        // returned folder may still not exist.
        File folder = new File(getBaseFolder(context), folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private static File getBaseFolder(Context context) {
        String state = Environment.getExternalStorageState();

        // Any state other than mounted, including read-only, falls back to internal storage.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return context.getFilesDir();
        } else

            return new File(Environment.getExternalStorageDirectory(), "plus_event");
    }
    /*-- /Getters --*/

}
