/*
 * Loads the native dlreader-jni library on first use of the class and keeps one static Context
 * that the helpers use to read app assets, the private files path and shared preferences. Every
 * constructor call and every setCurrentContext replaces that Context for all instances, so
 * getAssetBytes, getAndroidID and getAndroidAppPrivateStoragePath need one to have been set first.
 * initRMSDK is implemented natively, and the helpers supply device values such as a model name and
 * an ID that falls back to a stored random UUID.
 */
package com.peldevo.dlreader.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * RMSDK_JNI is the main interface to the RMSDK.
 * 
 */
public final class RMSDK_JNI
{
	private static final String TAG = "DL Reader [RMSDK_JNI]";
	public static final String SHARED_PREFERENCES_NAME = "RMSDK_SETTINGS";
	private static final String ANDROID_ID = "AndroidID";
	/**
	 * Stays null until a constructor or setCurrentContext runs; the helpers that read it throw
	 * NullPointerException while it is null.
	 */
	private static Context m_context = null;

	static
	{
		// Runs once, when the class is initialized and before any native method can be called; a
		// missing library makes that initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("dlreader-jni");
	}

	/**
	 * Constructor.
	 * 
	 * @param context Current context from which this component is requested
	 * @param dm Display metrics
	 */
	public RMSDK_JNI(final Context context, DisplayMetrics dm)
	{
		// Only the context is kept, and it replaces the static one seen by every instance.
		m_context = context;
	}

	/**
	 * Only logs and dumps the stack when no frame's class name contains ThreadPoolExecutor; it
	 * never throws or stops the caller.
	 */
	static void checkThread()
	{
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		boolean onTPE = false;
		for (StackTraceElement element : trace)
		{
			if (element.getClassName().contains("ThreadPoolExecutor"))
			{
				onTPE = true;
				break;
			}
		}
		if (onTPE == false)
		{
			RMLog.d(TAG, "^^^^^^^^^^^^^^^ THIS THREAD DID NOT COME FROM THE ThreadPoolExecutor ^^^^^^^^^^^^^^^");
			Thread.dumpStack();
		}
	}

	/**
	 * Getter for member Context.
	 * 
	 * @return Context
	 */
	public static Context getContext()
	{
		return m_context;
	}

	/**
	 * Sets the current active context
	 * 
	 * @param context Current context from which this component is requested
	 */
	public static void setCurrentContext(Context context)
	{
		m_context = context;
	}

    /*
     * Prevent cloning by disallowing it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public native void initRMSDK(String storagePath, String deviceName, String deviceClass, String deviceSerial);

	/**
	 * Reads to the end in 1024-byte chunks and then closes the stream; on an IOException the bytes
	 * read so far are returned, so a failing stream gives a partial or empty array, not null.
	 */
	private byte[] streamToBytes(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		try
		{
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "streamToBytes IOException: ", e);
		}
		finally
		{
			try
			{
				in.close();
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	/**
	 * Retrieves the bytes of an asset.
	 *
	 * @param name Asset name
	 * @return Bytes of the asset or null if the asset could not be found
	 */
	public byte[] getAssetBytes(String name)
	{
		Resources resources = m_context.getResources();
		AssetManager assetManager = resources.getAssets();
		InputStream stream = null;
		byte[] bytes = null;

		try
		{
			// AssetManager.open throws IOException for a missing asset, so that case lands in the
			// catch below and the method returns null.
			stream = assetManager.open(name);

			if (stream != null)
			{
				bytes = streamToBytes(stream);
				RMLog.d(TAG, "getAssetBytes( " + name + " ) returned " + Integer.toString(bytes.length) + " bytes");
			}
			else
			{
				Log.e(TAG, "Cannot locate asset: " + name);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "getAssetBytes IOException: ", e);
		}
		finally
		{
			try
			{
				if (stream != null) stream.close();
			}
			catch (IOException e)
			{
			}
		}

		return bytes;
	}

	private String getAndroidID()
	{
		// The fallback is used only when the system value is null or empty: a random UUID stored
		// under the AndroidID key in RMSDK_SETTINGS.
		String androidID = Settings.System.getString(getContext().getContentResolver(), "android_id");

		if ((androidID == null) || androidID.equals(""))
		{
			SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			androidID = prefs.getString(ANDROID_ID, "");

			if (androidID == "")
			{
				androidID = UUID.randomUUID().toString();

				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString(ANDROID_ID, androidID);
				prefsEditor.commit();
			}
		}

		return androidID;
	}

	private String getAndroidDeviceName()
	{
		String androidDevice = Build.MODEL;
		if ((androidDevice == null) || androidDevice.equals("")) androidDevice = "MyAndroidDevice";
		return androidDevice;
	}

	private String getAndroidAppPrivateStoragePath()
	{
		return m_context.getFilesDir().toString();
	}
}
