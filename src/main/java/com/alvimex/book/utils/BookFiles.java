/*
 * Every path is resolved against the app's files dir, taken from the context held by
 * PreferenceHelper, so that context must be set before any method here runs. Textbook page files
 * are named by a non-negative hash of module, page and sentence, while made-book page audio uses
 * the sentence id directly. Besides paths, the class makes ids, request codes and keys from
 * strings and numbers. zipMakeBook packs a made book's folder into makebook/{workId}.zip after
 * syncing its database tables and deleting its thumbnail folder.
 */
package com.alvimex.book.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.NumberUtils;
import com.alvimex.book.utils.common.PreferenceHelper;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;

/**
 * Builds paths under the app's private files dir: alvimex/{moduleNo}/... for textbooks and
 * makebook/{id}/... for made books. Most getters create missing directories as a side effect, and
 * a failed mkdirs is not reported.
 */
public class BookFiles {
    // 根目录文件夹
    public static final String DIR_ALVIMEX = "alvimex";
    public static final String DIR_MAKEBOOK = "makebook";

    // 子目录
    public static final String DIR_PAGE_IMAGE = "pageImage";
    public static final String DIR_PAGE_AUDIO = "pageAudio";

    public static final String THUMB_FILE_NAME = "thumb.jpg";

    /**
     * 生成唯一 id：当前毫秒时间戳 + 版本号 4 + 6 位随机串。
     */
    public static String generateUniqueId() {
        // Timestamp, the literal 4 and six random characters are joined with no separator, e.g.
        // timestamp 1234 and random part XXXXXX give 12344XXXXXX; two ids made in the same
        // millisecond differ only by the random part.
        long timestamp = System.currentTimeMillis();
        String version = String.valueOf(4);
        String random = NumberUtils.randomString(6);
        return timestamp + version + random;
    }

