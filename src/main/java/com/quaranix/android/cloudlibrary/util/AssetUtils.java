package com.quaranix.android.cloudlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class AssetUtils {
	/**
	 * Reads a text file from the assets directory for the current language.
	 * @param context the context
	 * @param fileName the file name of the asset
	 * @return the contents of the asset as a {@link String}
	 */
	public static String readTextAsset (Context context, String fileName) {
		String ret;

		// try first read current locale asset
		Locale currentLocale = Locale.getDefault();
		String language = currentLocale.getLanguage();
		// The language-specific copy is tried first. For example, "help.html" under a French
		// locale tries "fr/help.html", then "help.html".
		ret = getAsset (context, language + "/" + fileName);

		// else read the asset without language prefix
		if (ret == null)
			ret = getAsset (context, fileName);

		return ret;
	}

	/**
	 * Reads an image file from the assets directory for the current language.
	 * @param context the context
	 * @param fileName the file name of the asset
	 * @return the image as a {@link Bitmap} object
	 */
	public static Bitmap readBitmapAsset (Context context, String fileName) {
		Bitmap ret;

		// try first read current locale asset
		Locale currentLocale = Locale.getDefault();
		String language = currentLocale.getLanguage();
		// This uses the same locale-then-default lookup as readTextAsset.
		ret = readBitmapAssetImpl (context, language + "/" + fileName);

		// else read the asset without language prefix
		if (ret == null) {
			ret = readBitmapAssetImpl (context, fileName);

            if (ret == null) {
                ret = readBitmapAssetImpl (context, fileName);
            }
		}

		return ret;
	}

	/**
	 * Checks whether the specified asset file or a non-empty asset directory exists.
	 * @param context the context
	 * @param assetPath the asset path
	 * @return true if the asset exists, false otherwise
	 */
	public static boolean assetExists (Context context, String assetPath) {
		boolean ret = false;
		InputStream in = null;

		// check file
		try {
			in = context.getAssets().open(assetPath);
			// An openable file counts as existing, whatever its length.
			return true;
		} catch (IOException e) {
		} finally {
			closeQuietly(in);
		}

		// check dir
		String s = assetPath;
        // Trailing slashes are stripped so "img/" and "img" are listed alike. A path made only of
        // slashes becomes "", which lists the asset root.
        while (s.length() > 0 && s.endsWith("/"))
            s = s.substring(0, s.length()-1);
		try {
			String[] list = context.getAssets().list(s);
			// A directory counts only if it has entries, so an empty or absent directory gives
			// false.
			if (list.length > 0) {
				ret = true;
			} else {
				// a directory counts only if it has content
				ret = false;
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(in);
		}
		return ret;
	}

	/**
	 * Gets the content of the specified asset file.
	 * @param context the context
	 * @param fileName the file name
	 * @return the asset value
	 */
	public static String getAsset(Context context, String fileName) {
		return getAsset(context, fileName, "UTF-8");
	}

	/**
	 * Gets the content of the specified asset file.
	 * @param context the context
	 * @param fileName the file name
	 * @param charset the character set
	 * @return the asset value, or null if it could not be read
	 */
	public static String getAsset(Context context, String fileName, String charset) {
		StringBuilder buf = null;
		InputStream is = null;
		BufferedReader in = null;

		// A missing file and an unsupported charset name both raise IOException here. Either way
		// the method returns null instead of partial content.
		try {
			is = context.getAssets().open(fileName);
			in = new BufferedReader(new InputStreamReader(is, charset));

			buf = new StringBuilder();
			String str;
			while ((str = in.readLine()) != null) {
				// Every line gets '\n' appended, so "\r\n" endings become "\n". A trailing newline
				// is always added, and an empty file yields "".
				buf.append(str).append('\n');
			}
		} catch (IOException e) {
			buf = null;
		} finally {
			closeQuietly(in);
		}

		String result = (buf == null) ? null : buf.toString();
		return result;
	}

	/**
	 * Private implementation for reading an asset file.
	 * @param context the context
	 * @param fileName the file name
	 * @return the image as a {@link Bitmap} object
	 */
	private static Bitmap readBitmapAssetImpl (Context context, String fileName) {
		Bitmap ret;
		InputStream in = null;

		try {
			in = context.getAssets().open(fileName);
			// A missing asset yields null, so callers can fall back to another path.
			ret = BitmapFactoryInstrumentation.decodeStream(in);
		} catch (IOException e) {
			ret = null;
		} finally {
			IOUtils.closeQuietly(in);
		}

		return ret;
	}

	/**
	 * A null reader is ignored, and close failures are swallowed so cleanup never throws.
	 */
	public static void closeQuietly(Reader input) {
		if (input == null)
			return;

		try {
			input.close();
		} catch (IOException ignored) {
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in == null)
			return;

		try {
			in.close();
		} catch (IOException ignored) {
		}
	}
}
