package com.quaranix.android.cloudlibrary.util;

import android.os.Environment;
import android.util.Log;

import com.quanerel.audioengine.exceptions.AudioEngineException;
import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.util.StorageUtils;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.network.sync.threads.HoldListTask;
import com.quaranix.android.cloudlibrary.network.sync.threads.LoanedDocumentsTask;
import com.quaranix.book.ReadBook;
import com.quaranix.book.util.PausableExecutor;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.AudioBookFulfillment;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.datacontract.shared.MaxLoanTime;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.logging.Diagnostics;
import com.utility.android.base.network.APIRequest;
import com.utility.android.base.network.PojoMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * BookMaintenance
 * 
 * Class to handle documents as they are returned/checked out/deleted/etc
 *
 */
public class BookMaintenance {

	/**
	 * Created on the first getInstance() call. Constructing it also creates the shared queue and
	 * executor that submit(), pause() and resume() depend on.
	 */
	private static BookMaintenance instance;
	
	private static final String TAG = "BookMaintenance";
	
	/**
	 * Resolved once, when the class loads. Storage mounted or changed later is not picked up.
	 */
	private static final String DIGITAL_EDITIONS_PATH = Environment.getExternalStorageDirectory().toString() + "/Digital Editions/";
	
	/**
	 * These are static and shared by every instance. The constructor creates them only while they
	 * are still null, so every instance reuses the one executor.
	 */
	private static PausableExecutor executor;
	private static LinkedBlockingQueue<Runnable> queue;
	
	
	/**
	 * Default Constructor
	 */
	public BookMaintenance() {
		//Init thread stuff
		if (queue == null) {
			//Lazy init the queue
			queue = new LinkedBlockingQueue<Runnable>();
		}
		
		if (executor == null) {
			// A pool of one thread over an unbounded queue runs submitted tasks one at a time, in
			// order. A slow task delays everything queued behind it.
			executor = new PausableExecutor(1, 1, 0, TimeUnit.NANOSECONDS, queue);
		}
		
	}
	
	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static synchronized BookMaintenance getInstance() {
		if (instance  == null) {
			instance = new BookMaintenance();
		}
		
		return instance;
	}
	
	/**
	 * Updates the local cache of the reading list.
	 */
	public static void updateReadingList() {
		  // Returns at once. The refreshed list is stored by the task, not returned here.
		  Thread t = new LoanedDocumentsTask();
          t.setPriority(Thread.MIN_PRIORITY);
          t.start();
	}
	
