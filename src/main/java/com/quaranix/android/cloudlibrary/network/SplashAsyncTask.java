/*
 * Runs startup work in the background. It first applies any pending data upgrade, then loads
 * service data through DataFetcher, but only when a library user is already set up. The result is
 * always null, so the task's work lies only in its side effects. getWebServiceMode uses the same
 * setup check to choose between the offline and quit-app modes.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.quaranix.android.cloudlibrary.util.UpgradeUtil;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import java.io.IOException;

/**
 * This class checks if this is a new user, upgrades DB's, data and gets the service data
 */
public class SplashAsyncTask extends WebResponseAsyncTask< Void >
{
	public SplashAsyncTask( final Context _context )
	{
		super( _context );
	}
	
	/**
	 * Supplies the offline alert title from string resources through the task's context.
	 */
	@Override
	public String getAlertTitle( )
	{
		return _context.getString( R.string.intro_offline_title );
	}

	@Override
	public String getAlertMessage( )
	{
		return _context.getString( R.string.intro_offline_message );
	}
		
	@Override
	protected int getWebServiceMode( )
	{
		// Evaluated on each call, so the mode follows the setup state at the time of the failure.
		return LibraryUserHelper.isUserSetup( ) ? OFFLINE_MODE_WEBSERVICE : QUIT_APP_MODE_WEB_WEBSERVICE;
	}
	
	@Override
	protected String getTag( )
	{
		return "SplashAsyncTask";
	}

	@Override
	protected Void doInBackground( )
	{		
		// Upgrade data if necessary before continuing
		UpgradeUtil.doUpgradeIfNecessary();
		
		// The upgrade runs before this check and outside the try, so an exception thrown by it is
		// not caught here.
		if( LibraryUserHelper.isUserSetup( ) )
		{
			try
			{
				DataFetcher.populateServiceData( );
			}
			catch( IOException e )
			{
				AndroidLog.printStackTrace( getTag( ), e );
				dealWithNetworkTimeoutOrDisconnect( getWebServiceMode() );
			}
			catch( Exception e )
			{
				AndroidLog.printStackTrace( getTag( ), e );
			}
		}

		// Null is returned on every path, including after a caught failure.
		return null;
	}
}
