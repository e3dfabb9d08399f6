/*
 * Manages downloaded audio kept under filesDir/audio/<albumId>/<trackId>.<ext> and keeps
 * TextbookDao records in step with those files. getAudioFile builds each path, with m4a as the
 * default extension, which getExtension also falls back to. hasAudio checks a path, and both
 * delete methods remove the database row first, whether or not any file is then found.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;

import java.io.File;

public class AudioFileUtils {

    public static final String AUDIO_DIR = "audio";

    /**
     * Returns false when filesDir/audio/<albumId> is missing or reports zero length; the album row
     * is deleted either way.
     */
    public static boolean deleteAudioFile(long albumId) {
        TextbookDao.getInstance(SPUtils.getApp()).deleteAudioAlbum(albumId);
        File dir = new File(SPUtils.getApp().getFilesDir().getAbsolutePath() + File.separator + AUDIO_DIR, String.valueOf(albumId));
        if (dir.exists() && dir.length() > 0) {
            return FileUtils.deleteFileOrDir(dir);
        }
        return false;
    }

    /**
     * Returns true if at least one matching file was deleted, and false when the album folder is
     * missing (listFiles gives null).
     */
    public static boolean deleteAudio(long albumId, long trackId) {
        TextbookDao.getInstance(SPUtils.getApp()).deleteAudioTrack(trackId);
        // Looks for the track's file whatever its extension.
        File[] files = getAudioFile(albumId, trackId).getParentFile().listFiles();
        boolean deleted = false;
        if (files != null) {
            for (File f : files) {
                // Track 12 matches 12.m4a and 12.mp3 but not 123.m4a, because the dot is part of
                // the prefix.
                if (f.getName().startsWith(trackId + ".")) {
                    deleted |= FileUtils.deleteFileOrDir(f);
                }
            }
        }
        return deleted;
    }

    /**
     * For example, "a/b.mp3" gives "mp3", and a url with no dot gives "m4a"; an empty result, as
     * from "a.", later falls back to m4a in getAudioFile.
     */
    public static String getExtension(String url) {
        String ext = "m4a";
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                ext = url.substring(index + 1);
            }
        }
        return ext;
    }

    public static File getAudioFile(long albumId, long trackId) {
        return getAudioFile(albumId, trackId, "m4a");
    }

    public static File getAudioFile(long albumId, long trackId, String ext) {
        if (TextUtils.isEmpty(ext)) {
            ext = "m4a";
        }
        // Album 5, track 12 and extension mp3 give filesDir/audio/5/12.mp3.
        return new File(SPUtils.getApp().getFilesDir().getAbsolutePath() + File.separator + AUDIO_DIR,
                albumId + File.separator + trackId + "." + ext);
    }

    public static boolean hasAudio(long albumId, long trackId) {
        return hasAudio(albumId, trackId, "m4a");
    }

    public static boolean hasAudio(long albumId, long trackId, String ext) {
        File file = getAudioFile(albumId, trackId, ext);
        // A zero-byte file, such as an unfinished download, counts as absent.
        return file.exists() && file.length() > 0;
    }
}
