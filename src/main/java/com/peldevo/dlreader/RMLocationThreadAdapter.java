/*
 * Runs each RMLocation call as a task submitted to ReadBook.getInstance() and blocks on its
 * Future, so callers wait for the result. Failures are printed and turned into a fallback value:
 * null for the bookmark, NaN for the page position and 0 for a comparison.
 */
package com.peldevo.dlreader;

import com.peldevo.dlreader.jni.RMLocation;
import com.quaranix.book.ReadBook;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class RMLocationThreadAdapter {
    /**
     * Blocks until the release has run; failure is only printed.
     */
    public static void release(final RMLocation location){
        Runnable release = new Runnable(){
            public void run(){
                location.release();
            }
        };
        
        Future<?> releaseFuture = ReadBook.getInstance().submit(release);
        try {
            releaseFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static double getPagePosition(final RMLocation location){
        Double retVal = null;
        Callable<Double> getPagePosition = new Callable<Double> () {
            public Double call(){
                return location.getPagePosition();
            }
        };
        
        Future<Double> getPagePositionFuture = ReadBook.getInstance().submit(getPagePosition);
        try {
            retVal = getPagePositionFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        // A null result, which a failed task produces, becomes NaN; callers must test with
        // Double.isNaN, because NaN compares unequal even to itself.
        return retVal != null ? retVal.doubleValue() : Double.NaN;
    }
    
    /**
     * Returns null on failure, the same as when the location itself has no bookmark.
     */
    public static String getBookmark(final RMLocation location){
        String retVal = null;
        
        Callable<String> getBookmark = new Callable<String>() {
            public String call(){
                return location.getBookmark();
            }
        };
        
        Future<String> getBookmarkFuture = ReadBook.getInstance().submit(getBookmark);
        try {
            retVal = getBookmarkFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;            
    }
    
    /**
     * The result must be exactly -1, 0 or 1. Any other value throws AssertionFailedError. A failed
     * call returns 0.
     */
    public static int compareTo(final RMLocation location, final RMLocation another) throws AssertionFailedError{
        Integer retVal = null;
        
        Callable<Integer> compareTo = new Callable<Integer>() {
            public Integer call(){
                return location.compareTo(another);
            }
        };
        
        // Both locations are captured by the task, so the comparison runs on the submitted task
        // rather than on the caller's thread.
        Future<Integer> compareToFuture = ReadBook.getInstance().submit(compareTo);        
        try {
            retVal = compareToFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (retVal == null) {
            return 0;
        }
        Assert.assertTrue(retVal.intValue() == -1 || retVal.intValue() == 0 || retVal.intValue() == 1);
        // Auto-unboxed here; the null case was handled above.
        return retVal;        
    }
}
