package com.peldevo.dlreader.jni;

import android.net.Uri;

import com.quaranix.book.util.DRMProcessorClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashSet;

/**
 * RMDRMProcessorClient receives the results of RMSDK DRM operations and passes them on to DRMProcessorClient.
 * 
 */
public final class RMDRMProcessorClient
{
	private static final String TAG = "DL Reader [RMDRMProcessorClient]";
	private HashSet<String> errorMessages = null;
	private String fulfillmentUri = null;
	private String followUpUrl = null;

	/**
	 * Default constructor.
	 */
	public RMDRMProcessorClient()
	{
		errorMessages = new HashSet<String>();
	}

    /*
     * Prevent cloning by disallowing it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Builds a Uri from the stored path alone, with no scheme or authority, so the value is not
     * parsed as a URL.
     */
    private Uri getFulfillmentUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.path(fulfillmentUri);
		return builder.build();
	}

	private Uri getFollowUpUri() {
		Uri uri = null;
		// Null when no follow-up URL was received; finishJoinAccounts then gets a null Uri.
		if(followUpUrl != null) uri = Uri.parse(followUpUrl);
		return uri;
	}

	/**
	 * Receives an error message from JNI if an activation, deactivation, or fulfillment process does not complete successfully.
	 *
	 * @param errorMessage Detailed error message returned from RMSDK
	 */
	public void receiveErrorFromJNI(String errorMessage)
	{
		errorMessages.add(errorMessage);
	}

	/**
	 * Receives a file name from JNI after a successful fulfillment to the device. This must be called before fulfillmentFinished().
	 *
	 * @param filename Name of the fulfilled book file from RMSDK
	 */
	public void receiveFulfillmentFilenameFromJNI(String filename)
	{
		if (filename.contains("file://"))
		{
			File mnt = new File("/mnt" + URLDecoder.decode(filename.replace("file://", "")));
			if (mnt.exists()) {
				filename = filename.replace("file://", "/mnt");
			}
			else {
				filename = filename.replace("file://", "");
			}
		}
		// Percent escapes are decoded, so "%20" becomes a space; URLDecoder also turns "+" into a
		// space.
		fulfillmentUri = URLDecoder.decode(filename);
	}

	/**
	 * Receives a follow up URL from RMSDK if the publisher requests extra activation steps. This must be called before joinAccountsFinished();
	 * 
	 * @param url The follow up activation request URL
	 */
	public void receiveURLFromJNI(String url)
	{
		followUpUrl = url;
	}

	public native String[] getListOfActivatedUsers();
	public native byte[] getDeviceFingerprint();
	public native void activateDevice(String account, String password, String domain, Object callback);

    /**
     * Joins additional accounts to this device.
     *
     * @param account Adobe ID for the account to join
     * @param password Password for the account to join
     * @param domain Domain for which resource the account will join
     * @param callback DRMProcessorClientInterface instance to receive result data
     */
	public native void joinAccounts(String account, String password, String domain, Object callback);

    /**
     * Deactivates the device.
     *
     * @param callback DRMProcessorClientInterface instance to receive result data
     */
	public native void deactivateDevice(Object callback);

	public native byte[] signChallenge(String challenge, String signStr);
	public native RMActivationRecord[] getListOfActivations();
	public native void fulfillBook(String acsmData, RMDRMProcessorClient callback, String destinationFolder);

    /**
     * Activates accounts joined to the device.
     *
     * @param callback DRMProcessorClientInterface instance to receive result data
     */
	public native void activateJoinedAccounts(Object callback);

	/**
	 * To be called after an asynchronous activation operation completes. Will make a delegation call to DRMProcessorClient.
	 */
	public void activationFinished()
	{
		// The same set object is handed over and then emptied when the call returns, so the callee
		// must finish with it or copy it first.
		DRMProcessorClient.getInstance().finishActivation(errorMessages);
		errorMessages.clear();
	}

	/**
	 * To be called after an asynchronous deactivation operation completes. Will make a delegation call to DRMProcessorClient.
	 */
	public void deactivationFinished()
	{
		DRMProcessorClient.getInstance().finishDeactivation(errorMessages);
		errorMessages.clear();
	}

	/**
	 * To be called after an asynchronous fulfillment operation completes. Will make a delegation call to DRMProcessorClient.
	 */
	public void fulfillmentFinished()
	{
		// The Uri is built before the filename is reset; the reset stops a stale path from
		// reaching the next fulfillment.
		DRMProcessorClient.getInstance().finishFulfillment(errorMessages, getFulfillmentUri());
		errorMessages.clear();
		fulfillmentUri = null;
	}

	/**
	 * To be called after an asynchronous join accounts operation completes. Will make a delegation call to DRMProcessorClient.
	 */
	public void joinAccountsFinished()
	{
		// The Uri is read before the URL is reset, so the follow-up URL is delivered once and not
		// carried into the next join.
		DRMProcessorClient.getInstance().finishJoinAccounts(errorMessages, getFollowUpUri());
		errorMessages.clear();
		followUpUrl = null;
	}
}
