package com.calneria.nordarix.data.database;

import android.annotation.SuppressLint;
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
import com.calneria.nordarix.data.database.sqlite.UpgradeRegistry;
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

public class TextbookDao {
    private static TextbookDao INSTANCE;

    private static final String DB_NAME = "nordarix.db";
    /**
     * Taken from UpgradeRegistry, so the helper's target version and the upgrade chain come from
     * the same source.
     */
    private static final int DB_VERSION = UpgradeRegistry.getDatabaseVersion();
    // 表名--start
    private static final String USER_TABLE = "t_user";
    private static final String FILTER_TABLE = "t_filter";
    private static final String USER_BOOK_TABLE = "t_user_book";
    public static final String BOOK_LIST_TABLE = "t_book_list";
    private static final String DOWNLOAD_BOOK_TABLE = "t_download_book";
    private static final String STUDY_HISTORY_TABLE = "t_study_history";
    private static final String LISTENER_BOOK_LIST_TABLE = "t_listener_book_list";
    private static final String AUDIO_LIST_TABLE = "t_audio_list";
    public static final String SEARCH_HISTORY_TABLE = "t_search_history";
    private static final String DATA_CACHE_TABLE = "t_data_cache";
    private static final String USER_CONFIG_TABLE = "t_user_config";
    private static final String CONFIG_TABLE = "t_config";
    private static final String VIDEO_CACHE_TABLE = "t_video_cache";
    private static final String AUDIO_STUDY_HISTORY_TABLE = "t_audio_study_history";
    private static final String ALBUM_TABLE = "t_audio_album";
    private static final String TRACK_TABLE = "t_audio_track";
    // 表名--end
    // 音频和文本表通用字段--start
    private static final String ID_FIELD = "id";
    private static final String BOOK_ID = "bookId";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String JSON = "json";
    private static final String UPDATE_AT = "updateAt";
    private static final String CREATE_AT = "createAt";
    // 音频和文本表通用字段--end
    // 专辑表字段--start
    private static final String TITLE = "title";
    private static final String COVER_URL = "coverUrl";
    private static final String CREATED_AT = "createdAt";
    // 专辑表字段--end
    // 音轨表字段--start
    private static final String ALBUM_ID = "albumId";
    private static final String DOWNLOAD_URL = "downloadUrl";
    private static final String DOWNLOAD_SIZE = "downloadSize";
    private static final String DURATION = "duration";
    private static final String ORDER_NUM = "order_num";
    // 音轨表字段--end
    // 用户表字段--start
    private static final String USER_ID = "userId";
    private static final String TOKEN = "token";
    private static final String BEAN = "bean";
    // 用户表字段--end
    // 其他通用字段--start
    private static final String BOOK_NAME = "bookName";
    private static final String IMAGE_URL = "imageUrl";

    private static final String PUBLISHING_ID = "publishingId";
    private static final String PLAY_POSITION = "playPosition";
    static final String LESSON_NAME = "lessonName";
    private static final String ALBUM_TITLE = "albumTitle";
    private static final String ALBUM_COVER = "albumCover";
    private static final String TRACK_ID = "trackId";
    private static final String TRACK_TITLE = "trackTitle";
    private static final String ALBUM_SOURCE = "albumSource";
    // 其他通用字段--end
    // 筛选表字段--start
    private static final String SHORT_NAME = "shortName";
    // 筛选表字段--end
    // 搜索历史表字段--start
    private static final String KEY_WORD = "keyWord";
    private static final String TAB_TYPE = "tabType";
    /**
     * This and the numbered names below are aliases that each equal their base column name, so
     * BOOK_ID_2 through BOOK_ID_10 are all "bookId". Changing a base name renames that column in
     * every table built from it.
     */
    private static final String CREATE_AT_2 = CREATE_AT;
    // 搜索历史表字段--end
    // 课本表字段--start
    private static final String IS_DOWNLOAD = "isDownload";
    private static final String THUMB = "thumb";
    private static final String STATUS = "status";
    private static final String BOOK_ID_2 = BOOK_ID;
    private static final String SORT = "sort";
    private static final String MAX_PROGRESS = "maxProgress";
    private static final String PROGRESS = "progress";
    private static final String SENTENCE_ID_IN_PLAYING = "sentenceIdInPlaying";
    private static final String BOOK_TYPE = "bookType";
    private static final String NAME_2 = NAME;
    private static final String SUBJECT_ID = "subjectId";
    private static final String LAST_PAGE = "lastPage";
    private static final String FREE_PAGES = "freePages";
    private static final String VERSION = "version";
    private static final String VIDEO_BOOK_IDS = "videoBookIds";
    private static final String PRODUCTION_ID = "productionId";
    // 课本表字段--end
    // 用户关联课本表字段--start
    private static final String PUBLISHING_ID_2 = PUBLISHING_ID;
    private static final String USER_ID_2 = USER_ID;
    private static final String BOOK_ID_3 = BOOK_ID;
    // 用户关联课本表字段--end
    // 用户隐私配置字段--start
    @Deprecated
    private static final String USER_PRIVACY_TABLE = "t_user_privacy";
    public static final String USER_PRIVACY_REMOTE = "userPrivacyRemote";
    public static final String APPROVING = "approving";
    @Deprecated
    private static final String AGREE = "agree";
    public static final String PRIVACY_AGREE = "privacyAgree";
    // 用户隐私配置字段--end
    // 学习记录表字段--start
    private static final String TYPE_2 = TYPE;
    private static final String USER_ID_3 = USER_ID;
    private static final String BOOK_ID_4 = BOOK_ID;
    private static final String PUBLISHING_ID_3 = PUBLISHING_ID;
    private static final String PLAY_POSITION_2 = PLAY_POSITION;
    private static final String LAST_OPEN_DATE_2 = "lastOpenDate";
    private static final String LAST_CLOSE_PAGE = "lastClosePage";
    // 学习记录表字段--end
    // 听力课表字段--start
    private static final String BOOK_ID_5 = BOOK_ID;
    private static final String PUBLISHING_ID_4 = PUBLISHING_ID;
    private static final String SORT_2 = SORT;
    private static final String BOOK_TYPE_2 = BOOK_TYPE;
    private static final String BOOK_NAME_2 = BOOK_NAME;
    private static final String SUBJECT_ID_2 = SUBJECT_ID;
    private static final String LAST_PAGE_2 = LAST_PAGE;
    private static final String FREE_PAGES_2 = FREE_PAGES;
    private static final String IMAGE_URL_2 = IMAGE_URL;
    private static final String PRODUCTION_ID_2 = PRODUCTION_ID;
    private static final String ADD_DATE = "addDate";
    // 听力课表字段--end
    // 音频播放表字段--start
    private static final String IS_NEW_ADD = "isNewAdd";
    private static final String PUBLISHING_ID_5 = PUBLISHING_ID;
    private static final String BOOK_ID_6 = BOOK_ID;
    private static final String LESSON_ID = "lessonID";
    private static final String LESSON_NAME_2 = LESSON_NAME;
    private static final String SENTENCE_ID_IN_PLAYING_2 = SENTENCE_ID_IN_PLAYING;
    private static final String PROGRESS_2 = PROGRESS;
    private static final String MAX_PROGRESS_2 = MAX_PROGRESS;
    private static final String CREATE_AT_3 = CREATE_AT;
    // 音频播放表字段--end
    // 缓存表字段--start
    private static final String NAME_3 = NAME;
    private static final String DATA = "data";
    private static final String CREATE_AT_4 = CREATE_AT;
    // 缓存表字段--end
    // 视频播放记录表字段--start
    private static final String BOOK_ID_7 = BOOK_ID;
    private static final String COURSE_ID = "courseId";
    private static final String VIDEO_ID = "videoId";
    private static final String URL = "url";
    private static final String FORMAT = "format";
    private static final String LAST_PLAY_DATE = "lastPlayDate";
    // 视频播放记录表字段--end
    // 音频专辑表字段--start
    private static final String ID_KEY = ID_FIELD;
    private static final String TITLE_2 = TITLE;
    private static final String COVER_URL_2 = COVER_URL;
    private static final String CREATE_AT_5 = CREATED_AT;
    // 音频专辑表字段--end
    // 音频播放学习记录表字段--start
    private static final String USER_ID_4 = USER_ID;
    private static final String ALBUM_ID_2 = ALBUM_ID;
    private static final String TRACK_ID_2 = TRACK_ID;
    private static final String ALBUM_TITLE_2 = ALBUM_TITLE;
    private static final String ALBUM_COVER_2 = ALBUM_COVER;
    private static final String TRACK_TITLE_2 = TRACK_TITLE;
    private static final String TRACK_COVER = "trackCover";
    private static final String PLAY_POSITION_3 = PLAY_POSITION;
    private static final String DURATION_2 = DURATION;
    private static final String LAST_OPEN_DATE = LAST_OPEN_DATE_2;
    private static final String ALBUM_SOURCE_2 = ALBUM_SOURCE;
    private static final String JSON_2 = JSON;
    // 音频播放学习记录表字段--end
    // 系统配置表字段--start
    private static final String NAME_4 = NAME;
    private static final String CONFIG = "config";
    // 系统配置表字段--end
    // 用户设置表字段--start
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String UPDATE_AT_2 = UPDATE_AT;
    // 用户设置表字段--end
    // 自制教材manager字段--start
    private static final String CREATE_AT_7 = CREATE_AT;
    private static final String UPDATE_AT_3 = UPDATE_AT;
    // 自制教材manager字段--end
    // 自制教材的课的表字段--start
    private static final String BOOK_ID_8 = BOOK_ID;
    private static final String UNIT_ID = "unitId";
    private static final String UNIT_NAME = "unitName";
    private static final String LESSON_ID_2 = "lessonId";
    private static final String LESSON_NAME_3 = LESSON_NAME;
    private static final String BEGIN_PAGE = "beginPage";
    // 自制教材的课的表字段--end
    // 自制教材的页的表字段--start
    private static final String BOOK_ID_9 = BOOK_ID;
    private static final String LESSON_ID_3 = LESSON_ID_2;
    private static final String PAGE_ID = "pageId";
    private static final String PAGE_NO = "pageNo";
    private static final String FREE = "free";
    private static final String INCLUDE_SENTENCE_COUNT = "includeSentenceCount";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String URL_2 = URL;
    // 自制教材的页的表字段--end
    // 自制教材语句的表字段--start
    private static final String BOOK_ID_10 = BOOK_ID;
    private static final String PAGE_ID_2 = PAGE_ID;
    private static final String SENTENCE_ID = "sentenceId";
    private static final String START_X = "startX";
    private static final String START_Y = "startY";
    private static final String END_X = "endX";
    private static final String END_Y = "endY";
    private static final String DISPLAY_EN = "displayEN";
    private static final String DISPLAY_CN = "displayCN";
    private static final String DISPLAY_EN_URL = "displayEnUrl";
    private static final String DISPLAY_CN_URL = "displayCnUrl";
    private static final String CREATE_AT_8 = CREATE_AT;
    private static final String UPDATE_AT_6 = UPDATE_AT;
    // 自制教材语句的表字段--end
    // 课文表与单词表字段--start
    static final String LESSON_TABLE = "t_lesson";
    static final String WORD_TABLE = "t_word";
    static final String IS_VISIBLE = "isVisible";
    static final String MODULE_NAME = "moduleName";
    static final String MODULE_ID = "moduleID";
    static final String ENWORD = "enword";
    static final String CNWORD = "cnword";
    static final String PRON = "pron";
    static final String SENTENCE_ID_2 = "sentenceID";
    static final String PAGE_NO_3 = "pageNo";
    static final String START_X_2 = "startX";
    static final String START_Y_2 = "startY";
    static final String END_X_2 = END_X;
    static final String END_Y_2 = END_Y;
    static final String DISPLAY_EN_2 = "displayEN";
    static final String DISPLAY_CN_2 = "displayCN";
    static final String ENWORD_TIME = "enwordTime";
    static final String CNWORD_TIME = "cnwordTime";
    static final String BEGIN_TIME = "beginTime";
    static final String END_TIME = "endTime";
    static final String BEGIN_TIME_CN = "beginTimeCN";
    static final String END_TIME_CN = "endTimeCN";
    static final String PINYIN = "pinyin";
    static final String CIYU = "ciyu";
    static final String BIHUASHU = "bihuashu";
    static final String BUSHOU = "bushou";
    static final String LESSON_NAME_4 = "lessonName";
    static final String UNIT_NAME_2 = "unitName";
    static final String KINDID = "kindID";
    private static final String ID = "id";
    static final String SEQNO = "seqno";
    static final String LESSONID = "lessonID";
    static final String PINYIN_TONE = "pinyinyindiao";
    static final String BEGINPAGE = "beginPage";
    // 课文表与单词表字段--end

