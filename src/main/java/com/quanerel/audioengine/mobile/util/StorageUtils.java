package com.quanerel.audioengine.mobile.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.QuanerelLog;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Resolves the directories used for audio, cover art and database files,
 * preferring external storage when it is mounted.
 */
public class StorageUtils
{
	private static final String TAG = StorageUtils.class
			.getSimpleName();
	private static final String AUDIO_DIR = "audio";
	/**
	 * THUMBS_DIR and DB_DIR end in "/", so paths built from them end in a separator. AUDIO_DIR
	 * does not, so callers add "/" before the next segment.
	 */
	private static final String THUMBS_DIR = "thumbnails/";
	private static final String DB_DIR = "db/";
	/**
	 * 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MB. checkAvailableStorage reports false when
	 * less than this remains.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 10485760L;

	public StorageUtils()
	{
		super();
	}

	public String getDBDir(Context context)
	{
		// Uses the external files directory while storage is mounted and the internal files
		// directory otherwise, so the result changes with the mount state.
		return sdCardMounted() ? context.getExternalFilesDir(null) + "/"
				+ DB_DIR : context.getFilesDir().getAbsolutePath() + "/"
				+ DB_DIR;
	}

	public boolean sdCardMounted()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Gets the cover art directory
	 *
	 */
	public String getCoverArtDir(Context context)
	{
		return getAudioDir(context) + "/" + THUMBS_DIR;
	}

	public String getAudioDir(Context context)
	{
		String audioDir = "";
		if (sdCardMounted())
		{
			String packageName = context.getPackageName();
			// The external path is built from the storage root and package name, giving
			// "<root>/Android/data/<package>/files/audio".
			String externalPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "Android"
					+ File.separator + "data" + File.separator + packageName
					+ File.separator + "files";
			audioDir = externalPath + File.separator + AUDIO_DIR;
		}
		else
		{
			QuanerelLog.d(TAG, "Returning audio dir as "
					+ context.getFilesDir().getAbsolutePath() + "/" + AUDIO_DIR);
			audioDir = context.getFilesDir().getAbsolutePath() + "/" + AUDIO_DIR;
		}

		return audioDir;
	}

	/**
	 * Same location as getAudioDir(Context) plus the content id. Nothing is created here.
	 */
	public File getAudioDir(Context context, String contentId)
	{
		File audioDir = null;
		if (sdCardMounted())
		{
			String packageName = context.getPackageName();
			audioDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "Android"
					+ File.separator
					+ "data"
					+ File.separator
					+ packageName
					+ File.separator
					+ "files"
					+ File.separator
					+ AUDIO_DIR
					+ File.separator + contentId);
		}
		else
		{
			audioDir = new File(context.getFilesDir().getAbsolutePath() + "/"
					+ AUDIO_DIR + "/" + contentId);
		}

