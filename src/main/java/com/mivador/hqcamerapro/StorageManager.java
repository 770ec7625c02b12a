/*
 * Picks a writable folder for captured media and hands out file names in it. setMediaDir, called
 * by the constructor, accepts the given folder only after creating it if needed and proving a
 * probe file can be written there; otherwise it falls back to the public DCIM/Camera folder.
 * getOutputMediaFile and getFreeSpace then both work on that chosen mMediaDir. The static helpers
 * list writable storage roots under /storage and ask the media scanner to index a saved file,
 * reporting the result back to the activity.
 */
package com.mivador.hqcamerapro;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Manager for selecting file for saving the photos
 */
public class StorageManager {

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    File mMediaDir;
    /**
     * Last name handed out by getOutputMediaFile; it is left unchanged when that method returns
     * null.
     */
    File mMediaFile;

    public StorageManager(File fileStorage) {
        setMediaDir(fileStorage);
    }

    public void setMediaDir(File fileStorage) {
        if(fileStorage != null) {
            if(!fileStorage.exists()) {
                // The result of mkdirs is not checked; a failed creation is caught by the
                // isDirectory test below.
                fileStorage.mkdirs();
            }
            // Besides canWrite, canWriteOnKitKat creates and deletes a real file to show that a
            // write actually succeeds.
            if(fileStorage.isDirectory() && fileStorage.canWrite() && canWriteOnKitKat(fileStorage)) {
                this.mMediaDir = fileStorage;
                return;
            }
        }
        // Reached for a null argument or any folder failing the checks; this fallback is not
        // tested here, and getOutputMediaFile creates it later if it is missing.
        this.mMediaDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
    }

    /** Create a File for saving an image or video */
    public File getOutputMediaFile(int type) {
        File mediaFile = null;
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        if (!mMediaDir.exists() && !mMediaDir.mkdirs()) {
            Tools.__LOG__("failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Names follow IMG_<timestamp>.jpg; if that and IMG_<timestamp>_1.jpg both exist, the loop
        // below settles on IMG_<timestamp>_2.jpg.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mMediaDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
            // a burst takes more than one picture a second: number the later ones
            for (int i = 1; mediaFile.exists(); i++)
                mediaFile = new File(mMediaDir.getPath() + File.separator +
                        "IMG_" + timeStamp + "_" + i + ".jpg");
            mMediaFile = mediaFile;
        } else if (type == MEDIA_TYPE_VIDEO) {
            // Video names get no counter, so two requests within the same second return the same
            // path.
            mediaFile = new File(mMediaDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
            mMediaFile = mediaFile;
        } else {
            return null;
        }

        return mediaFile;
    }

    public long getFreeSpace() {
        // Bytes free on the partition holding the chosen folder, as reported by File.getFreeSpace.
        return mMediaDir.getFreeSpace();
    }

    /**
     * No MIME type is passed, so the scanner guesses it from the file extension; when the scan
     * ends, the listener forwards the path and its content Uri to the activity.
     */
    public static void addFileToIndex(File file, Context context, final MainActivity mainActivity) {
        MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        mainActivity.onPictureScanCompleted(path, uri);
                    }
                });
    }

    /**
     * Get all storage locations
     * @return all storages
     */
    public static List<File> getAllStorageLocations() {
        List<File> storageLocations = new ArrayList<File>();
        // Keeps the entries of /storage that pass both canWrite and the probe write. If /storage
        // cannot be listed, listFiles gives null and the primary external storage directory is
        // returned alone, without a write check.
        File storage = new File("/storage");
        File[] list = storage.listFiles();
        if(list != null) {
            for (File dir : list) {
                if (dir.canWrite() && canWriteOnKitKat(dir)) {
                    storageLocations.add(dir);
                }
            }
        } else {
            storageLocations.add(Environment.getExternalStorageDirectory());
        }

        return storageLocations;
    }

    private static boolean canWriteOnKitKat(File dir) {
        // The finally block deletes the fixed-name probe whether or not creation worked. Only an
        // IOException yields false; if createNewFile returns false because the file already
        // exists, the result is still true.
        File tempFile = new File(dir, "dslr.tmp");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            return false;
        } finally {
            tempFile.delete();
        }
        return true;
    }
}