    private static final String CREATE_USER_SQL = "CREATE TABLE " + USER_TABLE + " (" + USER_ID + "   varchar(32) NOT NULL,"
            + TOKEN + "   VARCHAR (255) DEFAULT NULL,"
            + BEAN + "        text DEFAULT NULL,"
            + "PRIMARY KEY (" + USER_ID + ")"
            + ");";
    private static final String CREATE_FILTER_SQL = "CREATE TABLE " + FILTER_TABLE + " (" + ID + "   varchar(20) NOT NULL,"
            + NAME + "   VARCHAR (255) DEFAULT NULL,"
            + SHORT_NAME + "        varchar(255) DEFAULT NULL,"
            + TYPE + "        varchar(255) DEFAULT NULL,"
            + SORT + "  int(11) NOT NULL DEFAULT '0',"
            + "PRIMARY KEY (" + ID + ")"
            + ");";
    private static final String CREATE_USER_BOOK_SQL = "CREATE TABLE " + USER_BOOK_TABLE + " (" + USER_ID_2 + "   VARCHAR (32),"
            + BOOK_ID_3 + "        VARCHAR (8),"
            + PUBLISHING_ID_2 + "  VARCHAR (20),"
            + "PRIMARY KEY (" + USER_ID_2 + "," + BOOK_ID_3 + "," + PUBLISHING_ID_2 + ")"
            + ");";
    /**
     * Key (publishingId, bookId), so replace merges rows per book. SQLite does not enforce VARCHAR
     * lengths; a longer id or name is stored whole.
     */
    public static final String CREATE_BOOK_LIST_SQL = "CREATE TABLE " + BOOK_LIST_TABLE + " (" + SORT + "   INTEGER,"
            + BOOK_TYPE + "   INTEGER,"
            + PUBLISHING_ID + "   VARCHAR (20),"
            + BOOK_ID + "        VARCHAR (8),"
            + VIDEO_BOOK_IDS + "        VARCHAR (255),"
            + PRODUCTION_ID + "        VARCHAR (30),"
            + BOOK_NAME + "  VARCHAR (100),"
            + SUBJECT_ID + "     VARCHAR (10),"
            + LAST_PAGE + "     INTEGER,"
            + FREE_PAGES + " INTEGER,"
            + IMAGE_URL + "   TEXT,"
            + VERSION + "   INTEGER,"
            + "PRIMARY KEY (" + PUBLISHING_ID + "," + BOOK_ID + ")"
            + ");";
    /**
     * Same columns as t_book_list plus isDownload. A book can have rows in both tables at once.
     */
    private static final String CREATE_DOWNLOAD_BOOK_SQL = "CREATE TABLE " + DOWNLOAD_BOOK_TABLE + " (" + IS_DOWNLOAD + "  INTEGER NOT NULL DEFAULT '0',"
            + SORT + "   INTEGER,"
            + BOOK_TYPE + "   INTEGER,"
            + PUBLISHING_ID + "   VARCHAR (20),"
            + BOOK_ID + "        VARCHAR (8),"
            + VIDEO_BOOK_IDS + "        VARCHAR (20),"
            + PRODUCTION_ID + "        VARCHAR (30),"
            + BOOK_NAME + "  VARCHAR (100),"
            + SUBJECT_ID + "     VARCHAR (10),"
            + LAST_PAGE + "     INTEGER,"
            + FREE_PAGES + " INTEGER,"
            + IMAGE_URL + "   TEXT,"
            + VERSION + "   INTEGER,"
            + "PRIMARY KEY (" + PUBLISHING_ID + "," + BOOK_ID + ")"
            + ");";
    private static final String CREATE_LISTENER_BOOK_LIST_SQL = "CREATE TABLE " + LISTENER_BOOK_LIST_TABLE + " (" + SORT_2 + "   INTEGER,"
            + BOOK_TYPE_2 + "   INTEGER,"
            + PUBLISHING_ID_4 + "   VARCHAR (20),"
            + BOOK_ID_5 + "        VARCHAR (8),"
            + PRODUCTION_ID_2 + "        VARCHAR (30),"
            + BOOK_NAME_2 + "  VARCHAR (100),"
            + SUBJECT_ID_2 + "     VARCHAR (10),"
            + LAST_PAGE_2 + "     INTEGER,"
            + FREE_PAGES_2 + " INTEGER,"
            + IMAGE_URL_2 + "   TEXT,"
            + ADD_DATE + "   DATETIME,"
            + "PRIMARY KEY (" + PUBLISHING_ID_4 + "," + BOOK_ID_5 + ")"
            + ");";
    /**
     * Key (publishingId, bookId, lessonID): one row per lesson. The playing state lives in this
     * row.
     */
    private static final String CREATE_AUDIO_LIST_SQL = "CREATE TABLE " + AUDIO_LIST_TABLE + " (" + IS_NEW_ADD + "   INTEGER,"
            + PUBLISHING_ID_5 + "   VARCHAR (20),"
            + BOOK_ID_6 + "        VARCHAR (8),"
            + LESSON_ID + "  VARCHAR (8),"
            + LESSON_NAME_2 + "  TEXT,"
            + SENTENCE_ID_IN_PLAYING_2 + "  INTEGER,"
            + PROGRESS_2 + "  INTEGER,"
            + MAX_PROGRESS_2 + "  INTEGER,"
            + CREATE_AT_3 + "     datetime,"
            + "PRIMARY KEY (" + PUBLISHING_ID_5 + "," + BOOK_ID_6 + "," + LESSON_ID + ")"
            + ");";
    private static final String CREATE_DATA_CACHE_SQL = "CREATE TABLE " + DATA_CACHE_TABLE + " (" + NAME_3 + "   VARCHAR (255),"
            + DATA + "        TEXT,"
            + CREATE_AT_4 + "     datetime,"
            + "PRIMARY KEY (" + NAME_3 + ")"
            + ");";
    /**
     * Key (type, keyWord), so the same word can be kept once under each type.
     */
    public static final String CREATE_SEARCH_HISTORY_SQL = "CREATE TABLE " + SEARCH_HISTORY_TABLE + " (" + TYPE_2 + "   VARCHAR (20),"
            + KEY_WORD + "        VARCHAR (20),"
            + TAB_TYPE + "        VARCHAR (20),"
            + CREATE_AT_2 + "     datetime,"
            + "PRIMARY KEY (" + TYPE_2 + "," + KEY_WORD + ")"
            + ");";
    /**
     * Key (userId, bookId, publishingId): one history row per user and book.
     */
    private static final String CREATE_STUDY_HISTORY_SQL = "CREATE TABLE " + STUDY_HISTORY_TABLE + " (" + USER_ID_3 + "   VARCHAR (32),"
            + BOOK_ID_4 + "        VARCHAR (255),"
            + PUBLISHING_ID_3 + "  VARCHAR (255),"
            + TYPE_2 + "     VARCHAR (20),"
            + PLAY_POSITION_2 + "     INTEGER (11),"
            + LAST_OPEN_DATE_2 + " DATE,"
            + LAST_CLOSE_PAGE + "      INTEGER      DEFAULT 0,"
            + "PRIMARY KEY (" + USER_ID_3 + "," + BOOK_ID_4 + "," + PUBLISHING_ID_3 + ")"
            + ");";
    /**
     * Key (userId, albumId, trackId): one row per track per user, with "unknown" used as a user id
     * by the history methods.
     */
    public static final String CREATE_AUDIO_STUDY_HISTORY_SQL = "CREATE TABLE " + AUDIO_STUDY_HISTORY_TABLE + " (" + USER_ID_4 + "   VARCHAR (32),"
            + ALBUM_ID_2 + "        VARCHAR (255),"
            + ALBUM_TITLE_2 + "        VARCHAR (255),"
            + ALBUM_COVER_2 + "     TEXT,"
            + ALBUM_SOURCE_2 + "      VARCHAR (255),"
            + TRACK_ID_2 + "      VARCHAR (255),"
            + TRACK_TITLE_2 + "      VARCHAR (255),"
            + TRACK_COVER + "      TEXT,"
            + PLAY_POSITION_3 + "     INTEGER (11),"
            + DURATION_2 + "     INTEGER (11),"
            + LAST_OPEN_DATE + "     datetime,"
            + JSON_2 + "     TEXT,"
            + "PRIMARY KEY (" + USER_ID_4 + "," + ALBUM_ID_2 + "," + TRACK_ID_2 + ")"
            + ");";
    public static final String CREATE_USER_CONFIG_SQL = "create table " + USER_CONFIG_TABLE + " ("
            + KEY + "    VARCHAR (30) DEFAULT 'nordarix',"
            + VALUE + " BOOLEAN (1) DEFAULT '0',"
            + UPDATE_AT_2 + "     datetime,"
            + "PRIMARY KEY (" + KEY + ")"
            + ");";
    /**
     * Key (bookId, courseId, videoId). getVideoUrl reads by bookId and videoId only.
     */
    private static final String CREATE_VIDEO_CACHE_SQL = "CREATE TABLE " + VIDEO_CACHE_TABLE + " (" + BOOK_ID_7 + "   VARCHAR (255),"
            + COURSE_ID + "        VARCHAR (255),"
            + VIDEO_ID + "        VARCHAR (255),"
            + URL + "     TEXT,"
            + FORMAT + "     VARCHAR (255),"
            + LAST_PLAY_DATE + "     datetime,"
            + "PRIMARY KEY (" + BOOK_ID_7 + "," + COURSE_ID + "," + VIDEO_ID + ")"
            + ");";
    private static final String CREATE_CONFIG_SQL = "create table " + CONFIG_TABLE + " ( "
            + NAME_4 + " VARCHAR (255),"
            + CONFIG + " text,"
            + "PRIMARY KEY(" + NAME_4 + ")"
            + ");";
    public static final String CREATE_AUDIO_ALBUM_SQL = "CREATE TABLE " + ALBUM_TABLE + " (" + ID_KEY + "   VARCHAR (32),"
            + TITLE_2 + "        VARCHAR (255),"
            + COVER_URL_2 + "        TEXT,"
            + CREATE_AT_5 + "        datetime,"
            + "PRIMARY KEY (" + ID_KEY + ")"
            + ");";
    /**
     * The key is the track id alone. Saving the same id under another album replaces the row and
     * moves the track to that album.
     */
    public static final String CREATE_AUDIO_TRACK_SQL = "CREATE TABLE " + TRACK_TABLE + " (" + ALBUM_ID + "   VARCHAR (32),"
            + ID_FIELD + "        VARCHAR (255),"
            + TITLE + "        VARCHAR (255),"
            + COVER_URL + "     TEXT,"
            + DOWNLOAD_URL + "     TEXT,"
            + DOWNLOAD_SIZE + "      VARCHAR (255),"
            + DURATION + "      INTEGER (11),"
            + ORDER_NUM + "      INTEGER (11) DEFAULT 0,"
            + CREATED_AT + "        datetime,"
            + "PRIMARY KEY (" + ID_FIELD + ")"
            + ");";

    //自制教材
    public static final String MAKE_BOOK_TABLE = "t_make_book";
    public static final String CREATE_MAKE_BOOK_SQL = "CREATE TABLE " + MAKE_BOOK_TABLE + " (" + BOOK_ID_8 + "   VARCHAR (32),"
            + BOOK_NAME + "        VARCHAR (255),"  //教材名称
            + THUMB + "        VARCHAR (255),"  //封面地址
            + STATUS + "     INTEGER (11),"  //书本状态
            + CREATE_AT_7 + "     datetime,"  //创建时间
            + UPDATE_AT_3 + "     datetime,"  //更新时间
            + "PRIMARY KEY (" + BOOK_ID_8 + ")"  //主键为教材id
            + ");";
    public static final String MAKE_BOOK_LESSON_TABLE = "t_make_book_lesson";
    public static final String CREATE_MAKE_BOOK_LESSON_SQL = "CREATE TABLE " + MAKE_BOOK_LESSON_TABLE + " (" + BOOK_ID_9 + "   VARCHAR (32),"
            + UNIT_ID + "   VARCHAR (32),"  //单元id
            + UNIT_NAME + "        VARCHAR (255),"  //单元名称
            + LESSON_ID_2 + "   VARCHAR (32),"  //课程id
            + LESSON_NAME_3 + "        VARCHAR (255),"  //课程名称
            + BEGIN_PAGE + "     INTEGER (11),"  //开始页码
            + CREATE_AT_7 + "     datetime,"  //创建时间
            + UPDATE_AT_3 + "     datetime,"  //更新时间
            + "PRIMARY KEY (" + BOOK_ID_9 + "," + UNIT_ID + "," + LESSON_ID_2 + ")"  //主键为书本id、单元id、课程id
            + ");";
    public static final String MAKE_BOOK_PAGE_TABLE = "t_make_book_page";
    public static final String CREATE_MAKE_BOOK_PAGE_SQL = "CREATE TABLE " + MAKE_BOOK_PAGE_TABLE + " (" + BOOK_ID_10 + "   VARCHAR (255),"
            + LESSON_ID_3 + "   VARCHAR (255),"  //课程id
            + PAGE_ID + "   VARCHAR (255),"  //页id
            + FREE + "        INTEGER,"  //是否免费 1为是
            + PAGE_NO + "        INTEGER,"  //页码
            + INCLUDE_SENTENCE_COUNT + "  INTEGER DEFAULT 0,"  //包含句子数量，默认为0
            + URL_2 + "     TEXT,"  //url
            + WIDTH + "     INTEGER,"  //宽
            + HEIGHT + "     INTEGER,"  //高
            + CREATE_AT_7 + "     datetime,"  //创建时间
            + UPDATE_AT_3 + "     datetime,"  //更新时间
            + "PRIMARY KEY (" + BOOK_ID_9 + "," + LESSON_ID_3 + "," + PAGE_ID + ")"  //主键为书本id、课程id、页id
            + ");";
    public static final String MAKE_BOOK_SENTENCE_TABLE = "t_make_book_sentence";
    public static final String CREATE_MAKE_BOOK_SENTENCE_SQL = "CREATE TABLE " + MAKE_BOOK_SENTENCE_TABLE + " (" + BOOK_ID_10 + "   VARCHAR (255),"
            + PAGE_ID_2 + "   VARCHAR (255),"  //页id
            + SENTENCE_ID + "   INTEGER,"  //句子id
            + PAGE_NO + "        INTEGER,"  //页码
            + START_X + "     VARCHAR (255),"  //语句开始x坐标
            + START_Y + "     VARCHAR (255),"  //语句开始y坐标
            + END_X + "     VARCHAR (255),"  //语句结束x坐标
            + END_Y + "     VARCHAR (255),"  //语句结束y坐标
            + DISPLAY_EN + "     TEXT,"  //语句
            + DISPLAY_CN + "     TEXT,"  //语句译文
            + DISPLAY_EN_URL + "     VARCHAR (255),"  //英语音频地址
            + DISPLAY_CN_URL + "     VARCHAR (255),"  //中文音频地址
            + CREATE_AT_7 + "     datetime,"  //创建时间
            + UPDATE_AT_3 + "     datetime,"  //更新时间
            + "PRIMARY KEY (" + BOOK_ID_9 + "," + PAGE_ID_2 + "," + SENTENCE_ID + ")"  //主键为书本id、页id、句子id
            + ");";

