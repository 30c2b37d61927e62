package com.quanerel.audioengine.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.exceptions.ChapterNotFoundException;
import com.quanerel.audioengine.exceptions.ContentNotFoundException;
import com.quanerel.audioengine.mobile.util.ContentUtils;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * PersistenceEngine is responsible for reading and writing data to/from ContentProvider
 */
class PersistenceEngine {

    private static final String TAG = "PersistenceEngine";
    private ContentUtils mContentUtils;
    private Context mContext;

    PersistenceEngine(Context context, ContentUtils contentUtils) {
        this.mContext = context;
        this.mContentUtils = contentUtils;

    }


    /**
     * Get a piece of Content (including Chapters) from the Content Provider based on contentId
     *
     * @param contentId Content ID for the Content
     * @return Content for the Content ID
     * @throws ContentNotFoundException Thrown if Content not found
     */
    Content get(String contentId) throws ContentNotFoundException {
        // Throws ContentNotFoundException when the provider returns no cursor or no content rows.
        // The chapter query reuses the same contentId clause and arguments.
        String contentIdClause = "contentId = ?";
        String[] contentIdArgs = new String[]{contentId};
        // Chapters come back sorted by part, then chapter, so part 1 chapter 12 precedes part 2
        // chapter 1. PlaybackEngine.getNextChapter and getPreviousChapter pick neighbours by list
        // index, so they depend on this order.
        String chapterOrderBy = "partNumber ASC, chapterNumber ASC";
        Cursor contentCursor = mContext.getContentResolver().query(AudioEngineProvider.CONTENT_URI, null, contentIdClause, contentIdArgs, null);

        if (contentCursor == null || contentCursor.getCount() == 0) {
            if (contentCursor != null) {
                contentCursor.close();
            }
            throw new ContentNotFoundException("No content with id " + contentId + " found.");
        } else {
            QuanerelLog.d(TAG, "Getting chapters for " + contentId + ". Ordering by " + chapterOrderBy);
            Cursor chapterCursor = mContext.getContentResolver().query(AudioEngineProvider.CHAPTER_URI, null, contentIdClause, contentIdArgs, chapterOrderBy);
            Content toReturn = mContentUtils.cursorToContent(contentCursor, chapterCursor);
            contentCursor.close();
            chapterCursor.close();
            return toReturn;
        }
    }

    /**
     * Insert Content into the Content Provider
     *
     * @param content Content to insert
     */
    void put(Content content) {
        //Insert content
        mContext.getContentResolver().insert(AudioEngineProvider.CONTENT_URI, mContentUtils.getContentValues(content));
        //Insert chapters
        mContext.getContentResolver().bulkInsert(AudioEngineProvider.CHAPTER_URI, mContentUtils.getContentValues(content.contentId, content.chapters));
    }

