/*
 * Locates, checks and deletes downloaded audio tracks kept under the app's private audio
 * directory, with one folder per album and one file per track. Track paths come from getTrackPath,
 * which uses m4a when no format is given. Both delete methods remove the database download record
 * before touching files.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;

import java.io.File;

public class AudioUtil {

    public static final String AUDIO_ROOT_DIR = "audio";

    /**
     * Takes the text after the last dot, so "track.mp3" gives "mp3". A null, empty or dotless URL
     * falls back to "m4a".
     */
    public static String getAudioFormat(String url) {
        if (TextUtils.isEmpty(url)) {
            return "m4a";
        }
        String format = "m4a";
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex != -1) {
            format = url.substring(dotIndex + 1);
        }
        return format;
    }

    public static boolean isDownload(long albumId, long trackId) {
        return isDownload(albumId, trackId, "m4a");
    }

    public static boolean isDownload(long albumId, long trackId, String audioFormat) {
        File file = getTrackPath(albumId, trackId, audioFormat);
        // A zero-byte file counts as not downloaded.
        return file.exists() && (file.length() > 0);
    }

    public static File getTrackPath(long albumId, long trackId) {
        return getTrackPath(albumId, trackId, "m4a");
    }

    public static File getTrackPath(long albumId, long trackId, String audioFormat) {
        if (TextUtils.isEmpty(audioFormat)) {
            audioFormat = "m4a";
        }
        // Resolves to <files dir>/audio/<albumId>/<trackId>.<format>, e.g. album 7 and track 12
        // give audio/7/12.m4a.
        return new File(SPUtils.getApp().getFilesDir().getAbsolutePath() + File.separator + AUDIO_ROOT_DIR, albumId + File.separator + trackId + "." + audioFormat);
    }

    public static boolean deleteTrack(long albumId, long trackId) {
        BooksDBOpenHelper.getInstance(SPUtils.getApp()).deleteDownloadTrack(trackId);
        File file = getTrackPath(albumId, trackId);
        boolean deleted = FileUtils.delAllFileWithSelf(file);
        // The sibling scan also removes the same track saved in another format, such as 12.mp3.
        // The result is true if any single deletion succeeded.
        File[] files = file.getParentFile().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(trackId + ".")) {
                    deleted |= FileUtils.delAllFileWithSelf(f);
                }
            }
        }
        return deleted;
    }

    public static boolean deleteAlbum(long albumId) {
        BooksDBOpenHelper.getInstance(SPUtils.getApp()).deleteDownloadAlbum(albumId);
        File file = new File(SPUtils.getApp().getFilesDir().getAbsolutePath() + File.separator + AUDIO_ROOT_DIR, String.valueOf(albumId));
        // The database record is already gone even when no folder is deleted and false is
        // returned.
        if (file.exists() && file.length() > 0) {
            return FileUtils.delAllFileWithSelf(file);
        }
        return false;
    }

}