    /**
     * Shared handle, reassigned at the start of each method and closed in that method's finally
     * block by closeCursorAndDb.
     */
    private SQLiteDatabase database;

    private final DatabaseHelper helper;
    private final Context context;

    /**
     * Holds the cursor of the latest query only. closeCursorAndDb closes whatever it points to, so
     * a method that runs several queries replaces it each time.
     */
    private Cursor cursor;

    private TextbookDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    /**
     * Keeps only the application context, so the singleton never holds on to an Activity passed by
     * the first caller. Later calls ignore their context argument.
     */
    public static synchronized TextbookDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TextbookDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TextbookDao(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns 0 when the cursor or field name is missing or the cursor has no such column. A
     * column absent from a table therefore reads as 0 instead of throwing, which parseBooks
     * depends on across tables of different shapes.
     */
    private int getIntValue(Cursor c, String field) {
        int result = 0;
        if (null != c && field != null && !field.isEmpty()) {
            final int index = c.getColumnIndex(field);
            if (-1 != index) {
                result = c.getInt(index);
            }
        }
        return result;
    }

    /**
     * Same fallback as getIntValue, returning 0L. queryMakeBookSentences uses it for sentenceId.
     */
    private long getLongValue(Cursor c, String field) {
        long result = 0L;
        if (null != c && field != null && !field.isEmpty()) {
            final int index = c.getColumnIndex(field);
            if (-1 != index) {
                result = c.getLong(index);
            }
        }
        return result;
    }

    /**
     * Returns "" only when the column is absent. A column that exists but holds NULL comes back as
     * null from Cursor.getString, which is why callers test results with TextUtils.isEmpty rather
     * than equals("").
     */
    private String getStringValue(Cursor c, String field) {
        String result = "";
        if (null != c && field != null && !field.isEmpty()) {
            final int index = c.getColumnIndex(field);
            if (-1 != index) {
                result = c.getString(index);
            }
        }
        return result;
    }

    /**
     * Only values above zero are copied, so a stored 0 or NULL keeps the model's own default for
     * the sentence and progress fields. isNewAdd counts as set only when it is exactly 1.
     */
    private List<AudioModel> parseAudioModels(Cursor c) {
        List<AudioModel> result = new ArrayList<>();
        if (null != c && c.moveToFirst()) {
            do {
                int isNewAdd = getIntValue(c, IS_NEW_ADD);
                String publishingId = getStringValue(c, PUBLISHING_ID_5);
                String bookId = getStringValue(c, BOOK_ID_6);
                String lessonId = getStringValue(c, LESSON_ID);
                String lessonName = getStringValue(c, LESSON_NAME_2);
                int sentenceIdInPlaying = getIntValue(c, SENTENCE_ID_IN_PLAYING_2);
                int progress = getIntValue(c, PROGRESS_2);
                int maxProgress = getIntValue(c, MAX_PROGRESS_2);
                AudioModel audioModel = new AudioModel();
                audioModel.setNewAdd(isNewAdd == 1);
                audioModel.setPublishingId(publishingId);
                audioModel.setBookId(bookId);
                audioModel.setLessonID(lessonId);
                audioModel.setLessonName(lessonName);
                if (sentenceIdInPlaying > 0) {
                    audioModel.setSentenceIdInPlaying(sentenceIdInPlaying);
                }
                if (progress > 0) {
                    audioModel.setProgress(progress);
                }
                if (maxProgress > 0) {
                    audioModel.setMaxProgress(maxProgress);
                }
                result.add(audioModel);
            } while (c.moveToNext());
        }
        return result;
    }

    /**
     * Shared by the book list, download and listener tables and by the study join. Columns a table
     * lacks fall back to 0 or "". The listener table has no version or videoBookIds, and
     * lastOpenDate exists only in the join used by getStudyBooks.
     */
    private List<Book> parseBooks(Cursor c) {
        List<Book> result = new ArrayList<>();
        if (null != c && c.moveToFirst()) {
            do {
                int sort = getIntValue(c, SORT_2);
                int bookType = getIntValue(c, BOOK_TYPE_2);
                String publishingId = getStringValue(c, PUBLISHING_ID_4);
                String bookId = getStringValue(c, BOOK_ID_5);
                String productionId = getStringValue(c, PRODUCTION_ID_2);
                String bookName = getStringValue(c, BOOK_NAME_2);
                String subjectId = getStringValue(c, SUBJECT_ID_2);
                int lastPage = getIntValue(c, LAST_PAGE_2);
                int freePages = getIntValue(c, FREE_PAGES_2);
                String imageUrl = getStringValue(c, IMAGE_URL_2);
                int version = getIntValue(c, VERSION);
                String videoBookIds = getStringValue(c, VIDEO_BOOK_IDS);
                String lastOpenDate = getStringValue(c, LAST_OPEN_DATE_2);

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
                result.add(book);
            } while (c.moveToNext());
        }
        return result;
    }

    private synchronized SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Closes the last cursor kept in the shared field and the database handle. Every method ends
     * here, so each call reopens the database through the helper; SQLiteOpenHelper opens a closed
     * database again on the next get call. A method that never sets cursor skips it here, because
     * the previous call already closed it.
     */
    private synchronized void closeCursorAndDb() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        if (null != database && database.isOpen()) {
            database.close();
        }
    }

