/*
 * Exposes two SQLite tables, content and chapters, through a content provider that maps each
 * incoming URI to an integer code with a static UriMatcher. The authority is resolved once at
 * class load, by reflection or a default, and both the public URI constants and the matcher
 * patterns are built from it, so the two always agree. onCreate builds a database component and
 * injects a lazy DatabaseHelper. Each data method then opens the writable database and dispatches
 * on the matched code, and each completed write notifies observers of the URI it was given. insert
 * and bulkInsert both act as upserts: insert tries an insert first and falls back to update, while
 * bulkInsert updates first and inserts only when nothing matched.
 */
package com.quanerel.audioengine.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.quanerel.audioengine.mobile.db.DaggerDatabaseComponent;
import com.quanerel.audioengine.mobile.db.DatabaseComponent;
import com.quanerel.audioengine.mobile.db.DatabaseHelper;
import com.quanerel.audioengine.mobile.db.DatabaseModule;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import dagger.Lazy;

import java.lang.reflect.Field;

import javax.inject.Inject;

public class AudioEngineProvider extends ContentProvider {

    private static final String TAG = AudioEngineProvider.class.getSimpleName();

    /**
     * Set by injection in onCreate, so no data method may run before onCreate; the helper itself
     * is only created on the first get().
     */
    @Inject Lazy<DatabaseHelper> mDatabaseOpenHelper;
    DatabaseComponent mDatabaseComponent;

    /**
     * Codes returned by sURIMatcher.match; the *_ID codes come from the numeric "/#" patterns
     * registered below.
     */
    private static final int CONTENT = 1;
    private static final int CONTENT_ID = 2;
    private static final int CHAPTERS = 3;
    private static final int DISTINCT_CHAPTERS = 4;
    private static final int CHAPTER_ID = 5;

    private static final String CONTENT_BASE_PATH = "content";
    private static final String CHAPTER_BASE_PATH = "chapters";

    /**
     * Must be initialized before URI_BASE and the static block that reads it, which Java
     * guarantees here by the textual order of static initializers.
     */
    public static String mAuthority = initAuthority();

    public static final Uri URI_BASE = Uri.parse("content://"+mAuthority);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(URI_BASE, CONTENT_BASE_PATH);
    public static final Uri CHAPTER_URI = Uri.withAppendedPath(URI_BASE, CHAPTER_BASE_PATH);
    /**
     * The same path is registered as DISTINCT_CHAPTERS, which query turns into a SELECT DISTINCT
     * over the chapters table.
     */
    public static final Uri DISTINCT_CHAPTER_URI = Uri.withAppendedPath(URI_BASE, CHAPTER_BASE_PATH+"/distinct");

