/*
 * Static helpers shared across the app: one Volley queue for all requests, the device id, and
 * mapping between download URLs, file names and files under Constant.FILE_STORAGE_DIRECTORY_PATH.
 * DownloadManager's status is read to replay a completion the app missed. The instance methods
 * convert between player positions, percentages and displayed times.
 */
package com.evvezo.telex_landmark.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * File names of downloaded news files and the audio player's time arithmetic. A URL's file name
 * holds %20 where the name has a space; the stored file, its path and isFileExist all use the name
 * with spaces, and convertURL gives DownloadManager the URL with %20.
 */
public class Utilities {

    private static RequestQueue requestQueue;

    /** The app's one Volley queue, on the application context: each queue runs threads of its own until it is stopped. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding an activity. Later callers get
            // this same queue, whatever context they pass.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getFileNameFromFilePath(String url) {
        // Example: "a/b/Annual%20Report.pdf" gives "Annual Report.pdf". A string without '/' is
        // returned whole, since lastIndexOf then gives -1.
        return convertToSpace(url.substring(url.lastIndexOf('/') + 1));
    }

    public static File getFilePathFromFileName(String fileName) {
        // The name is joined to the storage folder as it is; a name that holds '/' points into a
        // subfolder.
        return new File(Constant.FILE_STORAGE_DIRECTORY_PATH, fileName);
    }

    public static boolean isFileExist(String fileName) {
        return getFilePathFromFileName(fileName).exists();
    }

    /** The DownloadManager.STATUS_* of the download with this id, or 0 when the manager has none. */
    public static int getDownloadStatus(DownloadManager manager, long id) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // No row means the manager does not know this id. That case is reported as 0, which
            // matches none of the STATUS_ constants.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        } finally {
            // finally closes the cursor on both paths, including when getInt throws.
            cursor.close();
        }
    }

    /**
     * Hands the receiver the end of this download (successful or failed), as DownloadManager does,
     * when it ended while the receiver was not registered.
     */
    public static void takeUpEndedDownload(Context context, BroadcastReceiver receiver, DownloadManager manager, long id) {
        // ">= STATUS_SUCCESSFUL" covers SUCCESSFUL (8) and FAILED (16), the two final states;
        // pending, running and paused (1, 2 and 4) are left alone. An id of -1 is skipped without
        // a query.
        if (id != -1 && getDownloadStatus(manager, id) >= DownloadManager.STATUS_SUCCESSFUL) {
            // The Intent carries the same action and id extra as the system broadcast.
            receiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    public static String convertToSpace(String path) {
        // Only %20 is decoded; other escapes such as %28 are kept as they are.
        return path.replace("%20", " ");
    }

    public static String convertURL(String url) {
        // The inverse of convertToSpace for spaces only; other characters pass through unchanged.
        return url.replace(" ", "%20");
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public String milliSecondsToTimer(long milliseconds) {
        // Integer division truncates: 59,999 ms counts as 59 seconds.
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            // Example: 3,725,000 ms is 3,725 s, shown as 1:02:05; 125,000 ms is shown as 2:05.
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** How far the current position is into the track, from 0 to 100. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            // A zero or negative length gives 0 instead of dividing by zero.
            return 0;
        }
        // Multiplying before dividing keeps whole percentages: 45,000 of 180,000 ms gives 25.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** The position in milliseconds that a progress from 0 to 100 stands for. */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long before multiplying, since 100 times a length above about 21.4 million ms
        // would overflow an int. Example: progress 25 of 180,000 gives 45,000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