	/**
	 * Updates the local cache of the reading list synchronously (waits for the task to finish executing before 
	 * exiting the method).
	 */
	public static void updateReadingListSync() {
		  Thread t = new LoanedDocumentsTask();
          t.start();
		  
          // Polls every 100 ms until the task thread ends. An interrupt is only logged, so this
          // call keeps waiting.
          while (t.isAlive()) {
        	  try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				AndroidLog.w(TAG, "Interrupted while waiting for loanedDocuments task");
			}
          }
	}
	
	/**
	 * Updates the local cache of the holds list.
	 */
	public static void updateHoldsList() {
		
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                HoldListTask heldDocuments = new HoldListTask();
                heldDocuments.start();
                
            }
        };
        AndroidLog.d(TAG, "Min priority: " + Thread.MIN_PRIORITY);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
		
	}
	
	/**
	 * Delete all ebooks from the documents directory on the device.
	 */
	public static void deleteAllFromDocumentDirectory() {
    	// Runs in the background. Callers get no signal when the deletion has finished.
    	Thread deleteThread = new Thread() {
        		@Override
        		public void run() {
        		//loop through everything in the documents directory and delete it
        			AndroidLog.d(TAG, "EBOOK Directory" + DIGITAL_EDITIONS_PATH);
        			File documentDir = new File(DIGITAL_EDITIONS_PATH);
        			
        			// listFiles() returns null when the directory is missing or is not a
        			// directory. In that case nothing is deleted.
        			File[] documentFiles = documentDir.listFiles();
        			if (documentFiles != null)
        			{
        				for (File f : documentFiles)
        				{
        					deleteFile(f);
        				}
        			}
        			
        			AndroidLog.i(TAG, "Done deleting ebook files");
        		}
    	};
    	deleteThread.setPriority(Thread.MIN_PRIORITY);
    	deleteThread.start();
		
	}
	
	/**
	 * Delete all audiobooks from the audio directory on the device.
	 */
	public static void deleteAllFromAudioDirectory() {
    	Thread deleteThread = new Thread() {
        		@Override
        		public void run() {
        			// For each engine, downloads are cancelled before files are deleted, so no
        			// download keeps writing into files being removed.
        			Collection<AudioEngine> audioEngines = Globals.getInstance().getAudioEngines();
    				if (audioEngines != null) {
    					for (AudioEngine audioEngine : audioEngines) {
    						try {
    							//Cancel any active downloads
    							Globals.getInstance().getAudioEngine(audioEngine.getSession()).getDownloadEngine().cancelAll();
    							//Delete all downloaded files
    							Globals.getInstance().getAudioEngine(audioEngine.getSession()).getDownloadEngine().deleteAll();				
    						} catch (AudioEngineException e) {
    							// If the SDK fails, the contents of the audio directory are wiped
    							// by hand. This repeats for every engine that fails.
    							AndroidLog.printStackTrace(TAG, e);
    							//delete audio directory
    			    			String audioDir = new StorageUtils().getAudioDir(UtilityApplication.getAppContext());
    			    			AndroidLog.d(TAG, "Audio Directory" + audioDir);
    			    			File audioDirectory = new File(audioDir);
    			    			
    			    			File[] audioFiles = audioDirectory.listFiles();
    			    			if (audioFiles != null)
    			    			{
    			    				for (File f : audioFiles)
    			    				{
    			    					deleteFile(f);
    			    				}
    			    			}
    						}
    					}		
    				}
    				AndroidLog.i(TAG, "Done deleting audio files using Quanerel SDK.");
    				// Remove anything the SDK may have left behind.
    				AndroidLog.i(TAG, "Deleting any extra files that could have been left behind");
    				// Runs whether or not the SDK calls succeeded, and removes the audio directory
    				// itself, not just its contents.
    				String audioDir = new StorageUtils().getAudioDir(UtilityApplication.getAppContext());
	    			AndroidLog.d(TAG, "Audio Directory" + audioDir);
	    			File audioDirectory = new File(audioDir);
	    			try {
		    		    FileUtils.deleteDirectory(audioDirectory);
		    		} catch (IOException ioe) {
		    			AndroidLog.e(TAG, "IOException - Failed to delete audioDir", ioe);
		    	        // Nothing really to do here.
		    		} catch (IllegalArgumentException iae) {
		    			AndroidLog.e(TAG, "IllegalArgumentException - Failed to delete audioDir", iae);
		    	        // Nothing really to do here.
		    		}
        		}
    	};
    	deleteThread.setPriority(Thread.MIN_PRIORITY);
    	deleteThread.start();
		
	}
	
	/**
	 * Delete expired files.
	 */
	public static void cleanUpDocumentDirectory() {
    	Thread deleteThread = new Thread() {
    		@Override
    		public void run() {
    		super.run();
			
    			// Built once and used for both directories. Ebook names and audio fulfillment IDs
    			// are matched against the same set.
    			HashSet<String> inUseFiles = getInUseFiles();
    			
    			//delete expired files from the ebook and audio directories, keeping the in-use ones
        		String audioDir = new StorageUtils().getAudioDir(UtilityApplication.getAppContext());
        		AndroidLog.d(TAG, "EBOOK Directory" + DIGITAL_EDITIONS_PATH);
        		AndroidLog.d(TAG, "Audio Directory" + audioDir);
        		deleteExpiredFiles(inUseFiles, DIGITAL_EDITIONS_PATH);
        		// For audio, each entry that is not kept is removed as a whole folder, not file by
        		// file.
        		deleteExpiredFiles(inUseFiles, audioDir, true);
        		
        		
    		}
    	};
    	deleteThread.setPriority(Thread.MIN_PRIORITY);
    	deleteThread.start();
		
	}
	
	/**
	 * Returns a set of files names that should still exist on the device, based on the stored loaned documents
	 * @return the names of the files in use
	 */
	private static HashSet<String> getInUseFiles() {
		// The set holds entry names as they appear in a directory listing. For an ebook that is
		// its document ID and its decoded local file name; for an audiobook it is its fulfillment
		// ID. With no stored loans the set is empty, and only a file's age keeps it from deletion.
		GetLoanedDocumentsResponse lastRefresh = Prefs.getLoanedDocuments();
		
		HashSet<String> documentsCheckedOut = new HashSet<String>();
		
		if (lastRefresh == null || lastRefresh.getResult() == null)
		{
			return documentsCheckedOut; //empty
		}
		
		for (LoanedDocument ld : lastRefresh.getResult()) {
			if (ContentTypeHelper.isEbook(ld.getDocument())) {
				AndroidLog.d(TAG, "Loaned Document Id: " + ld.getDocument().getDocumentID());
				documentsCheckedOut.add(ld.getDocument().getDocumentID());
				
				//get the file name and add its decoded version
				String documentFilePath = ReadBook.getBookLocalFileName(ld.getDocument().getDocumentID());
				AndroidLog.d(TAG, "Loaned document file Id: " + documentFilePath);
				if (documentFilePath != null) {
					File file = new File(documentFilePath);
					String safeFilename = file.getName();
					
					//add the decoded file name, or the raw one if it can't be decoded
					try {
						// URL-decodes the name, so "My%20Book.epub" is stored as "My Book.epub".
						// The encoded name is added only when decoding fails.
						documentsCheckedOut.add(URLDecoder.decode(safeFilename, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						AndroidLog.w(TAG, "Could not decode document file path: " + documentFilePath);
						documentsCheckedOut.add(safeFilename);
					} 
				}
			} else if (ContentTypeHelper.isAudiobook(ld.getDocument())) {
				//get the stored fulfillment metadata (we'll need it to locate the audio directory)
				AudioBookFulfillment audioFulfillment = Prefs.getAudioFulfillment(ld.getDocument().getDocumentID());
			
				//If there is a fulfillment, find the contentId and add it
				if (audioFulfillment != null) {
					AndroidLog.d(TAG, "Checked out Audio Fulfillment Id: " + audioFulfillment.getFulfillmentId() + " for " + ld.getDocument().getDocumentID());
					documentsCheckedOut.add(audioFulfillment.getFulfillmentId());	
				} else {
					// An audiobook with no stored fulfillment adds nothing. Its folder is then
					// protected only by its age.
					AndroidLog.d(TAG, "Could not find fulfillment for audiobook with documentId: " + ld.getDocument().getDocumentID());
				}
			}
		}
		
		return documentsCheckedOut;
	}
	
	/**
	 * Will delete any files that are considered expired. An expired file is any file that is not flagged as inUse, and for
	 * which loanPeriod has expired.
	 * @param safeFiles
	 * @param path
	 */
	private static void deleteExpiredFiles(HashSet<String> safeFiles, String path) {
		deleteExpiredFiles(safeFiles, path, false);
	}
	
	/**
	 * Will delete any files that are considered expired. An expired file is any file that is not flagged as inUse, and for
	 * which loanPeriod has expired.
	 * @param safeFiles List of files names that should not be deleted
	 * @param path Directory containing files to delete. If this directory contains unsafe files that have not yet reached their expiration,
	 * they will not be deleted.
	 * @param isAudio True if the files found in path is expected to be audio.  If true, the entire
	 * 				   directory (and all files within) will be deleted.
	 */
	private static void deleteExpiredFiles(HashSet<String> safeFiles, String path, boolean isAudio) {
		
		// An entry with exactly this name is never deleted, whatever its age.
		String nameOfCollectionDir = "thumbnails";

		AndroidLog.d(TAG, "Path: " + path);
		
		AndroidLog.d(TAG, "Safe files:");
		for(String safeFile : safeFiles)
		{
			AndroidLog.v(TAG, "---" + safeFile);
		}
		
		File f = new File(path);
		
		File [] files = f.listFiles();
		if(files != null)
		{
			AndroidLog.d(TAG, "Number of files on the path: " + files.length);
			
			//get the loan period, various flows require this information at this point
			GetLibraryByResponseResult libraryInfo = Prefs.getLibraryInformation();
			// Without library information or a maximum loan time, nothing is deleted at all.
			if(libraryInfo != null)
			{
				MaxLoanTime loanTime = libraryInfo.getMaxLoanTime();
				if(loanTime != null)
				{
					long libraryLoanPeriod = loanTime.toMilliseconds();
					for(File aFile : files)
					{
						//check if this file is considered safe, if it is, move on to the next file in the list
						boolean isRecent = (System.currentTimeMillis() - aFile.lastModified() < libraryLoanPeriod) ? true : false;	 
						// A file is kept if any one of the three tests passes. All three must fail
						// for it to be deleted.
						if(isRecent || safeFiles.contains(aFile.getName()) || nameOfCollectionDir.equals(aFile.getName()))
						{
							//file is safe
							continue;
						}
						else
						{
							AndroidLog.d(TAG, "File path to delete: " + aFile.getName() + ". isAudio: " + isAudio);
							if (isAudio) {
								//Audio is stored in category specific directories that contain more than
								// just the audio files.  Delete the entire folder. 
								try {
									FileUtils.deleteDirectory(aFile);
								} catch (IOException ioe) {
									AndroidLog.e(TAG, "Could not delete audio directory " + aFile.getAbsolutePath(), ioe);
								}
							} else {
								deleteFile(aFile);
							}
						}						
					}
				}
			}
		}
	}

	private static void deleteFile(File aFile)
	{
		// Children are deleted before their parent because File.delete() fails on a non-empty
		// directory. Failures are only logged, and deletion carries on.
		if(aFile.isDirectory())
		{
			for(File child : aFile.listFiles())
			{
				deleteFile(child);
			}
		}
		boolean result = aFile.delete();
		if(result)
		{
			AndroidLog.d(TAG, "Deleting " + aFile.getName() + " was successful");
		}else
		{
			AndroidLog.w(TAG, "Deleting " + aFile.getName() + " failed");
		}
	}
	
	/**
	 * Deletes the specified audiobook from the device, if it exists.    
	 * @param af A fulfillment containing a reference to an audiobook on the device. 
	 */
	public static void deleteAudiobook(AudioBookFulfillment af) {

		// Errors are only logged. The caller is not told whether the audiobook was removed.
		try {
			// Use the audio engine to find the correct folder for the audiobook
			Globals.getInstance().getAudioEngine(af.getSessionKey()).getDownloadEngine().delete(af.getFulfillmentId());
		} catch (AudioEngineException e) {
			AndroidLog.e(TAG, "Could not delete audiobook with contentId: " + af.getFulfillmentId(), e);
		}
		
	}
	
	/**
	 * Get the locally stored list of loaned documents
	 * @return GetLoanedDocumentsResponse populated with the stored LoanedDocuments, or an empty list if none are stored
	 */
	public static GetLoanedDocumentsResponse getOfflineReadingList() 
	{
		// Never returns null. When nothing is stored, the caller gets a response holding an empty
		// list.
		GetLoanedDocumentsResponse lastRefresh = null;

		if (Prefs.getLoanedDocuments() == null) {
			lastRefresh = new GetLoanedDocumentsResponse();
			lastRefresh.setResult(new ArrayList<LoanedDocument>());
		}
		else {
			lastRefresh = Prefs.getLoanedDocuments();	
		}
		
		return lastRefresh;
	}
	
	/**
	 * Make a web service request to get all loaned documents regardless of how they might be used
	 * @return GetLoanedDocumentsResponse populated with the LoanedDocuments gathered from the web service call
	 */
	public static GetLoanedDocumentsResponse getOnlineReadingList() {
		GetLoanedDocumentsResponse gldr = null;
		try {
			// Any failure yields an empty list, so callers cannot tell a failed request from
			// having no loans.
			gldr = CloudApi.getLoanedDocuments(Globals.getInstance().getToken());
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
			//If we couldn't get any results, create a blank list
			gldr = new GetLoanedDocumentsResponse();
			gldr.setResult(new ArrayList<LoanedDocument>());
		}
		return gldr;
	}
	
	/**
	 * Downloads an ACSM file from the server and stores it on the local device.
	 * @return The local filename of the downloaded ACSM, or null, if the download fails
	 */
	public static String downloadACSMFile(final String docId) {
		
		// Runs on the single executor thread. Exceptions are caught inside, so a failed download
		// shows up as a null path, not an ExecutionException.
		Callable<String> downloadTask = new Callable<String>() {
			@Override
			public String call() {
				String offlineFilePath = null;
				
				try {
					Diagnostics.IsOnUIThread("DownloadingACSM FILE");
					offlineFilePath = APIRequest.downloadAcsm(docId, Prefs.getACSMPath(docId));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return offlineFilePath;
			}
		};

		// The caller blocks until this task, and every task queued before it, has run.
		Future<String> bookFuture = submit(downloadTask);
		
		try {
			// Holds the local file path, or null if the download failed.
			String bookId = bookFuture.get();
			return bookId;
		} catch (InterruptedException e) {
			Log.e(TAG, "Caught InterruptedException in downloadACSMFile()", e);
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Log.e(TAG, "Caught ExecutionException in downloadACSMFile()", e);
		}
		
		// Reached only on interruption or an execution failure. Either way the caller gets null.
		return null;
	}
	
	/**
	 * Downloads the audiobook fulfillment information from the server.
	 * @return The fulfillment information required for locating the file, or null if the fulfillment fails
	 */
	public static AudioBookFulfillment downloadAudioFulfillment(String docId)
	{	
		try
		{
			String ret = APIRequest.downloadAudioInfo(docId);
			Log.d(TAG, "Got audio fulfillment response:");
			Log.d(TAG, ret);
			
			//Parse the fulfillment response
			AudioBookFulfillment abf = PojoMapper.fromJson(ret, AudioBookFulfillment.class);
		
			return abf;
		}
		catch(JsonMappingException ex)
		{
			Log.e(TAG, "Caught JsonMappingException in downloadAudioFulfillment", ex);
		}
		catch(JsonParseException ex)
		{
			Log.e(TAG, "Caught JsonParseException in downloadAudioFulfillment", ex);
		}
		catch (IOException e) {
			Log.w(TAG, "Caught IOException in downloadAudioFulfillment", e);
		} 
		catch (Exception e)
		{
			Log.w(TAG, "Caught Exception in downloadAudioFulfillment", e);
		}
		
		// Any failure, including an empty or malformed response, returns null.
		return null;
	}
	
	
	
	
	/**
	 * Submit task for processing. Tasks may be scheduled for processing immediately, but may be executed later depending on other
	 * submitted work.  
	 *  
	 * Any task submitted will not run on the UI thread.
	 * @param task A runnable task
	 * @return
	 */
	public static Future<?> submit(Runnable task) {
		
		//run through getInstance to ensure executor exists
		BookMaintenance.getInstance();
		// The getInstance() call above ensures the executor exists, even before anything else has
		// created an instance.
		return executor.submit(task);
	}
	
	/**
	 * Submit task for processing.  Tasks may be scheduled for processing immediately, but may be executed later depending on other
	 * submitted work.  
	 * 
	 * Any task submitted will not run on the UI thread.
	 * @param task A callable task
	 * @return A future holding the result of running the callable task
	 * @see PausableExecutor.submit(Callable)
	 */
	public static <T> Future<T> submit(Callable<T> task) {
		//run through getInstance to ensure executor exists
		BookMaintenance.getInstance();
		return executor.submit(task);
	}
	
	/**
	 * Halt the execution of more threads, until resume() is called.
	 */
	private static void pause() {
		//run through getInstance to ensure executor exists
		BookMaintenance.getInstance();
		executor.pause();
	}
	
	
	/**
	 * Allow threads in the background to execute, once they are finished the currently executing tasks.
	 */
	private static void resume() {
		//run through getInstance to ensure executor exists
		BookMaintenance.getInstance();
		executor.resume();
	}
	
    /**
     * Checks if external storage is available for read and write. 
     * @return {@code true} if the device used storage is available to read and write files, {@code false} otherwise.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only when fully mounted. A read-only mount counts as readable but not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Checks if external storage is available to at least read.
     * @return {@code true} if the device used storage is available to read files, {@code false} otherwise.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    
    
}
