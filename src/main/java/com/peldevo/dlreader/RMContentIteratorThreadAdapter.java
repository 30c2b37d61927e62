/*
 * Each static method wraps one RMContentIterator call in a Runnable or Callable, submits it with
 * ReadBook.submit and blocks on the Future until the call finishes, so the caller's thread waits
 * for every step. Any failure, whether thrown by the iterator, by the task or by an interrupted
 * wait, is only printed; methods with a result then return null, which callers cannot tell apart
 * from the iterator itself returning null. Release must be the last call made on an iterator.
 */
package com.peldevo.dlreader;

import com.peldevo.dlreader.jni.RMContentIterator;
import com.peldevo.dlreader.jni.RMLocation;
import com.quaranix.book.ReadBook;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class RMContentIteratorThreadAdapter {
    /**
     * Blocks until the iterator has been released or the release has failed; a failure is only
     * printed, so the caller cannot detect it.
     */
    public static void release(final RMContentIterator iterator){
        Runnable release = new Runnable(){
            public void run(){
                iterator.release();
            }
        };
        
        Future<?> releaseFuture = ReadBook.submit(release);
        try {
            // Waiting here means the release has run (or failed) before this method returns.
            releaseFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the task fails, as well as when the iterator reports no location.
     */
    public static RMLocation getCurrentLocation(final RMContentIterator iterator){
        RMLocation retVal = null;
        
        Callable<RMLocation> getCurrentLocation = new Callable<RMLocation> () {
            public RMLocation call(){
                return iterator.getCurrentLocation();
            }
        };
        
        Future<RMLocation> getCurrentLocationFuture = ReadBook.submit(getCurrentLocation);
        try {
            retVal = getCurrentLocationFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;       
    }
    
    /**
     * The flags are passed unchanged to iterator.next; the returned string, or null on failure,
     * comes back to the caller.
     */
    public static String next(final RMContentIterator iterator, final int flags){
        String retVal = null;
        
        Callable<String> next = new Callable<String>() {
            public String call(){
                return iterator.next(flags);
            }
        };
        
        Future<String> nextFuture = ReadBook.submit(next);
        try {
            retVal = nextFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;   
    }
    
    /**
     * Mirror of next, moving backwards with the same flags and the same null-on-failure result.
     */
    public static String previous(final RMContentIterator iterator, final int flags){
        String retVal = null;
        
        Callable<String> previous = new Callable<String>() {
            public String call(){
                return iterator.previous(flags);
            }
        };
        
        Future<String> previousFuture = ReadBook.submit(previous);
        try {
            retVal = previousFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;   
    }
    
    /**
     * charsToGet is forwarded unchecked; whitespace collapsing is done by the iterator, and null
     * comes back on failure.
     */
    public static String getNextNCharsAndCollapseWhitespace(final RMContentIterator iterator, final int charsToGet){
        String retVal = null;
        
        Callable<String> getNextNChars = new Callable<String>() {
            public String call(){
                return iterator.getNextNCharsAndCollapseWhitespace(charsToGet);
            }
        };
        
        Future<String> getNextNCharsFuture = ReadBook.submit(getNextNChars);
        try {
            retVal = getNextNCharsFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;      
    }
    
    /**
     * Backward counterpart of getNextNCharsAndCollapseWhitespace, with the same null-on-failure
     * result.
     */
    public static String getPreviousNCharsAndCollapseWhitespace(final RMContentIterator iterator, final int charsToGet){
        String retVal = null;
        
        Callable<String> getPrevNChars = new Callable<String>() {
            public String call(){
                return iterator.getPreviousNCharsAndCollapseWhitespace(charsToGet);
            }
        };
        
        Future<String> getPrevNCharsFuture = ReadBook.submit(getPrevNChars);
        try {
            retVal = getPrevNCharsFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;      
    }
}
