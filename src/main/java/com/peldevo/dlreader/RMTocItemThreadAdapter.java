/*
 * Static wrappers that run each RMTocItem getter or setter as a task submitted to
 * ReadBook.getInstance() and block on its Future until it completes. Getters return null on
 * failure, except getChildCount, which returns 0; setters return nothing, so their failures are
 * only printed. Items returned by getChild go through these same wrappers.
 */
package com.peldevo.dlreader;

import com.peldevo.dlreader.jni.RMTocItem;
import com.quaranix.book.ReadBook;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class RMTocItemThreadAdapter {
    /**
     * Blocks until the item has been released; failure is only printed.
     */
    public static void release(final RMTocItem tocItem){
        Runnable release = new Runnable(){
            public void run(){
                tocItem.release();
            }
        };
 
        Future<?> releaseFuture = ReadBook.getInstance().submit(release);
        try {
            releaseFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null on failure, the same as when the item itself has no location.
     */
    public static String getLocation(final RMTocItem tocItem){
        String retVal = null;
        
        Callable<String> getLocation = new Callable<String> () {
            public String call(){
                return tocItem.getLocation();
            }
        };
        
        Future<String> getLocationFuture = ReadBook.getInstance().submit(getLocation);
        try {
            retVal = getLocationFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;            
    }
    
    /**
     * Blocks until the new location has been set, so a following getLocation sees it unless the
     * set failed.
     */
    public static void setLocation(final RMTocItem tocItem, final String location){
        Runnable setLocation = new Runnable(){
            public void run(){
                tocItem.setLocation(location);
            }
        };
 
        Future<?> setLocationFuture = ReadBook.getInstance().submit(setLocation);
        try {
            setLocationFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Null on failure; TocAdapter shows null as an empty title.
     */
    public static String getTitle(final RMTocItem tocItem){
        String retVal = null;
        
        Callable<String> getTitle = new Callable<String> () {
            public String call(){
                return tocItem.getTitle();
            }
        };
        
        Future<String> getTitleFuture = ReadBook.getInstance().submit(getTitle);
        try {
            retVal = getTitleFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;             
    }
    
    /**
     * Blocks until the title has been written; failure is only printed.
     */
    public static void setTitle(final RMTocItem tocItem, final String title){
        Runnable setTitle = new Runnable(){
            public void run(){
                tocItem.setTitle(title);
            }
        };
 
        Future<?> setTitleFuture = ReadBook.getInstance().submit(setTitle);
        try {
            setTitleFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * index is passed through unchecked; any error thrown for a bad index is caught and gives
     * null.
     */
    public static RMTocItem getChild(final RMTocItem tocItem, final int index){
        RMTocItem retVal = null;
        
        Callable<RMTocItem> getChild = new Callable<RMTocItem> () {
            public RMTocItem call(){
                return tocItem.getChild(index);
            }
        };
        
        Future<RMTocItem> getChildFuture = ReadBook.getInstance().submit(getChild);
        try {
            retVal = getChildFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return retVal;              
    }
    
    /**
     * Starts at 0 so that any failure returns 0 children.
     */
    public static int getChildCount(final RMTocItem tocItem){
        int retVal = 0;
        
        Callable<Integer> getChildCount = new Callable<Integer> () {
            public Integer call(){
                return tocItem.getChildCount();
            }
        };
        
        Future<Integer> getChildCountFuture = ReadBook.getInstance().submit(getChildCount);

        try {
            // If the task returns null, intValue throws NullPointerException, which the catch also
            // turns into the default 0.
            retVal = getChildCountFuture.get().intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retVal;              
    }
}
