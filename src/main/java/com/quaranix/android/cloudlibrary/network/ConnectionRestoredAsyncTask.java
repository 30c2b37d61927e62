/*
 * Reloads the service data through DataFetcher when a library user is set up, and reports whether
 * that reload threw. With no user set up nothing is fetched and the result is false.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

@SuppressWarnings("nls")
public class ConnectionRestoredAsyncTask extends WebResponseAsyncTask<Boolean>
{
	public ConnectionRestoredAsyncTask(final Context context)
	{
		super(context);
	}

	@Override
	protected int getWebServiceMode()
	{
		return DO_NOTHING_MODE_WEBSERVICE;
	}

	@Override
	protected String getTag()
	{
		return "ConnectionRestoredAsyncTask";
	}

	@Override
	protected Boolean doInBackground()
	{
		boolean foundError = false;
		if (LibraryUserHelper.isUserSetup())
		{
			try
			{
				DataFetcher.populateServiceData();
			}
			catch (final IOException e)
			{
				AndroidLog.printStackTrace(getTag(), e);
				foundError = true;
				dealWithNetworkTimeoutOrDisconnect(getWebServiceMode());
			}
			catch (final Exception e)
			{
				AndroidLog.printStackTrace(getTag(), e);
				foundError = true;				
			}
		}
		// True means an exception occurred; only an IOException also triggers the network-timeout
		// handling, here with DO_NOTHING_MODE_WEBSERVICE.
		return foundError;
	}

}