    public synchronized void clearUser() {
        database = getReadableDb();
        try {
            database.delete(USER_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Clears isNewAdd on every row of t_audio_list in one statement.
     */
    public synchronized void clearNewAudioFlags() {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("update ")
                        .append(AUDIO_LIST_TABLE)
                        .append(" set ")
                        .append(IS_NEW_ADD)
                        .append(" = 0");
                database.execSQL(sql.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Removes the album row, then every track whose albumId matches. The two deletes are separate
     * statements, not one transaction.
     */
    public synchronized void deleteAudioAlbum(long albumId) {
        database = getWritableDb();
        try {
            database.delete(ALBUM_TABLE, ID_FIELD + " = ? ", new String[]{String.valueOf(albumId)});
            database.delete(TRACK_TABLE, ALBUM_ID + " = ? ", new String[]{String.valueOf(albumId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Removes the album's rows for this user and for the literal "unknown" user, the same two sets
     * that getAudioStudyHistories lists.
     */
    public synchronized void deleteAudioHistoryByAlbum(String userId, long albumId) {
        database = getWritableDb();
        try {
            database.delete(AUDIO_STUDY_HISTORY_TABLE, USER_ID_4 + " = ? and " + ALBUM_ID_2 + " = ? ", new String[]{userId, String.valueOf(albumId)});
            database.delete(AUDIO_STUDY_HISTORY_TABLE, USER_ID_4 + " = ? and " + ALBUM_ID_2 + " = ? ", new String[]{"unknown", String.valueOf(albumId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized void deleteAudioTrack(long trackId) {
        database = getWritableDb();
        try {
            database.delete(TRACK_TABLE, ID_FIELD + " = ? ", new String[]{String.valueOf(trackId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized void deleteDownloadBook(String publishingId, String bookId) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                database.delete(DOWNLOAD_BOOK_TABLE, PUBLISHING_ID_2 + "=? and " + BOOK_ID_3 + "=?", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Clears the book and then its lessons, pages and sentences by bookId, each as its own
     * statement.
     */
    public synchronized void deleteMakeBook(String bookId) {
        database = getWritableDb();
        try {
            database.delete(MAKE_BOOK_TABLE, BOOK_ID_8 + " = ? ", new String[]{bookId});
            database.delete(MAKE_BOOK_LESSON_TABLE, BOOK_ID_9 + " = ? ", new String[]{bookId});
            database.delete(MAKE_BOOK_PAGE_TABLE, BOOK_ID_10 + " = ? ", new String[]{bookId});
            database.delete(MAKE_BOOK_SENTENCE_TABLE, BOOK_ID_10 + " = ? ", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    // 删除课本中指定id的语句
    public int deleteSentenceById(String bookId, long sentenceId) {
        // An empty pageId makes the match by book and sentence id only. A sentenceId of 0 or less
        // falls through to deleting every sentence of the book.
        return deleteSentencesWhere(bookId, "", sentenceId);
    }

    /**
     * autoClear true empties t_book_list first, so the list becomes a full replacement. false
     * merges by (publishingId, bookId) and leaves books missing from the list in place. A null or
     * empty list does nothing, so it never clears the table.
     */
    public synchronized void saveBookList(List<Book> books, boolean autoClear) {
        if (null != books && !books.isEmpty()) {
            database = getWritableDb();
            if (database.isOpen()) {
                try {
                    database.beginTransaction();
                    if (autoClear) {
                        database.execSQL("delete from " + BOOK_LIST_TABLE + ";");
                    }
                    for (Book book : books) {
                        ContentValues cv = new ContentValues();
                        cv.put(SORT, book.getSort());
                        cv.put(BOOK_TYPE, book.getBookType());
                        cv.put(PUBLISHING_ID, book.getPublishingId());
                        cv.put(BOOK_ID, book.getBookId());
                        cv.put(PRODUCTION_ID, book.getProductionId());
                        cv.put(BOOK_NAME, book.getBookName());
                        cv.put(SUBJECT_ID, book.getSubjectId());
                        cv.put(LAST_PAGE, book.getLastPage());
                        cv.put(FREE_PAGES, book.getFreePages());
                        cv.put(IMAGE_URL, book.getImageUrl());
                        cv.put(VERSION, book.getVersion());
                        cv.put(VIDEO_BOOK_IDS, book.getVideoBookIds());
                        database.replace(BOOK_LIST_TABLE, null, cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    closeCursorAndDb();
                }
            }
        }
    }

    /**
     * The boolean is stored as 1 or 0, which getConfigBoolean tests with == 1. key is the primary
     * key, so each save overwrites the previous value.
     */
    public synchronized void saveConfigBoolean(String key, boolean value) {
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY, key);
            cv.put(VALUE, value);
            // Every timestamp in these tables uses this pattern, so text comparison matches time
            // order for the createAt, lastOpenDate and addDate sorts. The time zone is the device
            // default.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            cv.put(UPDATE_AT, sdf.format(new Date()));
            database.replace(USER_CONFIG_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * userId is the primary key. Saving the same user overwrites its row, but saving a different
     * user adds a second row, which makes getUser clear the table and return null. The whole bean
     * is kept as JSON in the bean column, and getUser rebuilds the user from that column alone.
     */
    public synchronized void saveUser(UserBean user) {
        if (null == user) {
            return;
        }
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(USER_ID, user.getUserId());
            cv.put(TOKEN, user.getToken());
            cv.put(BEAN, new Gson().toJson(user));
            database.replace(USER_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Always writes isDownload = 0. Saving again a book already marked downloaded resets that flag
     * until markBookDownloaded runs again. The key is (publishingId, bookId); a null book writes
     * nothing.
     */
    public synchronized void saveDownloadBook(Book book) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                if (null != book) {
                    ContentValues cv = new ContentValues();
                    cv.put(IS_DOWNLOAD, 0);
                    cv.put(SORT, book.getSort());
                    cv.put(BOOK_TYPE, book.getBookType());
                    cv.put(PUBLISHING_ID, book.getPublishingId());
                    cv.put(BOOK_ID, book.getBookId());
                    cv.put(PRODUCTION_ID, book.getProductionId());
                    cv.put(BOOK_NAME, book.getBookName());
                    cv.put(SUBJECT_ID, book.getSubjectId());
                    cv.put(LAST_PAGE, book.getLastPage());
                    cv.put(FREE_PAGES, book.getFreePages());
                    cv.put(IMAGE_URL, book.getImageUrl());
                    cv.put(VERSION, book.getVersion());
                    cv.put(VIDEO_BOOK_IDS, book.getVideoBookIds());
                    database.replace(DOWNLOAD_BOOK_TABLE, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Uses update, not replace, so isDownload and the other columns of the row stay as they are.
     * With no matching row nothing is written.
     */
    public synchronized void updateDownloadBookVersion(String publishingId, String bookId, int version) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(PUBLISHING_ID, publishingId);
                cv.put(BOOK_ID, bookId);
                cv.put(VERSION, version);
                database.update(DOWNLOAD_BOOK_TABLE, cv, PUBLISHING_ID_2 + "=? and " + BOOK_ID_3 + "=?", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Always a full replacement: the table is emptied before the new rows are written. The count
     * goes up after each replace call, whatever that call returns. A null or empty list leaves the
     * table untouched and returns 0.
     */
    public synchronized long saveListenerBooks(List<Book> books) {
        long result = 0;
        if (null != books && !books.isEmpty()) {
            database = getWritableDb();
            if (database.isOpen()) {
                try {
                    database.beginTransaction();
                    database.execSQL("delete from " + LISTENER_BOOK_LIST_TABLE + ";");
                    for (Book book : books) {
                        ContentValues cv = new ContentValues();
                        cv.put(SORT_2, book.getSort());
                        cv.put(BOOK_TYPE_2, book.getBookType());
                        cv.put(PUBLISHING_ID_4, book.getPublishingId());
                        cv.put(BOOK_ID_5, book.getBookId());
                        cv.put(PRODUCTION_ID_2, book.getProductionId());
                        cv.put(BOOK_NAME_2, book.getBookName());
                        cv.put(SUBJECT_ID_2, book.getSubjectId());
                        cv.put(LAST_PAGE_2, book.getLastPage());
                        cv.put(FREE_PAGES_2, book.getFreePages());
                        cv.put(IMAGE_URL_2, book.getImageUrl());
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        cv.put(ADD_DATE, sdf.format(new Date()));
                        database.replace(LISTENER_BOOK_LIST_TABLE, null, cv);
                        result++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    closeCursorAndDb();
                }
            }
        }
        return result;
    }

    public void updateDownloadVersion(String publishingId, String bookId, int version) {
        updateDownloadBookVersion(publishingId, bookId, version);
    }

    public void addDownloadedBook(String publishingId, String bookId) {
        markBookDownloaded(publishingId, bookId);
    }

    /**
     * Acts only on a row already written by saveDownloadBook; without one nothing changes. The row
     * is read back and written whole with isDownload = 1, because replace would leave every column
     * not put as NULL.
     */
    public synchronized void markBookDownloaded(String publishingId, String bookId) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                Book book = null;
                cursor = database.query(DOWNLOAD_BOOK_TABLE, null, PUBLISHING_ID_2 + "=? and " + BOOK_ID_3 + "=?", new String[]{publishingId, bookId}, null, null, SORT, "1");
                List<Book> list = parseBooks(cursor);
                if (null != list && !list.isEmpty()) {
                    book = list.get(0);
                }
                if (null != book) {
                    ContentValues cv = new ContentValues();
                    cv.put(IS_DOWNLOAD, 1);
                    cv.put(SORT, book.getSort());
                    cv.put(BOOK_TYPE, book.getBookType());
                    cv.put(PUBLISHING_ID, book.getPublishingId());
                    cv.put(BOOK_ID, book.getBookId());
                    cv.put(PRODUCTION_ID, book.getProductionId());
                    cv.put(BOOK_NAME, book.getBookName());
                    cv.put(SUBJECT_ID, book.getSubjectId());
                    cv.put(LAST_PAGE, book.getLastPage());
                    cv.put(FREE_PAGES, book.getFreePages());
                    cv.put(IMAGE_URL, book.getImageUrl());
                    cv.put(VERSION, book.getVersion());
                    cv.put(VIDEO_BOOK_IDS, book.getVideoBookIds());
                    database.replace(DOWNLOAD_BOOK_TABLE, null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Merges by (publishingId, bookId, lessonID) without clearing the table. Counts only replaces
     * that return a row id above 0. Each replace drops the saved sentence and progress for that
     * lesson, since those columns are not written here.
     */
    public synchronized long saveAudioModels(List<AudioModel> audios) {
        long result = 0;
        if (null != audios && !audios.isEmpty()) {
            database = getWritableDb();
            if (database.isOpen()) {
                try {
                    database.beginTransaction();
                    for (AudioModel audio : audios) {
                        ContentValues cv = new ContentValues();
                        cv.put(IS_NEW_ADD, audio.isNewAdd() ? 1 : 0);
                        cv.put(PUBLISHING_ID_5, audio.getPublishingId());
                        cv.put(BOOK_ID_6, audio.getBookId());
                        cv.put(LESSON_ID, audio.getLessonID());
                        cv.put(LESSON_NAME_2, audio.getLessonName());
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        cv.put(CREATE_AT_3, sdf.format(new Date()));
                        if (database.replace(AUDIO_LIST_TABLE, null, cv) > 0) {
                            result++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    closeCursorAndDb();
                }
            }
        }
        return result;
    }

    /**
     * replace deletes and re-inserts the row keyed by bookId. A name, thumb or timestamp left
     * empty here becomes NULL instead of keeping its stored value, so pass the full model when
     * saving an existing book. The return is the SQLite row id cast to int, not the book id: -1
     * when replace fails, 0 when the database is closed or an exception is caught.
     */
    public synchronized int saveMakeBook(MakeBookModel makeBook) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BOOK_ID, makeBook.getBookId());
                if (!TextUtils.isEmpty(makeBook.getBookName())) {
                    cv.put(BOOK_NAME, makeBook.getBookName());
                }
                if (!TextUtils.isEmpty(makeBook.getThumb())) {
                    cv.put(THUMB, makeBook.getThumb());
                }
                cv.put(STATUS, makeBook.getStatus());
                String createAt = makeBook.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    cv.put(CREATE_AT_7, createAt);
                }
                String updateAt = makeBook.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    cv.put(UPDATE_AT_3, updateAt);
                }
                return (int) database.replace(MAKE_BOOK_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return 0;
    }

    /**
     * Key is (bookId, unitId, lessonId). beginPage is stored only when it is 0 or more. As in
     * saveMakeBook, any skipped field is NULL after replace, and the return value is a row id.
     */
    public synchronized int saveMakeBookLesson(Lesson lesson) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BOOK_ID_9, lesson.getBookId());
                cv.put(UNIT_ID, lesson.getUnitId());
                cv.put(LESSON_ID_2, lesson.getLessonId());
                if (!TextUtils.isEmpty(lesson.getUnitName())) {
                    cv.put(UNIT_NAME, lesson.getUnitName());
                }
                if (!TextUtils.isEmpty(lesson.getLessonName())) {
                    cv.put(LESSON_NAME_3, lesson.getLessonName());
                }
                int beginPage = lesson.getBeginPage();
                if (beginPage >= 0) {
                    cv.put(BEGIN_PAGE, beginPage);
                }
                String createAt = lesson.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    cv.put(CREATE_AT_7, createAt);
                }
                String updateAt = lesson.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    cv.put(UPDATE_AT_3, updateAt);
                }
                return (int) database.replace(MAKE_BOOK_LESSON_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return 0;
    }

    /**
     * Key is (bookId, lessonId, pageId). includeSentenceCount, width and height are written only
     * when positive. Otherwise includeSentenceCount takes its column default of 0, while width and
     * height stay NULL and read back as 0.
     */
    public synchronized int saveMakeBookPage(MakeBookPageModel pageModel) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BOOK_ID_9, pageModel.getBookId());
                cv.put(LESSON_ID_3, pageModel.getLessonId());
                cv.put(PAGE_ID, pageModel.getPageId());
                int pageNo = pageModel.getPageNo();
                if (pageNo >= 0) {
                    cv.put(PAGE_NO, pageNo);
                }
                // Written as the text "1". The INTEGER column converts it to 1, which
                // getMakeBookPages reads back as free == 1.
                cv.put(FREE, "1");
                int count = pageModel.getIncludeSentenceCount();
                if (count > 0) {
                    cv.put(INCLUDE_SENTENCE_COUNT, count);
                }
                int width = pageModel.getWidth();
                if (width > 0) {
                    cv.put(WIDTH, width);
                }
                int height = pageModel.getHeight();
                if (height > 0) {
                    cv.put(HEIGHT, height);
                }
                String createAt = pageModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    cv.put(CREATE_AT_7, createAt);
                }
                String updateAt = pageModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    cv.put(UPDATE_AT_3, updateAt);
                }
                return (int) database.replace(MAKE_BOOK_PAGE_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return 0;
    }

    /**
     * Key is (bookId, pageId, sentenceId). Coordinates are kept as text, and empty ones are
     * skipped and end up NULL. displayEN and displayCN are always written, even when null.
     */
    public synchronized int saveMakeBookSentence(MakeBookSentenceModel sentenceModel) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BOOK_ID_10, sentenceModel.getBookId());
                cv.put(PAGE_ID_2, sentenceModel.getPageId());
                cv.put(SENTENCE_ID, sentenceModel.getSentenceId());
                int pageNo = sentenceModel.getPageNo();
                if (pageNo >= 0) {
                    cv.put(PAGE_NO, pageNo);
                }
                if (!TextUtils.isEmpty(sentenceModel.getStartX())) {
                    cv.put(START_X, sentenceModel.getStartX());
                }
                if (!TextUtils.isEmpty(sentenceModel.getStartY())) {
                    cv.put(START_Y, sentenceModel.getStartY());
                }
                if (!TextUtils.isEmpty(sentenceModel.getEndX())) {
                    cv.put(END_X, sentenceModel.getEndX());
                }
                if (!TextUtils.isEmpty(sentenceModel.getEndY())) {
                    cv.put(END_Y, sentenceModel.getEndY());
                }
                cv.put(DISPLAY_EN, sentenceModel.getDisplayEN());
                cv.put(DISPLAY_CN, sentenceModel.getDisplayCN());
                if (!TextUtils.isEmpty(sentenceModel.getDisplayEnUrl())) {
                    cv.put(DISPLAY_EN_URL, sentenceModel.getDisplayEnUrl());
                }
                if (!TextUtils.isEmpty(sentenceModel.getDisplayCnUrl())) {
                    cv.put(DISPLAY_CN_URL, sentenceModel.getDisplayCnUrl());
                }
                String createAt = sentenceModel.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    cv.put(CREATE_AT_8, createAt);
                }
                String updateAt = sentenceModel.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    cv.put(UPDATE_AT_6, updateAt);
                }
                return (int) database.replace(MAKE_BOOK_SENTENCE_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return 0;
    }

    /**
     * Same as addSearchHistoryWithTab with no tab, which leaves tabType NULL for this word.
     */
    public synchronized void addSearchHistory(String word, String type) {
        addSearchHistoryWithTab(word, "", type);
    }

    public synchronized void addSearchHistoryWithTab(String word, String tab, String type) {
        // A null or empty word is ignored, so no blank search entry is stored.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        database = getWritableDb();
        if (database.isOpen()) {
            database.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(KEY_WORD, word);
                cv.put(TYPE_2, type);
                if (!TextUtils.isEmpty(tab)) {
                    cv.put(TAB_TYPE, tab);
                }
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                cv.put(CREATE_AT_2, sdf.format(new Date()));
                // The key is (type, keyWord). Searching a word again replaces its row and
                // refreshes createAt, moving it to the top rather than adding a duplicate. An
                // empty tab leaves tabType NULL even if the earlier row had one.
                database.replace(SEARCH_HISTORY_TABLE, null, cv);
                List<SearchHistory> list = new ArrayList<>();
                // Newest first by the text timestamp. Rows written in the same second compare
                // equal, so their relative order here is not fixed.
                cursor = database.query(SEARCH_HISTORY_TABLE, null, "type=?", new String[]{type}, null, null, "createAt desc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String keyWord = getStringValue(cursor, KEY_WORD);
                        String historyType = getStringValue(cursor, TYPE_2);
                        String tabType = getStringValue(cursor, TAB_TYPE);
                        String createAt = getStringValue(cursor, CREATE_AT_2);

                        SearchHistory history = new SearchHistory();
                        history.setKeyWord(keyWord);
                        history.setType(historyType);
                        history.setTabType(tabType);
                        history.setCreateAt(createAt);
                        list.add(history);
                    } while (cursor.moveToNext());
                }
                // 只保留最新的10条记录
                if (null != list && list.size() > 10) {
                    // Everything from index 10 on is removed. With 12 rows for this type, the
                    // entries at positions 10 and 11 are deleted and the ten newest stay.
                    for (SearchHistory history : list.subList(10, list.size())) {
                        database.delete(SEARCH_HISTORY_TABLE, TYPE_2 + " = ? and " + KEY_WORD + " = ?", new String[]{history.getType(), history.getKeyWord()});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                closeCursorAndDb();
            }
        }
    }

    /**
     * Newest first by createAt. tabType is "" when the column is absent and may be null when it
     * was stored empty.
     */
    public synchronized List<HotWordModel> getSearchHistories(String type) {
        database = getReadableDb();
        List<HotWordModel> result = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(SEARCH_HISTORY_TABLE, null, TYPE_2 + "=?", new String[]{type}, null, null, CREATE_AT_2 + " desc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String keyWord = getStringValue(cursor, KEY_WORD);
                        String tabType = getStringValue(cursor, TAB_TYPE);

                        HotWordModel hotWord = new HotWordModel();
                        hotWord.setHotword(keyWord);
                        hotWord.setTabType(tabType);
                        result.add(hotWord);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    public synchronized void deleteSearchHistory(String type) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                database.delete(SEARCH_HISTORY_TABLE, TYPE_2 + " =? ", new String[]{type});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Any empty id means nothing is saved. The three ids together form the key, so saving the same
     * link twice keeps one row.
     */
    public synchronized void saveUserBook(String userId, String bookId, String publishingId) {
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(publishingId)) {
            return;
        }
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(USER_ID, userId);
            cv.put(BOOK_ID, bookId);
            cv.put(PUBLISHING_ID, publishingId);
            database.replace(USER_BOOK_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * One row per (userId, bookId, publishingId). Each save replaces it with the current time and
     * the given page. Returns the row id, or -1 when replace fails or an exception is caught.
     */
    public synchronized long saveStudyHistory(String userId, String bookId, String publishingId, int lastPage) {
        database = getWritableDb();
        long result = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(USER_ID_3, userId);
            cv.put(BOOK_ID_4, bookId);
            cv.put(PUBLISHING_ID_3, publishingId);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            cv.put(LAST_OPEN_DATE_2, sdf.format(new Date()));
            cv.put(LAST_CLOSE_PAGE, lastPage);
            result = database.replace(STUDY_HISTORY_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    /**
     * -1 when this user has no saved page for the book. A stored page of 0 is returned as 0.
     */
    public synchronized int getLastClosePage(String userId, String bookId, String publishingId) {
        database = getReadableDb();
        int result = -1;
        try {
            cursor = database.query(STUDY_HISTORY_TABLE, null, USER_ID_3 + "=? and " + BOOK_ID_4 + "=? and " + PUBLISHING_ID_3 + "=?", new String[]{userId, bookId, publishingId}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(LAST_CLOSE_PAGE);
                if (index > -1) {
                    result = cursor.getInt(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    /**
     * Before writing, zeroes the sentence and progress columns on every row of t_audio_list. After
     * this call at most one lesson holds a non-zero sentenceIdInPlaying, which getPlayingAudio
     * relies on when it takes the first such row.
     */
    public synchronized void saveAudioProgress(AudioModel audioModel) {
        if (null == audioModel) {
            return;
        }
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                // 先清除所有记录的播放进度
                database.execSQL("update " + AUDIO_LIST_TABLE + " set " + SENTENCE_ID_IN_PLAYING + " = 0, " +
                        PROGRESS + " = 0, " + MAX_PROGRESS + " = 0");
                ContentValues cv = new ContentValues();
                cv.put(PUBLISHING_ID, audioModel.getPublishingId());
                cv.put(BOOK_ID, audioModel.getBookId());
                cv.put(LESSON_ID, audioModel.getLessonID());
                String lessonName = audioModel.getLessonName();
                if (!TextUtils.isEmpty(lessonName)) {
                    cv.put(LESSON_NAME, lessonName);
                }
                int sentenceIdInPlaying = audioModel.getSentenceIdInPlaying();
                if (sentenceIdInPlaying > 0) {
                    cv.put(SENTENCE_ID_IN_PLAYING, sentenceIdInPlaying);
                }
                int progress = audioModel.getProgress();
                if (progress > 0) {
                    cv.put(PROGRESS, progress);
                }
                int maxProgress = audioModel.getMaxProgress();
                if (maxProgress > 0) {
                    cv.put(MAX_PROGRESS, maxProgress);
                }
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                cv.put(CREATE_AT, sdf.format(new Date()));
                // replace deletes the old row for this publishingId, bookId and lessonID and
                // inserts a new one. Columns not put above come back NULL instead of keeping their
                // earlier values, including isNewAdd and a skipped lessonName.
                database.replace(AUDIO_LIST_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    /**
     * Trims old entries first, then writes this one under the key (userId, albumId, trackId).
     * Playing the same track again replaces its row and moves it to the newest lastOpenDate
     * instead of adding a second entry.
     */
    public synchronized void saveAudioStudyHistory(AudioStudyHistoryModel history) {
        database = getWritableDb();
        if (database.isOpen()) {
            List<AudioStudyHistoryModel> histories = new ArrayList<>();
            try {
                // Rows stored under the literal user id "unknown" are counted with the caller's
                // rows, so both share one limit of 50.
                cursor = database.query(AUDIO_STUDY_HISTORY_TABLE, null, USER_ID_4 + " =? or " + USER_ID_4 + " =? ", new String[]{history.getUserId(), "unknown"}, null, null, LAST_OPEN_DATE + " asc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringValue(cursor, USER_ID_4);
                        String albumId = getStringValue(cursor, ALBUM_ID_2);
                        String trackId = getStringValue(cursor, TRACK_ID_2);
                        AudioStudyHistoryModel storedHistory = new AudioStudyHistoryModel();
                        storedHistory.setUserId(userId);
                        storedHistory.setAlbumId(albumId);
                        storedHistory.setTrackId(trackId);
                        histories.add(storedHistory);
                    } while (cursor.moveToNext());
                }
                // 只保留最新的50条记录
                if (!histories.isEmpty() && histories.size() > 50) {
                    // The list is ordered oldest first, so its head is what goes. With 53 rows,
                    // subList(0, 3) removes the three oldest. The count is taken before the new
                    // row is written below.
                    List<AudioStudyHistoryModel> oldestHistories = histories.subList(0, histories.size() - 50);
                    if (!oldestHistories.isEmpty()) {
                        for (AudioStudyHistoryModel oldHistory : oldestHistories) {
                            database.delete(AUDIO_STUDY_HISTORY_TABLE, USER_ID_4 + " =? and " + ALBUM_ID_2 + " =? and " + TRACK_ID_2 + " =? ", new String[]{oldHistory.getUserId(), oldHistory.getAlbumId(), oldHistory.getTrackId()});
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(USER_ID_4, history.getUserId());
            cv.put(ALBUM_ID_2, history.getAlbumId());
            String albumTitle = history.getAlbumTitle();
            if (!TextUtils.isEmpty(albumTitle)) {
                cv.put(ALBUM_TITLE, albumTitle);
            }
            cv.put(ALBUM_TITLE_2, history.getAlbumTitle());
            cv.put(ALBUM_COVER_2, history.getAlbumCover());
            cv.put(ALBUM_SOURCE_2, history.getAlbumSource());
            cv.put(TRACK_ID_2, history.getTrackId());
            cv.put(TRACK_TITLE_2, history.getTrackTitle());
            cv.put(TRACK_COVER, history.getTrackCover());
            cv.put(PLAY_POSITION_3, history.getPlayPosition());
            cv.put(DURATION_2, history.getDuration());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            cv.put(LAST_OPEN_DATE, sdf.format(new Date()));
            cv.put(JSON_2, history.getJson());
            database.replace(AUDIO_STUDY_HISTORY_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized VideoUrlModel getVideoUrl(String bookId, String courseId, String videoId) {
        VideoUrlModel result = null;

        database = getReadableDb();
        if (database.isOpen()) {
            try {
                // Matches on bookId and videoId only, taking one row. courseId is used just in the
                // delete below, so an expired row is removed only when its stored courseId equals
                // the one passed in.
                cursor = database.query(VIDEO_CACHE_TABLE, null, BOOK_ID_7 + " =? and " + VIDEO_ID + " =? ", new String[]{bookId, videoId}, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        //过期时间是600000ms（十分钟）
                        String lastPlayDate = getStringValue(cursor, LAST_PLAY_DATE);
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        // sdf.parse throws ParseException on an empty or malformed value. A row
                        // with a bad lastPlayDate then ends in the catch and the method returns
                        // null.
                        Date date = sdf.parse(lastPlayDate);
                        if (null == date) {
                            date = new Date();
                        }
                        // A row written 599 seconds ago gives 599000 < 600000 and is returned. One
                        // written 600 seconds ago is deleted and null is returned, so the caller
                        // must fetch and save a fresh URL.
                        if ((new Date()).getTime() - date.getTime() < 600000L) { //取出的数据没有过期
                            String storedBookId = getStringValue(cursor, BOOK_ID_7);
                            String storedCourseId = getStringValue(cursor, COURSE_ID);
                            String storedVideoId = getStringValue(cursor, VIDEO_ID);
                            String url = getStringValue(cursor, URL);
                            String format = getStringValue(cursor, FORMAT);

                            result = new VideoUrlModel();
                            result.setBookId(storedBookId);
                            result.setCourseId(storedCourseId);
                            result.setVideoId(storedVideoId);
                            result.setUrl(url);
                            result.setFormat(format);
                        } else {  //删除过期数据
                            database.delete(VIDEO_CACHE_TABLE, BOOK_ID_7 + " =? and " + COURSE_ID + " =? and " + VIDEO_ID + " =? ", new String[]{bookId, courseId, videoId});
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Not filtered by user: returns the newest row for this album and track, whoever stored it.
     * albumId and trackId in the result come from the arguments, not the row, and empty text
     * fields are set to "".
     */
    public synchronized AudioStudyHistoryModel getAudioStudyHistory(long albumId, long trackId) {
        AudioStudyHistoryModel result = null;
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(AUDIO_STUDY_HISTORY_TABLE, null, ALBUM_ID_2 + " = ? and " + TRACK_ID_2 + "= ?", new String[]{String.valueOf(albumId), String.valueOf(trackId)}, null, null, LAST_OPEN_DATE + " desc", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringValue(cursor, USER_ID_4);
                        String albumTitle = getStringValue(cursor, ALBUM_TITLE_2);
                        String albumCover = getStringValue(cursor, ALBUM_COVER_2);
                        String albumSource = getStringValue(cursor, ALBUM_SOURCE_2);
                        String trackTitle = getStringValue(cursor, TRACK_TITLE_2);
                        String trackCover = getStringValue(cursor, TRACK_COVER);
                        int playPosition = getIntValue(cursor, PLAY_POSITION_3);
                        int duration = getIntValue(cursor, DURATION_2);
                        String json = getStringValue(cursor, JSON_2);
                        String lastOpenDate = getStringValue(cursor, LAST_OPEN_DATE);

                        result = new AudioStudyHistoryModel();
                        result.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                        result.setAlbumId(String.valueOf(albumId));
                        result.setAlbumTitle(TextUtils.isEmpty(albumTitle) ? "" : albumTitle);
                        result.setAlbumCover(TextUtils.isEmpty(albumCover) ? "" : albumCover);
                        result.setAlbumSource(TextUtils.isEmpty(albumSource) ? "" : albumSource);
                        result.setTrackId(String.valueOf(trackId));
                        result.setTrackTitle(TextUtils.isEmpty(trackTitle) ? "" : trackTitle);
                        result.setTrackCover(TextUtils.isEmpty(trackCover) ? "" : trackCover);
                        result.setPlayPosition(playPosition);
                        result.setDuration(duration);
                        result.setJson(TextUtils.isEmpty(json) ? "" : json);
                        result.setLastOpenDate(TextUtils.isEmpty(lastOpenDate) ? "" : lastOpenDate);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Newest entry across all users by lastOpenDate. Returns null when the table is empty.
     */
    public synchronized AudioStudyHistoryModel getLatestAudioStudyHistory() {
        AudioStudyHistoryModel result = null;
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(AUDIO_STUDY_HISTORY_TABLE, null, null, null, null, null, LAST_OPEN_DATE + " desc", "1");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String userId = getStringValue(cursor, USER_ID_4);
                        String albumId = getStringValue(cursor, ALBUM_ID_2);
                        String albumTitle = getStringValue(cursor, ALBUM_TITLE_2);
                        String albumCover = getStringValue(cursor, ALBUM_COVER_2);
                        String trackId = getStringValue(cursor, TRACK_ID_2);
                        String trackTitle = getStringValue(cursor, TRACK_TITLE_2);
                        String trackCover = getStringValue(cursor, TRACK_COVER);
                        int playPosition = getIntValue(cursor, PLAY_POSITION_3);
                        int duration = getIntValue(cursor, DURATION_2);
                        String json = getStringValue(cursor, JSON_2);
                        String lastOpenDate = getStringValue(cursor, LAST_OPEN_DATE);

                        result = new AudioStudyHistoryModel();
                        result.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                        result.setAlbumId(TextUtils.isEmpty(albumId) ? "" : albumId);
                        result.setAlbumTitle(TextUtils.isEmpty(albumTitle) ? "" : albumTitle);
                        result.setAlbumCover(TextUtils.isEmpty(albumCover) ? "" : albumCover);
                        result.setTrackId(TextUtils.isEmpty(trackId) ? "" : trackId);
                        result.setTrackTitle(TextUtils.isEmpty(trackTitle) ? "" : trackTitle);
                        result.setTrackCover(TextUtils.isEmpty(trackCover) ? "" : trackCover);
                        result.setPlayPosition(playPosition);
                        result.setDuration(duration);
                        result.setJson(TextUtils.isEmpty(json) ? "" : json);
                        result.setLastOpenDate(TextUtils.isEmpty(lastOpenDate) ? "" : lastOpenDate);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    public synchronized void saveVideoCache(String bookId, String courseId, String videoId, String url, String format) {
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(BOOK_ID_7, bookId);
            cv.put(COURSE_ID, courseId);
            cv.put(VIDEO_ID, videoId);
            cv.put(URL, url);
            cv.put(FORMAT, format);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            cv.put(LAST_PLAY_DATE, sdf.format(new Date()));
            database.replace(VIDEO_CACHE_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized void saveAudioAlbum(XMLYAlbum album) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(ID_KEY, String.valueOf(album.getId()));
                cv.put(TITLE_2, album.getAlbumTitle());
                // The cover falls back from large to middle to small, taking the first non-empty
                // one. getAudioAlbum puts the stored value back as the large cover only.
                String coverUrl = album.getCoverUrlLarge();
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = album.getCoverUrlMiddle();
                }
                cv.put(COVER_URL_2, TextUtils.isEmpty(coverUrl) ? album.getCoverUrlSmall() : coverUrl);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                cv.put(CREATE_AT_5, sdf.format(new Date()));
                database.replace(ALBUM_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    public synchronized void saveAudioTrack(XMLYTrack track) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(ALBUM_ID, String.valueOf(track.getAlbumId()));
                cv.put(ID_FIELD, String.valueOf(track.getId()));
                cv.put(TITLE, track.getTrackTitle());
                // Same large, middle, small fallback as saveAudioAlbum. getAudioTracks restores it
                // as the large cover.
                String coverUrl = track.getCoverUrlLarge();
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = track.getCoverUrlMiddle();
                }
                cv.put(COVER_URL, TextUtils.isEmpty(coverUrl) ? track.getCoverUrlSmall() : coverUrl);
                cv.put(DOWNLOAD_URL, track.getDownloadUrl());
                cv.put(DOWNLOAD_SIZE, track.getDownloadSize());
                cv.put(ORDER_NUM, track.getOrderNum());
                cv.put(DURATION, track.getDuration());
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                cv.put(CREATED_AT, sdf.format(new Date()));
                database.replace(TRACK_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    public synchronized void saveVideoApiConfig(String config) {
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(NAME_4, "video_api");
            cv.put(CONFIG, config);
            database.replace(CONFIG_TABLE, null, cv);
        } catch (Exception e) {
            LogUtils.e("DEV-LOG", "insertVideoApiConfig---error---->" + e.getMessage());
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized UserBean getUser() {
        database = getReadableDb();
        List<UserBean> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(USER_TABLE, null, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String bean = getStringValue(cursor, BEAN);
                        if (!TextUtils.isEmpty(bean)) {
                            UserBean userBean = new Gson().fromJson(bean, UserBean.class);
                            list.add(userBean);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        // Exactly one stored user is the only accepted state. Zero rows, or two rows after
        // saveUser stored a second userId, clear the whole table and return null. Later calls then
        // also return null until saveUser runs again.
        if (null != list && !list.isEmpty() && list.size() == 1) {
            return list.get(0);
        } else {
            clearUser();
            return null;
        }
    }

    public synchronized XMLYAlbum getAudioAlbum(long albumId) {
        List<XMLYAlbum> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(ALBUM_TABLE, null, ID_KEY + " =? ", new String[]{String.valueOf(albumId)}, null, null, CREATED_AT + " desc", "1");
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String title = getStringValue(cursor, TITLE);
                        String coverUrl = getStringValue(cursor, COVER_URL);

                        XMLYAlbum album = new XMLYAlbum();
                        album.setId(albumId);
                        album.setAlbumTitle(title);
                        album.setCoverUrlLarge(coverUrl);
                        result.add(album);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (!result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    public synchronized List<XMLYAlbum> getAudioAlbums() {
        List<XMLYAlbum> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(ALBUM_TABLE, null, null, null, null, null, CREATED_AT + " desc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String id = getStringValue(cursor, ID_FIELD);
                        String title = getStringValue(cursor, TITLE);
                        String coverUrl = getStringValue(cursor, COVER_URL);

                        XMLYAlbum album = new XMLYAlbum();
                        // An id that is not numeric throws here. The loop stops, and only albums
                        // read before it are returned.
                        album.setId(Long.parseLong(id));
                        album.setAlbumTitle(title);
                        album.setCoverUrlLarge(coverUrl);
                        result.add(album);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * With no sort argument, or with "asc", tracks are ordered by order_num ascending; "desc"
     * reverses the order. Only the first vararg is read.
     */
    public synchronized List<XMLYTrack> getAudioTracks(long albumId, String... sort) {
        List<XMLYTrack> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                if (null == sort || sort.length == 0) {
                    cursor = database.query(TRACK_TABLE, null, ALBUM_ID + " =? ", new String[]{String.valueOf(albumId)}, null, null, ORDER_NUM + " asc", null);
                } else {
                    if ("asc".equals(sort[0])) {
                        cursor = database.query(TRACK_TABLE, null, ALBUM_ID + " =? ", new String[]{String.valueOf(albumId)}, null, null, ORDER_NUM + " asc", null);
                    } else if ("desc".equals(sort[0])) {
                        cursor = database.query(TRACK_TABLE, null, ALBUM_ID + " =? ", new String[]{String.valueOf(albumId)}, null, null, ORDER_NUM + " desc", null);
                    }
                }
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String id = getStringValue(cursor, ID_FIELD);
                        String title = getStringValue(cursor, TITLE);
                        String coverUrl = getStringValue(cursor, COVER_URL);
                        String downloadUrl = getStringValue(cursor, DOWNLOAD_URL);
                        String downloadSize = getStringValue(cursor, DOWNLOAD_SIZE);
                        int duration = getIntValue(cursor, DURATION);
                        int orderNum = getIntValue(cursor, ORDER_NUM);

                        XMLYTrack track = new XMLYTrack();
                        track.setAlbumId(albumId);
                        // Long.parseLong throws on an empty or non-numeric id or downloadSize. The
                        // loop stops there, and only the tracks read before it are returned.
                        track.setId(Long.parseLong(id));
                        track.setTrackTitle(title);
                        track.setCoverUrlLarge(coverUrl);
                        track.setDownloadUrl(downloadUrl);
                        track.setDownloadSize(Long.parseLong(downloadSize));
                        track.setDuration(duration);
                        track.setOrderNum(orderNum);
                        result.add(track);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * The where on sh.userId discards the unmatched rows of the left join. Only books present in
     * t_book_list that also have a history row for this user are returned. Both tables carry
     * bookId and publishingId, but the join makes the two copies equal, so reading either gives
     * the same value.
     */
    public synchronized List<StudyHistoryModel> getStudyHistories(String userId) {
        database = getReadableDb();
        List<StudyHistoryModel> result = new ArrayList<>();
        try {
            cursor = database.rawQuery("select * from " + BOOK_LIST_TABLE + " as bl  left join " +
                    STUDY_HISTORY_TABLE + " as sh on bl." + PUBLISHING_ID_4 + " = sh." + PUBLISHING_ID_3 + " and bl." + BOOK_ID_5 + " = sh." + BOOK_ID_4 + " where sh." + USER_ID_3 + " =?" + " ;", new String[]{userId});
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    String historyUserId = getStringValue(cursor, USER_ID_3);
                    String bookId = getStringValue(cursor, BOOK_ID_4);
                    String publishingId = getStringValue(cursor, PUBLISHING_ID_3);
                    String lastOpenDate = getStringValue(cursor, LAST_OPEN_DATE_2);
                    int lastPlayPosition = getIntValue(cursor, LAST_CLOSE_PAGE);

                    StudyHistoryModel history = new StudyHistoryModel();
                    history.setUserId(historyUserId);
                    history.setBookId(bookId);
                    history.setPublishingId(publishingId);
                    history.setLastClosePage(lastPlayPosition);
                    history.setLastOpenDate(lastOpenDate);
                    result.add(history);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    /**
     * Includes rows stored under "unknown". Every returned model gets the caller's userId, even
     * when its row was stored under "unknown".
     */
    public synchronized List<AudioStudyHistoryModel> getAudioStudyHistories(String userId) {
        List<AudioStudyHistoryModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(AUDIO_STUDY_HISTORY_TABLE, null, USER_ID_4 + " = ? or " + USER_ID_4 + "= ?", new String[]{userId, "unknown"}, null, null, LAST_OPEN_DATE + " desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String albumId = getStringValue(cursor, ALBUM_ID_2);
                        String albumTitle = getStringValue(cursor, ALBUM_TITLE_2);
                        String albumCover = getStringValue(cursor, ALBUM_COVER_2);
                        String trackId = getStringValue(cursor, TRACK_ID_2);
                        String trackTitle = getStringValue(cursor, TRACK_TITLE_2);
                        int playPosition = getIntValue(cursor, PLAY_POSITION_3);
                        String json = getStringValue(cursor, JSON_2);
                        String lastOpenDate = getStringValue(cursor, LAST_OPEN_DATE);

                        AudioStudyHistoryModel history = new AudioStudyHistoryModel();
                        history.setUserId(userId);
                        history.setAlbumId(albumId);
                        history.setAlbumTitle(albumTitle);
                        history.setAlbumCover(albumCover);
                        history.setTrackId(trackId);
                        history.setTrackTitle(trackTitle);
                        history.setPlayPosition(playPosition);
                        history.setJson(json);
                        history.setLastOpenDate(lastOpenDate);
                        result.add(history);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Same join as getStudyHistories, returned as books ordered newest opened first. lastOpenDate
     * comes from the history row and is the only column of the join that t_book_list itself lacks.
     */
    public synchronized List<Book> getStudyBooks(String userId) {
        database = getReadableDb();
        List<Book> result = new ArrayList<>();
        try {
            cursor = database.rawQuery("select * from " + BOOK_LIST_TABLE + " as bl  left join " +
                    STUDY_HISTORY_TABLE + " as sh on bl." + PUBLISHING_ID_4 + " = sh." + PUBLISHING_ID_3 + " and bl." + BOOK_ID_5 + " = sh." + BOOK_ID_4 + " where sh." + USER_ID_3 + " =?" + " order " +
                    " by sh." + LAST_OPEN_DATE_2 + " desc;", new String[]{userId});
            if (null != cursor) {
                result.addAll(parseBooks(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    public synchronized Book deleteStudyHistory(String userId, String bookId, String publishingId) {
        database = getReadableDb();
        Book result = null;
        try {
            int rows = database.delete(STUDY_HISTORY_TABLE, USER_ID_3 + "=? and " + BOOK_ID_4 + "=? and " + PUBLISHING_ID_3 + "=?", new String[]{userId, bookId, publishingId});
            if (rows > 0) {
                result = new Book();
                result.setBookId(bookId);
                result.setPublishingId(publishingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    /**
     * Removes the book from the listener list and all its lessons from t_audio_list. Returns the
     * given book only when a listener row was actually deleted, and null otherwise.
     */
    public synchronized Book deleteListenerBook(Book book) {
        database = getWritableDb();
        Book result = null;
        if (database.isOpen()) {
            try {
                database.beginTransaction();
                int rows = database.delete(LISTENER_BOOK_LIST_TABLE, PUBLISHING_ID_4 + "=? and " + BOOK_ID_5 + "=?", new String[]{book.getPublishingId(), book.getBookId()});
                database.delete(AUDIO_LIST_TABLE, PUBLISHING_ID_5 + " = ? and " + BOOK_ID_6 + " = ?", new String[]{book.getPublishingId(), book.getBookId()});
                if (rows > 0) {
                    result = book;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Reads the single row stored under the fixed name "video_api" by saveVideoApiConfig, or ""
     * when there is none.
     */
    public synchronized String getVideoApiConfig() {
        String result = "";
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(CONFIG_TABLE, null, NAME_4 + " =? ", new String[]{"video_api"}, null, null, null, "1");
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        result = getStringValue(cursor, CONFIG);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * publishingId and bookId are the key, so at most one row comes back. Returns null when the
     * book is not in the listener list.
     */
    public synchronized Book getListenerBook(String publishingId, String bookId) {
        database = getReadableDb();
        List<Book> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(LISTENER_BOOK_LIST_TABLE, null, PUBLISHING_ID_4 + " = ? and " + BOOK_ID_5 + " = ?", new String[]{publishingId, bookId}, null, null, ADD_DATE + " desc", "1");
                list.addAll(parseBooks(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public synchronized List<Book> getListenerBooks() {
        database = getReadableDb();
        List<Book> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(LISTENER_BOOK_LIST_TABLE, null, null, null, null, null, ADD_DATE + " desc", null);
                list.addAll(parseBooks(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return list;
    }

    /**
     * Returns only listener books that have at least one row in t_audio_list, each with its
     * lessons attached. lessonID is text, so "10" sorts before "9".
     */
    public synchronized List<Book> getListenerBooksWithAudio() {
        database = getReadableDb();
        List<Book> result = new ArrayList<>();
        if (database.isOpen()) {
            try {
                List<Book> list = new ArrayList<>();
                cursor = database.query(LISTENER_BOOK_LIST_TABLE, null, null, null, null, null, ADD_DATE + " desc", null);
                list.addAll(parseBooks(cursor));
                if (!list.isEmpty()) {
                    for (Book book : list) {
                        cursor.close();
                        cursor = database.query(AUDIO_LIST_TABLE, null, BOOK_ID_6 + "=? and " + PUBLISHING_ID_5 + "=?", new String[]{book.getBookId(), book.getPublishingId()}, null, null, LESSON_ID + "", null);
                        List<AudioModel> audioModelList = new ArrayList<>();
                        audioModelList.addAll(parseAudioModels(cursor));
                        if (audioModelList.isEmpty()) {
                            continue;
                        }
                        book.setAudioModelList(audioModelList);
                        result.add(book);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Only rows flagged by markBookDownloaded, ordered by sort.
     */
    public synchronized List<Book> getDownloadedBooks() {
        database = getReadableDb();
        List<Book> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(DOWNLOAD_BOOK_TABLE, null, IS_DOWNLOAD + "=?", new String[]{"1"}, null, null, SORT, null);
                list.addAll(parseBooks(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return list;
    }

    public synchronized Book getDownloadBookByProduction(String productionId) {
        database = getReadableDb();
        List<Book> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(DOWNLOAD_BOOK_TABLE, null, PRODUCTION_ID + "=?", new String[]{productionId}, null, null, SORT, "1");
                list.addAll(parseBooks(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * -1 means no download row exists for this book, which keeps it apart from a stored version of
     * 0.
     */
    public synchronized int getDownloadedVersion(String publishingId, String bookId) {
        database = getWritableDb();
        int result = -1;
        if (database.isOpen()) {
            try {
                cursor = database.query(DOWNLOAD_BOOK_TABLE, null, PUBLISHING_ID_2 + "=? and " + BOOK_ID_3 + "=?", new String[]{publishingId, bookId}, null, null, SORT, "1");
                List<Book> list = parseBooks(cursor);
                if (null != list && !list.isEmpty()) {
                    result = list.get(0).getVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * An empty name or data is ignored. name is the key, so saving again overwrites the cached
     * text and its time.
     */
    public synchronized void saveDataCache(String name, String data) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data)) {
            return;
        }
        database = getWritableDb();
        try {
            ContentValues cv = new ContentValues();
            cv.put(NAME_3, name);
            cv.put(DATA, data);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            cv.put(CREATE_AT_4, sdf.format(new Date()));
            database.replace(DATA_CACHE_TABLE, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * Returns "" when no entry exists for name.
     */
    public synchronized String getDataCache(String name) {
        database = getReadableDb();
        String result = "";
        if (database.isOpen()) {
            try {
                cursor = database.query(DATA_CACHE_TABLE, null, NAME_3 + " =? ", new String[]{name}, null, null, null, "1");
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        result = getStringValue(cursor, DATA);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Reads t_book_list rows as AudioModel. Only publishingId and bookId exist in that table, so
     * lesson fields come back as "" and the flags and progress keep their defaults.
     */
    public synchronized List<AudioModel> getAudioBooks() {
        database = getReadableDb();
        List<AudioModel> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(BOOK_LIST_TABLE, null, null, null, null, null, SORT, null);
                list.addAll(parseAudioModels(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return list;
    }

    public synchronized List<Book> getAllBooks() {
        database = getReadableDb();
        List<Book> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(BOOK_LIST_TABLE, null, null, null, null, null, SORT, null);
                list.addAll(parseBooks(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return list;
    }

    /**
     * createAt is text in yyyy-MM-dd HH:mm:ss form. Its fixed-width, zero-padded fields sort as
     * text in time order, so desc gives the newest first.
     */
    public synchronized List<MakeBookModel> getMakeBooksByStatus(int status) {
        List<MakeBookModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(MAKE_BOOK_TABLE, null, STATUS + " =? ", new String[]{String.valueOf(status)}, null, null, CREATE_AT_7 + " desc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String bookId = getStringValue(cursor, BOOK_ID_8);
                        String bookName = getStringValue(cursor, BOOK_NAME);
                        String thumb = getStringValue(cursor, THUMB);
                        int bookStatus = getIntValue(cursor, STATUS);
                        String createAt = getStringValue(cursor, CREATE_AT_7);
                        MakeBookModel makeBook = new MakeBookModel();
                        makeBook.setBookId(bookId);
                        makeBook.setBookName(bookName);
                        makeBook.setThumb(thumb);
                        makeBook.setStatus(bookStatus);
                        makeBook.setCreateAt(createAt);
                        result.add(makeBook);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * bookId is the key, so at most one row comes back. Returns null when the book is not stored.
     */
    public synchronized MakeBookModel getMakeBook(String bookId) {
        List<MakeBookModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(MAKE_BOOK_TABLE, null, BOOK_ID_8 + " =? ", new String[]{bookId}, null, null, CREATE_AT_7 + " desc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String bookName = getStringValue(cursor, BOOK_NAME);
                        String thumb = getStringValue(cursor, THUMB);
                        int bookStatus = getIntValue(cursor, STATUS);
                        String createAt = getStringValue(cursor, CREATE_AT_7);
                        MakeBookModel makeBook = new MakeBookModel();
                        makeBook.setBookId(bookId);
                        makeBook.setBookName(bookName);
                        makeBook.setThumb(thumb);
                        makeBook.setStatus(bookStatus);
                        makeBook.setCreateAt(createAt);
                        result.add(makeBook);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (null != result && !result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Uses update, so only status changes and every other column is kept. Use this rather than
     * saveMakeBook to change status alone.
     */
    public synchronized void updateMakeBookStatus(String bookId, int status) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(BOOK_ID, bookId);
                cv.put(STATUS, status);
                database.update(MAKE_BOOK_TABLE, cv, BOOK_ID + "=? ", new String[]{bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
    }

    public synchronized List<MakeBookLessonModel> getMakeBookLessons(String bookId) {
        return getMakeBookLessonsByUnit(bookId, "");
    }

    /**
     * The unitId argument is compared with the unitId column. When it is non-empty, that unit's
     * lessons are returned, ordered by unitId. When it is empty, all lessons of the book are
     * returned, ordered by beginPage.
     */
    public synchronized List<MakeBookLessonModel> getMakeBookLessonsByUnit(String bookId, String unitId) {
        List<MakeBookLessonModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                if (!TextUtils.isEmpty(unitId)) {
                    cursor = database.query(MAKE_BOOK_LESSON_TABLE, null, BOOK_ID_8 + " =? and " + UNIT_ID + " =? ", new String[]{String.valueOf(bookId), String.valueOf(unitId)}, null, null, UNIT_ID + " asc", null);
                } else {
                    cursor = database.query(MAKE_BOOK_LESSON_TABLE, null, BOOK_ID_8 + " =? ", new String[]{String.valueOf(bookId)}, null, null, BEGIN_PAGE + " asc", null);
                }
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String lessonUnitId = getStringValue(cursor, UNIT_ID);
                        String unitName = getStringValue(cursor, UNIT_NAME);
                        String lessonId = getStringValue(cursor, LESSON_ID_2);
                        String lessonName = getStringValue(cursor, LESSON_NAME_3);
                        int beginPage = getIntValue(cursor, BEGIN_PAGE);
                        String createAt = getStringValue(cursor, CREATE_AT_7);
                        String updateAt = getStringValue(cursor, UPDATE_AT_3);

                        MakeBookLessonModel lesson = new MakeBookLessonModel();
                        lesson.setBookId(bookId);
                        if (!TextUtils.isEmpty(lessonUnitId)) {
                            lesson.setUnitId(lessonUnitId);
                        }
                        if (!TextUtils.isEmpty(unitName)) {
                            lesson.setUnitName(unitName);
                        }
                        if (!TextUtils.isEmpty(lessonId)) {
                            lesson.setLessonId(lessonId);
                        }
                        if (!TextUtils.isEmpty(lessonName)) {
                            lesson.setLessonName(lessonName);
                        }
                        if (beginPage >= 0) {
                            lesson.setBeginPage(beginPage);
                        }
                        if (!TextUtils.isEmpty(createAt)) {
                            lesson.setCreateAt(createAt);
                        }
                        if (!TextUtils.isEmpty(updateAt)) {
                            lesson.setUpdateAt(updateAt);
                        }
                        result.add(lesson);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    public synchronized List<MakeBookPageModel> getMakeBookPages(String bookId, String lessonId) {
        List<MakeBookPageModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                cursor = database.query(MAKE_BOOK_PAGE_TABLE, null, BOOK_ID_10 + " =? and " + LESSON_ID_3 + " =? ", new String[]{bookId, lessonId}, null, null, PAGE_NO + " asc", null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String pageId = getStringValue(cursor, PAGE_ID);
                        int free = getIntValue(cursor, FREE);
                        int pageNo = getIntValue(cursor, PAGE_NO);
                        int includeSentenceCount = getIntValue(cursor, INCLUDE_SENTENCE_COUNT);
                        int width = getIntValue(cursor, WIDTH);
                        int height = getIntValue(cursor, HEIGHT);
                        String createAt = getStringValue(cursor, CREATE_AT_7);
                        String updateAt = getStringValue(cursor, UPDATE_AT_3);

                        MakeBookPageModel pageModel = new MakeBookPageModel();
                        pageModel.setBookId(bookId);
                        pageModel.setLessonId(lessonId);
                        pageModel.setPageId(pageId);
                        pageModel.setFree(free == 1);
                        pageModel.setPageNo(pageNo);
                        pageModel.setIncludeSentenceCount(includeSentenceCount);
                        pageModel.setWidth(width);
                        pageModel.setHeight(height);
                        if (!TextUtils.isEmpty(createAt)) {
                            pageModel.setCreateAt(createAt);
                        }
                        if (!TextUtils.isEmpty(updateAt)) {
                            pageModel.setUpdateAt(updateAt);
                        }
                        result.add(pageModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    public synchronized List<MakeBookSentenceModel> getMakeBookSentences(String bookId, String pageId) {
        return queryMakeBookSentences(bookId, pageId, -1);
    }

    /**
     * A sentenceId above 0 returns at most that one sentence. 0 or less, as getMakeBookSentences
     * passes with -1, returns every sentence of the page. bookId and pageId in the results come
     * from the arguments.
     */
    public synchronized List<MakeBookSentenceModel> queryMakeBookSentences(String bookId, String pageId, long sentenceId) {
        List<MakeBookSentenceModel> result = new ArrayList<>();
        database = getReadableDb();
        if (database.isOpen()) {
            try {
                if (sentenceId > 0) {
                    cursor = database.query(MAKE_BOOK_SENTENCE_TABLE, null, BOOK_ID_10 + " =? and " + PAGE_ID_2 + " =? and " + SENTENCE_ID + " =? ", new String[]{bookId, pageId, String.valueOf(sentenceId)}, null, null, SENTENCE_ID + " asc", null);
                } else {
                    cursor = database.query(MAKE_BOOK_SENTENCE_TABLE, null, BOOK_ID_10 + " =? and " + PAGE_ID_2 + " =? ", new String[]{bookId, pageId}, null, null, PAGE_ID_2 + " asc", null);
                }
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        long storedSentenceId = getLongValue(cursor, SENTENCE_ID);
                        int pageNo = getIntValue(cursor, PAGE_NO);
                        String startX = getStringValue(cursor, START_X);
                        String startY = getStringValue(cursor, START_Y);
                        String endX = getStringValue(cursor, END_X);
                        String endY = getStringValue(cursor, END_Y);
                        String displayEN = getStringValue(cursor, DISPLAY_EN);
                        String displayCN = getStringValue(cursor, DISPLAY_CN);
                        String displayEnUrl = getStringValue(cursor, DISPLAY_EN_URL);
                        String displayCnUrl = getStringValue(cursor, DISPLAY_CN_URL);
                        String createAt = getStringValue(cursor, CREATE_AT_8);
                        String updateAt = getStringValue(cursor, UPDATE_AT_6);

                        MakeBookSentenceModel sentenceModel = new MakeBookSentenceModel();
                        sentenceModel.setBookId(bookId);
                        sentenceModel.setPageId(pageId);
                        sentenceModel.setSentenceId(storedSentenceId);
                        if (pageNo >= 0) {
                            sentenceModel.setPageNo(pageNo);
                        }
                        if (!TextUtils.isEmpty(startX)) {
                            sentenceModel.setStartX(startX);
                        }
                        if (!TextUtils.isEmpty(startY)) {
                            sentenceModel.setStartY(startY);
                        }
                        if (!TextUtils.isEmpty(endX)) {
                            sentenceModel.setEndX(endX);
                        }
                        if (!TextUtils.isEmpty(endY)) {
                            sentenceModel.setEndY(endY);
                        }
                        if (!TextUtils.isEmpty(displayEN)) {
                            sentenceModel.setDisplayEN(displayEN);
                        }
                        if (!TextUtils.isEmpty(displayCN)) {
                            sentenceModel.setDisplayCN(displayCN);
                        }
                        if (!TextUtils.isEmpty(displayEnUrl)) {
                            sentenceModel.setDisplayEnUrl(displayEnUrl);
                        }
                        if (!TextUtils.isEmpty(displayCnUrl)) {
                            sentenceModel.setDisplayCnUrl(displayCnUrl);
                        }
                        if (!TextUtils.isEmpty(createAt)) {
                            sentenceModel.setCreateAt(createAt);
                        }
                        if (!TextUtils.isEmpty(updateAt)) {
                            sentenceModel.setUpdateAt(updateAt);
                        }
                        result.add(sentenceModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    // 返回删除课的数量
    public int deleteLessonsByBook(String bookId) {
        return deleteLessonsWhere(bookId, "", "");
    }

    // 返回删除课的数量
    public int deleteLessonsByUnit(String bookId, String unitId) {
        return deleteLessonsWhere(bookId, unitId, "");
    }

    // 返回删除课的数量
    public int deleteLessonsByLesson(String bookId, String lessonId) {
        return deleteLessonsWhere(bookId, "", lessonId);
    }

    // 返回删除课的数量
    public synchronized int deleteLessonsWhere(String bookId, String unitId, String lessonId) {
        // bookId is always part of the match. The four branches cover every mix of empty and
        // non-empty unitId and lessonId, and both empty delete all lessons of the book.
        database = getWritableDb();
        int result = 0;
        try {
            if (!TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId)) {
                result = database.delete(MAKE_BOOK_LESSON_TABLE, BOOK_ID_8 + " = ? and " + UNIT_ID + " = ? and " + LESSON_ID_2 + " = ? ", new String[]{bookId, unitId, lessonId});
            } else if (!TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                result = database.delete(MAKE_BOOK_LESSON_TABLE, BOOK_ID_8 + " = ? and " + UNIT_ID + " = ? ", new String[]{bookId, unitId});
            } else if (TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId)) {
                result = database.delete(MAKE_BOOK_LESSON_TABLE, BOOK_ID_8 + " = ? and " + LESSON_ID_2 + " = ? ", new String[]{bookId, lessonId});
            } else if (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                result = database.delete(MAKE_BOOK_LESSON_TABLE, BOOK_ID_8 + " = ? ", new String[]{bookId});
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    // 返回删除页的数量
    public int deletePagesByBook(String bookId) {
        return deletePagesWhere(bookId, "", "");
    }

    // 返回删除页的数量
    public int deletePagesByLesson(String bookId, String lessonId) {
        return deletePagesWhere(bookId, lessonId, "");
    }

    // 返回删除页的数量
    public synchronized int deletePagesWhere(String bookId, String lessonId, String pageId) {
        // bookId is required; when it is empty nothing is deleted and 0 is returned. bookId with
        // pageId but no lessonId matches no branch and also deletes nothing. Empty lessonId and
        // pageId delete every page of the book.
        database = getWritableDb();
        int result = 0;
        try {
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(pageId)) {
                result = database.delete(MAKE_BOOK_PAGE_TABLE, BOOK_ID_10 + " = ? and " + LESSON_ID_3 + " = ? and " + PAGE_ID_2 + " = ? ", new String[]{bookId, lessonId, pageId});
            } else if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                result = database.delete(MAKE_BOOK_PAGE_TABLE, BOOK_ID_10 + " = ? and " + LESSON_ID_3 + " = ? ", new String[]{bookId, lessonId});
            }
            if (!TextUtils.isEmpty(bookId) && TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                result = database.delete(MAKE_BOOK_PAGE_TABLE, BOOK_ID_10 + " = ? ", new String[]{bookId});
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    // 返回删除语句的数量
    public int deleteSentencesByBook(String bookId) {
        return deleteSentencesWhere(bookId, "", -1);
    }

    // 返回删除语句的数量
    public int deleteSentencesByPage(String bookId, String pageId) {
        return deleteSentencesWhere(bookId, pageId, -1);
    }

    // 返回删除语句的数量
    public synchronized int deleteSentencesWhere(String bookId, String pageId, long sentenceId) {
        // A sentenceId above 0 deletes that sentence anywhere in the book and ignores pageId.
        // Otherwise a non-empty pageId deletes that page's sentences, and failing both, every
        // sentence of the book is deleted. -1 therefore means "no sentence filter". Returns the
        // row count, or 0 on an exception.
        database = getWritableDb();
        int result = 0;
        try {
            if (sentenceId > 0) {
                result = database.delete(MAKE_BOOK_SENTENCE_TABLE, BOOK_ID_10 + " = ? and " + SENTENCE_ID + " = ? ", new String[]{bookId, String.valueOf(sentenceId)});
            } else if (!TextUtils.isEmpty(pageId)) {
                result = database.delete(MAKE_BOOK_SENTENCE_TABLE, BOOK_ID_10 + " = ? and " + PAGE_ID_2 + " = ? ", new String[]{bookId, pageId});
            } else {
                result = database.delete(MAKE_BOOK_SENTENCE_TABLE, BOOK_ID_10 + " = ? ", new String[]{bookId});
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    /**
     * Ordered by the stored sort value, as written by saveFilters.
     */
    public synchronized List<FilterModel> getFilters() {
        database = getReadableDb();
        List<FilterModel> result = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(FILTER_TABLE, null, null, null, null, null, SORT, null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String id = getStringValue(cursor, ID);
                        String name = getStringValue(cursor, NAME);
                        String shortName = getStringValue(cursor, SHORT_NAME);
                        String type = getStringValue(cursor, TYPE);
                        int sort = getIntValue(cursor, SORT);

                        FilterModel model = new FilterModel();
                        model.setId(id);
                        model.setName(name);
                        model.setShortName(shortName);
                        model.setType(type);
                        model.setSort(sort);
                        result.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Full replacement of the filter table. A null or empty list keeps the current filters.
     */
    public synchronized void saveFilters(List<FilterModel> filters) {
        if (null != filters && !filters.isEmpty()) {
            database = getWritableDb();
            if (database.isOpen()) {
                try {
                    database.beginTransaction();
                    database.execSQL("delete from " + FILTER_TABLE + ";");
                    for (FilterModel filter : filters) {
                        ContentValues cv = new ContentValues();
                        cv.put(ID, filter.getId());
                        cv.put(NAME, filter.getName());
                        cv.put(SHORT_NAME, filter.getShortName());
                        cv.put(TYPE, filter.getType());
                        cv.put(SORT, filter.getSort());
                        database.replace(FILTER_TABLE, null, cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    closeCursorAndDb();
                }
            }
        }
    }

    public synchronized AudioModel getAudioModel(String publishingId, String bookId, String lessonId) {
        AudioModel result = null;
        database = getReadableDb();
        List<AudioModel> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(AUDIO_LIST_TABLE, null, PUBLISHING_ID_5 + " =? and " + BOOK_ID_6 + " =? and " +
                        LESSON_ID + " =? ", new String[]{publishingId, bookId, lessonId}, null, null, null, "1");
                list.addAll(parseAudioModels(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (null != list && !list.isEmpty()) {
            result = list.get(0);
        }
        return result;
    }

    public synchronized AudioModel getPlayingAudio() {
        AudioModel result = null;
        database = getReadableDb();
        List<AudioModel> list = new ArrayList<>();
        if (database.isOpen()) {
            try {
                // Returns the row left playing by saveAudioProgress. A row whose
                // sentenceIdInPlaying is NULL does not match != 0 in SQL, so a lesson saved
                // without a positive sentence id is never found here.
                cursor = database.query(AUDIO_LIST_TABLE, null, SENTENCE_ID_IN_PLAYING
                        + " != 0 ", null, null, null, null, "1");
                list.addAll(parseAudioModels(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        if (null != list && !list.isEmpty()) {
            result = list.get(0);
        }
        return result;
    }

    /**
     * Returns the given model only when its row was deleted, and null when no row matched or the
     * database was closed.
     */
    public synchronized AudioModel deleteAudioModel(AudioModel model) {
        AudioModel result = null;
        int delRows = 0;
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                delRows = database.delete(AUDIO_LIST_TABLE, PUBLISHING_ID_5 + "=? and " + BOOK_ID_6 + "=? and " + LESSON_ID + "=?", new String[]{model.getPublishingId(), model.getBookId(), model.getLessonID()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
            if (delRows > 0) {
                result = model;
            }
        }
        return result;
    }

    /**
     * Returns the number of lessons deleted, or 0 when the database is closed or an exception is
     * caught.
     */
    public synchronized int deleteAudioListByBook(String publishingId, String bookId) {
        database = getWritableDb();
        if (database.isOpen()) {
            try {
                return database.delete(AUDIO_LIST_TABLE, PUBLISHING_ID_5 + " =? and " + BOOK_ID_6 + " =? ", new String[]{publishingId, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return 0;
    }

    public synchronized List<AudioModel> getAudioModelsByBook(String publishingId, String bookId) {
        database = getReadableDb();
        List<AudioModel> result = new ArrayList<>();
        if (database.isOpen()) {
            try {
                cursor = database.query(AUDIO_LIST_TABLE, null, PUBLISHING_ID_5 + " =? and " + BOOK_ID_6 + " =? ", new String[]{publishingId, bookId}, null, null, null, null);
                result.addAll(parseAudioModels(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Returns 1 when the link exists and -1 otherwise, never 0.
     */
    public synchronized int hasUserBook(String userId, String bookId, String publishingId) {
        database = getReadableDb();
        int result = -1;
        try {

            cursor = database.query(USER_BOOK_TABLE, null, USER_ID_2 + "=? and " + BOOK_ID_3 + "=? and " + PUBLISHING_ID_2 + "=?", new String[]{userId, bookId, publishingId}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                result = 1;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
        return result;
    }

    public synchronized void deleteUserBook(String userId, String bookId, String publishingId) {
        database = getReadableDb();
        try {
            database.delete(USER_BOOK_TABLE, USER_ID_2 + "=? and " + BOOK_ID_3 + "=? and " + PUBLISHING_ID_2 + "=?", new String[]{userId, bookId, publishingId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    public synchronized void deleteUserBooks(String userId) {
        database = getWritableDb();
        try {
            database.delete(USER_BOOK_TABLE, USER_ID_4 + " =? ", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDb();
        }
    }

    /**
     * A key never saved reads as false.
     */
    public synchronized boolean getConfigBoolean(String key) {
        database = getReadableDb();
        boolean result = false;
        if (database.isOpen()) {
            try {
                cursor = database.query(USER_CONFIG_TABLE, null, KEY + " =? ", new String[]{key}, null, null, null, "1");
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        result = getIntValue(cursor, VALUE) == 1;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorAndDb();
            }
        }
        return result;
    }

    /**
     * Opens nordarix.db at the version from UpgradeRegistry. A fresh install runs only onCreate,
     * so onCreate must build the same schema that running every registered Upgrade step would.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_USER_SQL);
            db.execSQL(CREATE_FILTER_SQL);
            db.execSQL(CREATE_USER_BOOK_SQL);
            db.execSQL(CREATE_BOOK_LIST_SQL);
            db.execSQL(CREATE_DOWNLOAD_BOOK_SQL);
            db.execSQL(CREATE_STUDY_HISTORY_SQL);
            db.execSQL(CREATE_LISTENER_BOOK_LIST_SQL);
            db.execSQL(CREATE_AUDIO_LIST_SQL);
            db.execSQL(CREATE_SEARCH_HISTORY_SQL);
            db.execSQL(CREATE_DATA_CACHE_SQL);
            db.execSQL(CREATE_USER_CONFIG_SQL);
            db.execSQL(CREATE_CONFIG_SQL);
            db.execSQL(CREATE_VIDEO_CACHE_SQL);
            db.execSQL(CREATE_AUDIO_STUDY_HISTORY_SQL);
            db.execSQL(CREATE_AUDIO_ALBUM_SQL);
            db.execSQL(CREATE_AUDIO_TRACK_SQL);
            db.execSQL(CREATE_MAKE_BOOK_SQL);  //自制教材
            db.execSQL(CREATE_MAKE_BOOK_LESSON_SQL);
            db.execSQL(CREATE_MAKE_BOOK_PAGE_SQL);
            db.execSQL(CREATE_MAKE_BOOK_SENTENCE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeFrom(db, oldVersion, newVersion);
        }

        /**
         * Any downgrade drops every table, including the deprecated t_user_privacy, and rebuilds
         * the current schema. All local users, books, history and caches are lost.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + VIDEO_CACHE_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + FILTER_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + BOOK_LIST_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_BOOK_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + USER_BOOK_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + STUDY_HISTORY_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + LISTENER_BOOK_LIST_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + AUDIO_LIST_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + DATA_CACHE_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + USER_PRIVACY_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + CONFIG_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + AUDIO_STUDY_HISTORY_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + MAKE_BOOK_TABLE + ";");  //自制教材
            db.execSQL("DROP TABLE IF EXISTS " + MAKE_BOOK_LESSON_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + MAKE_BOOK_PAGE_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + MAKE_BOOK_SENTENCE_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + USER_CONFIG_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + ALBUM_TABLE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TRACK_TABLE + ";");

            onCreate(db);
        }

        // 逐个版本执行升级，直到当前版本
        public void upgradeFrom(SQLiteDatabase db, int version, int currentDbVersion) {
            // Applies one registered step per version: going from 3 to 6, it runs the Upgrade for
            // 4, then for 5, then for 6. A version with no registered step ends the chain there,
            // and later steps are not run.
            if (version < currentDbVersion) {
                int newVersion = version + 1;
                Upgrade toVersion = UpgradeRegistry.getUpgrade(newVersion);
                if (toVersion != null) {
                    toVersion.update(db);
                    upgradeFrom(db, newVersion, currentDbVersion);
                }
            }
        }
    }
}
