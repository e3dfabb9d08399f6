/*
 * Stores and reads the app's local data in one SQLite database through a single shared helper:
 * user and token, book shelves, downloads, audio and study history, search history, caches, config
 * flags and the tables of self-made books. Table and column names sit in constants, and the nested
 * DatabaseHelper builds the schema from the CREATE strings or steps through versioned upgrades.
 * Each public data method opens the database through the helper, runs a query, replace, update or
 * delete, maps cursor rows into model objects with getBookList, getAudioList and the get*Column
 * helpers, and then calls close() in a finally block. The db and cursor fields are shared by all
 * calls, so the data methods are synchronized on the one instance that getInstance hands out.
 * Callers never open or close anything themselves: each call reopens the database and releases it
 * before returning.
 */
package com.calneria.nordarix.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.bean.Lesson;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionFactory;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.model.SearchHistory;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.makebook.MakeBookLessonModel;
import com.alvimex.book.bean.MakeBookModel;
import com.calneria.nordarix.model.makebook.MakeBookPageModel;
import com.calneria.nordarix.model.makebook.MakeBookSentenceModel;
import com.calneria.nordarix.player.model.XMLYTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BooksDBOpenHelper {

    /*数据库以及表*/
    private static final String DATABASE_NAME = "nordarix.db";
    /**
     * Read once when the class loads. SQLiteOpenHelper compares it with the version stored in the
     * file: a higher value runs onUpgrade, a lower one runs onDowngrade, and a new file runs
     * onCreate.
     */
    private static final int DATABASE_VERSION = VersionFactory.getCurrentDBVersion();

    //用户表名
    private static final String TABLE_NAME_USER = "t_user";
    /*用户字段*/
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TOKEN = "token";
    /**
     * Holds the whole UserBean serialized by Gson in insertUserBean. queryUserBean rebuilds the
     * user from this column alone; userId and token are stored beside it as plain columns.
     */
    private static final String KEY_USER_BEAN = "bean";

    //用户课本关系表
    private static final String TABLE_NAME_USER_BOOK = "t_user_book";
    /*用户字段*/
    private static final String KEY_USER_BOOK_USER_ID = "userId";
    private static final String KEY_USER_BOOK_BOOK_ID = "bookId";
    /**
     * Together with userId and bookId this forms the primary key of t_user_book, so a row records
     * that one user owns one book of one publisher.
     */
    private static final String KEY_USER_BOOK_PUBLISHING_ID = "publishingId";

    //筛选表
    private static final String TABLE_NAME_FILTER = "t_filter";
    /*筛选字段*/
    private static final String KEY_FILTER_ID = "id";
    private static final String KEY_FILTER_NAME = "name";
    private static final String KEY_FILTER_SHORTNAME = "shortName";
    private static final String KEY_FILTER_TYPE = "type";
    private static final String KEY_FILTER_SORT = "sort";

    //云书架表
    public static final String TABLE_NAME_BOOK_LIST = "t_book_list";
    /**
     * These column names are shared by t_book_list, t_download_book and t_listener_book_list,
     * which use the same column names. That is why getBookList can map rows from any of the three
     * tables.
     */
    private static final String KEY_BOOK_LIST_SORT = "sort";
    private static final String KEY_BOOK_LIST_BOOK_TYPE = "bookType";
    private static final String KEY_BOOK_LIST_PUBLISHING_ID = "publishingId";
    private static final String KEY_BOOK_LIST_BOOK_ID = "bookId";
    private static final String KEY_BOOK_LIST_VIDEO = "videoBookIds";
    private static final String KEY_BOOK_LIST_PRODUCTION_ID = "productionId";
    private static final String KEY_BOOK_LIST_BOOK_NAME = "bookName";
    private static final String KEY_BOOK_LIST_SUBJECT_ID = "subjectId";
    private static final String KEY_BOOK_LIST_LAST_PAGE = "lastPage";
    private static final String KEY_BOOK_LIST_FREE_PAGES = "freePages";
    private static final String KEY_BOOK_LIST_IMAGE_URL = "imageUrl";
    private static final String KEY_BOOK_LIST_VERSION = "version";

    //下载课本表
    private static final String TABLE_NAME_DOWNLOAD_BOOK = "t_download_book";
    /**
     * Download state flag: startDownloadBook writes 0, completeDownloadBook rewrites the row with
     * 1, and queryDownloadBooks() returns only rows holding "1".
     */
    private static final String KEY_DOWNLOAD_BOOK_STATUS = "isDownload";
    private static final String KEY_DOWNLOAD_BOOK_PRODUCTION_ID = "productionId";

    //学习记录表
    private static final String  TABLE_NAME_STUDY_HISTORY = "t_study_history";
    private static final String KEY_BOOK_STUDY_USER_ID = "userId";
    private static final String KEY_BOOK_STUDY_TYPE = "type";
    private static final String KEY_BOOK_STUDY_BOOK_ID = "bookId";
    private static final String KEY_BOOK_STUDY_PUBLISHING_ID = "publishingId";
    private static final String KEY_BOOK_STUDY_PLAY_POSITION = "playPosition";//本字段已经没有使用
    private static final String KEY_BOOK_STUDY_LAST_OPEN_DATE = "lastOpenDate";
    /**
     * The table default is 0. insertStudyHistory writes it on every save, and queryStudyHistory
     * with three arguments returns it, or -1 when no history row exists.
     */
    private static final String KEY_BOOK_STUDY_LAST_CLOSE_PAGE = "lastClosePage";

    //我的课本表
    private static final String  TABLE_NAME_LISTENER_BOOK_LIST = "t_listener_book_list";
    /**
     * Set to the current time for every row that insertListenerBookList writes. The listener
     * queries sort on it descending so the newest shelf comes first.
     */
    private static final String KEY_LISTENER_BOOK_ADD_DATE = "addDate";

    //我的音频表
    private static final String TABLE_NAME_AUDIO_LIST = "t_audio_list";
    /**
     * Stored as 1 or 0 from AudioModel.isNewAdd() in insertAudioList. resetFlagOfAudioNewAdd
     * clears it on every row, and getAudioList turns 1 back into true.
     */
    private static final String KEY_AUDIO_LIST_IS_NEW_ADD = "isNewAdd";
    private static final String KEY_AUDIO_LIST_PUBLISHING_ID = "publishingId";
    private static final String KEY_AUDIO_LIST_BOOK_ID = "bookId";
    private static final String KEY_AUDIO_LIST_LESSON_ID = "lessonID";
    private static final String KEY_AUDIO_LIST_LESSON_NAME = "lessonName";
    /**
     * A non-zero value marks the lesson audio that is playing. insertAudioPlayRecord first zeroes
     * it on all rows and then writes it for one lesson, and queryAudioInPlaying selects the row
     * where it is not 0.
     */
    private static final String KEY_AUDIO_LIST_SENTENCE_ID = "sentenceIdInPlaying";
    private static final String KEY_AUDIO_LIST_PROGRESS = "progress";
    private static final String KEY_AUDIO_LIST_MAX_PROGRESS = "maxProgress";
    private static final String KEY_AUDIO_LIST_CREATE_DATE = "createAt";

    //电子课本中的音频播放记录表
    private static final String TABLE_NAME_AUDIO_STUDY_HISTORY = "t_audio_study_history";
    private static final String KEY_AUDIO_STUDY_HISTORY_USER_ID = "userId";
    private static final String KEY_AUDIO_STUDY_HISTORY_ALBUM_ID = "albumId";
    private static final String KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE = "albumTitle";
    private static final String KEY_AUDIO_STUDY_HISTORY_ALBUM_COVER = "albumCover";
    private static final String KEY_AUDIO_STUDY_HISTORY_ALBUM_SOURCE = "albumSource";
    private static final String KEY_AUDIO_STUDY_HISTORY_TRACK_ID = "trackId";
    private static final String KEY_AUDIO_STUDY_HISTORY_TRACK_TITLE = "trackTitle";
    private static final String KEY_AUDIO_STUDY_HISTORY_TRACK_COVER = "trackCover";
    private static final String KEY_AUDIO_STUDY_HISTORY_PLAY_POSITION = "playPosition";
    private static final String KEY_AUDIO_STUDY_HISTORY_DURATION = "duration";
    private static final String KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE = "lastOpenDate";
    /**
     * Free-form text taken from AudioStudyHistoryModel.getJson() and returned as it is by the
     * audio history queries; an empty value is read back as "".
     */
    private static final String KEY_AUDIO_STUDY_HISTORY_JSON = "json";

    //用户配置表
    private static final String TABLE_NAME_USER_CONFIG = "t_user_config";
    private static final String KEY_USER_CONFIG_KEY = "key";
    private static final String KEY_USER_CONFIG_VALUE = "value";
    /**
     * Written with the current time by insertUserConfig and read by no query in this class.
     */
    private static final String KEY_USER_CONFIG_UPDATE = "updateAt";

    //用户配置项
    public static final String USER_CONFIG_AGREE = "privacyAgree";
    public static final String USER_CONFIG_APPROVING = "approving";
    public static final String USER_CONFIG_PRIVACY_REMOTE = "userPrivacyRemote";

    //用户隐私协议表（已废弃）
    @Deprecated
    private static final String TABLE_NAME_USER_PRIVACY = "t_user_privacy";
    @Deprecated
    private static final String KEY_USER_PRIVACY_AGREE = "agree";
    @Deprecated
    private static final String KEY_USER_PRIVACY_REMOTE = "userPrivacyRemote";

    //搜索历史表
    public static final String TABLE_NAME_SEARCH_HISTORY = "t_search_history";
    private static final String KEY_SEARCH_HISTORY_KEY = "keyWord";
    private static final String KEY_SEARCH_HISTORY_TYPE = "type";
    private static final String KEY_SEARCH_HISTORY_TAB_TYPE = "tabType";
    /**
     * Reset to the current time on each insertSearchHistory call. Because the key is (type,
     * keyWord), searching the same word again moves it to the top instead of adding a second row.
     */
    private static final String KEY_SEARCH_HISTORY_CREATE_DATE = "createAt";

    //网络数据缓存表
    private static final String TABLE_NAME_DATA_CACHE = "t_data_cache";
    private static final String KEY_DATA_CACHE_NAME = "name";
    private static final String KEY_DATA_CACHE_DATA = "data";
    /**
     * Set to the time of the last insertDataCache for that name; queryDataCache reads only the
     * data column, so this value does not take part in lookups.
     */
    private static final String KEY_DATA_CACHE_DATE = "createAt";

    //App 配置表
    private static final String TABLE_NAME_CONFIG = "t_config";
    private static final String KEY_CONFIG_NAME = "name";
    /**
     * Holds text stored by name; insertVideoApiConfig and queryVideoApiConfig use the fixed name
     * "video_api", so that config takes up one row.
     */
    private static final String KEY_CONFIG_VALUE = "config";

    //视频缓存表
    private static final String TABLE_NAME_VIDEO_CACHE = "t_video_cache";
    private static final String KEY_BOOK_VIDEO_CACHE_BOOK_ID = "bookId";
    private static final String KEY_BOOK_VIDEO_CACHE_COURSE_ID = "courseId";
    private static final String KEY_BOOK_VIDEO_CACHE_VIDEO_ID = "videoId";
    private static final String KEY_BOOK_VIDEO_CACHE_URL = "url";
    private static final String KEY_BOOK_VIDEO_CACHE_FORMAT = "format";
    /**
     * The time insertVideoCache wrote the URL. queryVideoUrl measures the entry's age from it and
     * deletes rows older than ten minutes.
     */
    private static final String KEY_BOOK_VIDEO_LASTPLAYDATE = "lastPlayDate";

    //我的记录 下载专辑
    private static final String TABLE_NAME_DOWNLOAD_ALBUM = "t_audio_album";
    /**
     * Holds the album's long id as a string; queryDownloadAlbum parses it back with
     * Long.parseLong.
     */
    private static final String KEY_DOWNLOAD_ALBUM_ID = "id";
    private static final String KEY_DOWNLOAD_ALBUM_TITLE = "title";
    private static final String KEY_DOWNLOAD_ALBUM_COVER_URL = "coverUrl";
    private static final String KEY_DOWNLOAD_ALBUM_CREATEAT = "createdAt";

    //我的记录 下载音频
    private static final String TABLE_NAME_DOWNLOAD_TRACK = "t_audio_track";
    private static final String KEY_DOWNLOAD_TRACK_ALBUM_ID = "albumId";
    private static final String KEY_DOWNLOAD_TRACK_ID = "id";
    private static final String KEY_DOWNLOAD_TRACK_TITLE = "title";
    private static final String KEY_DOWNLOAD_TRACK_COVER_URL = "coverUrl";
    private static final String KEY_DOWNLOAD_TRACK_DOWNLOAD_URL = "downloadUrl";
    /**
     * Stored as text and parsed back to a long in queryDownloadTrack, so a value that is not a
     * number makes parsing throw and the catch ends the read.
     */
    private static final String KEY_DOWNLOAD_TRACK_DOWNLOAD_SIZE = "downloadSize";
    private static final String KEY_DOWNLOAD_TRACK_DURATION = "duration";
    /**
     * Sort key for an album's tracks; queryDownloadTrack orders by it ascending unless "desc" is
     * asked for. The table default is 0.
     */
    private static final String KEY_DOWNLOAD_TRACK_ORDER_NUM = "order_num";
    private static final String KEY_DOWNLOAD_TRACK_CREATEAT = "createdAt";

    //我的记录 制作课本表
    public static final String TABLE_NAME_MAKE_BOOK = "t_make_book";
    private static final String KEY_MAKE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_NANE = "bookName";
    private static final String KEY_MAKE_BOOK_THUMB = "thumb";
    /**
     * Integer status written by insertMakeBook and updateMakeBookStatus; queryMakeBook(int) lists
     * books by an exact match on it.
     */
    private static final String KEY_MAKE_BOOK_STATUS = "status";
    private static final String KEY_MAKE_BOOK_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_UPDATE_AT = "updateAt";

    //我的记录 制作课本单元章节表
    public static final String TABLE_MAKE_BOOK_LESSON = "t_make_book_lesson";
    /**
     * bookId, unitId and lessonId together form the primary key of the lesson table, so inserting
     * the same three ids again replaces the earlier row.
     */
    private static final String KEY_MAKE_BOOK_LESSON_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_LESSON_UNIT_ID = "unitId";
    private static final String KEY_MAKE_BOOK_LESSON_UNIT_NAME = "unitName";
    private static final String KEY_MAKE_BOOK_LESSON_LESSON_ID = "lessonId";
    private static final String KEY_MAKE_BOOK_LESSON_LESSON_NAME = "lessonName";
    private static final String KEY_MAKE_BOOK_LESSON_BEGIN_PAGE = "beginPage";
    private static final String KEY_MAKE_BOOK_LESSON_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_LESSON_UPDATE_AT = "updateAt";

    //我的记录 制作课本 页表
    public static final String TABLE_MAKE_BOOK_PAGE = "t_make_book_page";
    /**
     * The page key is (bookId, lessonId, pageId); queryMakeBookPage filters on the first two and
     * sorts by pageNo.
     */
    private static final String KEY_MAKE_BOOK_PAGE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_PAGE_LESSON_ID = "lessonId";
    private static final String KEY_MAKE_BOOK_PAGE_PAGE_ID = "pageId";

    /**
     * insertMakeBookPage writes "1" here for every page it stores, and queryMakeBookPage reads it
     * back as free == 1.
     */
    private static final String KEY_MAKE_BOOK_PAGE_FREE = "free";
    private static final String KEY_MAKE_BOOK_PAGE_PAGE_NO = "pageNo";
    private static final String KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT = "includeSentenceCount";
    private static final String KEY_MAKE_BOOK_PAGE_URL = "url";
    private static final String KEY_MAKE_BOOK_PAGE_WIDTH = "width";
    private static final String KEY_MAKE_BOOK_PAGE_HEIGHT = "height";
    private static final String KEY_MAKE_BOOK_PAGE_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_PAGE_UPDATE_AT = "updateAt";

    //我的记录 制作课本 句子表
    public static final String TABLE_MAKE_BOOK_SENTENCE = "t_make_book_sentence";
    /**
     * The sentence key is (bookId, pageId, sentenceId), so sentence ids only need to be unique
     * within a page of a book.
     */
    private static final String KEY_MAKE_BOOK_SENTENCE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_SENTENCE_PAGE_ID = "pageId";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID = "sentenceId";

    private static final String KEY_MAKE_BOOK_SENTENCE_PAGE_NO = "pageNo";
    /**
     * The four corner values are stored as text (VARCHAR) and handed back as strings; they are
     * written only when non-empty.
     */
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_X = "startX";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_Y = "startY";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_X = "endX";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_Y = "endY";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN = "displayEN";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN = "displayCN";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN_URK = "displayEnUrl";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN_URL = "displayCnUrl";
    private static final String KEY_MAKE_BOOK_SENTENCE_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_SENTENCE_UPDATE_AT = "updateAt";

    //建表  数据库表名
    static final String TABLE_NAME_LESSON = "t_lesson";
    static final String TABLE_NAME_WORD = "t_word";

    //建表 数据库表字段
    static final String KEY_LESSON_KIND_ID = "kindID";
    static final String KEY_LESSON_MODULE_NAME = "moduleName";
    static final String KEY_LESSON_UNIT_NAME = "unitName";
    static final String KEY_LESSON_LESSON_ID = "lessonID";
    static final String KEY_LESSON_LESSON_NAME = "lessonName";
    static final String KEY_LESSON_BEGIN_PAGE = "beginPage";
    static final String KEY_LESSON_IS_VISIBLE = "isVisible";
    static final String KEY_SENTENCE_SENTENCE_ID = "sentenceID";
    static final String KEY_SENTENCE_KIND_ID = "kindID";
    static final String KEY_SENTENCE_LESSON_ID = "lessonID";
    static final String KEY_SENTENCE_PAGE_NO = "pageNo";
    static final String KEY_SENTENCE_BEGIN_TIME = "beginTime";
    static final String KEY_SENTENCE_END_TIME = "endTime";
    static final String KEY_SENTENCE_START_X = "startX";
    static final String KEY_SENTENCE_START_Y = "startY";
    static final String KEY_SENTENCE_END_X = "endX";
    static final String KEY_SENTENCE_END_Y = "endY";
    static final String KEY_SENTENCE_BEGIN_TIME_CN = "beginTimeCN";
    static final String KEY_SENTENCE_END_TIME_CN = "endTimeCN";
    static final String KEY_SENTENCE_DISPLAY_EN = "displayEN";
    static final String KEY_SENTENCE_DISPLAY_CN = "displayCN";
    static final String KEY_WORD_SEQNO = "seqno";
    static final String KEY_WORD_MODULE_ID = "moduleID";
    static final String KEY_WORD_LESSON_ID = "lessonID";
    static final String KEY_WORD_LESSON_NAME = "lessonName";
    static final String KEY_WORD_EN_WORD_TIME = "enwordTime";
    static final String KEY_WORD_EN_WORD = "enword";
    static final String KEY_WORD_CN_WORD_TIME = "cnwordTime";
    static final String KEY_WORD_CN_WORD = "cnword";
    static final String KEY_WORD_BIHUASHU = "bihuashu";
    static final String KEY_WORD_BUSHOU = "bushou";
    static final String KEY_WORD_PINYIN = "pinyin";
    static final String KEY_WORD_PINYINYIN_DIAO = "pinyinyindiao";
    static final String KEY_WORD_CIYU = "ciyu";
    static final String KEY_WORD_PRON = "pron";

    //建表语句
    private static final String createUserTable = "CREATE TABLE t_user (userId   varchar(32) NOT NULL,token   VARCHAR (255) DEFAULT NULL,bean        text DEFAULT NULL,PRIMARY KEY (userId));";
    private static final String createFilterTable = "CREATE TABLE t_filter (id   varchar(20) NOT NULL,name   VARCHAR (255) DEFAULT NULL,shortName        varchar(255) DEFAULT NULL,type        varchar(255) DEFAULT NULL,sort  int(11) NOT NULL DEFAULT '0',PRIMARY KEY (id));";
    private static final String createUserBookTable = "CREATE TABLE t_user_book (userId   VARCHAR (32),bookId        VARCHAR (8),publishingId  VARCHAR (20),PRIMARY KEY (userId,bookId,publishingId));";
    /**
     * Rows are unique per (publishingId, bookId), so insertBookList without clearing merges a
     * fresh list into the stored one book by book.
     */
    public static final String createBookListTable = "CREATE TABLE t_book_list (sort   INTEGER,bookType   INTEGER,publishingId   VARCHAR (20),bookId        VARCHAR (8),videoBookIds        VARCHAR (255),productionId        VARCHAR (30),bookName  VARCHAR (100),subjectId     VARCHAR (10),lastPage     INTEGER,freePages INTEGER,imageUrl   TEXT,version   INTEGER,PRIMARY KEY (publishingId,bookId));";
    private static final String createDownloadBookListTable = "CREATE TABLE t_download_book (isDownload  INTEGER NOT NULL DEFAULT '0',sort   INTEGER,bookType   INTEGER,publishingId   VARCHAR (20),bookId        VARCHAR (8),videoBookIds        VARCHAR (20),productionId        VARCHAR (30),bookName  VARCHAR (100),subjectId     VARCHAR (10),lastPage     INTEGER,freePages INTEGER,imageUrl   TEXT,version   INTEGER,PRIMARY KEY (publishingId,bookId));";
    /**
     * lastOpenDate is declared DATE but is written as "yyyy-MM-dd HH:mm:ss" text. That text is
     * zero-padded from the year downward, so sorting it as a string gives time order, which the
     * desc ordering in queryStudyHistory relies on.
     */
    private static final String createStudyHistoryTable = "CREATE TABLE t_study_history (userId   VARCHAR (32),bookId        VARCHAR (255),publishingId  VARCHAR (255),type     VARCHAR (20),playPosition     INTEGER (11),lastOpenDate DATE,lastClosePage      INTEGER      DEFAULT 0,PRIMARY KEY (userId,bookId,publishingId));";
    private static final String createListenerBookListTable = "CREATE TABLE t_listener_book_list (sort   INTEGER,bookType   INTEGER,publishingId   VARCHAR (20),bookId        VARCHAR (8),productionId        VARCHAR (30),bookName  VARCHAR (100),subjectId     VARCHAR (10),lastPage     INTEGER,freePages INTEGER,imageUrl   TEXT,addDate   DATETIME,PRIMARY KEY (publishingId,bookId));";
    private static final String createAudioListTable = "CREATE TABLE t_audio_list (isNewAdd   INTEGER,publishingId   VARCHAR (20),bookId        VARCHAR (8),lessonID  VARCHAR (8),lessonName  TEXT,sentenceIdInPlaying  INTEGER,progress  INTEGER,maxProgress  INTEGER,createAt     datetime,PRIMARY KEY (publishingId,bookId,lessonID));";
    public static final String createSearchHistoryTable = "CREATE TABLE t_search_history (type   VARCHAR (20),keyWord        VARCHAR (20),tabType        VARCHAR (20),createAt     datetime,PRIMARY KEY (type,keyWord));";
    private static final String createDataCacheTable = "CREATE TABLE t_data_cache (name   VARCHAR (255),data        TEXT,createAt     datetime,PRIMARY KEY (name));";
    /**
     * key and value are the column names. value is declared BOOLEAN with default '0', and Android
     * binds a Boolean from ContentValues as 1 or 0, which queryUserConfig compares against 1.
     */
    public static final String createUserConfig = "create table t_user_config (key    VARCHAR (30) DEFAULT 'nordarix',value BOOLEAN (1) DEFAULT '0',updateAt     datetime,PRIMARY KEY (key));";
    private static final String createConfigTable = "create table t_config ( name VARCHAR (255),config text,PRIMARY KEY(name));";
    private static final String createVideoCacheTable = "CREATE TABLE t_video_cache (bookId   VARCHAR (255),courseId        VARCHAR (255),videoId        VARCHAR (255),url     TEXT,format     VARCHAR (255),lastPlayDate     datetime,PRIMARY KEY (bookId,courseId,videoId));";
    public static final String createAudioStudyHistoryTable = "CREATE TABLE t_audio_study_history (userId   VARCHAR (32),albumId        VARCHAR (255),albumTitle        VARCHAR (255),albumCover     TEXT,albumSource      VARCHAR (255),trackId      VARCHAR (255),trackTitle      VARCHAR (255),trackCover      TEXT,playPosition     INTEGER (11),duration     INTEGER (11),lastOpenDate     datetime,json     TEXT,PRIMARY KEY (userId,albumId,trackId));";
    public static final String createDownloadAlbumTable = "CREATE TABLE t_audio_album (id   VARCHAR (32),title        VARCHAR (255),coverUrl        TEXT,createdAt        datetime,PRIMARY KEY (id));";
    /**
     * The key is id alone, not (albumId, id), so storing the same track id under another album
     * overwrites the earlier row.
     */
    public static final String createDownloadTrackTable = "CREATE TABLE t_audio_track (albumId   VARCHAR (32),id        VARCHAR (255),title        VARCHAR (255),coverUrl     TEXT,downloadUrl     TEXT,downloadSize      VARCHAR (255),duration      INTEGER (11),order_num      INTEGER (11) DEFAULT 0,createdAt        datetime,PRIMARY KEY (id));";
    /**
     * bookId alone is the key of a self-made book. deleteMakeBook removes this row and the lesson,
     * page and sentence rows that carry the same bookId.
     */
    public static final String createMakeBookTable = "CREATE TABLE t_make_book (bookId   VARCHAR (32),bookName        VARCHAR (255),thumb        VARCHAR (255),status     INTEGER (11),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId));";
    public static final String createMakeBookLessonTable = "CREATE TABLE t_make_book_lesson (bookId   VARCHAR (32),unitId   VARCHAR (32),unitName        VARCHAR (255),lessonId   VARCHAR (32),lessonName        VARCHAR (255),beginPage     INTEGER (11),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,unitId,lessonId));";
    public static final String createMakeBookPageTable = "CREATE TABLE t_make_book_page (bookId   VARCHAR (255),lessonId   VARCHAR (255),pageId   VARCHAR (255),free        INTEGER,pageNo        INTEGER,includeSentenceCount  INTEGER DEFAULT 0,url     TEXT,width     INTEGER,height     INTEGER,createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,lessonId,pageId));";
    public static final String createMakeBookSentenceTable = "CREATE TABLE t_make_book_sentence (bookId   VARCHAR (255),pageId   VARCHAR (255),sentenceId   INTEGER,pageNo        INTEGER,startX     VARCHAR (255),startY     VARCHAR (255),endX     VARCHAR (255),endY     VARCHAR (255),displayEN     TEXT,displayCN     TEXT,displayEnUrl     VARCHAR (255),displayCnUrl     VARCHAR (255),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,pageId,sentenceId));";

    /**
     * The single instance, created lazily by getInstance.
     */
    private static BooksDBOpenHelper _instance;
    /**
     * Holds the application context passed in by getInstance, not the caller's own context.
     */
    private final Context mContext;
    private final DatabaseHelper mDbHelper;

    /**
     * The open database of the call in progress. The data methods assign it and close() closes it,
     * so two calls may not overlap; method-level synchronized on the instance keeps them in turn.
     */
    private SQLiteDatabase db;
    /**
     * The last cursor a method opened. close() releases only this one, so a method that opens
     * several cursors in a row closes the earlier ones itself before reassigning.
     */
    private Cursor cursor;

    /**
     * The first call builds the helper around context.getApplicationContext(), so the singleton
     * does not hold on to an Activity. Later calls return the same object and ignore the context
     * they are given.
     */
    public static synchronized BooksDBOpenHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (BooksDBOpenHelper.class) {
                if (_instance == null) {
                    _instance = new BooksDBOpenHelper(context.getApplicationContext());
                }
            }
        }

        return _instance;
    }

    private BooksDBOpenHelper(Context context) {
        mContext = context;
        // Creating the SQLiteOpenHelper does not open the file; the schema is created or upgraded
        // on the first getWritableDatabase or getReadableDatabase call.
        mDbHelper = new DatabaseHelper(mContext);
    }

    /**
     * 数据库打开帮助类
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {


        /**
         * Passes a null CursorFactory, so SQLite's default cursors are used; DATABASE_VERSION
         * decides which lifecycle callback runs on open.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        /**
         * Runs only when the database file does not exist yet and builds the current schema
         * directly from the CREATE strings, so a fresh install skips the Upgrade steps. A table
         * added to the schema needs a line here as well as an upgrade step for existing installs.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //创建用户表
            db.execSQL(createUserTable);
            //创建筛选表
            db.execSQL(createFilterTable);
            //创建用户课本关系表
            db.execSQL(createUserBookTable);
            //创建云书架表
            db.execSQL(createBookListTable);
            //创建下载课本表
            db.execSQL(createDownloadBookListTable);
            //创建学习记录表
            db.execSQL(createStudyHistoryTable);
            //创建我的课本表
            db.execSQL(createListenerBookListTable);
            //创建我的音频表
            db.execSQL(createAudioListTable);
            //创建搜索历史表
            db.execSQL(createSearchHistoryTable);
            //创建data缓存表
            db.execSQL(createDataCacheTable);
            //创建用户配置表
            db.execSQL(createUserConfig);
            //创建AppConfig表
            db.execSQL(createConfigTable);
            // Creates the video URL cache and the audio play history table.
            db.execSQL(createVideoCacheTable);
            db.execSQL(createAudioStudyHistoryTable);
            //下载专辑表
            db.execSQL(createDownloadAlbumTable);
            //下载音频表
            db.execSQL(createDownloadTrackTable);
            //制作课本表
            db.execSQL(createMakeBookTable);
            //制作课本单元章节表
            db.execSQL(createMakeBookLessonTable);
            //制作课本页表
            db.execSQL(createMakeBookPageTable);
            //制作课本句表
            db.execSQL(createMakeBookSentenceTable);
        }

        /**
         * Hands the version range to update, which applies one Upgrade per version step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            update(db, oldVersion, newVersion);
        }

        /**
         * Downgrading drops the tables, including the legacy privacy table, and rebuilds them with
         * onCreate, so all local data is lost. No foreign keys are declared, so the drop order
         * does not matter.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 降级时删除所有表后重新建表
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_VIDEO_CACHE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILTER + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BOOK_LIST + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOAD_BOOK + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER_BOOK + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STUDY_HISTORY + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LISTENER_BOOK_LIST + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AUDIO_LIST + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SEARCH_HISTORY + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DATA_CACHE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER_PRIVACY + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONFIG + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AUDIO_STUDY_HISTORY + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MAKE_BOOK + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAKE_BOOK_LESSON + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAKE_BOOK_PAGE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAKE_BOOK_SENTENCE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOAD_ALBUM + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOWNLOAD_TRACK + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER_CONFIG + ";");
            onCreate(db);
        }

        /**
         * Recursive step-by-step migration: each level raises oldVersion by one and applies the
         * Upgrade that VersionFactory returns for that target version. Example: from 3 to 5 it
         * runs getUpgrade(4).update, then getUpgrade(5).update, then stops because 5 < 5 is false.
         */
        public void update(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                // The increment comes before the lookup, so the Upgrade fetched is the one that
                // brings the schema up to version oldVersion + 1.
                oldVersion++;
                Upgrade upgrade = VersionFactory.getUpgrade(oldVersion);
                // A version with no Upgrade ends the chain there, and later versions are not
                // applied in the same open.
                if (upgrade == null) {
                    return;
                }
                upgrade.update(db);
                update(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * 删除一条下载音频
     * @param trackId
     */
    public synchronized void deleteDownloadTrack(long trackId) {
        // Deletes by the track's id turned into a string to match the VARCHAR id column; the album
        // row in t_audio_album stays untouched.
        db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME_DOWNLOAD_TRACK, KEY_DOWNLOAD_TRACK_ID + " = ? ", new String[]{String.valueOf(trackId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 我的记录 制作课本 句表
     * @param sentenceModel
     * @return
     */
    public synchronized int insertMakeBookSentence(MakeBookSentenceModel sentenceModel) {
        // Returns the row id from replace cast to int. Android's replace returns -1 when the write
        // fails, and the method returns 0 if an exception is thrown or the database is not open.
        int rowId = 0;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_SENTENCE_BOOK_ID, sentenceModel.getBookId());
                values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_ID, sentenceModel.getPageId());
                values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID, sentenceModel.getSentenceId());

                // Optional fields are put only when they carry a value. Since REPLACE rewrites the
                // whole row, a field left out here ends up NULL in storage rather than keeping an
                // earlier value.
                if (sentenceModel.getPageNo() >= 0)
                    values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_NO, sentenceModel.getPageNo());

                if (!TextUtils.isEmpty(sentenceModel.getStartX()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_X, sentenceModel.getStartX());

                if (!TextUtils.isEmpty(sentenceModel.getStartY()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_Y, sentenceModel.getStartY());

                if (!TextUtils.isEmpty(sentenceModel.getEndX()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_X, sentenceModel.getEndX());

                if (!TextUtils.isEmpty(sentenceModel.getEndY()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_Y, sentenceModel.getEndY());

                // The English and Chinese texts are written even when null, unlike the optional
                // coordinate and URL fields around them.
                values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN, sentenceModel.getDisplayEN());
                values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN, sentenceModel.getDisplayCN());


                if (!TextUtils.isEmpty(sentenceModel.getDisplayEnUrl()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN_URK, sentenceModel.getDisplayEnUrl());

                if (!TextUtils.isEmpty(sentenceModel.getDisplayCnUrl()))
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN_URL, sentenceModel.getDisplayCnUrl());

                String createAt = sentenceModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt))
                    values.put(KEY_MAKE_BOOK_SENTENCE_CREATE_AT, createAt);

                String updateAt = sentenceModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt))
                    values.put(KEY_MAKE_BOOK_SENTENCE_UPDATE_AT, updateAt);

                rowId = (int) db.replace(TABLE_MAKE_BOOK_SENTENCE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return rowId;
    }

    /**
     * An empty pageId and -1 stand for "not given", which sends the three-argument version to its
     * delete-whole-book branch.
     */
    public int deleteMakeBookSentence(String bookId) {
        return deleteMakeBookSentence(bookId, "", -1);
    }

    /**
     * Passes -1 so the three-argument version skips the sentence branch and deletes the page's
     * sentences.
     */
    public int deleteMakeBookSentence(String bookId, String pageId) {
        return deleteMakeBookSentence(bookId, pageId, -1);
    }

    /**
     * Passes an empty pageId; since sentenceId is checked first, a positive id deletes that
     * sentence from whichever page holds it.
     */
    public int deleteMakeBookSentence(String bookId, long sentenceId) {
        return deleteMakeBookSentence(bookId, "", sentenceId);
    }

    /**
     * 我的记录 制作课本 句表
     * @param bookId
     * @param pageId
     * @param sentenceId
     * @return
     */
    public synchronized int deleteMakeBookSentence(String bookId, String pageId, long sentenceId) {
        // Branch order: a positive sentenceId wins and ignores pageId; otherwise a non-empty
        // pageId deletes that page; otherwise every sentence of the book goes. Example: (b1, "",
        // 7) deletes bookId = b1 and sentenceId = 7. A sentenceId of 0 counts as not given.
        int deletedRows = 0;
        db = getWritableDatabase();
        try {
            if (sentenceId > 0)
                deletedRows = db.delete(TABLE_MAKE_BOOK_SENTENCE, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID + " = ? ",
                        new String[]{bookId, String.valueOf(sentenceId)});
            else if (!TextUtils.isEmpty(pageId))
                deletedRows = db.delete(TABLE_MAKE_BOOK_SENTENCE, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_SENTENCE_PAGE_ID + " = ? ",
                        new String[]{bookId, pageId});
            else
                deletedRows = db.delete(TABLE_MAKE_BOOK_SENTENCE, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " = ? ",
                        new String[]{bookId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return deletedRows;
    }

    /**
     * 我的记录 制作课本 句表
     * @param bookId
     * @param pageId
     * @return
     */
    public synchronized List<MakeBookSentenceModel> queryMakeBookSentence(String bookId, String pageId) {

        // Delegates with -1 so the three-argument query returns all sentences of the page.
        return queryMakeBookSentence(bookId, pageId, -1);
    }

    /**
     * 我的记录 制作课本 句表
     * @param bookId
     * @param pageId
     * @param sentenceId
     * @return
     */
    public synchronized List<MakeBookSentenceModel> queryMakeBookSentence(String bookId, String pageId, long sentenceId) {
        // A positive sentenceId narrows the match to one sentence of the page; otherwise every
        // sentence of the given book and page is returned. An empty list comes back when nothing
        // matches or the query fails.
        List<MakeBookSentenceModel> sentenceModelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (sentenceId > 0)
                    cursor = db.query(TABLE_MAKE_BOOK_SENTENCE, null, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " =? and " +
                                    KEY_MAKE_BOOK_SENTENCE_PAGE_ID + " =? and " +
                                    KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID + " =? ",
                            new String[]{bookId, pageId, String.valueOf(sentenceId)}, null, null,
                            KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID + " asc", null);
                else
                    cursor = db.query(TABLE_MAKE_BOOK_SENTENCE, null, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " =? and " +
                                    KEY_MAKE_BOOK_SENTENCE_PAGE_ID + " =? ",
                            new String[]{bookId, pageId}, null, null,
                            KEY_MAKE_BOOK_SENTENCE_PAGE_ID + " asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Read as a long to match the setter; bookId and pageId on the model come
                        // from the arguments, which the WHERE clause makes equal to the stored
                        // values.
                        long storedSentenceId = getLongColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID);
                        int pageNo = getIntColumn(cursor, KEY_MAKE_BOOK_SENTENCE_PAGE_NO);
                        String startX = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_X);
                        String startY = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_START_Y);
                        String endX = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_X);
                        String endY = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_END_Y);
                        String displayEN = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN);
                        String displayCN = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN);
                        String displayEnUrl = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_EN_URK);
                        String displayCnUrl = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_DISPLAY_CN_URL);
                        String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_CREATE_AT);
                        String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_UPDATE_AT);
                        MakeBookSentenceModel sentenceModel = new MakeBookSentenceModel();

                        sentenceModel.setBookId(bookId);
                        sentenceModel.setPageId(pageId);
                        sentenceModel.setSentenceId(storedSentenceId);

                        if (pageNo >= 0)
                            sentenceModel.setPageNo(pageNo);

                        // TextUtils.isEmpty treats null and "" alike, so a setter is skipped for
                        // both and the model keeps its own default.
                        if (!TextUtils.isEmpty(startX))
                            sentenceModel.setStartX(startX);

                        if (!TextUtils.isEmpty(startY))
                            sentenceModel.setStartY(startY);

                        if (!TextUtils.isEmpty(endX))
                            sentenceModel.setEndX(endX);

                        if (!TextUtils.isEmpty(endY))
                            sentenceModel.setEndY(endY);

                        if (!TextUtils.isEmpty(displayEN))
                            sentenceModel.setDisplayEN(displayEN);

                        if (!TextUtils.isEmpty(displayCN))
                            sentenceModel.setDisplayCN(displayCN);

                        if (!TextUtils.isEmpty(displayEnUrl))
                            sentenceModel.setDisplayEnUrl(displayEnUrl);

                        if (!TextUtils.isEmpty(displayCnUrl))
                            sentenceModel.setDisplayCnUrl(displayCnUrl);

                        if (!TextUtils.isEmpty(createAt))
                            sentenceModel.setCreateAt(createAt);

                        if (!TextUtils.isEmpty(updateAt))
                            sentenceModel.setUpdateAt(updateAt);

                        sentenceModelList.add(sentenceModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return sentenceModelList;
    }

    public int deleteMakeBookPage(String booId) {
        // An empty lessonId and pageId take the three-argument version into its whole-book branch.
        return deleteMakeBookPage(booId, "", "");
    }

    public int deleteMakeBookPage(String booId, String lessonId) {
        // An empty pageId takes the branch that deletes every page of the lesson.
        return deleteMakeBookPage(booId, lessonId, "");
    }

    /**
     * 我的记录 制作课本 页表
     * @param booId
     * @param lessonId
     * @param pageId
     * @return
     */
    public synchronized int deleteMakeBookPage(String booId, String lessonId, String pageId) {
        // Three cases: all three ids delete one page, book plus lesson deletes the lesson's pages,
        // and book alone deletes every page of the book. Other combinations delete nothing and
        // return 0. Example: (b1, "", p9) fits no branch, so the result is 0.
        int deletedRows = 0;

        db = getWritableDatabase();
        try {
            if (!TextUtils.isEmpty(booId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(pageId))
                deletedRows = db.delete(TABLE_MAKE_BOOK_PAGE, KEY_MAKE_BOOK_PAGE_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_PAGE_LESSON_ID + " = ? and " +
                                KEY_MAKE_BOOK_PAGE_PAGE_ID + " = ? ",
                        new String[]{booId, lessonId, pageId});
            else if (!TextUtils.isEmpty(booId) && !TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                deletedRows = db.delete(TABLE_MAKE_BOOK_PAGE, KEY_MAKE_BOOK_PAGE_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_PAGE_LESSON_ID + " = ? ",
                        new String[]{booId, lessonId});
            }

            // A separate if rather than else-if; its condition needs an empty lessonId while the
            // earlier branches need a non-empty one, so at most one delete runs.
            if (!TextUtils.isEmpty(booId) && TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                deletedRows = db.delete(TABLE_MAKE_BOOK_PAGE, KEY_MAKE_BOOK_PAGE_BOOK_ID + " = ? ",
                        new String[]{booId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return deletedRows;
    }

    /**
     * 我的记录 制作课本 页表
     * @param pageModel
     * @return
     */
    public synchronized int insertMakeBookPage(MakeBookPageModel pageModel) {
        // Like the sentence insert, it returns the replace row id cast to int, or 0 when the
        // database is not open or an exception is thrown.
        int rowId = 0;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_PAGE_BOOK_ID, pageModel.getBookId());
                values.put(KEY_MAKE_BOOK_PAGE_LESSON_ID, pageModel.getLessonId());
                values.put(KEY_MAKE_BOOK_PAGE_PAGE_ID, pageModel.getPageId());

                if (pageModel.getPageNo() >= 0)
                    values.put(KEY_MAKE_BOOK_PAGE_PAGE_NO, pageModel.getPageNo());

                values.put(KEY_MAKE_BOOK_PAGE_FREE, "1");

                // Written only when positive; otherwise the table default of 0 applies after
                // REPLACE rebuilds the row.
                if (pageModel.getIncludeSentenceCount() > 0)
                    values.put(KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT, pageModel.getIncludeSentenceCount());

                // Width and height are written only when positive, so an unknown size is stored as
                // NULL.
                if (pageModel.getWidth() > 0)
                    values.put(KEY_MAKE_BOOK_PAGE_WIDTH, pageModel.getWidth());

                if (pageModel.getHeight() > 0)
                    values.put(KEY_MAKE_BOOK_PAGE_HEIGHT, pageModel.getHeight());

                String createAt = pageModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt))
                    values.put(KEY_MAKE_BOOK_PAGE_CREATE_AT, createAt);

                String updateAt = pageModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt))
                    values.put(KEY_MAKE_BOOK_PAGE_UPDATE_AT, updateAt);

                rowId = (int) db.replace(TABLE_MAKE_BOOK_PAGE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return rowId;
    }

    /**
     * 我的记录 制作课本 页表
     * @param bookId
     * @param lessonId
     * @return
     */
    public synchronized List<MakeBookPageModel> queryMakeBookPage(String bookId, String lessonId) {
        // Pages of one lesson come back ordered by pageNo ascending; bookId and lessonId on each
        // model are copied from the arguments.
        List<MakeBookPageModel> pageModelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_MAKE_BOOK_PAGE, null, KEY_MAKE_BOOK_PAGE_BOOK_ID + " =? and " +
                                KEY_MAKE_BOOK_PAGE_LESSON_ID + " =? ",
                        new String[]{bookId, lessonId}, null, null,
                        KEY_MAKE_BOOK_PAGE_PAGE_NO + " asc", null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String pageId = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_PAGE_ID);
                        int free = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_FREE);
                        int pageNo = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_PAGE_NO);
                        int includeSentenceCount = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT);
                        int width = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_WIDTH);
                        int height = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_HEIGHT);
                        String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_CREATE_AT);
                        String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_UPDATE_AT);
                        MakeBookPageModel pageModel = new MakeBookPageModel();

                        pageModel.setBookId(bookId);
                        pageModel.setLessonId(lessonId);
                        pageModel.setPageId(pageId);
                        // The stored "1" from insertMakeBookPage maps to true; any other value
                        // maps to false.
                        pageModel.setFree(free == 1);
                        pageModel.setPageNo(pageNo);
                        pageModel.setIncludeSentenceCount(includeSentenceCount);
                        pageModel.setWidth(width);
                        pageModel.setHeight(height);

                        if (!TextUtils.isEmpty(createAt))
                            pageModel.setCreateAt(createAt);

                        if (!TextUtils.isEmpty(updateAt))
                            pageModel.setUpdateAt(updateAt);

                        pageModelList.add(pageModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return pageModelList;
    }

    public int deleteMakeBookLesson(String bookId) {

        // Both optional ids empty sends the three-argument version to the delete-whole-book
        // branch.
        return deleteMakeBookLesson(bookId, "", "");
    }

    public int deleteMakeBookLesson(String bookId, String unitId) {

        // An empty lessonId deletes every lesson row of that unit.
        return deleteMakeBookLesson(bookId, unitId, "");
    }

    /**
     * Takes a different name because a (String, String) overload already means (bookId, unitId);
     * it fills lessonId and leaves unitId empty.
     */
    public int deleteMakeBookLesson2(String bookId, String lessonId) {

        return deleteMakeBookLesson(bookId, "", lessonId);
    }

    /**
     * 我的记录 制作课本 单元章节表
     * @param bookId
     * @param unitId
     * @param lessonId
     * @return
     */
    public synchronized int deleteMakeBookLesson(String bookId, String unitId, String lessonId) {
        // The four branches cover every empty / non-empty pair of unitId and lessonId, and bookId
        // is always part of the filter. Example: (b1, "", L2) deletes lesson L2 of book b1
        // whatever its unit.
        int deletedRows = 0;

        db = getWritableDatabase();
        try {
            if (!TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId))
                deletedRows = db.delete(TABLE_MAKE_BOOK_LESSON, KEY_MAKE_BOOK_LESSON_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_LESSON_UNIT_ID + " = ? and " +
                                KEY_MAKE_BOOK_LESSON_LESSON_ID + " = ? ",
                        new String[]{bookId, unitId, lessonId});
            else if (!TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                deletedRows = db.delete(TABLE_MAKE_BOOK_LESSON, KEY_MAKE_BOOK_LESSON_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_LESSON_UNIT_ID + " = ? ",
                        new String[]{bookId, unitId});
            } else if (TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId)) {
                deletedRows = db.delete(TABLE_MAKE_BOOK_LESSON, KEY_MAKE_BOOK_LESSON_BOOK_ID + " = ? and " +
                                KEY_MAKE_BOOK_LESSON_LESSON_ID + " = ? ",
                        new String[]{bookId, lessonId});
            } else if (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                deletedRows = db.delete(TABLE_MAKE_BOOK_LESSON, KEY_MAKE_BOOK_LESSON_BOOK_ID + " = ? ",
                        new String[]{bookId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return deletedRows;
    }

    /**
     * 我的记录 制作课本 单元章节表
     * @param lessonModel
     * @return
     */
    public synchronized int insertMakeBookLesson(Lesson lessonModel) {
        // Stores a Lesson bean into the self-made lesson table; the key fields are always written,
        // while names and times are written only when non-empty.
        int rowId = 0;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_LESSON_BOOK_ID, lessonModel.getBookId());
                values.put(KEY_MAKE_BOOK_LESSON_UNIT_ID, lessonModel.getUnitId());
                values.put(KEY_MAKE_BOOK_LESSON_LESSON_ID, lessonModel.getLessonId());

                if (!TextUtils.isEmpty(lessonModel.getUnitName()))
                    values.put(KEY_MAKE_BOOK_LESSON_UNIT_NAME, lessonModel.getUnitName());

                if (!TextUtils.isEmpty(lessonModel.getLessonName()))
                    values.put(KEY_MAKE_BOOK_LESSON_LESSON_NAME, lessonModel.getLessonName());


                int beginPage = lessonModel.getBeginPage();
                // Zero counts as a valid begin page; only negative values are left out and stored
                // as NULL.
                if (beginPage >= 0)
                    values.put(KEY_MAKE_BOOK_LESSON_BEGIN_PAGE, beginPage);


                String createAt = lessonModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt))
                    values.put(KEY_MAKE_BOOK_LESSON_CREATE_AT, createAt);

                String updateAt = lessonModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt))
                    values.put(KEY_MAKE_BOOK_LESSON_UPDATE_AT, updateAt);

                rowId = (int) db.replace(TABLE_MAKE_BOOK_LESSON, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return rowId;
    }

    /**
     * 我的记录 制作课本 单元章节表
     * @param bookId
     * @return
     */
    public synchronized List<MakeBookLessonModel> queryMakeBookLesson(String bookId) {

        // An empty unitId makes the two-argument query return every lesson of the book ordered by
        // beginPage.
        return queryMakeBookLesson(bookId, "");
    }

    /**
     * 我的记录 制作课本 单元章节表
     * @param bookId
     * @param unitId
     * @return
     */
    public synchronized List<MakeBookLessonModel> queryMakeBookLesson(String bookId, String unitId) {
        // With a unitId it returns that unit's lessons; without one it returns all lessons of the
        // book sorted by beginPage ascending. String.valueOf turns a null id into the text "null"
        // rather than binding a null argument.
        List<MakeBookLessonModel> lessonModelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (!TextUtils.isEmpty(unitId))
                    cursor = db.query(TABLE_MAKE_BOOK_LESSON, null, KEY_MAKE_BOOK_LESSON_BOOK_ID + " =? and " +
                                    KEY_MAKE_BOOK_LESSON_UNIT_ID + " =? ",
                            new String[]{String.valueOf(bookId), String.valueOf(unitId)},
                            null, null, KEY_MAKE_BOOK_LESSON_UNIT_ID + " asc", null);
                else
                    cursor = db.query(TABLE_MAKE_BOOK_LESSON, null, KEY_MAKE_BOOK_LESSON_BOOK_ID + " =? ",
                            new String[]{String.valueOf(bookId)},
                            null, null, KEY_MAKE_BOOK_LESSON_BEGIN_PAGE + " asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String lessonUnitId = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UNIT_ID);
                        String unitName = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UNIT_NAME);
                        String lessonId = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_LESSON_ID);
                        String lessonName = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_LESSON_NAME);
                        int beginPage = getIntColumn(cursor, KEY_MAKE_BOOK_LESSON_BEGIN_PAGE);
                        String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_CREATE_AT);
                        String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UPDATE_AT);
                        MakeBookLessonModel lessonModel = new MakeBookLessonModel();

                        // bookId comes from the argument; other fields are set only when the row
                        // has a value, so empty text and negative pages leave the model's
                        // defaults.
                        lessonModel.setBookId(bookId);

                        if (!TextUtils.isEmpty(lessonUnitId))
                            lessonModel.setUnitId(lessonUnitId);

                        if (!TextUtils.isEmpty(unitName))
                            lessonModel.setUnitName(unitName);

                        if (!TextUtils.isEmpty(lessonId))
                            lessonModel.setLessonId(lessonId);

                        if (!TextUtils.isEmpty(lessonName))
                            lessonModel.setLessonName(lessonName);

                        if (beginPage >= 0)
                            lessonModel.setBeginPage(beginPage);

                        if (!TextUtils.isEmpty(createAt))
                            lessonModel.setCreateAt(createAt);

                        if (!TextUtils.isEmpty(updateAt))
                            lessonModel.setUpdateAt(updateAt);

                        lessonModelList.add(lessonModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return lessonModelList;
    }

    /**
     * 我的记录 制作课本 句表 页表 单元章节表  课本
     * @param bookId
     */
    public synchronized void deleteMakeBook(String bookId) {

        // Removes the book row and then its lesson, page and sentence rows by bookId, one table
        // after another on the same open database.
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_MAKE_BOOK, KEY_MAKE_BOOK_ID + " = ? ", new String[]{bookId});

            db.delete(TABLE_MAKE_BOOK_LESSON, KEY_MAKE_BOOK_LESSON_BOOK_ID + " = ? ", new String[]{bookId});

            db.delete(TABLE_MAKE_BOOK_PAGE, KEY_MAKE_BOOK_PAGE_BOOK_ID + " = ? ", new String[]{bookId});

            db.delete(TABLE_MAKE_BOOK_SENTENCE, KEY_MAKE_BOOK_SENTENCE_BOOK_ID + " = ? ", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 我的记录 制作课本 课本
     * @param makeBookModel
     * @return
     */
    public synchronized int insertMakeBook(MakeBookModel makeBookModel) {
        // bookId and status are always written; name, thumb and both times only when non-empty.
        // Returns the row id cast to int, or 0 when the database is not open or an exception is
        // thrown.
        int rowId = 0;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_ID, makeBookModel.getBookId());

                if (!TextUtils.isEmpty(makeBookModel.getBookName()))
                    values.put(KEY_MAKE_BOOK_NANE, makeBookModel.getBookName());

                if (!TextUtils.isEmpty(makeBookModel.getThumb()))
                    values.put(KEY_MAKE_BOOK_THUMB, makeBookModel.getThumb());

                values.put(KEY_MAKE_BOOK_STATUS, makeBookModel.getStatus());

                String createAt = makeBookModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt))
                    values.put(KEY_MAKE_BOOK_CREATE_AT, createAt);

                String updateAt = makeBookModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt))
                    values.put(KEY_MAKE_BOOK_UPDATE_AT, updateAt);

                rowId = (int) db.replace(TABLE_NAME_MAKE_BOOK, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return rowId;
    }

    /**
     * 我的记录 制作课本 课本
     * @param bookId
     * @param status
     */
    public synchronized void updateMakeBookStatus(String bookId, int status) {

        // An update, not an insert: when no row has this bookId nothing changes, and no row is
        // created.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_ID, bookId);
                values.put(KEY_MAKE_BOOK_STATUS, status);

                db.update(TABLE_NAME_MAKE_BOOK, values, KEY_MAKE_BOOK_ID + "=? ", new String[]{bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 我的记录 制作课本 课本
     * @param bookId
     * @return
     */
    public synchronized MakeBookModel queryMakeBook(String bookId) {
        // bookId is the primary key, so at most one row matches. The first model is returned, or
        // null when the book is missing or the query fails.
        List<MakeBookModel> makeModelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_MAKE_BOOK, null, KEY_MAKE_BOOK_ID + "=? ", new String[]{bookId}, null, null,
                        KEY_MAKE_BOOK_CREATE_AT + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String bookName = getStringColumn(cursor, KEY_MAKE_BOOK_NANE);
                        String thumb = getStringColumn(cursor, KEY_MAKE_BOOK_THUMB);
                        int status = getIntColumn(cursor, KEY_MAKE_BOOK_STATUS);
                        String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_CREATE_AT);

                        MakeBookModel makeBookModel = new MakeBookModel();
                        makeBookModel.setBookId(bookId);
                        makeBookModel.setBookName(bookName);
                        makeBookModel.setThumb(thumb);
                        makeBookModel.setStatus(status);
                        makeBookModel.setCreateAt(createAt);

                        makeModelList.add(makeBookModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return makeModelList.isEmpty() ? null : makeModelList.get(0);
    }

    /**
     * 我的记录 制作课本 课本
     * @param
     * @return
     */
    public synchronized List<MakeBookModel> queryMakeBook(int Status) {
        // Lists every self-made book with exactly this status, newest createAt first; updateAt is
        // not read into the models.
        List<MakeBookModel> makeModelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_MAKE_BOOK, null, KEY_MAKE_BOOK_STATUS + "=? ", new String[]{String.valueOf(Status)}, null, null,
                        KEY_MAKE_BOOK_CREATE_AT + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String bookId = getStringColumn(cursor, KEY_MAKE_BOOK_ID);
                        String bookName = getStringColumn(cursor, KEY_MAKE_BOOK_NANE);
                        String thumb = getStringColumn(cursor, KEY_MAKE_BOOK_THUMB);
                        int status = getIntColumn(cursor, KEY_MAKE_BOOK_STATUS);
                        String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_CREATE_AT);

                        MakeBookModel makeBookModel = new MakeBookModel();
                        makeBookModel.setBookId(bookId);
                        makeBookModel.setBookName(bookName);
                        makeBookModel.setThumb(thumb);
                        makeBookModel.setStatus(status);
                        makeBookModel.setCreateAt(createAt);

                        makeModelList.add(makeBookModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return makeModelList;
    }

    /**
     * 我的记录 下载音频
     * @param podcastLesson
     */
    public synchronized void insertDownloadTrack(XMLYTrack podcastLesson) {

        // Ids are stored as strings of the longs. The cover falls back from large to middle to
        // small when the larger one is empty, and createdAt records when the row was written.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_DOWNLOAD_TRACK_ALBUM_ID, String.valueOf(podcastLesson.getAlbumId()));
                values.put(KEY_DOWNLOAD_TRACK_ID, String.valueOf(podcastLesson.getId()));
                values.put(KEY_DOWNLOAD_TRACK_TITLE, podcastLesson.getTrackTitle());

                String coverUrl = podcastLesson.getCoverUrlLarge();

                if (TextUtils.isEmpty(coverUrl)) coverUrl = podcastLesson.getCoverUrlMiddle();
                if (TextUtils.isEmpty(coverUrl)) coverUrl = podcastLesson.getCoverUrlSmall();

                values.put(KEY_DOWNLOAD_TRACK_COVER_URL, coverUrl);
                values.put(KEY_DOWNLOAD_TRACK_DOWNLOAD_URL, podcastLesson.getDownloadUrl());
                values.put(KEY_DOWNLOAD_TRACK_DOWNLOAD_SIZE, podcastLesson.getDownloadSize());
                values.put(KEY_DOWNLOAD_TRACK_ORDER_NUM, podcastLesson.getOrderNum());
                values.put(KEY_DOWNLOAD_TRACK_DURATION, podcastLesson.getDuration());
                values.put(KEY_DOWNLOAD_TRACK_CREATEAT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

                db.replace(TABLE_NAME_DOWNLOAD_TRACK, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 我的记录 下载音频
     * @param albumId
     * @param orderBy
     * @return
     */
    public synchronized List<XMLYTrack> queryDownloadTrack(long albumId, String... orderBy) {
        // The first vararg picks the order: "asc" or "desc" on order_num, and no argument means
        // ascending. albumId on each track comes from the argument.
        List<XMLYTrack> trackList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (orderBy != null && orderBy.length != 0) {
                    if ("asc".equals(orderBy[0]))
                        cursor = db.query(TABLE_NAME_DOWNLOAD_TRACK, null, KEY_DOWNLOAD_TRACK_ALBUM_ID + " =? ",
                                new String[]{String.valueOf(albumId)}, null, null,
                                KEY_DOWNLOAD_TRACK_ORDER_NUM + " asc", null);
                    else if ("desc".equals(orderBy[0]))
                        cursor = db.query(TABLE_NAME_DOWNLOAD_TRACK, null, KEY_DOWNLOAD_TRACK_ALBUM_ID + " =? ",
                                new String[]{String.valueOf(albumId)}, null, null,
                                KEY_DOWNLOAD_TRACK_ORDER_NUM + " desc", null);
                } else cursor = db.query(TABLE_NAME_DOWNLOAD_TRACK, null, KEY_DOWNLOAD_TRACK_ALBUM_ID + " =? ",
                        new String[]{String.valueOf(albumId)}, null, null,
                        KEY_DOWNLOAD_TRACK_ORDER_NUM + " asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String trackId = getStringColumn(cursor, KEY_DOWNLOAD_TRACK_ID);
                        String trackTitle = getStringColumn(cursor, KEY_DOWNLOAD_TRACK_TITLE);
                        String trackCoverUrl = getStringColumn(cursor, KEY_DOWNLOAD_TRACK_COVER_URL);
                        String downloadUrl = getStringColumn(cursor, KEY_DOWNLOAD_TRACK_DOWNLOAD_URL);
                        String downloadSize = getStringColumn(cursor, KEY_DOWNLOAD_TRACK_DOWNLOAD_SIZE);
                        int duration = getIntColumn(cursor, KEY_DOWNLOAD_TRACK_DURATION);
                        int orderNum = getIntColumn(cursor, KEY_DOWNLOAD_TRACK_ORDER_NUM);

                        XMLYTrack podcastLesson = new XMLYTrack();
                        podcastLesson.setAlbumId(albumId);
                        // The stored id and size are parsed back to long. A value that does not
                        // parse throws, the catch stops the loop, and the tracks read so far are
                        // returned.
                        podcastLesson.setId(Long.parseLong(trackId));
                        podcastLesson.setTrackTitle(trackTitle);
                        podcastLesson.setCoverUrlLarge(trackCoverUrl);
                        podcastLesson.setDownloadUrl(downloadUrl);
                        podcastLesson.setDownloadSize(Long.parseLong(downloadSize));
                        podcastLesson.setDuration(duration);
                        podcastLesson.setOrderNum(orderNum);

                        trackList.add(podcastLesson);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return trackList;
    }

    /**
     * 我的记录 下载专辑
     * @param albumId
     */
    public synchronized void deleteDownloadAlbum(long albumId) {

        // Deletes the album and then every downloaded track whose albumId matches, so its tracks
        // do not outlive it in the table.
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_DOWNLOAD_ALBUM, KEY_DOWNLOAD_ALBUM_ID + " = ? ", new String[]{String.valueOf(albumId)});
            db.delete(TABLE_NAME_DOWNLOAD_TRACK, KEY_DOWNLOAD_TRACK_ALBUM_ID + " = ? ", new String[]{String.valueOf(albumId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 我的记录 下载专辑
     * @param podcastAlbum
     */
    public synchronized void insertDownloadAlbum(XMLYAlbum podcastAlbum) {

        // One row per album id; saving again overwrites the title and cover and moves createdAt to
        // now, which brings it to the front of queryDownloadAlbum().
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_DOWNLOAD_ALBUM_ID, String.valueOf(podcastAlbum.getId()));
                values.put(KEY_DOWNLOAD_ALBUM_TITLE, podcastAlbum.getAlbumTitle());

                String coverUrl = podcastAlbum.getCoverUrlLarge();

                if (TextUtils.isEmpty(coverUrl)) coverUrl = podcastAlbum.getCoverUrlMiddle();
                if (TextUtils.isEmpty(coverUrl)) coverUrl = podcastAlbum.getCoverUrlSmall();

                values.put(KEY_DOWNLOAD_ALBUM_COVER_URL, coverUrl);

                values.put(KEY_DOWNLOAD_ALBUM_CREATEAT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

                db.replace(TABLE_NAME_DOWNLOAD_ALBUM, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 我的记录 下载专辑
     * @return
     */
    public synchronized List<XMLYAlbum> queryDownloadAlbum() {
        // Returns every downloaded album, newest createdAt first; only the id, title and one cover
        // URL are filled in.
        List<XMLYAlbum> albumList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_ALBUM, null, null,
                        null, null, null, KEY_DOWNLOAD_ALBUM_CREATEAT + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String albumId = getStringColumn(cursor, KEY_DOWNLOAD_ALBUM_ID);
                        String albumTitle = getStringColumn(cursor, KEY_DOWNLOAD_ALBUM_TITLE);
                        String albumCoverUrl = getStringColumn(cursor, KEY_DOWNLOAD_ALBUM_COVER_URL);

                        XMLYAlbum podcastAlbum = new XMLYAlbum();
                        podcastAlbum.setId(Long.parseLong(albumId));
                        podcastAlbum.setAlbumTitle(albumTitle);
                        podcastAlbum.setCoverUrlLarge(albumCoverUrl);

                        albumList.add(podcastAlbum);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return albumList;
    }

    /**
     * 我的记录 下载专辑
     * @param albumId
     * @return
     */
    public synchronized XMLYAlbum queryDownloadAlbum(long albumId) {
        // LIMIT 1 on the primary key; returns null when the album was never stored or the read
        // failed.
        List<XMLYAlbum> albumList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_ALBUM, null, KEY_DOWNLOAD_ALBUM_ID + " =? ",
                        new String[]{String.valueOf(albumId)}, null, null,
                        KEY_DOWNLOAD_ALBUM_CREATEAT + " desc", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String albumTitle = getStringColumn(cursor, KEY_DOWNLOAD_ALBUM_TITLE);
                        String albumCoverUrl = getStringColumn(cursor, KEY_DOWNLOAD_ALBUM_COVER_URL);

                        XMLYAlbum podcastAlbum = new XMLYAlbum();
                        podcastAlbum.setId(albumId);
                        podcastAlbum.setAlbumTitle(albumTitle);
                        podcastAlbum.setCoverUrlLarge(albumCoverUrl);

                        albumList.add(podcastAlbum);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return albumList.isEmpty() ? null : albumList.get(0);
    }

    /**
     * 电子课本中的音频播放记录
     * @param albumId
     * @param trackId
     * @return
     */
    public synchronized AudioStudyHistoryModel queryPlayingTrack(long albumId, long trackId) {
        // Matches album and track for any user and keeps the most recently opened row. Empty text
        // fields become "", and null is returned when nothing matches.
        AudioStudyHistoryModel audioStudyHistoryModel = null;

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_STUDY_HISTORY, null,
                        KEY_AUDIO_STUDY_HISTORY_ALBUM_ID + " = ? and " + KEY_AUDIO_STUDY_HISTORY_TRACK_ID + "= ?",
                        new String[]{String.valueOf(albumId), String.valueOf(trackId)},
                        null, null, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE + " desc", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_USER_ID);
                        String albumTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE);
                        String albumCoverUrl = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_COVER);
                        String albumSource = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_SOURCE);
                        String trackTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_TITLE);
                        String trackCoverUrl = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_COVER);
                        int playPosition = getIntColumn(cursor, KEY_AUDIO_STUDY_HISTORY_PLAY_POSITION);
                        int duration = getIntColumn(cursor, KEY_AUDIO_STUDY_HISTORY_DURATION);
                        String json = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_JSON);
                        String lastOpenDate = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE);

                        audioStudyHistoryModel = new AudioStudyHistoryModel();
                        audioStudyHistoryModel.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                        audioStudyHistoryModel.setAlbumId(String.valueOf(albumId));
                        audioStudyHistoryModel.setAlbumTitle(TextUtils.isEmpty(albumTitle) ? "" : albumTitle);
                        audioStudyHistoryModel.setAlbumCover(TextUtils.isEmpty(albumCoverUrl) ? "" : albumCoverUrl);
                        audioStudyHistoryModel.setAlbumSource(TextUtils.isEmpty(albumSource) ? "" : albumSource);
                        audioStudyHistoryModel.setTrackId(String.valueOf(trackId));
                        audioStudyHistoryModel.setTrackTitle(TextUtils.isEmpty(trackTitle) ? "" : trackTitle);
                        audioStudyHistoryModel.setTrackCover(TextUtils.isEmpty(trackCoverUrl) ? "" : trackCoverUrl);
                        audioStudyHistoryModel.setPlayPosition(playPosition);
                        audioStudyHistoryModel.setDuration(duration);
                        audioStudyHistoryModel.setJson(TextUtils.isEmpty(json) ? "" : json);
                        audioStudyHistoryModel.setLastOpenDate(TextUtils.isEmpty(lastOpenDate) ? "" : lastOpenDate);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return audioStudyHistoryModel;
    }

    /**
     * 对应的配置
     * @param key
     * @param value
     */
    public synchronized void insertUserConfig(String key, boolean value) {
        // Upsert keyed by the config key; Android stores the Boolean as 1 or 0 and updateAt
        // records the time of the write.
        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_USER_CONFIG_KEY, key);
            values.put(KEY_USER_CONFIG_VALUE, value);
            String upDateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            values.put(KEY_USER_CONFIG_UPDATE, upDateDate);
            db.replace(TABLE_NAME_USER_CONFIG, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 对应的配置
     * @param key
     * @return
     */
    public synchronized boolean queryUserConfig(String key) {
        // Returns true only when the stored value is 1; a missing key, a 0 or a failed read all
        // give false.
        boolean result = false;

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_USER_CONFIG, null, KEY_USER_CONFIG_KEY + " =? ",
                        new String[]{key}, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int value = getIntColumn(cursor, KEY_USER_CONFIG_VALUE);
                        result = value == 1;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return result;
    }

    /**
     * 电子课本中的音频播放记录
     * @param model
     */
    public synchronized void insertAudioStudyHistory(AudioStudyHistoryModel model) {
        // Two phases. First the rows of this user and of "unknown" are read oldest first, and all
        // but the newest 50 are deleted. Then the new record is written with a fresh lastOpenDate.
        // Example: 53 rows lead to deleting subList(0, 3), the three oldest, and after the insert
        // there are 51 rows, or 50 if the insert replaced an existing key.
        db = getWritableDatabase();
        if (db.isOpen()) {
            List<AudioStudyHistoryModel> oldModelList = new ArrayList<>();
            try {
                cursor = db.query(TABLE_NAME_AUDIO_STUDY_HISTORY, null,
                        KEY_AUDIO_STUDY_HISTORY_USER_ID + " =? or " + KEY_AUDIO_STUDY_HISTORY_USER_ID + " =? ",
                        new String[]{model.getUserId(), "unknown"}, null, null,
                        KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE + " asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_USER_ID);
                        String albumId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_ID);
                        String trackId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_ID);
                        AudioStudyHistoryModel oldModel = new AudioStudyHistoryModel();
                        oldModel.setUserId(userId);
                        oldModel.setAlbumId(albumId);
                        oldModel.setTrackId(trackId);
                        oldModelList.add(oldModel);
                    } while (cursor.moveToNext());
                    if (oldModelList.size() > 50) {
                        // subList(0, size - 50) is the oldest part of the list because the query
                        // sorted by lastOpenDate ascending.
                        for (AudioStudyHistoryModel oldModel : oldModelList.subList(0, oldModelList.size() - 50)) {

                            db.delete(TABLE_NAME_AUDIO_STUDY_HISTORY,
                                    KEY_AUDIO_STUDY_HISTORY_USER_ID + " =? and " +
                                            KEY_AUDIO_STUDY_HISTORY_ALBUM_ID + " =? and " +
                                            KEY_AUDIO_STUDY_HISTORY_TRACK_ID + " =? ",
                                    new String[]{oldModel.getUserId(), oldModel.getAlbumId(), oldModel.getTrackId()});
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the trimming block was skipped, so the new record is still saved.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIO_STUDY_HISTORY_USER_ID, model.getUserId());
            values.put(KEY_AUDIO_STUDY_HISTORY_ALBUM_ID, model.getAlbumId());

            String albumTitle = model.getAlbumTitle();
            if (!TextUtils.isEmpty(albumTitle))
                values.put(KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE, albumTitle);

            // ContentValues keeps the last value put for a key, so the model's album title is
            // stored here whatever the check above decided.
            values.put(KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE, model.getAlbumTitle());
            values.put(KEY_AUDIO_STUDY_HISTORY_ALBUM_COVER, model.getAlbumCover());
            values.put(KEY_AUDIO_STUDY_HISTORY_TRACK_ID, model.getTrackId());
            values.put(KEY_AUDIO_STUDY_HISTORY_TRACK_TITLE, model.getTrackTitle());
            values.put(KEY_AUDIO_STUDY_HISTORY_TRACK_COVER, model.getTrackCover());
            values.put(KEY_AUDIO_STUDY_HISTORY_PLAY_POSITION, model.getPlayPosition());
            values.put(KEY_AUDIO_STUDY_HISTORY_DURATION, model.getDuration());
            // The write time, not a value from the model, becomes lastOpenDate; that is what
            // queryRecentlyPlayAudio and the trimming order sort on.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            values.put(KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE, date);
            values.put(KEY_AUDIO_STUDY_HISTORY_JSON, model.getJson());

            db.replace(TABLE_NAME_AUDIO_STUDY_HISTORY, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 电子课本中的音频播放记录
     * @return
     */
    public synchronized AudioStudyHistoryModel queryRecentlyPlayAudio() {
        // Takes the newest row across all users (LIMIT 1), turns empty text into "", and returns
        // null when the table is empty.
        List<AudioStudyHistoryModel> modelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_STUDY_HISTORY, null, null, null,
                        null, null, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE + " desc", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_USER_ID);
                        String albumId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_ID);
                        String albumTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE);
                        String albumCoverUrl = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_COVER);
                        String trackId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_ID);
                        String trackTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_TITLE);
                        String trackCoverUrl = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_COVER);
                        int playPosition = getIntColumn(cursor, KEY_AUDIO_STUDY_HISTORY_PLAY_POSITION);
                        int duration = getIntColumn(cursor, KEY_AUDIO_STUDY_HISTORY_DURATION);
                        String json = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_JSON);
                        String lastOpenDate = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE);
                        AudioStudyHistoryModel model = new AudioStudyHistoryModel();
                        model.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                        model.setAlbumId(TextUtils.isEmpty(albumId) ? "" : albumId);
                        model.setAlbumTitle(TextUtils.isEmpty(albumTitle) ? "" : albumTitle);
                        model.setAlbumCover(TextUtils.isEmpty(albumCoverUrl) ? "" : albumCoverUrl);
                        model.setTrackId(TextUtils.isEmpty(trackId) ? "" : trackId);
                        model.setTrackTitle(TextUtils.isEmpty(trackTitle) ? "" : trackTitle);
                        model.setTrackCover(TextUtils.isEmpty(trackCoverUrl) ? "" : trackCoverUrl);
                        model.setPlayPosition(playPosition);
                        model.setDuration(duration);
                        model.setJson(TextUtils.isEmpty(json) ? "" : json);
                        model.setLastOpenDate(TextUtils.isEmpty(lastOpenDate) ? "" : lastOpenDate);
                        modelList.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return modelList.isEmpty() ? null : modelList.get(0);
    }

    /**
     * 电子课本中的音频播放记录
     * @param userId
     * @return
     */
    public synchronized List<AudioStudyHistoryModel> queryAudioStudyHistory(String userId) {
        // Returns the rows of this user and of "unknown", newest first. userId on each model is
        // the argument even for "unknown" rows, and duration and track cover are not copied.
        List<AudioStudyHistoryModel> modelList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_STUDY_HISTORY, null,
                        KEY_AUDIO_STUDY_HISTORY_USER_ID + " = ? or " + KEY_AUDIO_STUDY_HISTORY_USER_ID + "= ?",
                        new String[]{userId, "unknown"}, null, null, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE + " desc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String albumId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_ID);
                        String albumTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_TITLE);
                        String albumCover = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_ALBUM_COVER);
                        String trackId = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_ID);
                        String trackTitle = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_TRACK_TITLE);
                        int playPosition = getIntColumn(cursor, KEY_AUDIO_STUDY_HISTORY_PLAY_POSITION);
                        String json = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_JSON);
                        String lastOpenDate = getStringColumn(cursor, KEY_AUDIO_STUDY_HISTORY_LAST_OPEN_DATE);
                        AudioStudyHistoryModel model = new AudioStudyHistoryModel();
                        model.setUserId(userId);
                        model.setAlbumId(albumId);
                        model.setAlbumTitle(albumTitle);
                        model.setAlbumCover(albumCover);
                        model.setTrackId(trackId);
                        model.setTrackTitle(trackTitle);
                        model.setPlayPosition(playPosition);
                        model.setJson(json);
                        model.setLastOpenDate(lastOpenDate);
                        modelList.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return modelList;
    }

    /**
     * Clears an album's play history for this user and then for "unknown", which matches the two
     * user ids that the history queries read.
     */
    public synchronized void deleteAudioPlayHistory(String userId, long albumId) {
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_AUDIO_STUDY_HISTORY,
                    KEY_AUDIO_STUDY_HISTORY_USER_ID + " = ? and " +
                            KEY_AUDIO_STUDY_HISTORY_ALBUM_ID + " = ? ",
                    new String[]{userId, String.valueOf(albumId)});
            db.delete(TABLE_NAME_AUDIO_STUDY_HISTORY,
                    KEY_AUDIO_STUDY_HISTORY_USER_ID + " = ? and " +
                            KEY_AUDIO_STUDY_HISTORY_ALBUM_ID + " = ? ",
                    new String[]{"unknown", String.valueOf(albumId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 视频Url 缓存
     * @param bookId
     * @param courseId
     * @param videoId
     * @param url
     * @param format
     */
    public synchronized void insertVideoCache(String bookId, String courseId, String videoId,
                                              String url, String format) {

        // Upsert keyed by (bookId, courseId, videoId); saving again refreshes lastPlayDate, so the
        // ten-minute window restarts from this write.
        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_BOOK_VIDEO_CACHE_BOOK_ID, bookId);
            values.put(KEY_BOOK_VIDEO_CACHE_COURSE_ID, courseId);
            values.put(KEY_BOOK_VIDEO_CACHE_VIDEO_ID, videoId);
            values.put(KEY_BOOK_VIDEO_CACHE_URL, url);
            values.put(KEY_BOOK_VIDEO_CACHE_FORMAT, format);
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            values.put(KEY_BOOK_VIDEO_LASTPLAYDATE, date);

            db.replace(TABLE_NAME_VIDEO_CACHE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 视频Url 缓存，超过10分钟的缓存会被删除
     * @param bookId
     * @param courseId
     * @param videoId
     * @return
     */
    public synchronized VideoUrlModel queryVideoUrl(String bookId, String courseId, String videoId) {
        // Looks up one row by bookId and videoId only. If it was written less than 10 * 60 * 1000
        // = 600000 ms ago it is returned; otherwise that row is deleted using its own courseId and
        // null comes back. Example: written 9 minutes ago gives 540000, a hit; 11 minutes gives
        // 660000, deleted.
        List<VideoUrlModel> videoUrlList = new ArrayList<>();

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_VIDEO_CACHE, null,
                        KEY_BOOK_VIDEO_CACHE_BOOK_ID + " =? and " +
                                KEY_BOOK_VIDEO_CACHE_VIDEO_ID + " =? ",
                        new String[]{bookId, videoId}, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String lastPlayDate = getStringColumn(cursor, KEY_BOOK_VIDEO_LASTPLAYDATE);
                        // A lastPlayDate that cannot be parsed throws ParseException, which the
                        // catch logs, and the method returns null.
                        Date parseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(lastPlayDate);
                        if (parseDate == null) parseDate = new Date();
                        Date date = new Date();
                        if (date.getTime() - parseDate.getTime() < 10 * 60 * 1000) {
                            String videoBookId = getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_BOOK_ID);
                            String videoCourseId = getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_COURSE_ID);
                            String videoVideoId = getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_VIDEO_ID);
                            String videoUrl = getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_URL);
                            String videoFormat = getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_FORMAT);
                            VideoUrlModel videoUrlModel = new VideoUrlModel();
                            videoUrlModel.setBookId(videoBookId);
                            videoUrlModel.setCourseId(videoCourseId);
                            videoUrlModel.setVideoId(videoVideoId);
                            videoUrlModel.setUrl(videoUrl);
                            videoUrlModel.setFormat(videoFormat);
                            videoUrlList.add(videoUrlModel);
                        } else db.delete(TABLE_NAME_VIDEO_CACHE,
                                KEY_BOOK_VIDEO_CACHE_BOOK_ID + " =? and " +
                                        KEY_BOOK_VIDEO_CACHE_COURSE_ID + " =? and " +
                                        KEY_BOOK_VIDEO_CACHE_VIDEO_ID + " =? ",
                                new String[]{bookId, getStringColumn(cursor, KEY_BOOK_VIDEO_CACHE_COURSE_ID), videoId});
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return videoUrlList.isEmpty() ? null :
                videoUrlList.get(0);
    }

    /**
     * 保存视频 API 接口配置
     * @param data
     */
    public synchronized void insertVideoApiConfig(String data) {

        // The fixed name "video_api" makes this a single-row setting that each call overwrites.
        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CONFIG_NAME, "video_api");
            values.put(KEY_CONFIG_VALUE, data);
            db.replace(TABLE_NAME_CONFIG, null, values);
        } catch (Exception e) {
            // Logs the failure message through LogUtils as well as printing the stack trace.
            LogUtils.e("CHAI-LOG", "insertVideoApiConfig---error---->" + e.getMessage());
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 查询视频 API 接口配置
     * @return
     */
    public synchronized String queryVideoApiConfig() {
        // Returns "" when no config was saved yet or the read fails.
        String config = "";

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_CONFIG, null,
                        KEY_CONFIG_NAME + " =? ",
                        new String[]{"video_api"}, null, null,
                        null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        config = getStringColumn(cursor, KEY_CONFIG_VALUE);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return config;
    }

    /**
     * 保存缓存数据
     * @param dataName
     * @param dataJson
     */
    public synchronized void insertDataCache(String dataName, String dataJson) {
        // Empty names or empty payloads are ignored, so queryDataCache never finds a stored empty
        // value for a name.
        if (TextUtils.isEmpty(dataName) || TextUtils.isEmpty(dataJson)) return;

        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DATA_CACHE_NAME, dataName);
            values.put(KEY_DATA_CACHE_DATA, dataJson);

            values.put(KEY_DATA_CACHE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

            db.replace(TABLE_NAME_DATA_CACHE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 查询缓存数据
     * @param dataName
     * @return
     */
    public synchronized String queryDataCache(String dataName) {
        // Returns the cached text for the name, or "" when nothing is stored or the read fails.
        String dataJson = "";

        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DATA_CACHE, null,
                        KEY_DATA_CACHE_NAME + " =? ",
                        new String[]{dataName}, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        dataJson = getStringColumn(cursor, KEY_DATA_CACHE_DATA);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return dataJson;
    }

    /**
     * 搜索历史
     * @param keyWord
     * @param type
     */
    public synchronized void insertSearchHistory(String keyWord, String type) {

        // Passes an empty tabType, so the stored row gets no tabType value.
        insertSearchHistory(keyWord, "", type);
    }

    /**
     * 搜索历史，每种类型只保留最近10条
     * @param keyWord
     * @param type
     */
    public synchronized void insertSearchHistory(String keyWord, String tabType, String type) {

        // Empty keywords are dropped. Inside one transaction the keyword is upserted with the
        // current time, the type's rows are read newest first, and rows after the tenth are
        // deleted. Example: 12 rows lead to deleting subList(10, 12), the two oldest. A repeated
        // keyword only refreshes its time, so the count does not grow.
        if (TextUtils.isEmpty(keyWord)) return;

        db = getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_SEARCH_HISTORY_KEY, keyWord);
                values.put(KEY_SEARCH_HISTORY_TYPE, type);
                if (!TextUtils.isEmpty(tabType))
                    values.put(KEY_SEARCH_HISTORY_TAB_TYPE, tabType);
                values.put(KEY_SEARCH_HISTORY_CREATE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

                db.replace(TABLE_NAME_SEARCH_HISTORY, null, values);
                List<SearchHistory> oldHistoryList = new ArrayList<>();
                cursor = db.query(TABLE_NAME_SEARCH_HISTORY, null,
                        KEY_SEARCH_HISTORY_TYPE + "=?",
                        new String[]{type},
                        null, null, KEY_SEARCH_HISTORY_CREATE_DATE + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String oldKeyWord = getStringColumn(cursor, KEY_SEARCH_HISTORY_KEY);
                        String oldType = getStringColumn(cursor, KEY_SEARCH_HISTORY_TYPE);
                        String oldTabType = getStringColumn(cursor, KEY_SEARCH_HISTORY_TAB_TYPE);
                        String oldDate = getStringColumn(cursor, KEY_SEARCH_HISTORY_CREATE_DATE);
                        SearchHistory oldHistory = new SearchHistory();
                        oldHistory.setKeyWord(oldKeyWord);
                        oldHistory.setType(oldType);
                        oldHistory.setTabType(oldTabType);
                        oldHistory.setCreateAt(oldDate);
                        oldHistoryList.add(oldHistory);
                    } while (cursor.moveToNext());
                }
                if (oldHistoryList.size() > 10) {
                    // Deletes by (type, keyWord), which is the table's primary key, so each loop
                    // pass removes exactly one old row.
                    for (SearchHistory oldModel : oldHistoryList.subList(10, oldHistoryList.size())) {
                        db.delete(TABLE_NAME_SEARCH_HISTORY,
                                KEY_SEARCH_HISTORY_TYPE + " = ? and " + KEY_SEARCH_HISTORY_KEY + " = ?",
                                new String[]{oldModel.getType(), oldModel.getKeyWord()});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * 搜索历史
     * @param type
     */
    public synchronized List<HotWordModel> querySearchHistory(String type) {
        // Returns this type's keywords, newest first, as HotWordModel objects holding the keyword
        // and tabType.
        db = getReadableDatabase();
        List<HotWordModel> oldHistoryList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_SEARCH_HISTORY, null,
                        KEY_SEARCH_HISTORY_TYPE + "=?",
                        new String[]{type},
                        null, null, KEY_SEARCH_HISTORY_CREATE_DATE + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String oldKeyWord = getStringColumn(cursor, KEY_SEARCH_HISTORY_KEY);
                        String oldTabType = getStringColumn(cursor, KEY_SEARCH_HISTORY_TAB_TYPE);
                        HotWordModel oldHistory = new HotWordModel();
                        oldHistory.setHotword(oldKeyWord);
                        oldHistory.setTabType(oldTabType);
                        oldHistoryList.add(oldHistory);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return oldHistoryList;
    }

    /**
     * 搜索历史
     * @param type
     */
    public synchronized void deleteSearcHistory(String type) {

        // Removes every search history row of the given type; other types stay.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.delete(TABLE_NAME_SEARCH_HISTORY,
                        KEY_SEARCH_HISTORY_TYPE + "=? ",
                        new String[]{type});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * user
     * @param userBean
     */
    public synchronized void insertUserBean(UserBean userBean) {
        // Ignores null. Stores userId, token and the whole bean as Gson JSON, upserting by userId.
        if (userBean == null) return;

        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_USER_ID, userBean.getUserId());
            values.put(KEY_USER_TOKEN, userBean.getToken());
            values.put(KEY_USER_BEAN, new Gson().toJson(userBean));
            db.replace(TABLE_NAME_USER, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * user
     * @return
     */
    public synchronized UserBean queryUserBean() {
        // Parses each stored bean. Exactly one user is returned as it is; zero or more than one
        // leads to deleteUserBean clearing the table and a null result. Example: two stored users
        // make this return null and leave t_user empty.
        db = getReadableDatabase();
        List<UserBean> userBeans = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_USER, null, null, null, null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userJson = getStringColumn(cursor, KEY_USER_BEAN);
                        if (!TextUtils.isEmpty(userJson))
                            userBeans.add(new Gson().fromJson(userJson, UserBean.class));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        // deleteUserBean runs after close() has released the database; it opens the database again
        // itself, and the lock is reentrant for this thread.
        if (!userBeans.isEmpty() && userBeans.size() == 1) return userBeans.get(0);
        else deleteUserBean();

        return null;
    }

    /**
     * user
     */
    public synchronized void deleteUserBean() {
        // Deletes every row of t_user with no condition.
        db = getReadableDatabase();

        try {
            db.delete(TABLE_NAME_USER, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * user book
     * @param userId
     * @param bookId
     * @param publishingId
     */
    public synchronized void insertUserBook(String userId, String bookId, String publishingId) {
        // Any empty id skips the write, since all three form the primary key.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(publishingId))
            return;

        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_USER_BOOK_USER_ID, userId);
            values.put(KEY_USER_BOOK_BOOK_ID, bookId);
            values.put(KEY_USER_BOOK_PUBLISHING_ID, publishingId);
            db.replace(TABLE_NAME_USER_BOOK, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * @return
     */
    public synchronized int queryUserBook(String userId, String bookId, String publishingId) {
        // Returns 1 when the user, book and publisher row exists, and -1 when it does not or the
        // query fails.
        int result = -1;
        db = getReadableDatabase();
        try {
            cursor = db.query(TABLE_NAME_USER_BOOK, null,
                    KEY_USER_BOOK_USER_ID + "=? and " +
                            KEY_USER_BOOK_BOOK_ID + "=? and " +
                            KEY_USER_BOOK_PUBLISHING_ID + "=?",
                    new String[]{userId, bookId, publishingId},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return result;
    }

    /**
     * user book
     * @param userId
     * @param bookId
     * @param publishingId
     */
    public synchronized void deleteUserBook(String userId, String bookId, String publishingId) {
        // Removes one ownership row matched on all three key columns.
        db = getReadableDatabase();
        try {
            db.delete(TABLE_NAME_USER_BOOK, KEY_USER_BOOK_USER_ID + "=? and " +
                            KEY_USER_BOOK_BOOK_ID + "=? and " +
                            KEY_USER_BOOK_PUBLISHING_ID + "=?",
                    new String[]{userId, bookId, publishingId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * user book
     * @param userId
     */
    public synchronized void deleteUserBook(String userId) {

        // Removes every book row owned by this user.
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_USER_BOOK, KEY_USER_BOOK_USER_ID + " =? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    ///////////////////////////////////////Book List start///////////////////////////////////////

    /*获取我的课本中书籍的音频播放历史*/
    public synchronized List<Book> queryBookListWithAudio() {
        // Loads my shelf newest first, then looks up each book's audio rows ordered by lessonID. A
        // book is returned, with its audio list attached, only when it has at least one audio row.
        db = getReadableDatabase();
        List<Book> booksWithAudio = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_LISTENER_BOOK_LIST, null, null,
                        null, null, null, KEY_LISTENER_BOOK_ADD_DATE + " desc", null);

                List<Book> bookList = getBookList(cursor);
                // Closed here because the field is about to point to the next cursor, and close()
                // releases only the one the field holds at the end.
                if (cursor != null) cursor.close();
                if (!bookList.isEmpty()) {
                    for (Book myBook : bookList) {
                        cursor = db.query(TABLE_NAME_AUDIO_LIST, null,
                                KEY_AUDIO_LIST_BOOK_ID + "=? and " +
                                        KEY_AUDIO_LIST_PUBLISHING_ID + "=?",
                                new String[]{myBook.getBookId(), myBook.getPublishingId()},
                                null, null, KEY_AUDIO_LIST_LESSON_ID, null);
                        List<AudioModel> audioModelList = new ArrayList<AudioModel>(getAudioList(cursor));
                        if (cursor != null) cursor.close();
                        if (!audioModelList.isEmpty()) {
                            myBook.setAudioModelList(audioModelList);
                            booksWithAudio.add(myBook);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return booksWithAudio;
    }

    /*重置添加到我的课本中课本的音频新添加标志位*/
    public synchronized void resetFlagOfAudioNewAdd() {

        // Clears the new-audio flag on every audio row in one UPDATE.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                String sql = "update " + TABLE_NAME_AUDIO_LIST + " set " + KEY_AUDIO_LIST_IS_NEW_ADD + " = 0";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Zeroes sentence, progress and maxProgress on every row first, so at most one row ends up
     * marked as playing, then upserts this lesson's row. isNewAdd is not in the values, so the
     * replaced row loses its earlier flag.
     */
    public synchronized void insertAudioPlayRecord(AudioModel audioModel) {
        if (audioModel == null) return;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                String sql = "update " + TABLE_NAME_AUDIO_LIST + " set " +
                        KEY_AUDIO_LIST_SENTENCE_ID + " = 0, " +
                        KEY_AUDIO_LIST_PROGRESS + " = 0, " +
                        KEY_AUDIO_LIST_MAX_PROGRESS + " = 0";
                db.execSQL(sql);

                ContentValues values = new ContentValues();
                values.put(KEY_AUDIO_LIST_PUBLISHING_ID, audioModel.getPublishingId());
                values.put(KEY_AUDIO_LIST_BOOK_ID, audioModel.getBookId());
                values.put(KEY_AUDIO_LIST_LESSON_ID, audioModel.getLessonID());

                String lessonName = audioModel.getLessonName();
                if (!TextUtils.isEmpty(lessonName))
                    values.put(KEY_AUDIO_LIST_LESSON_NAME, lessonName);

                int sentence = audioModel.getSentenceIdInPlaying();
                // Zero or negative values are left out, and the row's column then holds NULL after
                // REPLACE.
                if (sentence > 0)
                    values.put(KEY_AUDIO_LIST_SENTENCE_ID, sentence);

                int progress = audioModel.getProgress();
                if (progress > 0) values.put(KEY_AUDIO_LIST_PROGRESS, progress);

                int maxProgress = audioModel.getMaxProgress();
                if (maxProgress > 0) values.put(KEY_AUDIO_LIST_MAX_PROGRESS, maxProgress);

                values.put(KEY_AUDIO_LIST_CREATE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

                db.replace(TABLE_NAME_AUDIO_LIST, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Upserts each model inside one transaction and counts the rows for which replace returned an
     * id above 0. Progress fields are not written, so a replaced row loses its playing state.
     * Returns 0 for a null or empty list.
     */
    public synchronized long insertAudioList(List<AudioModel> modelList) {
        long result = 0;
        if (modelList == null || modelList.isEmpty()) return result;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.beginTransaction();
                for (AudioModel audioModel : modelList) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_AUDIO_LIST_IS_NEW_ADD, audioModel.isNewAdd() ? 1 : 0);
                    values.put(KEY_AUDIO_LIST_PUBLISHING_ID, audioModel.getPublishingId());
                    values.put(KEY_AUDIO_LIST_BOOK_ID, audioModel.getBookId());
                    values.put(KEY_AUDIO_LIST_LESSON_ID, audioModel.getLessonID());
                    values.put(KEY_AUDIO_LIST_LESSON_NAME, audioModel.getLessonName());
                    values.put(KEY_AUDIO_LIST_CREATE_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    if (db.replace(TABLE_NAME_AUDIO_LIST, null, values) > 0) result += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }

        return result;
    }

    /*获取我的课本中的音频列表*/
    public synchronized List<AudioModel> queryAudioList() {
        // Returns every audio row ordered by lessonID, mapped by getAudioList.
        db = getReadableDatabase();
        List<AudioModel> audioModelList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_LIST, null, null,
                        null, null, null, KEY_AUDIO_LIST_LESSON_ID, null);

                audioModelList.addAll(getAudioList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return audioModelList;
    }

    /**
     * NULL != 0 is not true in SQL, so rows with no sentence id are excluded as well as rows set
     * to 0. Returns the first match or null.
     */
    public synchronized AudioModel queryAudioInPlaying() {
        db = getReadableDatabase();
        List<AudioModel> audioModelList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_LIST, null, KEY_AUDIO_LIST_SENTENCE_ID + " != 0 ",
                        null, null, null,
                        null, "1");

                audioModelList.addAll(getAudioList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return audioModelList.isEmpty() ? null : audioModelList.get(0);
    }

    /**
     * Looks up one lesson's audio by its full key; null when absent.
     */
    public synchronized AudioModel queryAudio(String publishingId, String bookId, String lessonId) {
        db = getReadableDatabase();
        List<AudioModel> audioModelList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_LIST, null, KEY_AUDIO_LIST_PUBLISHING_ID + " =? and " +
                                KEY_AUDIO_LIST_BOOK_ID + " =? and " + KEY_AUDIO_LIST_LESSON_ID + " =? ",
                        new String[]{publishingId, bookId, lessonId}, null, null,
                        null, "1");

                audioModelList.addAll(getAudioList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return audioModelList.isEmpty() ? null : audioModelList.get(0);
    }

    /**
     * Returns all audio rows of one book in the order SQLite yields them, as no ORDER BY is given.
     */
    public synchronized List<AudioModel> queryAudioOfBook(String publishingId, String bookId) {
        db = getReadableDatabase();
        List<AudioModel> audioModelList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_AUDIO_LIST, null, KEY_AUDIO_LIST_PUBLISHING_ID + " =? and " +
                                KEY_AUDIO_LIST_BOOK_ID + " =? ",
                        new String[]{publishingId, bookId}, null, null,
                        null, null);

                audioModelList.addAll(getAudioList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return audioModelList;
    }

    /*删除我的课本中的一个音频*/
    public synchronized AudioModel deleteAudio(AudioModel delAudioModel) {
        // Returns the same model when at least one row was deleted, and null when nothing matched
        // or the delete failed.
        int deletedRows = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                deletedRows += db.delete(TABLE_NAME_AUDIO_LIST, KEY_AUDIO_LIST_PUBLISHING_ID + "=? and "
                                + KEY_AUDIO_LIST_BOOK_ID + "=? and " + KEY_AUDIO_LIST_LESSON_ID + "=?",
                        new String[]{delAudioModel.getPublishingId(), delAudioModel.getBookId(), delAudioModel.getLessonID()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return deletedRows > 0 ? delAudioModel : null;
    }

    public synchronized int deleteAudioOfBook(String publishingId, String bookId) {
        // Returns how many audio rows of the book were deleted; 0 on failure.
        int deletedRows = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                deletedRows = db.delete(TABLE_NAME_AUDIO_LIST, KEY_AUDIO_LIST_PUBLISHING_ID + " =? and " +
                        KEY_AUDIO_LIST_BOOK_ID + " =? ", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return deletedRows;
    }

    /**
     * Ignores null or empty lists. With clear set, the table is emptied in the same transaction
     * before the upserts, so the stored list becomes an exact copy of the argument; without it,
     * rows are merged by (publishingId, bookId).
     */
    public synchronized void insertBookList(List<Book> bookList, boolean clear) {
        if (bookList == null || bookList.isEmpty()) return;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.beginTransaction();

                if (clear) db.execSQL("delete from " + TABLE_NAME_BOOK_LIST + ";");

                for (Book book : bookList) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_LIST_SORT, book.getSort());
                    values.put(KEY_BOOK_LIST_BOOK_TYPE, book.getBookType());
                    values.put(KEY_BOOK_LIST_PUBLISHING_ID, book.getPublishingId());
                    values.put(KEY_BOOK_LIST_BOOK_ID, book.getBookId());
                    values.put(KEY_BOOK_LIST_PRODUCTION_ID, book.getProductionId());
                    values.put(KEY_BOOK_LIST_BOOK_NAME, book.getBookName());
                    values.put(KEY_BOOK_LIST_SUBJECT_ID, book.getSubjectId());
                    values.put(KEY_BOOK_LIST_LAST_PAGE, book.getLastPage());
                    values.put(KEY_BOOK_LIST_FREE_PAGES, book.getFreePages());
                    values.put(KEY_BOOK_LIST_IMAGE_URL, book.getImageUrl());
                    values.put(KEY_BOOK_LIST_VERSION, book.getVersion());
                    values.put(KEY_BOOK_LIST_VIDEO, book.getVideoBookIds());
                    db.replace(TABLE_NAME_BOOK_LIST, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /*获取云书架列表*/
    public synchronized List<Book> queryBookList() {
        // Returns the cloud shelf ordered by the sort column ascending.
        db = getReadableDatabase();
        List<Book> bookList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_BOOK_LIST, null, null,
                        null, null, null, KEY_BOOK_LIST_SORT, null);

                bookList.addAll(getBookList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return bookList;
    }

    /**
     * 我的课本
     * @param bookList
     * @return
     */
    public synchronized long insertListenerBookList(List<Book> bookList) {
        // Always empties the table and writes the list again in one transaction, stamping addDate
        // with the time of each row. The count goes up for every book, whatever replace returns.
        // Rows written in the same second share an addDate.
        long result = 0;
        if (bookList == null || bookList.isEmpty()) return result;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.beginTransaction();

                db.execSQL("delete from " + TABLE_NAME_LISTENER_BOOK_LIST + ";");

                for (Book book : bookList) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_LIST_SORT, book.getSort());
                    values.put(KEY_BOOK_LIST_BOOK_TYPE, book.getBookType());
                    values.put(KEY_BOOK_LIST_PUBLISHING_ID, book.getPublishingId());
                    values.put(KEY_BOOK_LIST_BOOK_ID, book.getBookId());
                    values.put(KEY_BOOK_LIST_PRODUCTION_ID, book.getProductionId());
                    values.put(KEY_BOOK_LIST_BOOK_NAME, book.getBookName());
                    values.put(KEY_BOOK_LIST_SUBJECT_ID, book.getSubjectId());
                    values.put(KEY_BOOK_LIST_LAST_PAGE, book.getLastPage());
                    values.put(KEY_BOOK_LIST_FREE_PAGES, book.getFreePages());
                    values.put(KEY_BOOK_LIST_IMAGE_URL, book.getImageUrl());
                    values.put(KEY_LISTENER_BOOK_ADD_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    db.replace(TABLE_NAME_LISTENER_BOOK_LIST, null, values);

                    result += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }

        return result;
    }

    /*获取一个我的课本中的绘本信息*/
    public synchronized Book queryListenerBook(String publishingId, String bookId) {
        // Returns the shelf entry for one publisher and book, or null when it is not on the shelf.
        db = getReadableDatabase();
        List<Book> books = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_LISTENER_BOOK_LIST, null, KEY_BOOK_LIST_PUBLISHING_ID + " = ? and " +
                                KEY_BOOK_LIST_BOOK_ID + " = ?", new String[]{publishingId, bookId},
                        null, null, KEY_LISTENER_BOOK_ADD_DATE + " desc", "1");

                books.addAll(getBookList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return books.isEmpty() ? null : books.get(0);
    }

    /*获取我的课本列表*/
    public synchronized List<Book> queryListenerBookList() {
        // Returns the whole shelf, most recently added first; version and videoBookIds are not
        // columns of this table, so getBookList leaves them at 0 and "".
        db = getReadableDatabase();
        List<Book> bookList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_LISTENER_BOOK_LIST, null, null,
                        null, null, null, KEY_LISTENER_BOOK_ADD_DATE + " desc", null);

                bookList.addAll(getBookList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return bookList;
    }

    /*删除我的课本中的一个绘本*/
    public synchronized Book deleteListenerBookList(Book delBook) {
        // Removes the book from the shelf and its audio rows in one transaction. The result
        // depends only on the shelf delete: the argument is returned when a shelf row went away,
        // otherwise null.
        int deletedRows = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.beginTransaction();
                int deleted = db.delete(TABLE_NAME_LISTENER_BOOK_LIST, KEY_BOOK_LIST_PUBLISHING_ID + "=? and "
                        + KEY_BOOK_LIST_BOOK_ID + "=?", new String[]{delBook.getPublishingId(), delBook.getBookId()});
                db.delete(TABLE_NAME_AUDIO_LIST, KEY_AUDIO_LIST_PUBLISHING_ID + " = ? and " +
                        KEY_AUDIO_LIST_BOOK_ID + " = ?", new String[]{delBook.getPublishingId(), delBook.getBookId()});
                deletedRows += deleted;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }

        return deletedRows > 0 ? delBook : null;
    }

    /**
     * Replaces the filter table as a whole: it empties it and writes the list inside one
     * transaction. A null or empty list leaves the stored filters as they are.
     */
    public synchronized void insetFilterList(List<FilterModel> filterModelList) {
        if (filterModelList == null || filterModelList.isEmpty()) return;

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.beginTransaction();

                db.execSQL("delete from " + TABLE_NAME_FILTER + ";");

                for (FilterModel filterModel : filterModelList) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_FILTER_ID, filterModel.getId());
                    values.put(KEY_FILTER_NAME, filterModel.getName());
                    values.put(KEY_FILTER_SHORTNAME, filterModel.getShortName());
                    values.put(KEY_FILTER_TYPE, filterModel.getType());
                    values.put(KEY_FILTER_SORT, filterModel.getSort());
                    db.replace(TABLE_NAME_FILTER, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Returns all filters ordered by their sort value ascending.
     */
    public synchronized List<FilterModel> queryFilterList() {
        db = getReadableDatabase();
        List<FilterModel> filterModelList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_FILTER, null, null, null, null,
                        null, KEY_FILTER_SORT, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String id = getStringColumn(cursor, KEY_FILTER_ID);
                        String name = getStringColumn(cursor, KEY_FILTER_NAME);
                        String shortName = getStringColumn(cursor, KEY_FILTER_SHORTNAME);
                        String type = getStringColumn(cursor, KEY_FILTER_TYPE);
                        int sort = getIntColumn(cursor, KEY_FILTER_SORT);
                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(id);
                        filterModel.setName(name);
                        filterModel.setShortName(shortName);
                        filterModel.setType(type);
                        filterModel.setSort(sort);
                        filterModelList.add(filterModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return filterModelList;
    }

    /**
     * 云书架中的下载课本
     * @return
     */
    public synchronized List<Book> queryDownloadBooks() {
        // Returns only fully downloaded books (isDownload = "1"), ordered by sort.
        db = getReadableDatabase();
        List<Book> bookList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_BOOK, null, KEY_DOWNLOAD_BOOK_STATUS + "=?", new String[]{"1"},
                        null, null, KEY_BOOK_LIST_SORT, null);

                bookList.addAll(getBookList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return bookList;
    }

    /**
     * 云书架中的下载课本
     * @param productionId
     * @return
     */
    public synchronized Book queryDownloadBooks(String productionId) {
        // Looks up by productionId whatever the download state, so a book still being downloaded
        // is returned too; null when absent.
        db = getReadableDatabase();
        List<Book> bookList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_BOOK, null, KEY_BOOK_LIST_PRODUCTION_ID + "=?",
                        new String[]{productionId}, null, null, KEY_BOOK_LIST_SORT, "1");

                bookList.addAll(getBookList(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return bookList.isEmpty() ? null : bookList.get(0);
    }

    /**
     * 云书架中的课本下载
     * @param book
     */
    public synchronized void startDownloadBook(Book book) {
        // Upserts the book with isDownload = 0. Starting a book that was already complete resets
        // it to not downloaded until completeDownloadBook runs again.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                if (book != null) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_DOWNLOAD_BOOK_STATUS, 0);
                    values.put(KEY_BOOK_LIST_SORT, book.getSort());
                    values.put(KEY_BOOK_LIST_BOOK_TYPE, book.getBookType());
                    values.put(KEY_BOOK_LIST_PUBLISHING_ID, book.getPublishingId());
                    values.put(KEY_BOOK_LIST_BOOK_ID, book.getBookId());
                    values.put(KEY_BOOK_LIST_PRODUCTION_ID, book.getProductionId());
                    values.put(KEY_BOOK_LIST_BOOK_NAME, book.getBookName());
                    values.put(KEY_BOOK_LIST_SUBJECT_ID, book.getSubjectId());
                    values.put(KEY_BOOK_LIST_LAST_PAGE, book.getLastPage());
                    values.put(KEY_BOOK_LIST_FREE_PAGES, book.getFreePages());
                    values.put(KEY_BOOK_LIST_IMAGE_URL, book.getImageUrl());
                    values.put(KEY_BOOK_LIST_VERSION, book.getVersion());
                    values.put(KEY_BOOK_LIST_VIDEO,book.getVideoBookIds());
                    db.replace(TABLE_NAME_DOWNLOAD_BOOK, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Reads the stored row and writes it back with isDownload = 1, copying the other fields from
     * the mapped Book. When no row exists the early return still runs the finally block, so the
     * database is closed.
     */
    public synchronized void completeDownloadBook(String publishingId, String bookId) {
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_BOOK, null,
                        KEY_BOOK_LIST_PUBLISHING_ID + "=? and " +
                                KEY_BOOK_LIST_BOOK_ID + "=?",
                        new String[]{publishingId, bookId},
                        null, null, KEY_BOOK_LIST_SORT, "1");

                List<Book> books = getBookList(cursor);
                if (books == null || books.isEmpty()) return;

                Book book = books.get(0);
                if (book != null) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_DOWNLOAD_BOOK_STATUS, 1);
                    values.put(KEY_BOOK_LIST_SORT, book.getSort());
                    values.put(KEY_BOOK_LIST_BOOK_TYPE, book.getBookType());
                    values.put(KEY_BOOK_LIST_PUBLISHING_ID, book.getPublishingId());
                    values.put(KEY_BOOK_LIST_BOOK_ID, book.getBookId());
                    values.put(KEY_BOOK_LIST_PRODUCTION_ID, book.getProductionId());
                    values.put(KEY_BOOK_LIST_BOOK_NAME, book.getBookName());
                    values.put(KEY_BOOK_LIST_SUBJECT_ID, book.getSubjectId());
                    values.put(KEY_BOOK_LIST_LAST_PAGE, book.getLastPage());
                    values.put(KEY_BOOK_LIST_FREE_PAGES, book.getFreePages());
                    values.put(KEY_BOOK_LIST_IMAGE_URL, book.getImageUrl());
                    values.put(KEY_BOOK_LIST_VERSION, book.getVersion());
                    values.put(KEY_BOOK_LIST_VIDEO,book.getVideoBookIds());
                    db.replace(TABLE_NAME_DOWNLOAD_BOOK, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 云书架中的课本更新
     * @param publishingId
     * @param bookId
     * @param version
     */
    public synchronized void updateDownloadBookVersion(String publishingId, String bookId, int version) {
        // Changes the version of an existing download row only; nothing is inserted when the book
        // is not in t_download_book.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_LIST_PUBLISHING_ID, publishingId);
                values.put(KEY_BOOK_LIST_BOOK_ID, bookId);
                values.put(KEY_BOOK_LIST_VERSION, version);

                db.update(TABLE_NAME_DOWNLOAD_BOOK, values, KEY_BOOK_LIST_PUBLISHING_ID + "=? and " +
                        KEY_BOOK_LIST_BOOK_ID + "=?", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 云书架中的课本删除
     * @param publishingId
     * @param bookId
     */
    public synchronized void deleteDownloadBook(String publishingId, String bookId) {
        // Removes the download record of one publisher and book.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                db.delete(TABLE_NAME_DOWNLOAD_BOOK, KEY_BOOK_LIST_PUBLISHING_ID + "=? and " +
                        KEY_BOOK_LIST_BOOK_ID + "=?", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 云书架中的课本版本
     * @param publishingId
     * @param bookId
     * @return
     */
    public synchronized int queryDownloadBookVersion(String publishingId, String bookId) {
        db = getWritableDatabase();
        // Returns the stored version of a download row, or -1 when the row is missing or the read
        // fails.
        int version = -1;
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_NAME_DOWNLOAD_BOOK, null,
                        KEY_BOOK_LIST_PUBLISHING_ID + "=? and " +
                                KEY_BOOK_LIST_BOOK_ID + "=?",
                        new String[]{publishingId, bookId},
                        null, null, KEY_BOOK_LIST_SORT, "1");

                List<Book> books = getBookList(cursor);
                if (!books.isEmpty()) {
                    version = books.get(0).getVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return version;
    }

    ////////////////////////////////////////////////

    private List<AudioModel> getAudioList(Cursor cursor) {
        // Maps rows from the first one onward without closing the cursor, which is left to the
        // caller or close(). A null cursor gives an empty list. Playing fields are copied only
        // when positive, so the model keeps its defaults otherwise.
        List<AudioModel> audioList = new ArrayList<>();
        if (cursor == null) return audioList;

        if (cursor.moveToFirst()) {
            do {
                int isNewAdd = getIntColumn(cursor, KEY_AUDIO_LIST_IS_NEW_ADD);
                String publishingId = getStringColumn(cursor, KEY_AUDIO_LIST_PUBLISHING_ID);
                String bookId = getStringColumn(cursor, KEY_AUDIO_LIST_BOOK_ID);
                String lessonId = getStringColumn(cursor, KEY_AUDIO_LIST_LESSON_ID);
                String lessonName = getStringColumn(cursor, KEY_AUDIO_LIST_LESSON_NAME);
                int sentenceIdInPlaying = getIntColumn(cursor, KEY_AUDIO_LIST_SENTENCE_ID);
                int progress = getIntColumn(cursor, KEY_AUDIO_LIST_PROGRESS);
                int maxProgress = getIntColumn(cursor, KEY_AUDIO_LIST_MAX_PROGRESS);
                AudioModel audioModel = new AudioModel();
                audioModel.setNewAdd(isNewAdd == 1);
                audioModel.setPublishingId(publishingId);
                audioModel.setBookId(bookId);
                audioModel.setLessonID(lessonId);
                audioModel.setLessonName(lessonName);
                if (sentenceIdInPlaying > 0) audioModel.setSentenceIdInPlaying(sentenceIdInPlaying);
                if (progress > 0) audioModel.setProgress(progress);
                if (maxProgress > 0) audioModel.setMaxProgress(maxProgress);

                audioList.add(audioModel);
            } while (cursor.moveToNext());
        }

        return audioList;
    }

    /**
     * Shared by queries on several tables and on the study-history join. Columns a table lacks
     * come back from the helpers as "" or 0: t_listener_book_list has no version or videoBookIds,
     * and lastOpenDate exists only in the join.
     */
    private List<Book> getBookList(Cursor cursor) {
        List<Book> bookList = new ArrayList<>();
        if (cursor == null) return bookList;

        if (cursor.moveToFirst()) {
            do {
                int sort = getIntColumn(cursor, KEY_BOOK_LIST_SORT);
                int bookType = getIntColumn(cursor, KEY_BOOK_LIST_BOOK_TYPE);
                String publishingId = getStringColumn(cursor, KEY_BOOK_LIST_PUBLISHING_ID);
                String bookId = getStringColumn(cursor, KEY_BOOK_LIST_BOOK_ID);
                String productionId = getStringColumn(cursor, KEY_BOOK_LIST_PRODUCTION_ID);
                String bookName = getStringColumn(cursor, KEY_BOOK_LIST_BOOK_NAME);
                String subjectId = getStringColumn(cursor, KEY_BOOK_LIST_SUBJECT_ID);
                int lastPage = getIntColumn(cursor, KEY_BOOK_LIST_LAST_PAGE);
                int freePages = getIntColumn(cursor, KEY_BOOK_LIST_FREE_PAGES);
                String imageUrl = getStringColumn(cursor, KEY_BOOK_LIST_IMAGE_URL);
                int version = getIntColumn(cursor, KEY_BOOK_LIST_VERSION);
                String videoBookIds = getStringColumn(cursor, KEY_BOOK_LIST_VIDEO);
                String lastOpenDate = getStringColumn(cursor, KEY_BOOK_STUDY_LAST_OPEN_DATE);
                Book book = new Book();
                book.setBookType(bookType);
                book.setSort(sort);
                book.setPublishingId(publishingId);
                book.setBookId(bookId);
                book.setProductionId(productionId);
                book.setBookName(bookName);
                book.setSubjectId(subjectId);
                book.setLastPage(lastPage);
                book.setFreePages(freePages);
                book.setImageUrl(imageUrl);
                book.setLastOpenDate(lastOpenDate);
                book.setVersion(version);
                book.setVideoBookIds(videoBookIds);

                bookList.add(book);
            } while (cursor.moveToNext());
        }

        return bookList;
    }

    /*获取有值的字符串*/
    private String getStringColumn(Cursor cursor, String key) {
        // getColumnIndex returns -1 for a column the result does not have, and then "" is returned
        // instead of the exception that getString(-1) would raise.
        if (cursor == null || key == null || key.isEmpty()) return "";
        int idx = cursor.getColumnIndex(key);
        String value = "";
        if (idx != -1) value = cursor.getString(idx);

        return value;
    }

    /*获取有值的整型*/
    private int getIntColumn(Cursor cursor, String key) {
        // Same lookup as getStringColumn, giving 0 when the column is absent.
        if (cursor == null || key == null || key.isEmpty()) return 0;
        int idx = cursor.getColumnIndex(key);
        int value = 0;
        if (idx != -1) value = cursor.getInt(idx);

        return value;
    }

    /*获取有值的长整型*/
    private long getLongColumn(Cursor cursor, String key) {
        // Same lookup for long values, giving 0 when the column is absent; used for sentence ids.
        if (cursor == null || key == null || key.isEmpty()) return 0;
        int idx = cursor.getColumnIndex(key);
        long value = 0;
        if (idx != -1) value = cursor.getLong(idx);

        return value;
    }

    /*添加学习记录*/
    public synchronized long insertStudyHistory(String userId, String bookId, String publishingId, int closePage) {
        // Upserts by (userId, bookId, publishingId), setting lastOpenDate to now and recording the
        // closing page. Returns replace's row id, or -1 when it fails.
        long rowId = -1;

        db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_BOOK_STUDY_USER_ID, userId);
            values.put(KEY_BOOK_STUDY_BOOK_ID, bookId);
            values.put(KEY_BOOK_STUDY_PUBLISHING_ID, publishingId);

            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            values.put(KEY_BOOK_STUDY_LAST_OPEN_DATE, date);

            values.put(KEY_BOOK_STUDY_LAST_CLOSE_PAGE, closePage);
            rowId = db.replace(TABLE_NAME_STUDY_HISTORY, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return rowId;
    }

    /*获取学习记录*/
    public synchronized List<Book> queryStudyHistory(String userId) {
        // Left-joins the cloud shelf with the user's history, and the WHERE on sh.userId keeps
        // only books that have a history row. Rows come most recently opened first, and
        // getBookList picks up the joined lastOpenDate.
        db = getReadableDatabase();
        List<Book> myStudyHistoryBookList = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from " + TABLE_NAME_BOOK_LIST + " as bl  left join " +
                            TABLE_NAME_STUDY_HISTORY + " as sh on bl.publishingId = sh.publishingId and bl.bookId = sh.bookId " +
                            "where sh.userId =? order  by sh.lastOpenDate desc;",
                    new String[]{userId});
            if (cursor != null) {
                myStudyHistoryBookList.addAll(getBookList(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return myStudyHistoryBookList;
    }

    /*删除一个绘本的学习记录*/
    public synchronized Book deleteStudyHistory(String userId, String bookId, String publishingId) {
        int deletedRows = 0;
        // On success returns a Book carrying only the two ids. Null is returned when nothing was
        // deleted or an exception occurred; finally closes the database in both cases.
        db = getReadableDatabase();
        try {
            deletedRows = db.delete(TABLE_NAME_STUDY_HISTORY, KEY_BOOK_STUDY_USER_ID + "=? and " +
                            KEY_BOOK_STUDY_BOOK_ID + "=? and " + KEY_BOOK_STUDY_PUBLISHING_ID + "=?",
                    new String[]{userId, bookId, publishingId});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close();
        }
        if (deletedRows <= 0) return null;

        Book book = new Book();
        book.setBookId(bookId);
        book.setPublishingId(publishingId);

        return book;
    }

    /**
     * The same join as queryStudyHistory without ordering, mapped into StudyHistoryModel with the
     * user, ids, last open date and last close page.
     */
    public synchronized List<StudyHistoryModel> queryStudyHistory2(String userId) {
        db = getReadableDatabase();
        List<StudyHistoryModel> myStudyHistoryBookList = new ArrayList<>();
        try {
            cursor = db.rawQuery("select * from " + TABLE_NAME_BOOK_LIST + " as bl  left join " +
                    TABLE_NAME_STUDY_HISTORY + " as sh on bl.publishingId = sh.publishingId and bl.bookId = sh.bookId " +
                    "where sh.userId =? ;", new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String historyUserId = getStringColumn(cursor, KEY_BOOK_STUDY_USER_ID);
                    String bookId = getStringColumn(cursor, KEY_BOOK_STUDY_BOOK_ID);
                    String publishingId = getStringColumn(cursor, KEY_BOOK_STUDY_PUBLISHING_ID);
                    String lastOpenDate = getStringColumn(cursor, KEY_BOOK_STUDY_LAST_OPEN_DATE);
                    int lastClosePage = getIntColumn(cursor, KEY_BOOK_STUDY_LAST_CLOSE_PAGE);
                    StudyHistoryModel studyHistoryModel = new StudyHistoryModel();
                    studyHistoryModel.setUserId(historyUserId);
                    studyHistoryModel.setBookId(bookId);
                    studyHistoryModel.setPublishingId(publishingId);
                    studyHistoryModel.setLastClosePage(lastClosePage);
                    studyHistoryModel.setLastOpenDate(lastOpenDate);
                    myStudyHistoryBookList.add(studyHistoryModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return myStudyHistoryBookList;
    }

    /*获取一本书的阅读记录*/
    public synchronized int queryStudyHistory(String userId, String bookId, String publishingId) {
        // Returns the last close page saved for the book, or -1 when there is no history row or
        // the column cannot be found.
        int result = -1;
        db = getReadableDatabase();
        try {
            cursor = db.query(TABLE_NAME_STUDY_HISTORY, null,
                    KEY_BOOK_STUDY_USER_ID + "=? and " +
                            KEY_BOOK_STUDY_BOOK_ID + "=? and " + KEY_BOOK_STUDY_PUBLISHING_ID + "=?",
                    new String[]{userId, bookId, publishingId},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(KEY_BOOK_STUDY_LAST_CLOSE_PAGE);
                if (columnIndex > -1)
                    result = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return result;
    }

    /**
     * Closes the cursor the field holds, if it is still open, and then the database. The next call
     * reopens the database, because SQLiteOpenHelper opens it again when its database is closed.
     */
    private synchronized void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();    //反激活
            cursor.close();
        }

        if (db != null && db.isOpen()) db.close();
    }

    /**
     * Goes through the shared helper, which creates or migrates the schema on first open.
     */
    private synchronized SQLiteDatabase getWritableDatabase() {

        return mDbHelper.getWritableDatabase();
    }

    /**
     * The readable database from the helper; the data methods close it through close() like the
     * writable one.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {

        return mDbHelper.getReadableDatabase();
    }
}