		return audioDir;
	}

	/**
	 * Fetch a specific Audio Content directory
	 *
	 * @param context
	 * @param cId     the content ID for a piece of audio
	 * @return directory for the referenced content
	 */
	public File getContentDirectory(Context context, String cId)
	{
		String contentDirectory = getAudioDir(context) + "/" + cId;
		File dir = new File(contentDirectory);
		return dir;
	}

	/**
	 * Fetch the root thumbnail directory
	 *
	 * @param context
	 * @return directory for the cover art
	 */
	public File getThumbnailRootDirectory(Context context)
	{
		String thumbRootDirectory = getCoverArtDir(context);
		File dir = new File(thumbRootDirectory);
		return dir;
	}

	/**
	 * Fetch the root audio content directory
	 *
	 * @param context
	 * @return root directory for all audio content
	 */
	public File getAudioRootDirectory(Context context)
	{
		String audioRootDirectory = getAudioDir(context);
		File dir = new File(audioRootDirectory);
		return dir;
	}

	/**
	 * Check whether a specific Audio File exists
	 *
	 * @param context
	 * @param chap    the specific chapter we need to check
	 * @return true if the file for the referenced chapter exists
	 */
	public boolean audioFileExists(Context context, Chapter chap)
	{
		File brokenFormat = new File(getAudioDir(context) + "/"
				+ chap.contentId + "/" + chap.contentId + "-"
				+ chap.partNumber.toString() + chap.chapterNumber.toString()
				+ ".mp3");
		if (brokenFormat.exists())
		{
			File f = new File(getAudioDir(context) + "/" + chap.contentId + "/"
					+ chap.contentId + "-" + chap.partNumber + "-"
					+ chap.chapterNumber + ".mp3");
		}

		// Chapter files are named "<contentId>-<part>-<chapter>.mp3". For example, content "123",
		// part 1, chapter 4 gives "123/123-1-4.mp3" under the audio directory.
		File audioFile = new File(getAudioDir(context) + "/" + chap.contentId
				+ "/" + chap.contentId + "-" + chap.partNumber + "-"
				+ chap.chapterNumber + ".mp3");
		return audioFile.exists();
	}

	/**
	 * Fetch a specific Audio File
	 *
	 * @param context
	 * @param chap    the specific chapter we need to fetch
	 * @return file for the referenced chapter
	 */
	public File getChapterFile(Context context, Chapter chap) throws IOException
	{
		File audioFile = new File(getAudioDir(context) + "/" + chap.contentId
				+ "/" + chap.contentId + "-" + chap.partNumber + "-"
				+ chap.chapterNumber + ".mp3");

		// Creates the content directory when it is missing, so chapterExists and deleteMedia also
		// create it as a side effect.
		if (!audioFile.getParentFile().exists())
		{
			audioFile.getParentFile().mkdirs();
		}
		return audioFile;
	}

	/**
	 * Check for chapter's existence
	 *
	 * @param context
	 * @param chap
	 * @return true if the file for the referenced chapter exists
	 */
	public boolean chapterExists(Context context, Chapter chap)
			throws IOException
	{
		File tempFile = getChapterFile(context, chap);
		return tempFile.exists();
	}

	/**
	 * Removes downloaded chapters of the content from the phone
	 *
	 * @param context
	 * @param content
	 * @param keepCoverArt
	 */
	public void deleteMedia(Context context, Content content, boolean keepCoverArt)
			throws AudioEngineException
	{

		/*
		 * Get chapter and part that represent
		 * the audio for this chapter.
		 */
		File localFile = null;
		// content.chapters must be an ArrayList at runtime, or this cast throws
		// ClassCastException.
		ArrayList<Chapter> chapters = (ArrayList<Chapter>) content.chapters;
		QuanerelLog.d(TAG, "Deleting " + chapters.size() + " chapters...");
		for (Chapter chapter : chapters)
		{
			try
			{
				localFile = getChapterFile(context, chapter);
			}
			catch (IOException e)
			{
				QuanerelLog.e(TAG, "Exception creating local file: "
						+ e.getMessage());
			}
			localFile.delete();
		}

		File contentDirectory = getContentDirectory(context, content.contentId);
		// File.delete removes a directory only when it is empty, so the content directory remains
		// if any other file is left in it.
		if (contentDirectory.exists() && contentDirectory.isDirectory())
		{
			contentDirectory.delete();
		}
		contentDirectory.delete();
	}

	private void deleteAll(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				deleteAll(child);
			}
		}
		fileOrDirectory.delete();
	}

	public long getAvailableStorage()
	{

		String storageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		// Stays 0 if StatFs throws, which checkAvailableStorage treats as low storage.
		long lAvailableBlocks = 0;
		try
		{
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened to long before multiplying. For example, 2,000,000 blocks
			// of 4096 bytes is 8,192,000,000, which is beyond the int range.
			lAvailableBlocks = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
		}
		catch (RuntimeException e)
		{
		}
		return lAvailableBlocks;
	}

	public boolean checkAvailableStorage()
	{
		long storageRemaining = getAvailableStorage();
		if (storageRemaining < LOW_STORAGE_THRESHOLD)
		{
			return false;
		}
		return true;
	}

	public String size(long size)
	{
		String fileSize = null;
		// Integer division picks the unit: 1572864 gives "1.5MB", 1536 gives "1KB" (truncated),
		// and 512 gives "512B". DecimalFormat uses the default locale's decimal separator.
		if (size / (1024 * 1024) > 0)
		{
			float tmpSize = (float) (size) / (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			fileSize = "" + df.format(tmpSize) + "MB";
		}
		else if (size / 1024 > 0)
		{
			fileSize = "" + (size / (1024)) + "KB";
		}
		else
			fileSize = "" + size + "B";

		return fileSize;
	}

	/**
	 * Deletes children before their directory, because File.delete fails on a non-empty directory.
	 * A path that does not exist is ignored.
	 */
	public void delete(File path)
	{

		if (path.exists())
		{
			if (path.isDirectory())
			{
				for (File child : path.listFiles())
				{
					delete(child);
				}
				path.delete();
			}
			if (path.isFile())
			{
				path.delete();
			}
		}

	}

}