    public static String getThumbPath(String moduleNo) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_ALVIMEX).append(File.separator)
                .append(moduleNo).append(File.separator);
        // Creates alvimex/{moduleNo}/ if it is missing, but not the thumbnail file, so the
        // returned path may not exist yet.
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }

        return dirFile.getAbsolutePath() + File.separator + THUMB_FILE_NAME;
    }

    public static String getMakeBookThumbPath(String workId) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator)
                .append(workId).append(File.separator);
        // Same layout as getThumbPath, but under makebook/{workId}/.
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }

        return dirFile.getAbsolutePath() + File.separator + THUMB_FILE_NAME;
    }

    /**
     * 生成带随机串的完整文件名：基础文件名 + 4 位随机串
     *
     * @param baseName 基础文件名
     */
    public static String appendRandomSuffix(String baseName) {
        StringBuilder randomStr = new StringBuilder();
        randomStr.append(baseName);
        // Four random characters are added after baseName, e.g. "page" becomes "page" followed by
        // four characters; no separator or extension is inserted.
        randomStr.append(NumberUtils.randomString(4));
        return randomStr.toString();
    }

    public static File getPageImageFile(String moduleNo, int page) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_ALVIMEX).append(File.separator)
                .append(moduleNo).append(File.separator)
                .append(DIR_PAGE_IMAGE).append(File.separator)
                .append(page);
        // The page number is both a folder level and part of the hashed file name.
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }

        // Module and page are joined without a separator, e.g. module "A1" page 2 and module "A"
        // page 12 both give "A12", though their files sit in different page folders.
        String baseName = moduleNo + page;
        // Math.abs(Integer.MIN_VALUE) stays negative, so only that one hash value produces a name
        // starting with "-".
        int hash = Math.abs(baseName.hashCode());
        return new File(dirFile, String.valueOf(hash));
    }

    public static File getPageAudioFile(String moduleNo, int page, long sentenceId) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_ALVIMEX).append(File.separator)
                .append(moduleNo).append(File.separator)
                .append(DIR_PAGE_AUDIO).append(File.separator)
                .append(page).append(File.separator);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }

        // sentenceId is appended too, so each sentence on a page gets its own hashed file under
        // pageAudio/{page}/.
        String baseName = moduleNo + page + sentenceId;
        int hash = Math.abs(baseName.hashCode());
        return new File(dirFile, String.valueOf(hash));
    }

    public static File getMakeBookPageImageFile(String makeBookId, String name) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator)
                .append(makeBookId).append(File.separator)
                .append(DIR_PAGE_IMAGE);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The caller's name is used as given, with no hashing, under
        // makebook/{makeBookId}/pageImage.
        return new File(dirFile, name);
    }

    public static File getMakeBookPageAudioDir(String makeBookId, String compositeKey) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator)
                .append(makeBookId).append(File.separator)
                .append(DIR_PAGE_AUDIO).append(File.separator)
                .append(compositeKey);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    /**
     * 统计页音频目录中的文件数，目录不存在时返回 0（不创建目录）。
     */
    public static int countMakeBookPageAudioFiles(String makeBookId, String compositeKey) {
        // Builds the same path as getMakeBookPageAudioDir but only reads it, so counting never
        // creates an empty folder.
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator)
                .append(makeBookId).append(File.separator)
                .append(DIR_PAGE_AUDIO).append(File.separator)
                .append(compositeKey);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return 0;
        }
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error, which counts as 0; subfolders are counted along
        // with files.
        return (files == null || files.length <= 0) ? 0 : files.length;
    }

    /**
     * 页音频路径：{@code makebook/{makeBookId}/pageAudio/{compositeKey}/{sentenceId}}
     */
    public static File getMakeBookPageAudioFile(String makeBookId, String compositeKey, long sentenceId) {
        // Going through getMakeBookPageAudioDir creates the audio folder as a side effect; the
        // sentence id becomes the file name without hashing.
        File dirFile = getMakeBookPageAudioDir(makeBookId, compositeKey);
        return new File(dirFile, String.valueOf(sentenceId));
    }

    /**
     * 返回页面音频文件目录。
     * <p>
     * 若目录不存在，将尝试创建。
     *
     * @param moduleNo book_no
     * @param page     页码
     * @return 页面音频文件夹, 如不存在则自动创建
     */
    public static File getPageAudioDir(String moduleNo, int page) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_ALVIMEX).append(File.separator)
                .append(moduleNo).append(File.separator)
                .append(DIR_PAGE_AUDIO).append(File.separator)
                .append(page).append(File.separator);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }
        return dirFile;
    }

    /**
     * 获取教材目录路径
     *
     * @param moduleNo 教材编号
     * @return 教材目录路径
     */
    public static String getTextbookDir(String moduleNo) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_ALVIMEX).append(File.separator)
                .append(moduleNo);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * 获取作品目录路径
     *
     * @param workId 作品id
     * @return 作品目录路径
     */
    public static String getMakeBookDir(String workId) {
        // Builds the same makebook/{workId} path as getMakeBookWorkDir and creates it if missing.
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator)
                .append(workId);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建文件夹
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * 导入目录（{@code makebook/import}），自动创建。
     *
     * @return 导入目录绝对路径
     */
    public static String getImportDir() {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator).append("import");
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * 创作工作目录：私有存储 {@code makebook/{workId}}。
     */
    public static String getMakeBookWorkDir(String workId) {
        StringBuilder dir = new StringBuilder();
        dir.append(DIR_MAKEBOOK).append(File.separator).append(workId);
        File dirFile = new File(PreferenceHelper.getAppContext().getFilesDir(), dir.toString());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * 由 moduleNo 与当前纳秒时间的 hash、page 和 sentenceId 生成非负请求码
     *
     * @param moduleNo
     * @param page
     * @param sentenceId
     */
    public static int hashRequestCode(String moduleNo, int page, int sentenceId) {
        // nanoTime is mixed into the hash, so repeated calls with the same arguments can give
        // different codes; the result is a fresh code, not a stable key.
        long nanoTime = System.nanoTime();
        String content = moduleNo + nanoTime;
        int hash = content.hashCode() ^ page;

        // The multiply-and-add may overflow int; masking with Integer.MAX_VALUE clears the sign
        // bit, so the result is always between 0 and Integer.MAX_VALUE.
        return (hash * 31 + sentenceId) & Integer.MAX_VALUE;
    }

    public static int hashKey(String moduleNo, int page, int sentenceId) {
        // Stable for the same arguments: a module hash of 100, page 3 and sentence 5 give 100 +
        // 3000 + 10 = 3110. Different triples can coincide, since page 0 with sentence 500 adds
        // the same 1000 as page 1 with sentence 0. The sum is not masked, so large inputs can
        // overflow to a negative int.
        int hash = moduleNo.hashCode() & Integer.MAX_VALUE;
        return hash + page * 1000 + sentenceId * 2;
    }


    /**
     * Order matters: the work's table data is copied first so the packed folder holds current
     * data, then any old zip and the thumbnail folder are removed, then the folder is packed. The
     * zip sits beside makebook/{workId}, not inside it, so it is not packed into itself. Returns
     * false if the work folder is missing or packing throws, otherwise true.
     */
    public static boolean zipMakeBook(Context context, String workId) {
        // 先同步作品的数据库表数据
        MakeBookDBHelper.getInstance(context).copyTableData(workId);

        String filePath = "makebook" + File.separator + workId + ".zip";
        File zipFile = new File(PreferenceHelper.getAppContext().getFilesDir(), filePath);
        File parent = zipFile.getParentFile();

        if (parent != null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        // A zip left from an earlier export is deleted so packing writes a fresh file.
        if (zipFile.exists()) {
            zipFile.delete();
        }

        //先把缩略图文件夹删除
        File dirThumbnail = AppFileUtils.getThumbnailRootDir(workId);
        // The thumbnail root for this work is deleted recursively before packing and is not
        // recreated here.
        if (dirThumbnail.exists()) {
            AppFileUtils.deleteRecursively(dirThumbnail);
        }

        // getMakeBookDir creates the folder if missing, so the exists check below fails only when
        // that mkdirs did not succeed.
        String dirPath = getMakeBookDir(workId);
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            return false;
        }

        try {
            ZipUtil.pack(dir, zipFile);
        } catch (Throwable e) {
            return false;
        }

        return true;
    }
}
