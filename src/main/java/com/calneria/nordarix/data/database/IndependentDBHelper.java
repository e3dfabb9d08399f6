/*
 * Reads lessons, sentences and words for one book from that book's SQLite file, whose path comes
 * from BookUtil.getDBPath. It hands the results out as plain lists, counts or one-shot RxJava
 * Flowables. Each query opens the database, walks one cursor into model objects, closes the cursor
 * and then the database, and catches errors raised while reading rows rather than throwing them.
 * Text columns pass through AESCryptUtil.decrypt with one fixed key, and every decrypt failure
 * leaves an empty string. The sentence loaders share setupSentence, drop rows without usable end
 * coordinates, and sort either by page or by audio time.
 */
package com.calneria.nordarix.data.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alvimex.book.utils.AESCryptUtil;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.util.BookUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A single instance is created lazily by getInstance. No database stays open between calls, so the
 * methods can be called on their own and in any order.
 */
public class IndependentDBHelper {


		private static final String TAG = IndependentDBHelper.class.getSimpleName();

		/**
		 * The static reference lives as long as the process. The lint warning is suppressed
		 * because the constructor stores only the application context, never the caller's Activity
		 * or Service.
		 */
		@SuppressLint("StaticFieldLeak")
		private static IndependentDBHelper independentDBHelper;
		/**
		 * Application context; getDb uses it to find the app's files directory.
		 */
		private final Context mContext;

		/**
		 * Constructor should be private to prevent direct instantiation. make call to static method "getInstance()"
		 * instead.
		 */
		private IndependentDBHelper ( Context context ) {
			// The application context is stored so the singleton does not keep the passed Activity
			// alive. Contexts passed on later getInstance calls are ignored once the instance
			// exists.
			mContext = context.getApplicationContext();
		}

		/**
		 * Double-checked creation. The outer null test skips locking on later calls, and the inner
		 * one stops two threads that both saw null from each building an instance. The first
		 * caller's context is the one kept.
		 */
		public static IndependentDBHelper getInstance ( Context context ) {
			if ( independentDBHelper == null ) {
				synchronized ( IndependentDBHelper.class ) {
					if ( independentDBHelper == null ) {
						independentDBHelper = new IndependentDBHelper( context );
					}
				}
			}
			return independentDBHelper;
		}

		/**
		 * Builds files/<bookId>/<publishingId+bookId>/db/<publishingId+bookId>.db under the app's
		 * files directory. For publishingId "P2" and bookId "B7" that is .../B7/P2B7/db/P2B7.db.
		 * Returns null, after a debug log, when the file is absent.
		 */
		private File getDb ( String bookId ,String publishingId , String subjectId ) {
			String pathDb = mContext.getFilesDir().getAbsolutePath()+ File.separator+ bookId +File.separator
					      + publishingId +bookId+ File.separator +"db"+File.separator+ publishingId +bookId+".db";
			File file = new File (pathDb);
			if (!file.exists()) {
				Log.d(TAG, pathDb+",不存在" );
				return null;
			}
			return file;
		}

