/*
 * Asks the server, keyed by the library id saved in Prefs, whether this library must migrate, and
 * returns the store URL when it must. A null result, a false migrate flag or any exception all
 * give null. Only an IOException is also passed to dealWithNetworkTimeoutOrDisconnect.
 */
package com.quaranix.android.cloudlibrary.network;

import android.content.Context;

import com.quaranix.android.cloudlibrary.network.abstraction.WebResponseAsyncTask;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetMigrateInformationResponse;
import com.utility.android.base.datacontract.response.GetMigrateInformationResult;
import com.utility.android.base.logging.AndroidLog;

import java.io.IOException;

/**
 * Background task to check for migration information.
 */
public class MigrationInformationAsyncTask extends WebResponseAsyncTask< String >
{

	public MigrationInformationAsyncTask( final Context context )
	{
		super( context );
	}

	@Override
	protected String getTag( )
	{
		return "MigrationInformationAsyncTask";
	}

	@Override
	protected String doInBackground( )
	{
		try
		{
			// No session token is sent, because the lookup uses only the stored library id.
			final GetMigrateInformationResponse response = CloudApi.getMigrationInformation( Prefs.getLibraryId( ) );

			// A null response here throws a NullPointerException, which the generic catch logs
			// before null is returned.
			final GetMigrateInformationResult migrateResult = response.getResult( );
			if( migrateResult != null && migrateResult.migrateFlag( ) )
			{
				return migrateResult.getStoreUrl( );
			}
		}
		catch( IOException e )
		{
			AndroidLog.printStackTrace( getTag( ), e );
			dealWithNetworkTimeoutOrDisconnect( getWebServiceMode( ) );
		}
		catch( Exception e )
		{
			AndroidLog.printStackTrace( getTag( ), e );
		}
		
		return null;
	}
	
	@Override
	protected int getWebServiceMode( )
	{
		// This task reports DO_NOTHING_MODE_WEBSERVICE, and that mode is what
		// dealWithNetworkTimeoutOrDisconnect receives on an I/O failure.
		return DO_NOTHING_MODE_WEBSERVICE;
	}

}