    /**
     * With NO_MATCH as the root code, an unregistered URI matches -1 and reaches each method's
     * default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // The authority may be supplied by an Authority class on the classpath; otherwise the default is used.
    private static String initAuthority() {
        String result = "com.quanerel.audioengine.contentprovider";
        try {
            // f.get(null) reads the field only because it is static; any of the caught exceptions
            // leaves result at the default.
            Class c = AudioEngineProvider.class.getClassLoader().loadClass("com.quanerel.audioengine.Authority");
            Field f = c.getDeclaredField("CONTENT_AUTHORITY");
            result = f.get(null).toString();
        } catch (ClassNotFoundException | IllegalArgumentException | NoSuchFieldException | IllegalAccessException e) {
            QuanerelLog.e(TAG, "Exception getting authority! " + e.getMessage());
        }
        return result;
    }

    static {
        sURIMatcher.addURI(mAuthority, CONTENT_BASE_PATH, CONTENT);
        sURIMatcher.addURI(mAuthority, CONTENT_BASE_PATH + "/#", CONTENT_ID);
        sURIMatcher.addURI(mAuthority, CHAPTER_BASE_PATH, CHAPTERS);
        sURIMatcher.addURI(mAuthority, CHAPTER_BASE_PATH + "/#", CHAPTER_ID);
        // "#" matches only digits, so "chapters/distinct" cannot be taken by the CHAPTER_ID
        // pattern and always reaches this code.
        sURIMatcher.addURI(mAuthority, CHAPTER_BASE_PATH+"/distinct", DISTINCT_CHAPTERS);
    }

    @Override
    public boolean onCreate() {
        // The component is built with the provider's context, and inject fills
        // mDatabaseOpenHelper; returning true tells the platform the provider loaded.
        mDatabaseComponent = DaggerDatabaseComponent.builder().databaseModule(
                new DatabaseModule(getContext())).build();
        mDatabaseComponent.inject(this);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws SQLiteException {
        SQLiteDatabase sqlDB = mDatabaseOpenHelper.get().getWritableDatabase();
        int rowsUpdated = 0;
        // Only CONTENT and CHAPTERS delete rows; for any other code rowsUpdated stays 0, but
        // observers are still notified.
        int uriType = sURIMatcher.match(uri);
        if (uriType == CONTENT) {
            rowsUpdated = SQLiteInstrumentation.delete(sqlDB, "content", selection, selectionArgs);
        } else if (uriType == CHAPTERS) {
            rowsUpdated = SQLiteInstrumentation.delete(sqlDB, "chapters", selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteException {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDatabaseOpenHelper.get().getWritableDatabase();

        long id = 0;
        String path = "";
        String selection;
        String[] args;
        switch (uriType) {
            case CONTENT:
                // CONFLICT_IGNORE makes a constraint clash return -1 instead of throwing. For
                // example, inserting contentId "A" a second time yields -1, and the row is then
                // updated by contentId, so insert behaves as an upsert.
                id = SQLiteInstrumentation.insertWithOnConflict(sqlDB, "content", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    selection = "contentId = ?";
                    args = new String[] {values.getAsString("contentId")};
                    this.update(uri, values, selection, args);
                }
                path = CONTENT_BASE_PATH;
                break;
            case CHAPTERS:
                id = SQLiteInstrumentation.insertWithOnConflict(sqlDB, "chapters", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    // A chapter is keyed by contentId, partNumber and chapterNumber when a part is
                    // given, and otherwise by contentId and chapterNumber; bulkInsert uses the
                    // same keys.
                    if (values.containsKey("partNumber")) {
                        selection = "contentId = ? AND partNumber = ? AND chapterNumber = ?";
                        args = new String[]{values.getAsString("contentId"), values.getAsString("partNumber"), values.getAsString("chapterNumber")};
                    } else {
                        selection = "contentId = ? AND chapterNumber = ?";
                        args = new String[]{values.getAsString("contentId"), values.getAsString("chapterNumber")};
                    }
                    // downloadStatus is dropped before the fallback update so that an existing row
                    // keeps its stored download state; this removes the key from the caller's own
                    // ContentValues.
                    values.remove("downloadStatus");
                    // The fallback update notifies observers itself, so this path notifies twice,
                    // once there and once below.
                    this.update(uri, values, selection, args);
                }
                path = CHAPTER_BASE_PATH;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The result is built from the relative path and the "_id" in values, not from the
        // returned row id; for example, "chapters" with _id 7 gives "chapters/7".
        return Uri.parse(path + "/" + values.getAsString("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws SQLiteException {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        SQLiteDatabase sqlDb = mDatabaseOpenHelper.get().getWritableDatabase();
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            case CONTENT_ID:
                queryBuilder.setTables("content");
                // For content/<n>, the caller's selection and args are replaced by a match on the
                // last segment; for example, content/42 queries contentId = "42".
                selection = "contentId = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                break;
            case CONTENT:
                queryBuilder.setTables("content");
                break;
            case CHAPTERS:
                queryBuilder.setTables("chapters");
                break;
            case DISTINCT_CHAPTERS:
                QuanerelLog.d(TAG, "Selecting distinct chapters!!");
                queryBuilder.setTables("chapters");
                queryBuilder.setDistinct(true);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // groupBy and having are passed as null, so rows come back as the builder selects them,
        // DISTINCT only for the distinct-chapters URI.
        Cursor cursor = queryBuilder.query(sqlDb, projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor is refreshed when a change through this provider notifies this same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLiteException {

        // insert also calls this method with its own URI, so only CONTENT and CHAPTERS are
        // accepted here; any other code throws after logging the matcher.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDatabaseOpenHelper.get().getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriType) {
            case CONTENT:
                rowsUpdated = SQLiteInstrumentation.update(sqlDB, "content", values, selection, selectionArgs);
                break;
            case CHAPTERS:
                rowsUpdated = SQLiteInstrumentation.update(sqlDB, "chapters", values, selection, selectionArgs);
                break;
            default:
                QuanerelLog.e(TAG, "sURIMatcher.toString(): "+sURIMatcher.toString());
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db = mDatabaseOpenHelper.get().getWritableDatabase();
        int rowsAdded = 0;
        int uriType = sURIMatcher.match(uri);

        String selection;
        String[] args;

        switch (uriType) {
            case CONTENT:
                // A single args array is reused, and only element 0 is overwritten for each row.
                selection = "contentId = ?";
                args = new String[] {""};

                // All rows share one transaction. If an SQLException occurs, it is logged and
                // endTransaction runs without setTransactionSuccessful, so the whole batch is
                // rolled back.
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        args[0] = cv.getAsString("contentId");
                        // Update first, and insert only when no row matched, so rowsAdded counts
                        // new rows only; for example, three values of which two already exist
                        // return 1.
                        int updated = SQLiteInstrumentation.update(db,"content", cv, selection, args);
                        if(updated == 0) {
                            long rowAdded = SQLiteInstrumentation.insert(db, "content",null, cv);
                            // insert returns -1 on failure, so only successful inserts are
                            // counted.
                            if (rowAdded > 0) {
                                rowsAdded++;
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    QuanerelLog.w(TAG, ex.getMessage());
                } finally {
                    db.endTransaction();
                }
                break;

            case CHAPTERS:
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {


                        // Same key choice as insert's fallback, but here downloadStatus is kept,
                        // so an update overwrites it when the key is present.
                        if (cv.containsKey("partNumber")) {
                            selection = "contentId = ? AND partNumber = ? AND chapterNumber = ?";
                            args = new String[]{cv.getAsString("contentId"), cv.getAsString("partNumber"), cv.getAsString("chapterNumber")};
                        } else {
                            selection = "contentId = ? AND chapterNumber = ?";
                            args = new String[]{cv.getAsString("contentId"), cv.getAsString("chapterNumber")};
                        }
                        int updated = SQLiteInstrumentation.update(db,"chapters", cv, selection, args);
                        if(updated == 0){
                            long rowAdded = SQLiteInstrumentation.insert(db, "chapters",null, cv);
                            if (rowAdded > 0) {
                                rowsAdded++;
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    QuanerelLog.w(TAG, ex.getMessage());
                } finally {
                    db.endTransaction();
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAdded;
    }
}
