/*
 * Defines the schema of a local SQLite database and handles its creation and upgrade. The database
 * has a content table of title metadata, keyed by a unique contentId, and a chapters table of rows
 * per part and chapter that share that contentId. onCreate creates both tables. onUpgrade rebuilds
 * them: it renames the old tables aside, recreates the tables and indexes, copies rows across and
 * drops the old tables. Every statement goes through SQLiteInstrumentation.execSQL when db is a
 * SQLiteDatabase, with plain execSQL in the other branch. getInstance keeps one shared helper.
 */
package com.quanerel.audioengine.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanerel.audioengine.mobile.QuanerelLog;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DatabaseHelper extends SQLiteOpenHelper {

	// database info
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	public static final String DATABASE_NAME = "audioengine.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; a new file gets
	 * onCreate, and a lower stored version triggers onUpgrade.
	 */
	private static final int VERSION = 3;

	// Table names
	public static final String CONTENT_TABLE = "content";
	public static final String CHAPTER_TABLE = "chapters";

	// Content Table column names
	public static final String ID_COLUMN = "_id";
	/**
	 * In the content table, contentId is NOT NULL UNIQUE, so inserting a second row with the same
	 * contentId fails; _id is an AUTOINCREMENT primary key.
	 */
	public static final String CONTENT_ID_COLUMN = "contentId";
	public static final String TITLE_COLUMN = "title";
	public static final String SUBTITLE_COLUMN = "subtitle";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String GENRE_COLUMN = "genre";
	public static final String GENRE_LIST_COLUMN = "genreList";
	public static final String SERIES_COLUMN = "series";
	public static final String AUTHOR_COLUMN = "author";
	public static final String NARRATOR_COLUMN = "narrator";
	public static final String PUBLISHER_COLUMN = "publisher";
	public static final String ABRIDGMENT_COLUMN = "abridgment";
	public static final String RUNTIME_COLUMN = "runtime";
	public static final String SAMPLE_URL_COLUMN = "sampleUrl";
	public static final String LANGUAGE_COLUMN = "language";
	public static final String STREET_DATE_COLUMN = "streetDate";
	public static final String GRADE_LEVEL_COLUMN = "gradeLevel";
	public static final String COVER_URL_COLUMN = "coverUrl";
	/**
	 * size is the only integer column in the content table besides _id; all others are text.
	 */
	public static final String SIZE_COLUMN = "size";
	public static final String CHAPTERIZED_COLUMN = "chapterized";
	public static final String COMMON_CORE_COLUMN = "commonCore";
	public static final String COPYRIGHT_COLUMN = "copyright";
	public static final String BISAC1_COLUMN = "BISAC1";
	public static final String BISAC2_COLUMN = "BISAC2";
	public static final String BISAC3_COLUMN = "BISAC3";
	public static final String TIMES_BESTSELLER_DATE_COLUMN = "timesBestSellerDate";
	public static final String AWARDS_COLUMN = "awards";
	public static final String META_DATA_SIGNATURE_COLUMN = "metaDataSignature";
	public static final String TITLE_AQUISITION_STATUS_COLUMN = "titleAcquisitionStatus";
	
	//createTable
		private static final String CREATE_CONTENT_TABLE = "CREATE TABLE "+ CONTENT_TABLE
				+ "( "+ID_COLUMN+" INTEGER PRIMARY KEY AUTOINCREMENT,"+ CONTENT_ID_COLUMN +" text NOT NULL UNIQUE, "+ TITLE_COLUMN +" text, "+ SUBTITLE_COLUMN +" text, " + DESCRIPTION_COLUMN + " text, "
				+ GENRE_COLUMN + " text, " + GENRE_LIST_COLUMN + " text, " + SERIES_COLUMN + " text, " + AUTHOR_COLUMN + " text, " 
				+ NARRATOR_COLUMN + " text, " + PUBLISHER_COLUMN + " text, " + ABRIDGMENT_COLUMN + " text, " 
				+ RUNTIME_COLUMN + " text, " + SAMPLE_URL_COLUMN + " text, " 
				+ LANGUAGE_COLUMN + " text, " + STREET_DATE_COLUMN + " text, " + GRADE_LEVEL_COLUMN + " text, " + COVER_URL_COLUMN + " text, "
				+ SIZE_COLUMN + " integer, " + CHAPTERIZED_COLUMN + " text, " + COMMON_CORE_COLUMN + " text, "
				+ COPYRIGHT_COLUMN + " text, " + BISAC1_COLUMN + " text, " + BISAC2_COLUMN +" text, " + BISAC3_COLUMN + " text, " + TIMES_BESTSELLER_DATE_COLUMN+" text, " +AWARDS_COLUMN
				+ " text, " + META_DATA_SIGNATURE_COLUMN + " text, "
				+ TITLE_AQUISITION_STATUS_COLUMN + " text);";

	// Chapter table and other column names
	public static final String ACCOUNT_ID_COLUMN = "accountId";
	public static final String CONSUMER_ID_COLUMN = "consumerId";
	/**
	 * In chapters, contentId, partNumber and chapterNumber are NOT NULL and their combination is
	 * UNIQUE, so a contentId has at most one row per part and chapter pair; duration and size are
	 * integers, while key, downloadStatus and path are text.
	 */
	public static final String CHAPTER_NUMBER_COLUMN = "chapterNumber";
	public static final String PART_NUMBER_COLUMN = "partNumber";
	public static final String DURATION_COLUMN = "duration";
	public static final String KEY_COLUMN = "key";
	public static final String PATH_COLUMN = "path";
	public static final String DOWNLOAD_STATUS_COLUMN = "downloadStatus";
	public static final String LOCAL_FILE_COLUMN = "localFile";
	
	//createChapterTable
	private static final String CREATE_CHAPTER_TABLE = "CREATE TABLE "+CHAPTER_TABLE+"( "+ID_COLUMN+" INTEGER PRIMARY KEY"
			+	" AUTOINCREMENT,"+ CONTENT_ID_COLUMN +" text NOT NULL, "+ PART_NUMBER_COLUMN +" INTEGER NOT NULL, "
			+	CHAPTER_NUMBER_COLUMN +" INTEGER NOT NULL, " +	DURATION_COLUMN + " integer, " + SIZE_COLUMN 
			+	" integer, " +	KEY_COLUMN + " text, " + DOWNLOAD_STATUS_COLUMN + " text, " +	PATH_COLUMN 
			+	" text, UNIQUE ("+ CONTENT_ID_COLUMN+","+ CHAPTER_NUMBER_COLUMN+","+ PART_NUMBER_COLUMN+"));";

	public static final String ASCENDING = "ASC";
	public static final String DESCENDING = "DESC";

	/**
	 * Shared helper created by the first getInstance call.
	 */
	private static DatabaseHelper instance = null;

	private Context mContext;

	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		mContext = context;
	}

	public static DatabaseHelper getInstance(final Context c) {
		// Only the first caller's Context is used; later calls return the same helper whatever
		// Context they pass.
		if (instance == null) {
			instance = new DatabaseHelper(c);
		}

		return instance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only for a new database file; it creates both tables but not
		// the contentId, chapterContentId and chapterId indexes, which only onUpgrade creates.
		QuanerelLog.i(TAG, "onCreate");
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db, CREATE_CONTENT_TABLE);
		} else{
			db.execSQL(CREATE_CONTENT_TABLE);
		}
		
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db, CREATE_CHAPTER_TABLE);
		} else{
			db.execSQL(CREATE_CHAPTER_TABLE);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		
		// oldVersion and newVersion are not read, so every upgrade runs the same full rebuild;
		// SQLiteOpenHelper runs it inside a transaction, so a failing statement rolls the whole
		// rebuild back.
		if(db instanceof SQLiteDatabase){
			// Renaming moves the existing rows aside, and SQLite carries the table's indexes along
			// with the rename, so the named index is dropped to free its name for CREATE INDEX
			// below.
			SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + CONTENT_TABLE + " RENAME TO " + CONTENT_TABLE + "_old;");
			SQLiteInstrumentation.execSQL(db,"DROP INDEX IF EXISTS contentId");
		} else{
			db.execSQL("ALTER TABLE " + CONTENT_TABLE + " RENAME TO " + CONTENT_TABLE + "_old;");
			db.execSQL("DROP INDEX IF EXISTS contentId");
		}
		if(db instanceof SQLiteDatabase){
			// IF EXISTS lets these drops succeed on databases whose indexes were never created,
			// such as ones made only by onCreate.
			SQLiteInstrumentation.execSQL(db,"ALTER TABLE " + CHAPTER_TABLE + " RENAME TO " + CHAPTER_TABLE + "_old;");
			SQLiteInstrumentation.execSQL(db,"DROP INDEX IF EXISTS chapterContentId");
			SQLiteInstrumentation.execSQL(db,"DROP INDEX IF EXISTS chapterId");
		} else{
			db.execSQL("ALTER TABLE " + CHAPTER_TABLE + " RENAME TO " + CHAPTER_TABLE + "_old;");
			db.execSQL("DROP INDEX IF EXISTS chapterContentId");
			db.execSQL("DROP INDEX IF EXISTS chapterId");
		}
		if(db instanceof SQLiteDatabase){
			// Recreated from the current definition, so the new table gains any columns added to
			// CREATE_CONTENT_TABLE.
			SQLiteInstrumentation.execSQL(db,CREATE_CONTENT_TABLE);
		} else{
			db.execSQL(CREATE_CONTENT_TABLE);
		}
		if(db instanceof SQLiteDatabase){
			// The index name must match the DROP INDEX above so that a later upgrade can free it
			// again.
			SQLiteInstrumentation.execSQL(db,"CREATE INDEX contentId ON " + CONTENT_TABLE + "("+CONTENT_ID_COLUMN+")");
		}	else{
			db.execSQL("CREATE INDEX contentId ON " + CONTENT_TABLE + "("+CONTENT_ID_COLUMN+")");
		}
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db,CREATE_CHAPTER_TABLE);
		}else{
			db.execSQL(CREATE_CHAPTER_TABLE);
		}
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db,"CREATE INDEX chapterContentId ON " + CHAPTER_TABLE + "("+CONTENT_ID_COLUMN+")");
		}else{
			db.execSQL("CREATE INDEX chapterContentId ON " + CHAPTER_TABLE + "("+CONTENT_ID_COLUMN+")");
		}
		if(db instanceof SQLiteDatabase){
			// chapterId orders contentId, partNumber, chapterNumber, so lookups by contentId alone
			// or with partNumber can also use it.
			SQLiteInstrumentation.execSQL(db,"CREATE INDEX chapterId ON " + CHAPTER_TABLE + "("+CONTENT_ID_COLUMN+
					", "+PART_NUMBER_COLUMN+", "+CHAPTER_NUMBER_COLUMN+")");
		}else{
			db.execSQL("CREATE INDEX chapterId ON " + CHAPTER_TABLE + "("+CONTENT_ID_COLUMN+
					", "+PART_NUMBER_COLUMN+", "+CHAPTER_NUMBER_COLUMN+")");
		}
		
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db,"INSERT INTO " + CONTENT_TABLE + " (" + CONTENT_ID_COLUMN + ", " + TITLE_COLUMN + ", "
		+ SUBTITLE_COLUMN +", " + DESCRIPTION_COLUMN + ", " + GENRE_COLUMN + ", " + AUTHOR_COLUMN + ", " + NARRATOR_COLUMN + ", " 
		+ PUBLISHER_COLUMN + ", " + ABRIDGMENT_COLUMN + ", " + RUNTIME_COLUMN + ", " + SAMPLE_URL_COLUMN + ", " + LANGUAGE_COLUMN 
		+ ", " + STREET_DATE_COLUMN + ", " + GRADE_LEVEL_COLUMN + ", " + COVER_URL_COLUMN + ", " + SIZE_COLUMN + ", " + CHAPTERIZED_COLUMN 
		+ ", " + COMMON_CORE_COLUMN + ") SELECT " + CONTENT_ID_COLUMN + ", " + TITLE_COLUMN + ", " + SUBTITLE_COLUMN + ", " + DESCRIPTION_COLUMN 
		+ ", " + GENRE_COLUMN + ", " + AUTHOR_COLUMN + ", " + NARRATOR_COLUMN + ", " + PUBLISHER_COLUMN + ", " + ABRIDGMENT_COLUMN + ", " 
		+ RUNTIME_COLUMN + ", " + SAMPLE_URL_COLUMN + ", " + LANGUAGE_COLUMN + ", " + STREET_DATE_COLUMN + ", " + GRADE_LEVEL_COLUMN + ", " 
		+ COVER_URL_COLUMN + ", " + SIZE_COLUMN + ", " + CHAPTERIZED_COLUMN + ", " + COMMON_CORE_COLUMN + " FROM " + CONTENT_TABLE + "_old");
		}else{
			// Same statement as the other branch; both column lists must stay in the same order.
			db.execSQL("INSERT INTO " + CONTENT_TABLE + " (" + CONTENT_ID_COLUMN + ", " + TITLE_COLUMN + ", " + SUBTITLE_COLUMN +", " + DESCRIPTION_COLUMN + ", " + GENRE_COLUMN + ", " + AUTHOR_COLUMN + ", " + NARRATOR_COLUMN + ", " + PUBLISHER_COLUMN + ", " + ABRIDGMENT_COLUMN + ", " + RUNTIME_COLUMN + ", " + SAMPLE_URL_COLUMN + ", " + LANGUAGE_COLUMN + ", " + STREET_DATE_COLUMN + ", " + GRADE_LEVEL_COLUMN + ", " + COVER_URL_COLUMN + ", " + SIZE_COLUMN + ", " + CHAPTERIZED_COLUMN + ", " +  COMMON_CORE_COLUMN + ") SELECT " + CONTENT_ID_COLUMN + ", " + TITLE_COLUMN + ", " + SUBTITLE_COLUMN + ", " + DESCRIPTION_COLUMN + ", " + GENRE_COLUMN + ", " + AUTHOR_COLUMN + ", " + NARRATOR_COLUMN + ", " + PUBLISHER_COLUMN + ", " + ABRIDGMENT_COLUMN + ", " + RUNTIME_COLUMN + ", " + SAMPLE_URL_COLUMN + ", " + LANGUAGE_COLUMN + ", " + STREET_DATE_COLUMN + ", " + GRADE_LEVEL_COLUMN + ", " + COVER_URL_COLUMN + ", " + SIZE_COLUMN + ", " + CHAPTERIZED_COLUMN + ", "+ COMMON_CORE_COLUMN + " FROM " + CONTENT_TABLE + "_old");
		}
		
		if(db instanceof SQLiteDatabase){
			// Copies every chapter column except _id, so rows get new _id values; the UNIQUE
			// (contentId, chapterNumber, partNumber) constraint makes the copy fail if the old
			// table holds a duplicate of that triple.
			SQLiteInstrumentation.execSQL(db,"INSERT INTO " + CHAPTER_TABLE + " (" + CONTENT_ID_COLUMN + ", " + PART_NUMBER_COLUMN + ", " + CHAPTER_NUMBER_COLUMN + ", " + DURATION_COLUMN + ", " + SIZE_COLUMN + ", " + KEY_COLUMN + ", " + PATH_COLUMN + ", " + DOWNLOAD_STATUS_COLUMN + ") SELECT " + CONTENT_ID_COLUMN + ", " + PART_NUMBER_COLUMN + ", " + CHAPTER_NUMBER_COLUMN + ", " + DURATION_COLUMN + ", " + SIZE_COLUMN + ", " + KEY_COLUMN + ", " + PATH_COLUMN + ", " + DOWNLOAD_STATUS_COLUMN + " FROM " + CHAPTER_TABLE + "_old");
		}else{
			db.execSQL("INSERT INTO " + CHAPTER_TABLE + " (" + CONTENT_ID_COLUMN + ", " + PART_NUMBER_COLUMN + ", " + CHAPTER_NUMBER_COLUMN + ", " + DURATION_COLUMN + ", " + SIZE_COLUMN + ", " + KEY_COLUMN + ", " + PATH_COLUMN + ", " + DOWNLOAD_STATUS_COLUMN + ") SELECT " + CONTENT_ID_COLUMN + ", " + PART_NUMBER_COLUMN + ", " + CHAPTER_NUMBER_COLUMN + ", " + DURATION_COLUMN + ", " + SIZE_COLUMN + ", " + KEY_COLUMN + ", " + PATH_COLUMN + ", " + DOWNLOAD_STATUS_COLUMN + " FROM " + CHAPTER_TABLE + "_old");
		}
		
		// delete the old tables now that the data has been copied
		if(db instanceof SQLiteDatabase){
			// The _old tables must be gone at the end, because a later upgrade renames into the
			// same _old names and that rename fails if a table of that name still exists.
			SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + CONTENT_TABLE + "_old");
		}else{
			db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE + "_old");
		}
		if(db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + CHAPTER_TABLE + "_old");
		} else{
			db.execSQL("DROP TABLE IF EXISTS " + CHAPTER_TABLE + "_old");
		}
	}
}