    /**
     * Get all Content for all Chapters that are either downloading or downloaded
     *
     * @return List of Content for all Chapters that are either downloading or downloaded
     * @throws AudioEngineException Thrown if there was an issue querying for information
     */
    public List<Content> getDownloadingAndDownloadedContent() throws AudioEngineException {
        // Returns an empty list, not an exception, when nothing is downloading or downloaded.
        Cursor cursor = null;
        List<Content> toReturn = new ArrayList<Content>();

        //Set WHERE clause to get all chapters that are either downloading or downloaded
        String clause = "downloadStatus = ? OR downloadStatus = ?";
        // Download status is matched against the enum constant names, so renaming a DownloadStatus
        // constant changes which rows match.
        String[] args = {DownloadStatus.DOWNLOADING.name(), DownloadStatus.DOWNLOADED.name()};
        //Only get the ContentIds
        String[] projection = {"contentId"};

        try {
            // Only contentId is projected from the distinct chapter URI. Each row is one content
            // id to load through get(contentId), not a chapter.
            cursor = AudioEngine.getContentResolver().query(AudioEngineProvider.DISTINCT_CHAPTER_URI, projection, clause, args, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String contentId = cursor.getString(0);
                    QuanerelLog.d(TAG, "Adding content " + contentId);
                    // A ContentNotFoundException from get is not caught by the SQLiteException
                    // handler below, so it ends the whole call.
                    toReturn.add(get(contentId));
                    cursor.moveToNext();
                }
            } else {
                QuanerelLog.w(TAG, "Query returned no downloading or downloaded chapters!!");
            }
        } catch (ContentNotFoundException cnfe) {
            cursor.close();
            throw cnfe;
        } catch (SQLiteException sqle) {
            //Be safe and close cursor
            if (cursor != null) {
                cursor.close();
            }
            //Wrap exception with more generic one for proper handling
            throw new AudioEngineException(sqle.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return toReturn;
    }


    /**
     * Checks first that the content row exists, so a missing row raises ContentNotFoundException
     * instead of quietly updating zero rows. Only the update methods are synchronized; put, delete
     * and clear can still run between the check and the update.
     */
    synchronized Integer update(Content content, ContentValues cv) throws ContentNotFoundException {
        String contentIdClause = "contentId = ?";
        String[] contentIdArgs = new String[]{content.contentId};
        Cursor contentCursor = mContext.getContentResolver().query(AudioEngineProvider.CONTENT_URI, null, contentIdClause, contentIdArgs, null);
        if (contentCursor == null || contentCursor.getCount() == 0) {
            //Content doesn't exist
            if (contentCursor != null) {
                contentCursor.close();
            }
            throw new ContentNotFoundException("No content with id " + content.contentId + " found.");
        }

        //Otherwise, let's update it
        contentCursor.close();
        // Returns the number of content rows the provider reports as updated.
        return mContext.getContentResolver().update(AudioEngineProvider.CONTENT_URI, cv, contentIdClause, contentIdArgs);

    }

    synchronized void updateAllChapters(ContentValues cv) {
        // The null selection applies cv to every chapter row of every content.
        mContext.getContentResolver().update(AudioEngineProvider.CHAPTER_URI, cv, null, null);
    }

    /**
     * Delete Content from the Content Provider
     *
     * @param content Content to delete
     */
    void delete(Content content) {
        // Both deletes match on contentId alone, so every chapter of the content is removed,
        // whatever its part. Chapter rows go before the content row.
        String where = "contentId = ?";
        String[] selectionArgs = new String[]{content.contentId};
        //Delete chapters
        mContext.getContentResolver().delete(AudioEngineProvider.CHAPTER_URI, where, selectionArgs);
        //Delete content
        mContext.getContentResolver().delete(AudioEngineProvider.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Get a Chapter based on partNumber and chapterNumber
     *
     * @param contentId     Content ID for Chapter
     * @param partNumber    Part Number for Chapter
     * @param chapterNumber Chapter Number for Chapter
     * @return Chapter for the arguments provided
     * @throws ChapterNotFoundException Chapter if Chapter not found
     */
    Chapter get(String contentId, Integer partNumber, Integer chapterNumber) throws ChapterNotFoundException {
        // A null part or chapter number widens the match (see buildWhereClause). A count other
        // than exactly 1 is reported as not found. Example: part null and chapter 3 in a two-part
        // book matches part 1 chapter 3 and part 2 chapter 3, giving 2 rows and
        // ChapterNotFoundException.
        Chapter chapter = new Chapter(contentId, partNumber, chapterNumber);
        String[] args = buildWhereArgs(chapter);
        String orderBy = "partNumber ASC, chapterNumber ASC";
        String chapterClause = buildWhereClause(chapter);
        Cursor cursor = mContext.getContentResolver().query(AudioEngineProvider.CHAPTER_URI, null, chapterClause, args, orderBy);

        if (cursor == null || cursor.getCount() != 1 || !cursor.moveToFirst()) {
            //Chapter not found
            if (cursor != null) {
                cursor.close();
            }
            throw new ChapterNotFoundException("Part " + partNumber + ", Chapter " + chapterNumber + " for Content with id " + contentId + " not found.");
        }

        chapter = mContentUtils.cursorToChapter(cursor);
        // The returned chapter always carries the requested contentId, whatever cursorToChapter
        // fills in.
        chapter.contentId = contentId;
        cursor.close();
        return chapter;
    }

    void put(Chapter chapter) {
        mContext.getContentResolver().insert(AudioEngineProvider.CHAPTER_URI, mContentUtils.getChapterValues(chapter));
    }

    /**
     * Update a Chapter in the Content Provider
     *
     * @param chapter Chapter to get Chapter ID from
     * @param cv      ContentValues to update Chapter with
     * @return number of rows updated
     * @throws ChapterNotFoundException Thrown if the Chapter is not found in the Content Provider
     */
    synchronized Integer update(Chapter chapter, ContentValues cv) throws ChapterNotFoundException {
        // Unlike get, any number of matches of one or more passes the check. With part and chapter
        // both null, cv is applied to every chapter of the content.
        String chapterClause = buildWhereClause(chapter);

        String[] contentIdArgs = buildWhereArgs(chapter);
        Cursor chapterCursor = mContext.getContentResolver().query(AudioEngineProvider.CHAPTER_URI, null, chapterClause, contentIdArgs, null);

        if (chapterCursor == null || chapterCursor.getCount() == 0) {
            QuanerelLog.e(TAG, "No chapter found for " + chapter);
            if (chapterCursor != null) {
                chapterCursor.close();
            }
            throw new ChapterNotFoundException(chapter + " not found.");
        } else {
            //Update chapter
            chapterCursor.close();
            return mContext.getContentResolver().update(AudioEngineProvider.CHAPTER_URI, cv, chapterClause, contentIdArgs);
        }
    }

    /**
     * Delete all data from the Content Provider.
     */
    public void clear() {
        // Null selections remove every row. Chapters are deleted before content, as in
        // delete(Content).
        mContext.getContentResolver().delete(AudioEngineProvider.CHAPTER_URI, null, null);
        mContext.getContentResolver().delete(AudioEngineProvider.CONTENT_URI, null, null);
    }

    /**
     * Null part or chapter numbers drop out of the clause. The branch order must stay the same as
     * in buildWhereArgs, so the number of ? placeholders equals the number of arguments.
     */
    String buildWhereClause(Chapter chapter) {
        String clause;
        if (chapter.partNumber == null && chapter.chapterNumber == null) {
            clause = "contentId = ?";
        } else if (chapter.partNumber == null) {
            clause = "contentId = ? AND chapterNumber = ?";
        } else if (chapter.chapterNumber == null) {
            clause = "contentId = ? AND partNumber = ?";
        } else {
            clause = "contentId = ? AND partNumber = ? AND chapterNumber = ?";
        }
        return clause;
    }

    /**
     * Numbers are passed as their decimal strings. Example: content "abc", part 2, chapter 5 gives
     * {"abc", "2", "5"}; part null, chapter 5 gives {"abc", "5"}.
     */
    String[] buildWhereArgs(Chapter chapter) {
        String[] args;
        if (chapter.partNumber == null && chapter.chapterNumber == null) {
            args = new String[]{chapter.contentId};
        } else if (chapter.partNumber == null) {
            args = new String[]{chapter.contentId, chapter.chapterNumber.toString()};
        } else if (chapter.chapterNumber == null) {
            args = new String[]{chapter.contentId, chapter.partNumber.toString()};
        } else {
            args = new String[]{chapter.contentId, chapter.partNumber.toString(), chapter.chapterNumber.toString()};
        }
        return args;
    }


}
