package com.quaranix.book.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.peldevo.dlreader.jni.RMActivationRecord;
import com.peldevo.dlreader.jni.RMDRMProcessorClient;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the reading engine's DRM: activates the device, fulfils a loan's fulfilment
 * document to a book file in the ebook folder, and tells the registered listeners when each has
 * finished. Every call runs on the ReadBook thread and returns after its listeners were told, as
 * the engine reports back through RMDRMProcessorClient before its call returns.
 */
public class DRMProcessorClient {
	private static final String TAG = "DRMProcessorClient";
	/**
	 * The folder books are fulfilled to; BookMaintenance removes the expired ones from it.
	 */
	private static final String DIGITAL_EDITIONS_PATH = Environment.getExternalStorageDirectory().toString() + "/Digital Editions/";

	private static DRMProcessorClient instance = null;

	private final RMDRMProcessorClient rmClient = new RMDRMProcessorClient();
	private final List<DRMProcessorClientListener> listeners = new CopyOnWriteArrayList<DRMProcessorClientListener>();
	private volatile List<RMActivationRecord> activations = Collections.emptyList();
	private boolean displayError = false;

	public static synchronized DRMProcessorClient getInstance() {
		if (instance == null) {
			instance = new DRMProcessorClient();
		}
		return instance;
	}

	public void registerListener(DRMProcessorClientListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(DRMProcessorClientListener listener) {
		listeners.remove(listener);
	}

	/**
	 * When set, the errors of the operations that follow are written to the error log.
	 */
	public void setDisplayError(boolean displayError) {
		this.displayError = displayError;
	}

	/**
	 * The device's activation records as last read; updateActivationRecords reads them again.
	 */
	public List<RMActivationRecord> getActivations() {
		return activations;
	}

	public void updateActivationRecords() {
		RMActivationRecord[] records = rmClient.getListOfActivations();
		activations = records == null ? Collections.<RMActivationRecord>emptyList()
				: Collections.unmodifiableList(new ArrayList<RMActivationRecord>(Arrays.asList(records)));
	}

	public void activateDevice(String vendorId, String password, String authProvider) {
		rmClient.activateDevice(vendorId, password, authProvider, rmClient);
	}

	/**
	 * Fulfils the fulfilment document at acsmPath into the ebook folder.
	 */
	public void fulfillItem(String catalogId, String acsmPath, String userId) {
		Log.i(TAG, "Fulfilling " + catalogId + " for user " + userId);
		String acsm;
		try {
			acsm = FileUtils.readFileToString(new File(acsmPath), "UTF-8");
		} catch (Exception e) {
			Set<String> errors = new HashSet<String>();
			errors.add("E_IO_CANNOT_OPEN " + acsmPath);
			finishFulfillment(errors, null);
			return;
		}
		rmClient.fulfillBook(acsm, rmClient, DIGITAL_EDITIONS_PATH);
	}

	public void finishActivation(Set<String> errorMessages) {
		updateActivationRecords();
		Set<String> errors = report(errorMessages);
		for (DRMProcessorClientListener listener : listeners) {
			listener.onActivationFinished(errors);
		}
	}

	public void finishDeactivation(Set<String> errorMessages) {
		updateActivationRecords();
		report(errorMessages);
	}

	public void finishFulfillment(Set<String> errorMessages, Uri fulfilledFileUri) {
		Set<String> errors = report(errorMessages);
		for (DRMProcessorClientListener listener : listeners) {
			listener.onFulfillmentFinished(errors, fulfilledFileUri);
		}
	}

	public void finishJoinAccounts(Set<String> errorMessages, Uri followUpUri) {
		updateActivationRecords();
		report(errorMessages);
	}

	/**
	 * A copy of the engine's errors, which it clears once the listeners return.
	 */
	private Set<String> report(Set<String> errorMessages) {
		Set<String> errors = new HashSet<String>(errorMessages);
		if (displayError && !errors.isEmpty()) {
			Log.e(TAG, "DRM errors: " + errors);
		}
		return errors;
	}
}