		/**
		 * The query runs when a subscriber arrives, on the subscribing thread, and then one list
		 * and completion are sent. RxJava 2 emitters turn a null value into an error, so a missing
		 * database path reaches subscribers through onError.
		 */
		public Flowable<List<SentenceModel>> loadSentences ( final String publishingId, final String bookId ) {
			return Flowable.create( new FlowableOnSubscribe<List<SentenceModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<SentenceModel>> e ) {
					e.onNext(loadSentencesFromDB(publishingId,bookId));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}

		/**
		 * Unlike the other Flowables, this one turns a null or empty lesson list into onError with
		 * an Exception. Callers therefore see "no sentences" as an error, not as an empty list.
		 */
		public Flowable<List<SentenceModel>> loadSentencesOfLesson ( final String publishingId, final String bookId, final String lessonId ) {
			return Flowable.create( new FlowableOnSubscribe<List<SentenceModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<SentenceModel>> e ) {
					List<SentenceModel> list = loadSentenceListOfLesson( publishingId, bookId,   lessonId);
					if (list != null && !list.isEmpty()) {
						e.onNext(list);
						e.onComplete();
					} else {
						e.onError( new Exception("该单元没有音频"));
					}
				}
			},BackpressureStrategy.BUFFER );
		}


		/**
		 * A pageNo below 0 loads every page's sentences, the same as loadSentences. A pageNo of 0
		 * or above narrows the result to that page.
		 */
		public Flowable<List<SentenceModel>> loadSentencesWithPageNo ( final String publishingId, final String bookId , final int pageNo) {
			return Flowable.create( new FlowableOnSubscribe<List<SentenceModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<SentenceModel>> e ) {
					e.onNext(loadSentencesFromDB(publishingId, bookId ,pageNo));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}

		/**
		 * Delegates with an empty kindId, so only lessons of kind 1 come back.
		 */
		public Flowable<List<LessonModel>> loadLessons (  final String publishingId, final String bookId ) {
			return Flowable.create( new FlowableOnSubscribe<List<LessonModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<LessonModel>> e ) {
					e.onNext(loadLessonsFromDB(publishingId, bookId));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}

		/**
		 * A non-empty kindId is written into the SQL text directly. A null or empty kindId falls
		 * back to kind 1.
		 */
		public Flowable<List<LessonModel>> loadLessons (   final String publishingId, final String bookId , final String kindId) {
			return Flowable.create( new FlowableOnSubscribe<List<LessonModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<LessonModel>> e ) {
					e.onNext(loadLessonsFromDB(publishingId, bookId , kindId));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}

		/**
		 * subjectId chooses how word counts are joined. It must not be null, because
		 * equalsIgnoreCase is called on it.
		 */
		public Flowable<List<LessonModel>> loadLessonListWithWordSize (  final String publishingId, final String bookId , final String subjectId,final String kindId) {
			return Flowable.create( new FlowableOnSubscribe<List<LessonModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<LessonModel>> e ) {
					e.onNext(loadLessonsWithWordSizeFromDB(publishingId, bookId , subjectId, kindId));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}

		/**
		 * subjectId picks both the query and the post-processing. EN and CN, in any case, give
		 * lists; any other value gives null, which the emitter reports as an error.
		 */
		public Flowable<List<WordModel>> loadWords (  final String publishingId, final String bookId , final String subjectId, final String lessonId) {
			return Flowable.create( new FlowableOnSubscribe<List<WordModel>>() {
				@Override
				public void subscribe ( FlowableEmitter<List<WordModel>> e ) {
					e.onNext(loadWordsFromDB(publishingId, bookId ,  subjectId, lessonId));
					e.onComplete();
				}
			},BackpressureStrategy.BUFFER );
		}


		/**
		 * 从数据库中读取所有短文对应的句子
		 */
		private List<SentenceModel> loadSentencesFromDB ( String publishingId, String bookId  ) {
			// -1 selects the all-pages query in the three-argument overload.
			return loadSentencesFromDB( publishingId, bookId , -1);
		}

		/**
		 * Returns 0 when no path is known, when no kind-1 lesson ID starts with bookId, or when
		 * reading fails.
		 */
		public int loadFirstLessonsBeginPage ( String publishingId,  String bookId) {
			String path =BookUtil.getDBPath(publishingId,bookId );
			if(TextUtils.isEmpty(path)){
				return 0;
			}
			int beginPage = 0;
			// Selects kind-1 lessons whose ID begins with bookId, sorted by lessonID as text, so
			// the smallest ID wins. LIMIT 1 means the loop body runs at most once.
			String sql = String.format("SELECT %s.beginPage FROM %s WHERE %s LIKE ? and kindID = 1 order by %s limit 1", "t_lesson", "t_lesson"
					, "lessonID", "lessonID");
			// NO_LOCALIZED_COLLATORS skips setting up the locale collator. No OPEN_READONLY flag
			// is passed, so the file is opened read-write.
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// bookId + "%" makes a prefix match: bookId "B7" matches lesson IDs such as "B701".
			Cursor cursor = database.rawQuery(sql, new String[]{bookId + "%"});
			try {
				if (cursor.moveToFirst()) {
					do {
						beginPage = cursor.getInt(cursor.getColumnIndex("beginPage"));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// The database is closed after the cursor; neither is kept between calls.
			database.close();
			return beginPage;
		}

		/**
		 * 从数据库中读取所有课文列表
		 */
		private List<LessonModel> loadLessonsWithWordSizeFromDB (String publishingId, String bookId , String subjectId, String kindId) {
			List<LessonModel> list = new ArrayList<>();
			String path =BookUtil.getDBPath(publishingId,bookId );
			// Returns null, not an empty list, when no database path is known.
			if(TextUtils.isEmpty(path))
				return null;
			// wordSize is a correlated subquery per lesson row. It counts t_word rows whose
			// lessonID equals this lesson's, left joined to t_lesson through moduleID, where
			// kindID equals kindId. kindId goes into the text as it is, so it must be a bare
			// number such as "1".
			String sql = "select * ,(select count(*) from t_word"
					+ " left join t_lesson"
					+ " on t_lesson.lessonID = t_word.moduleID"
					+ " where t_word.lessonID = lessonTable.lessonID and kindID =" + kindId + " ) as wordSize from t_lesson"
					+ " as lessonTable where kindID = " + kindId + ";";
			// For CN books the count skips the join and counts only the t_word rows that share the
			// lesson's lessonID.
			if(subjectId.equalsIgnoreCase("CN")){
				sql = "select *,(select count(*) from t_word"
						+ " where lessonID = lessonTable.lessonID"
						+ ") as wordSize from t_lesson"
						+ " as lessonTable where kindID =" + kindId +" ;";
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// No arguments are bound here, since kindId is already in the SQL text.
			Cursor cursor = database.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						LessonModel lesson = new LessonModel();
						lesson.setKindId(cursor.getInt(cursor.getColumnIndex("kindID")));
						lesson.setLessonId(cursor.getString(cursor.getColumnIndex("lessonID")));
						lesson.setLessonTitle(cursor.getString(cursor.getColumnIndex("unitName")));
						lesson.setLessonSubtitle(cursor.getString(cursor.getColumnIndex("lessonName")));
						// A missing lessonName becomes "", so callers can display it without a
						// null check.
						if (lesson.getLessonSubtitle() == null) {
							lesson.setLessonSubtitle("");
						}
						lesson.setBeginPage(cursor.getInt(cursor.getColumnIndex("beginPage")));
						lesson.setWordSize(cursor.getInt(cursor.getColumnIndex("wordSize")));
						list.add(lesson);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// A read error ends the walk; the lessons read so far are still sorted and
				// returned.
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			database.close();
			// Sorts by ascending beginPage using subtraction: pages 12 and 5 compare as 7, so page
			// 5 comes first. The SQL has no ORDER BY, so this sort alone sets the order.
			Collections.sort(list, new Comparator<LessonModel>() {
				@Override
				public int compare(LessonModel lessonModel, LessonModel t1) {
					return lessonModel.getBeginPage()-t1.getBeginPage();
				}
			});
			return list;
		}

		/**
		 * 从数据库中读取所有课文列表
		 */
		private List<LessonModel> loadLessonsFromDB ( String publishingId , String bookId) {
			// An empty kindId means the kind-1 query in the three-argument overload.
			return loadLessonsFromDB( publishingId, bookId , "");
		}

		/**
		 * Counts the lesson's sentences of kind 1 or 2. Returns -1 if no path is known or reading
		 * fails, and 0 if the lesson has none.
		 */
		public int loadSentenceCountOfLesson ( String publishingId, String bookId , String lessonId ) {
			String path = BookUtil.getDBPath(publishingId, bookId  );
			if(TextUtils.isEmpty(path)){
				return -1;
			}
			int count = -1;
			String sql;
				// Locale.CHINA only governs how %d is written; lessonId itself is bound through
				// the ? placeholder.
				sql = String.format(Locale.CHINA, "SELECT count(*) FROM t_sentence WHERE %s = ? and (kindID = %d or kindID = %d)" ,
						"lessonID", 1, 2);
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(lessonId)});
			try {
				if (cursor.moveToFirst()) {
					do {
						count = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			database.close();
			return count;
		}

		/**
		 * Counts lessons of the given kind whose ID starts with bookId. Returns -1 when no path is
		 * known or reading fails.
		 */
		public int loadLessonsCount ( String publishingId , String bookId, int kindId) {
			String path = BookUtil.getDBPath(publishingId, bookId  );
			if(TextUtils.isEmpty(path)){
				return -1;
			}
			int count = -1;
			// %s with an int writes the number's text, so kindId 2 gives "kindID = 2".
			String sql = String.format("SELECT count(*) FROM %s WHERE %s LIKE ? and kindID = %s ", "t_lesson", "lessonID", kindId);
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = database.rawQuery(sql, new String[]{bookId + "%"});
			try {
				if (cursor.moveToFirst()) {
					do {
						count = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			database.close();
			return count;
		}

		/**
		 * 从数据库中读取所有课文列表
		 */
		private List<LessonModel> loadLessonsFromDB ( String publishingId , String bookId, String kindId) {
			List<LessonModel> list = new ArrayList<>();
			String path =BookUtil.getDBPath(publishingId,bookId );
			if(TextUtils.isEmpty(path))
				return null;
			// The rows are already ordered by beginPage in SQL, so no Java sort follows, unlike
			// the word-size variant.
			String sql = String.format("SELECT * FROM %s WHERE %s LIKE ? and kindID = 1 order by %s", "t_lesson", "lessonID", "beginPage");
			// A non-empty kindId replaces the default kind-1 filter.
			if(!TextUtils.isEmpty(kindId)){
				sql = String.format("SELECT * FROM %s WHERE %s LIKE ? and kindID = %s order by %s", "t_lesson", "lessonID", kindId, "beginPage");
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = database.rawQuery(sql, new String[]{bookId + "%"});
			try {
				if (cursor.moveToFirst()) {
					do {
						LessonModel lesson = new LessonModel();
						lesson.setKindId(cursor.getInt(cursor.getColumnIndex("kindID")));
						lesson.setLessonId(cursor.getString(cursor.getColumnIndex("lessonID")));
						lesson.setLessonTitle(cursor.getString(cursor.getColumnIndex("unitName")));
						// getColumnIndex returns -1 when a column is absent, so lessonName and
						// beginPage are optional. Without them the subtitle becomes "" and the
						// page keeps the model's default.
						int lessonSubtitleIndex =cursor.getColumnIndex("lessonName");
						if(lessonSubtitleIndex!=-1){
							lesson.setLessonSubtitle(cursor.getString(lessonSubtitleIndex));
						}
						if (lesson.getLessonSubtitle() == null) {
							lesson.setLessonSubtitle("");
						}
						int beginPageIndex =cursor.getColumnIndex("beginPage");
						if(beginPageIndex!=-1){
							lesson.setBeginPage(cursor.getInt(beginPageIndex));
						}
						list.add(lesson);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			database.close();
			return list;
		}

		/**
		 * 从数据库中读取所有单词列表
		 */
		private List<WordModel> loadWordsFromDB (String publishingId, String bookId , String subjectId, String lessonId) {
			List<WordModel> list = new ArrayList<>();
			String path =BookUtil.getDBPath(publishingId,bookId );
			if(TextUtils.isEmpty(path))
				return null;
			// By default the query returns the whole book's words by seqno, and EN results are
			// filtered to the lesson later in Java. End times are linked from neighbouring words
			// in the same module, and those neighbours may belong to other lessons.
			String sql = String.format("SELECT * FROM %s order by %s",  "t_word","seqno");
			String[] selectionArgs = null;
			// CN filters by lessonId in SQL and keeps the seqno order, so no linking or filtering
			// is needed afterwards.
			if(subjectId.equalsIgnoreCase("CN")){
				sql = String.format("SELECT * FROM %s WHERE %s = ? order by %s", "t_word", "lessonID", "seqno");
				selectionArgs = new String[]{String.valueOf(lessonId)};
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			try {
				if (cursor.moveToFirst()) {
					do {
						WordModel wordModel = new WordModel();
						wordModel.setSeqno(cursor.getInt(cursor.getColumnIndex("seqno")));
						// Each text column is read only when getColumnIndex returns above 0. It is
						// decrypted, and a decrypt failure stores "" rather than dropping the
						// word.
						int cnwordIndex = cursor.getColumnIndex("cnword");
						if(cnwordIndex>0){
							String cnword = cursor.getString(cnwordIndex);
							try {
								cnword = AESCryptUtil.decrypt("YOUR_AES_KEY",cnword);
							} catch (Exception e) {
								e.printStackTrace();
								cnword = "";
							}
							wordModel.setCnword(cnword);
						}
						wordModel.setLessonID(cursor.getString(cursor.getColumnIndex("lessonID")));
						int enwordIndex = cursor.getColumnIndex("enword");
						if(enwordIndex > 0){
							String enword = cursor.getString(enwordIndex);
							try {
								enword = AESCryptUtil.decrypt("YOUR_AES_KEY",enword);
							} catch (Exception e) {
								e.printStackTrace();
								enword = "";
							}
							wordModel.setEnword(enword);
						}
						// EN words also carry moduleID, audio times and pronunciation. moduleID is
						// read without an index check because the sort and linking below compare
						// it on every word.
						if(subjectId.equalsIgnoreCase("EN")){
							wordModel.setModuleID(cursor.getString(cursor.getColumnIndex("moduleID")));
							int enwordTimeIndex = cursor.getColumnIndex("enwordTime");
							if(enwordTimeIndex > 0){
								String enwordTime = cursor.getString(enwordTimeIndex);
								try {
									enwordTime = AESCryptUtil.decrypt("YOUR_AES_KEY",enwordTime);
								} catch (Exception e) {
									e.printStackTrace();
									enwordTime = "";
								}
								wordModel.setEnwordTime(enwordTime);
							}
							int cnwordTimeIndex = cursor.getColumnIndex("cnwordTime");
							if(cnwordTimeIndex > 0){
								String cnwordTime = cursor.getString(cnwordTimeIndex);
								try {
									cnwordTime = AESCryptUtil.decrypt("YOUR_AES_KEY",cnwordTime);
								} catch (Exception e) {
									e.printStackTrace();
									cnwordTime = "";
								}
								wordModel.setCnwordTime(cnwordTime);
							}
							int pronIndex = cursor.getColumnIndex("pron");
							if(pronIndex > 0){
								String pron = cursor.getString(pronIndex);
								try {
									pron = AESCryptUtil.decrypt("YOUR_AES_KEY",pron);
								} catch (Exception e) {
									e.printStackTrace();
									pron = "";
								}
								wordModel.setPron(pron);
							}
						}else if(subjectId.equalsIgnoreCase("CN")){
							// pinyin is first stored as read, then overwritten with the decrypted
							// text when its column index is above 0.
							wordModel.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
							wordModel.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
							int pinyinIndex = cursor.getColumnIndex("pinyin");
							if(pinyinIndex > 0){
								String pinyin = cursor.getString(pinyinIndex);
								try {
									pinyin = AESCryptUtil.decrypt("YOUR_AES_KEY",pinyin);
								} catch (Exception e) {
									e.printStackTrace();
									pinyin = "";
								}
								wordModel.setPinyin(pinyin);
							}
							int pinyinyindiaoIndex = cursor.getColumnIndex("pinyinyindiao");
							if(pinyinyindiaoIndex > 0){
								String pinyinyindiao = cursor.getString(pinyinyindiaoIndex);
								try {
									pinyinyindiao = AESCryptUtil.decrypt("YOUR_AES_KEY",pinyinyindiao);
								} catch (Exception e) {
									e.printStackTrace();
									pinyinyindiao = "";
								}
								wordModel.setPinyinyindiao(pinyinyindiao);
							}
							// bihuashu is read as a plain integer and is not decrypted.
							wordModel.setBihuashu(cursor.getInt(cursor.getColumnIndex("bihuashu")));
							int bushouIndex = cursor.getColumnIndex("bushou");
							if(bushouIndex > 0){
								String bushou = cursor.getString(bushouIndex);
								try {
									bushou = AESCryptUtil.decrypt("YOUR_AES_KEY",bushou);
								} catch (Exception e) {
									e.printStackTrace();
									bushou = "";
								}
								wordModel.setBushou(bushou);
							}
							int ciyuIndex = cursor.getColumnIndex("ciyu");
							if(ciyuIndex  > 0){
								String ciyu = cursor.getString(ciyuIndex);
								try {
									ciyu = AESCryptUtil.decrypt("YOUR_AES_KEY",ciyu);
								} catch (Exception e) {
									e.printStackTrace();
									ciyu = "";
								}
								wordModel.setCiyu(ciyu);
							}
						}

						list.add(wordModel);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// A read error ends the walk; the words read so far still go through the steps
				// below.
				Log.d(TAG, "Error while trying to getApp lesson from database");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			database.close();


			// Post-processing depends on subject. EN sorts, links times and filters; CN returns
			// the list as read. Other subjects, and EN with no words, return null.
			if(subjectId.equalsIgnoreCase("EN")){
				if(!list.isEmpty()){
					// Sorts by moduleID as text and then by seqno, so each module's words sit
					// together in order.
					Collections.sort(list, new Comparator<WordModel>() {
						@Override
						public int compare(WordModel wordModel, WordModel t1) {
							if(wordModel.getModuleID().compareTo(t1.getModuleID()) == 0){
								return wordModel.getSeqno()-t1.getSeqno();
							}else {
								return wordModel.getModuleID().compareTo(t1.getModuleID());
							}

						}
					});
					List<WordModel> lessonWords = new ArrayList<>();
					int listSize = list.size();
					// A word's endTime becomes the next word's enwordTime when both are in the
					// same module, both times are present, and the next time is numerically later.
					// Example: module M1 with times "2.5" then "4.0" gives the first word endTime
					// "4.0". The last word of a module gets no endTime here.
					for(int i = 0 ;i < listSize;i++){
						if(i+1 <listSize){
							if(list.get(i).getModuleID().equals(list.get(i+1).getModuleID())){
								String enwordTime1 = list.get(i).getEnwordTime();
								String enwordTime2 = list.get(i+1).getEnwordTime();
								if(!TextUtils.isEmpty(enwordTime1) && !TextUtils.isEmpty(enwordTime2) && Double.valueOf(enwordTime2)>Double.valueOf(enwordTime1)){
									list.get(i).setEndTime(list.get(i+1).getEnwordTime());
								}
							}
						}

						// Words outside lessonId are dropped only after linking, so a lesson's
						// last word can still end where the next word in the same module starts.
						if(list.get(i).getLessonID().equals(lessonId)){
							lessonWords.add(list.get(i));
						}
					}
					return lessonWords;
				}


			}else if(subjectId.equalsIgnoreCase("CN")){
				return list;
			}

			return null;
		}
		//获取单元下句子的id和页码
		public  List<SentenceModel> loadSentenceListSampleOfLesson(String publishingId, String bookId, String lessonId) {
			// A light query that returns only the sentenceID and pageNo of the lesson's kind 1 and
			// 2 sentences. They come in database order, with no decryption, filtering or sort.
			// Returns null if no path is known.
			List<SentenceModel> sentenceList = new ArrayList<>();
			String path = BookUtil.getDBPath(publishingId, bookId );
			if(TextUtils.isEmpty(path)){
				return null;
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursorSentence = database.rawQuery("SELECT t_sentence.sentenceID, t_sentence.pageNo FROM t_sentence " +
					"WHERE t_sentence.lessonID = ? and (t_sentence.kindID = 1 or t_sentence.kindID = 2)", new String[]{String.valueOf(lessonId)});
			try {
				if (cursorSentence.moveToFirst()) {
					do {
						int sentenceID =  cursorSentence.getInt(cursorSentence.getColumnIndex("sentenceID"));
						int pageNo =  cursorSentence.getInt(cursorSentence.getColumnIndex("pageNo"));
						SentenceModel sentenceModel = new SentenceModel();
						sentenceModel.setLessonId(lessonId);
						sentenceModel.setSentenceId(sentenceID);
						sentenceModel.setPageNo(pageNo);
						sentenceList.add(sentenceModel);
					} while (cursorSentence.moveToNext());
				}
			}catch (Exception e){
				// Errors are printed, and the rows read so far are returned.
				e.printStackTrace();
			}finally {
				if (cursorSentence != null && !cursorSentence.isClosed()) {
					cursorSentence.close();
				}
			}
			if(database != null &&database.isOpen()){
				database.close();
			}
			return sentenceList;
		}


		//获取单元下的句子列表
		public List<SentenceModel> loadSentenceListOfLesson(String publishingId, String bookId , String lessonId ) {
			// Loads the full sentences of one lesson, with unit and lesson names taken from the
			// kind-1 lesson row. The left join keeps sentences that have no matching lesson row,
			// leaving their names null.
			List<SentenceModel> sentenceList = new ArrayList<>();
			String path =BookUtil.getDBPath(publishingId,bookId );
			if(TextUtils.isEmpty(path)){
				return null;
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursorSentence = database.rawQuery("SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence " +
					"left join t_lesson on t_sentence.lessonID = t_lesson.lessonID   and t_lesson.kindID = 1 " +
					"WHERE t_sentence.lessonID = ?", new String[]{String.valueOf(lessonId)});
			// sorted by page unless some sentence carries both begin and end time
			boolean  isPage = true;
			try {
				if (cursorSentence.moveToFirst()) {
					do {
						SentenceModel sentenceModel = new SentenceModel();
						setupSentence(cursorSentence, sentenceModel);
						// A sentence is kept only if all four coordinates are non-empty and endX
						// and endY parse to non-zero values. Text that fails to parse counts as 0,
						// so an endX of "0" or "abc" drops the row.
						if (!TextUtils.isEmpty(sentenceModel.getStartX())
								&& !TextUtils.isEmpty(sentenceModel.getStartY())
								&& !TextUtils.isEmpty(sentenceModel.getEndX())
								&& !TextUtils.isEmpty(sentenceModel.getEndY())
								) {
							float startX = 0;
							try {
								startX = Float.valueOf(sentenceModel.getStartX());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float startY = 0;
							try {
								startY = Float.valueOf(sentenceModel.getStartY());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float endX = 0;
							try {
								endX = Float.valueOf(sentenceModel.getEndX());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float endY = 0;
							try {
								endY = Float.valueOf(sentenceModel.getEndY());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (endX != 0  && endY != 0) {
								sentenceList.add(sentenceModel);
							}
						}
						// This check runs for every row, kept or dropped. A single sentence with
						// both times switches the whole list to time order.
						if(!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())){
							isPage = false;
						}

					} while (cursorSentence.moveToNext());
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if (cursorSentence != null && !cursorSentence.isClosed()) {
					cursorSentence.close();
				}
			}
			if(database != null &&database.isOpen()){
				database.close();
			}
			// Page order sorts by pageNo and then by sentenceId, both using subtraction.
			if(isPage){
				Collections.sort(sentenceList, new Comparator<SentenceModel>() {
					@Override
					public int compare(SentenceModel sentenceModel, SentenceModel t1) {
						if(sentenceModel.getPageNo()-t1.getPageNo() ==0){
							return sentenceModel.getSentenceId()-t1.getSentenceId();
						}else {
							return sentenceModel.getPageNo()-t1.getPageNo();
						}
					}
				});
			}else {
				try {
					// Time order sorts by lessonId as text and then by beginTime as a number. If a
					// kept sentence has an empty or non-numeric beginTime, parseDouble throws; the
					// exception is caught and printed rather than failing the load.
					Collections.sort(sentenceList, (o1, o2) -> {
						if(o1.getLessonId().compareTo(o2.getLessonId())==0){
							return Double.compare(Double.parseDouble(o1.getBeginTime()),Double.parseDouble(o2.getBeginTime()));
						}else {
							return o1.getLessonId().compareTo(o2.getLessonId());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sentenceList;
		}
	/**
	 * Uses the same read, filter and sort as loadSentenceListOfLesson, narrowed to one sentenceID
	 * with LIMIT 1. Returns that sentence, or null when there is no path, no row, or the row's end
	 * coordinates are empty or zero.
	 */
	public SentenceModel loadSentenceFromDB(String publishingId, String bookId , String lessonID,int sentenceId ) {
		List<SentenceModel> sentenceList = new ArrayList<>();
		String path =BookUtil.getDBPath(publishingId,bookId );
		if(TextUtils.isEmpty(path)){
			return null;
		}
		SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// sentenceId is formatted into the SQL as a decimal, while lessonID is bound through the
		// placeholder.
		Cursor cursorSentence = database.rawQuery(String.format(Locale.CHINA, "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence " +
				"left join t_lesson on t_sentence.lessonID = t_lesson.lessonID  and t_lesson.kindID = 1 " +
				"WHERE t_sentence.lessonID = ? AND t_sentence.sentenceID = %d limit 1", sentenceId), new String[]{String.valueOf(lessonID)});
		// sorted by page unless some sentence carries both begin and end time
		boolean  isPage = true;
		try {
			if (cursorSentence.moveToFirst()) {
				do {
					SentenceModel sentenceModel = new SentenceModel();
					setupSentence(cursorSentence, sentenceModel);
					if (!TextUtils.isEmpty(sentenceModel.getStartX())
							&& !TextUtils.isEmpty(sentenceModel.getStartY())
							&& !TextUtils.isEmpty(sentenceModel.getEndX())
							&& !TextUtils.isEmpty(sentenceModel.getEndY())
							) {
						float startX = 0;
						try {
							startX = Float.valueOf(sentenceModel.getStartX());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						float startY = 0;
						try {
							startY = Float.valueOf(sentenceModel.getStartY());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						float endX = 0;
						try {
							endX = Float.valueOf(sentenceModel.getEndX());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						float endY = 0;
						try {
							endY = Float.valueOf(sentenceModel.getEndY());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (endX != 0  && endY != 0) {
							sentenceList.add(sentenceModel);
						}
					}
					if(!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())){
						isPage = false;
					}

				} while (cursorSentence.moveToNext());
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.d(TAG, "Error while trying to getApp sentence from database");
		}finally {
			if (cursorSentence != null && !cursorSentence.isClosed()) {
				cursorSentence.close();
			}
		}
		if(database != null &&database.isOpen()){
			database.close();
		}
		if(isPage){
			Collections.sort(sentenceList, new Comparator<SentenceModel>() {
				@Override
				public int compare(SentenceModel sentenceModel, SentenceModel t1) {
					if(sentenceModel.getPageNo()-t1.getPageNo() ==0){
						return sentenceModel.getSentenceId()-t1.getSentenceId();
					}else {
						return sentenceModel.getPageNo()-t1.getPageNo();
					}
				}
			});
		}else {
			try {
				Collections.sort(sentenceList, (o1, o2) -> {
					if(o1.getLessonId().compareTo(o2.getLessonId())==0){
						return Double.compare(Double.parseDouble(o1.getBeginTime()),Double.parseDouble(o2.getBeginTime()));
					}else {
						return o1.getLessonId().compareTo(o2.getLessonId());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// At most one row reaches the list, so the sorts leave it as it is and the first entry is
		// the result.
		if(!sentenceList.isEmpty()){
			return sentenceList.get(0);
		}
		return null;
	}
		/**
		 * 从数据库中读取所有短文对应的句子
		 * @param pageNo 小于0，查询所有短文对应的句子；否则查询页码对应的句子
		 */
		private List<SentenceModel> loadSentencesFromDB ( String publishingId, String bookId , int pageNo ) {
			List<SentenceModel> sentenceList = new ArrayList<>();
			String path =BookUtil.getDBPath(publishingId,bookId );
			if(TextUtils.isEmpty(path))
				return null;
			SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// The default query selects sentences of lessons whose ID starts with bookId that lie
			// on exactly pageNo.
			String sql = String.format(Locale.CHINA, "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence " +
					"left join t_lesson on t_sentence.lessonID = t_lesson.lessonID  and t_lesson.kindID = 1 " +
					"WHERE t_sentence.lessonID LIKE ? AND pageNo = %d", pageNo);
			// A negative pageNo drops the page filter and loads the whole book.
			if(pageNo < 0){
				sql = "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence " +
						"left join t_lesson on t_sentence.lessonID = t_lesson.lessonID   and t_lesson.kindID = 1 " +
						"WHERE t_sentence.lessonID LIKE ?";
			}

			// Only the one ? is bound; pageNo is already in the text.
			Cursor cursorSentence = database.rawQuery(sql, new String[]{bookId + "%"});

			// sorted by page unless some sentence carries both begin and end time
			boolean  isPage = true;
			try {
				if (cursorSentence.moveToFirst()) {
					do {
						SentenceModel sentenceModel = new SentenceModel();
						setupSentence(cursorSentence, sentenceModel);

						// Uses the same keep rule as the lesson loaders: all coordinates
						// non-empty, with non-zero endX and endY.
						if (!TextUtils.isEmpty(sentenceModel.getStartX())
								&& !TextUtils.isEmpty(sentenceModel.getStartY())
								&& !TextUtils.isEmpty(sentenceModel.getEndX())
								&& !TextUtils.isEmpty(sentenceModel.getEndY())
								) {
							float startX = 0;
							try {
								startX = Float.valueOf(sentenceModel.getStartX());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float startY = 0;
							try {
								startY = Float.valueOf(sentenceModel.getStartY());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float endX = 0;
							try {
								endX = Float.valueOf(sentenceModel.getEndX());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							float endY = 0;
							try {
								endY = Float.valueOf(sentenceModel.getEndY());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (endX != 0  && endY != 0) {
								sentenceList.add(sentenceModel);
							}
						}
						// One row anywhere in the book with both times switches the whole list to
						// time order.
						if(!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())){
							isPage = false;
						}

					} while (cursorSentence.moveToNext());
				}
			}catch (Exception e){
				e.printStackTrace();
				Log.d(TAG, "Error while trying to getApp sentence from database");
			}finally {
				if (cursorSentence != null && !cursorSentence.isClosed()) {
					cursorSentence.close();
				}
			}
			if(database != null &&database.isOpen()){
				database.close();
			}
			// Page order puts pages in ascending order and then sentence IDs, so (page 3, id 9)
			// comes before (page 4, id 1).
			if(isPage){
				Collections.sort(sentenceList, new Comparator<SentenceModel>() {
					@Override
					public int compare(SentenceModel sentenceModel, SentenceModel t1) {
						if(sentenceModel.getPageNo()-t1.getPageNo() ==0){
							return sentenceModel.getSentenceId()-t1.getSentenceId();
						}else {
							return sentenceModel.getPageNo()-t1.getPageNo();
						}
					}
				});
			}else {
				try {
					// Time order groups by lessonId text and then by rising beginTime.
					Collections.sort(sentenceList, (o1, o2) -> {
						if(o1.getLessonId().compareTo(o2.getLessonId())==0){
							return Double.compare(Double.parseDouble(o1.getBeginTime()),Double.parseDouble(o2.getBeginTime()));
						}else {
							return o1.getLessonId().compareTo(o2.getLessonId());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sentenceList;
		}

		/**
		 * Fills one SentenceModel from the cursor's current row; the callers move the cursor. IDs
		 * and page are plain columns, while the time, display and coordinate columns are
		 * decrypted, with failures becoming "".
		 */
		private void setupSentence( Cursor cursorSentence, SentenceModel sentenceModel) {
			sentenceModel.setKindId(cursorSentence.getInt(cursorSentence.getColumnIndex("kindID")));
			sentenceModel.setLessonId(cursorSentence.getString(cursorSentence.getColumnIndex("lessonID")));
			sentenceModel.setSentenceId(cursorSentence.getInt(cursorSentence.getColumnIndex("sentenceID")));
			sentenceModel.setPageNo(cursorSentence.getInt(cursorSentence.getColumnIndex("pageNo")));

			// Optional time columns are read only when getColumnIndex is above 0. Otherwise the
			// model's value stays unset, and the callers' time-order check treats that row as
			// having no times.
			int beginTimeIndex = cursorSentence.getColumnIndex("beginTime");
			if(beginTimeIndex>0){
				String beginTime = cursorSentence.getString(beginTimeIndex);
				try {
					beginTime = AESCryptUtil.decrypt("YOUR_AES_KEY",beginTime);
				} catch (Exception e) {
					e.printStackTrace();
					beginTime = "";
				}
				sentenceModel.setBeginTime(beginTime);
			}

			int endTimeIndex = cursorSentence.getColumnIndex("endTime");
			if(endTimeIndex>0){
				String endTime = cursorSentence.getString(endTimeIndex);
				try {
					endTime = AESCryptUtil.decrypt("YOUR_AES_KEY",endTime);
				} catch (Exception e) {
					e.printStackTrace();
					endTime = "";
				}
				sentenceModel.setEndTime(endTime);
			}

			int beginTimeCnIndex = cursorSentence.getColumnIndex("beginTimeCN");
			if(beginTimeCnIndex>0){
				String beginTimeCn = cursorSentence.getString(beginTimeCnIndex);
				try {
					beginTimeCn = AESCryptUtil.decrypt("YOUR_AES_KEY",beginTimeCn);
				} catch (Exception e) {
					e.printStackTrace();
					beginTimeCn = "";
				}
				sentenceModel.setBeginTimeCN(beginTimeCn);
			}


			int endTimeCnIndex = cursorSentence.getColumnIndex("endTimeCN");
			if(endTimeCnIndex>0){
				String endTimeCn = cursorSentence.getString(endTimeCnIndex);
				try {
					endTimeCn = AESCryptUtil.decrypt("YOUR_AES_KEY",endTimeCn);
				} catch (Exception e) {
					e.printStackTrace();
					endTimeCn = "";
				}
				sentenceModel.setEndTimeCN(endTimeCn);
			}
			// The four coordinates are read without an index check, so every row must have them.
			String startX = cursorSentence.getString(cursorSentence.getColumnIndex("startX"));
			try {
				startX = AESCryptUtil.decrypt("YOUR_AES_KEY",startX);
			} catch (Exception e) {
				e.printStackTrace();
				startX = "";
			}
			// Removes a leading dot. replaceFirst treats "." as a regex that matches any one
			// character, and because the string starts with '.', that character is the dot: ".35"
			// becomes "35".
			sentenceModel.setStartX(startX.startsWith(".")?startX.replaceFirst(".",""):startX);

			String coordinate = cursorSentence.getString(cursorSentence.getColumnIndex("startY"));
			try {
				coordinate = AESCryptUtil.decrypt("YOUR_AES_KEY",coordinate);
			} catch (Exception e) {
				e.printStackTrace();
				coordinate = "";
			}
			// coordinate is reused for startY, endX and endY in turn; each value is stored before
			// the next read.
			sentenceModel.setStartY(coordinate.startsWith(".")?coordinate.replaceFirst(".",""):coordinate);

			coordinate = cursorSentence.getString(cursorSentence.getColumnIndex("endX"));
			try {
				coordinate = AESCryptUtil.decrypt("YOUR_AES_KEY",coordinate);
			} catch (Exception e) {
				e.printStackTrace();
				coordinate = "";
			}
			sentenceModel.setEndX(coordinate.startsWith(".")?coordinate.replaceFirst(".",""):coordinate);


			coordinate = cursorSentence.getString(cursorSentence.getColumnIndex("endY"));
			try {
				coordinate = AESCryptUtil.decrypt("YOUR_AES_KEY",coordinate);
			} catch (Exception e) {
				e.printStackTrace();
				coordinate = "";
			}
			sentenceModel.setEndY(coordinate.startsWith(".")?coordinate.replaceFirst(".",""):coordinate);
			// displayEN and displayCN are optional like the time columns and are decrypted the
			// same way.
			int displayEnIndex = cursorSentence.getColumnIndex("displayEN");
			if(displayEnIndex>0){
				String displayEn = cursorSentence.getString(displayEnIndex);
				try {
					displayEn = AESCryptUtil.decrypt("YOUR_AES_KEY",displayEn);
				} catch (Exception e) {
					e.printStackTrace();
					displayEn = "";
				}
				sentenceModel.setDisplayEN(displayEn);
			}

			int displayCnIndex = cursorSentence.getColumnIndex("displayCN");
			if(displayCnIndex>0){
				String displayCn = cursorSentence.getString(displayCnIndex);
				try {
					displayCn = AESCryptUtil.decrypt("YOUR_AES_KEY",displayCn);
				} catch (Exception e) {
					e.printStackTrace();
					displayCn = "";
				}
				sentenceModel.setDisplayCN(displayCn);
			}
		}

	}
