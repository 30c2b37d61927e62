/*
 * Wraps an RMBook so that almost every query and command is packaged as a Callable or Runnable,
 * passed to ReadBook.submit, and awaited with Future.get, so the caller blocks until the ReadBook
 * thread has run it. Each wrapper catches any exception from the wait, prints its stack trace and
 * returns a fixed default instead of throwing, so callers must treat those defaults as possible
 * failures. A few members touch mBook directly on the calling thread: getBook, isRightToLeft,
 * jumpToPage and the mime-type switch in getSingleWord. The helpers checkForPageLink and
 * getSingleWord are built from the wrappers and turn a screen point into a link's data or into a
 * TextRange covering one word.
 */
package com.peldevo.dlreader;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.peldevo.dlreader.jni.RMBook;
import com.peldevo.dlreader.jni.RMContentIterator;
import com.peldevo.dlreader.jni.RMContentIteratorFlags;
import com.peldevo.dlreader.jni.RMHitTestFlags;
import com.peldevo.dlreader.jni.RMLinkInfo;
import com.peldevo.dlreader.jni.RMLocation;
import com.peldevo.dlreader.jni.RMTocItem;
import com.quaranix.book.ReadBook;
import com.quaranix.book.util.TextRange;
import com.utility.android.base.logging.AndroidLog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import pl.polidea.treeview.TreeBuilder;

/**
 * The RMBookAdapter wraps an RMBook object on a separate thread using the ReadBook static thread facility. Calls are
 * submitted to that thread and the calling thread is blocked until the submitted call has completed, for methods
 * with a return value (BLOCKING READ OPERATIONS) as well as for methods without one (BLOCKING WRITE OPERATIONS).
 *
 * @see ReadBook
 */
public class RMBookAdapter {
    /**
     * Log tag shared by the AndroidLog and android.util.Log calls in this class.
     */
    private static final String TAG = "DL Reader [BookAdapter]";
    /**
     * The wrapped book. Each Callable and Runnable below reads this field when it runs on the
     * ReadBook thread, not when it is created. It is assigned only in the constructor.
     */
    private RMBook mBook;

    /**
     * Stores the book without checking it; a null book in a wrapper surfaces as an exception
     * inside the submitted task, which the wrapper turns into a printed stack trace and its
     * default value.
     */
    public RMBookAdapter(RMBook book) {
        mBook = book;
    }

    /**
     * Hands out the raw book; calls made on it directly run on the caller's thread rather than
     * through ReadBook.submit.
     */
    public RMBook getBook() {
        return mBook;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#isLastScreen() **/
    public boolean laterPagesAvailable() {
        // Stays false if the wait fails, so an error reads the same as being on the last screen.
        boolean retVal = false;

        Callable<Boolean> laterPagesAvailable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Inverts isLastScreen, so true means the current screen is not the last one.
                return !mBook.isLastScreen();
            }
        };

        // get() below blocks until the task has run on the ReadBook thread; a failure inside the
        // task arrives as an ExecutionException, and an interrupt while waiting as an
        // InterruptedException, and both are caught by the single catch clause.
        Future<Boolean> laterPagesFuture = ReadBook.submit(laterPagesAvailable);
        try {
            retVal = laterPagesFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#isFirstScreen() **/
    public boolean earlierPagesAvailable() {
        // Stays false if the wait fails, so an error reads the same as being on the first screen.
        boolean retVal = false;

        Callable<Boolean> earlierPagesAvailable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Inverts isFirstScreen, so true means the current screen is not the first one.
                return !mBook.isFirstScreen();
            }
        };

        Future<Boolean> earlierPagesFuture = ReadBook.submit(earlierPagesAvailable);
        try {
            retVal = earlierPagesFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#nextScreen() **/
    public void moveToNextLocation() {
        Runnable nextScreen = new Runnable() {
            @Override
            public void run() {
                mBook.nextScreen();
            }
        };

        // Waiting on the Future makes the page turn finish before this method returns, so a read
        // issued afterwards, such as getCurrentLocation, is submitted only once the new screen is
        // in place.
        Future<?> nextScreenFuture = ReadBook.submit(nextScreen);
        try {
            // The Future's value is ignored; only completion matters.
            nextScreenFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#previousScreen() **/
    public void moveToPreviousLocation() {
        Runnable prevScreen = new Runnable() {
            @Override
            public void run() {
                mBook.previousScreen();
            }
        };

        Future<?> prevScreenFuture = ReadBook.submit(prevScreen);
        try {
            prevScreenFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getCurrentLocation() **/
    public String getCurrentLocation() {
        // Stays null if the wait fails.
        String retVal = null;

        Callable<String> getCurrentLocation = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getCurrentLocation();
            }
        };

        Future<String> laterPagesFuture = ReadBook.submit(getCurrentLocation);
        try {
            retVal = laterPagesFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getStartOfCurrentScreen() **/
    public String getStartOfCurrentScreen() {
        // Stays null if the wait fails.
        String retVal = null;

        Callable<String> getStartOfScreen = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getStartOfCurrentScreen();
            }
        };

        Future<String> getStartScreenFuture = ReadBook.submit(getStartOfScreen);
        try {
            retVal = getStartScreenFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getEndOfCurrentScreen() **/
    public String getEndOfCurrentScreen() {
        // Stays null if the wait fails.
        String retVal = null;

        Callable<String> getEndOfScreen = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getEndOfCurrentScreen();
            }
        };

        Future<String> getEndScreenFuture = ReadBook.submit(getEndOfScreen);
        try {
            retVal = getEndScreenFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getBeginningLocation() **/
    public String getBeginningLocation() {
        // Stays null if the wait fails.
        String retVal = null;

        Callable<String> getBeginningLocation = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getBeginningLocation();
            }
        };

        Future<String> getBeginningLocFuture = ReadBook.submit(getBeginningLocation);
        try {
            retVal = getBeginningLocFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getEndLocation() **/
    public String getEndLocation() {
        // Stays null if the wait fails.
        String retVal = null;

        Callable<String> getEndLocation = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getEndLocation();
            }
        };

        Future<String> getEndLocFuture = ReadBook.submit(getEndLocation);
        try {
            retVal = getEndLocFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#compareLocations(String, String) **/
    public int compareLocations(final String loc1, final String loc2) {
        // Stays 0 if the wait fails; both locations are passed through unchanged as captured final
        // parameters.
        int retVal = 0;

        Callable<Integer> compareLocations = new Callable<Integer>() {
            @Override
            public Integer call() {
                return mBook.compareLocations(loc1, loc2);
            }
        };

        Future<Integer> compareLocFuture = ReadBook.submit(compareLocations);
        try {
            retVal = compareLocFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#jumpToLocation(String) **/
    public void jumpToLocation(final String loc) {
        Runnable jumpToLoc = new Runnable() {
            @Override
            public void run() {
                mBook.jumpToLocation(loc);
            }
        };

        // Blocks until the jump has been carried out, so later reads see the new position.
        Future<?> jumpToLocFuture = ReadBook.submit(jumpToLoc);
        try {
            jumpToLocFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicates whether the book is displaying pages right to left or not
     * @return true if page direction is right-to-left, false if it is not
     */
    public boolean isRightToLeft() {
        // Reads the page direction directly on the calling thread instead of through
        // ReadBook.submit; any page direction other than RIGHT_TO_LEFT gives false.
        return mBook.getPageDirection() == RMBook.PageProgressionDirection.RIGHT_TO_LEFT;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getCurrentPageNumber() **/
    public int getCurrentPageNumber() {
        // Stays -1 if the wait fails; the Integer is unboxed on return.
        Integer retVal = -1;

        Callable<Integer> getCurrentPageNumber = new Callable<Integer>() {
            @Override
            public Integer call() {
                return mBook.getCurrentPageNumber();
            }
        };
        Future<Integer> getPageNumberFuture = ReadBook.submit(getCurrentPageNumber);
        try {
            retVal = getPageNumberFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getPageCount() **/
    public int getPageCount() {
        // Stays -1 if the wait fails; the Integer is unboxed on return.
        Integer retVal = -1;

        Callable<Integer> getPageCount = new Callable<Integer>() {
            @Override
            public Integer call() {
                return mBook.getPageCount();
            }
        };

        Future<Integer> getPageCountFuture = ReadBook.submit(getPageCount);
        try {
            retVal = getPageCountFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** Runs directly on the calling thread, not on the ReadBook thread.
     * @see RMBook#jumpToPage(int) **/
    public void jumpToPage(int pageNum) {
        // The paired verbose logs bracket the call, so a jump that does not return leaves only the
        // first message in the log.
        AndroidLog.v(TAG, "Jumping to page " + pageNum);
        mBook.jumpToPage(pageNum);
        AndroidLog.v(TAG, "Done jumping to page " + pageNum);
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#setRendererViewport(double, double) **/
    public void setViewport(final double width, final double height) {
        Runnable setViewport = new Runnable() {
            @Override
            public void run() {
                mBook.setRendererViewport(width, height);
            }
        };

        // Blocks until the new viewport is applied, so a query submitted afterwards is laid out
        // for the new size.
        Future<?> setViewportFuture = ReadBook.submit(setViewport);
        try {
            setViewportFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** BLOCKING WRITE OPERATION
     * @see RMBook#setFontSize(double) **/
    public void setFontSize(final double size) {
        Runnable setFontSize = new Runnable() {
            @Override
            public void run() {
                mBook.setFontSize(size);
            }
        };

        // Blocks until the new font size is applied before returning.
        Future<?> setFontSizeFuture = ReadBook.submit(setFontSize);
        try {
            setFontSizeFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getFontSize() **/
    public double getFontSize() {
        // Stays 0.0 if the wait fails.
        Double retVal = 0.0;

        Callable<Double> getFontSize = new Callable<Double>() {
            @Override
            public Double call() {
                return mBook.getFontSize();
            }
        };

        Future<Double> getFontSizeFuture = ReadBook.submit(getFontSize);
        try {
            retVal = getFontSizeFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#setPageMode(RMBook.PagingMode) **/
    public void setPageMode(final RMBook.PagingMode pageMode) {
        // A second final copy of the already final parameter; the Runnable captures pm.
        final RMBook.PagingMode pm = pageMode;

        Runnable setPageMode = new Runnable() {
            @Override
            public void run() {
                mBook.setPageMode(pm);
            }
        };

        Future<?> setPageModeFuture = ReadBook.submit(setPageMode);
        try {
            setPageModeFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getPageMode() **/
    public RMBook.PagingMode getPageMode() {
        // Stays null if the wait fails.
        RMBook.PagingMode retVal = null;

        Callable<RMBook.PagingMode> getPageMode = new Callable<RMBook.PagingMode>() {
            @Override
            public RMBook.PagingMode call() {
                return mBook.getPageMode();
            }
        };

        Future<RMBook.PagingMode> getPageModeFuture = ReadBook.submit(getPageMode);
        try {
            retVal = getPageModeFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getNaturalSize() **/
    public RectF getNaturalSize() {
        // Starts as an empty RectF, so a failed wait returns a zero-size rectangle rather than
        // null.
        RectF retVal = new RectF();

        Callable<RectF> getNaturalSize = new Callable<RectF>() {

            @Override
            public RectF call() {
                return mBook.getNaturalSize();
            }
        };

        Future<RectF> getNaturalSizeFuture = ReadBook.submit(getNaturalSize);
        try {
            retVal = getNaturalSizeFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getTextAtLocation(String, String) **/
    public String getTextAtLocation(final String startLocation, final String endLocation) {
        // Stays null if the wait fails; both locations are passed to RMBook unchanged.
        String retVal = null;

        Callable<String> getTextAtLocation = new Callable<String>() {
            @Override
            public String call() {
                return mBook.getTextAtLocation(startLocation, endLocation);
            }
        };

        Future<String> getTextAtLocationFuture = ReadBook.submit(getTextAtLocation);
        try {
            retVal = getTextAtLocationFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see TextRange#getTextBoxes(RMBook, boolean) **/
    public ArrayList<RectF> getTextBoxes(final TextRange textRange, final boolean withTransform) {
        // Returned empty both for a null textRange, which submits nothing, and for a failed wait.
        ArrayList<RectF> results = new ArrayList<RectF>();

        if (textRange != null) {
            Callable<ArrayList<RectF>> getTextBoxes = new Callable<ArrayList<RectF>>() {
                @Override
                public ArrayList<RectF> call() {
                    // TextRange computes the boxes itself against mBook, on the ReadBook thread;
                    // withTransform is passed through unchanged.
                    return textRange.getTextBoxes(mBook, withTransform);
                }
            };

            Future<ArrayList<RectF>> getTextBoxesFuture = ReadBook.submit(getTextBoxes);
            try {
                results = getTextBoxesFuture.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#hitTest(double, double, int) **/
    public String hitTest(final double x, final double y, final int hitTestFlags) {
        // Stays null if the wait fails; getSingleWord treats a null or empty result as no hit.
        String retVal = null;

        Callable<String> hitTest = new Callable<String>() {
            @Override
            public String call() {
                return mBook.hitTest(x, y, hitTestFlags);
            }
        };

        Future<String> hitTestFuture = ReadBook.submit(hitTest);
        try {
            retVal = hitTestFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getLocationFromBookmark(String) **/
    public RMLocation getLocationFromBookmark(final String bookmark) {
        RMLocation retVal = null;

        Callable<RMLocation> getLocationFromBookmark = new Callable<RMLocation>() {
            @Override
            public RMLocation call() {
                // Exceptions from getLocationFromBookmark are caught inside the task and logged,
                // so the Future then completes normally with null rather than failing; either
                // failure path ends with this method returning null.
                RMLocation location = null;

                try {
                    location = mBook.getLocationFromBookmark(bookmark);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR thrown in getLocationFromBookmark: " + e.toString());
                }

                return location;
            }
        };

        Future<RMLocation> getLocationFromBookmarkFuture = ReadBook.submit(getLocationFromBookmark);
        try {
            retVal = getLocationFromBookmarkFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getContentIterator(RMLocation) **/
    public RMContentIterator getContentIterator(final RMLocation location) {
        // Stays null if the wait fails.
        RMContentIterator retVal = null;

        Callable<RMContentIterator> getContentIterator = new Callable<RMContentIterator>() {

            @Override
            public RMContentIterator call() {
                return mBook.getContentIterator(location);
            }
        };

        Future<RMContentIterator> getContentIteratorFuture = ReadBook.submit(getContentIterator);
        try {
            retVal = getContentIteratorFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getWordBoundary(double, double, int, long[], double[], double[], int, boolean) **/
    public boolean getWordBoundary(final double x,
                                   final double y,
                                   final int hitTestFlags,
                                   final long[] locations,
                                   final double[] wordBoundsDevice,
                                   final double[] wordBoundsDocument,
                                   final int pageNum,
                                   final boolean initSelection) {
        // Stays false if the wait fails; getSingleWord ignores this value and checks the filled
        // arrays instead.
        Boolean retVal = false;

        Callable<Boolean> getWordBoundary = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The call writes its results into locations, wordBoundsDevice and
                // wordBoundsDocument. Because get() waits for the task to finish, those writes are
                // visible to the caller once this method returns.
                return mBook.getWordBoundary(x,
                                             y,
                                             hitTestFlags,
                                             locations,
                                             wordBoundsDevice,
                                             wordBoundsDocument,
                                             pageNum,
                                             initSelection);
            }
        };

        Future<Boolean> getWordBoundaryFuture = ReadBook.submit(getWordBoundary);
        try {
            retVal = getWordBoundaryFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getNavigationMatrix() **/
    public Matrix getNavigationMatrix() {
        // Stays null if the wait fails.
        Matrix retVal = null;

        Callable<Matrix> getNavigationMatrix = new Callable<Matrix>() {
            @Override
            public Matrix call() {
                return mBook.getNavigationMatrix();
            }
        };

        Future<Matrix> getNavigationMatrixFuture = ReadBook.submit(getNavigationMatrix);
        try {
            retVal = getNavigationMatrixFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#setNavigationMatrix(Matrix) **/
    public void setNavigationMatrix(final Matrix m) {
        Runnable setNavigationMatrix = new Runnable() {
            @Override
            public void run() {
                mBook.setNavigationMatrix(m);
            }
        };

        // Blocks until the matrix has been handed to the book before returning.
        Future<?> setNavigationMatrixFuture = ReadBook.submit(setNavigationMatrix);
        try {
            setNavigationMatrixFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#createRenderer() **/
    public boolean createRenderer() {
        // Stays false if the wait fails, the same value a failed renderer creation would give.
        Boolean retVal = false;

        Callable<Boolean> createRenderer = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mBook.createRenderer();
            }
        };

        Future<Boolean> createRendererFuture = ReadBook.submit(createRenderer);
        try {
            retVal = createRendererFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING WRITE OPERATION
     * @see RMBook#setMargins(double, double, double, double) **/
    public void setMargins(final double top, final double right, final double bottom, final double left) {
        Runnable setMargins = new Runnable() {
            @Override
            public void run() {
                mBook.setMargins(top, right, bottom, left);
            }
        };

        // Blocks until the four margins have been applied; they are passed in top, right, bottom,
        // left order.
        Future<?> setMarginsFuture = ReadBook.submit(setMargins);
        try {
            setMarginsFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getTableOfContents() **/
    public TreeBuilder<RMTocItem> getTableOfContents() {
        // Stays null if the wait fails.
        TreeBuilder<RMTocItem> retVal = null;

        Callable<TreeBuilder<RMTocItem>> getTableOfContents = new Callable<TreeBuilder<RMTocItem>>() {
            @Override
            public TreeBuilder<RMTocItem> call() {
                return mBook.getTableOfContents();
            }
        };

        Future<TreeBuilder<RMTocItem>> getTableOfContentsFuture = ReadBook.submit(getTableOfContents);
        try {
            retVal = getTableOfContentsFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getRootOfToc() **/
    public RMTocItem getRootOfToc() {
        // Stays null if the wait fails.
        RMTocItem retVal = null;

        Callable<RMTocItem> getRootOfToc = new Callable<RMTocItem>() {
            @Override
            public RMTocItem call() {
                return mBook.getRootOfToc();
            }
        };

        Future<RMTocItem> getRootOfTocFuture = ReadBook.submit(getRootOfToc);
        try {
            retVal = getRootOfTocFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /** BLOCKING READ OPERATION
     * @see RMBook#getPageLinks() **/
    public RMLinkInfo[] getPageLinks() {
        // Stays null if the wait fails; checkForPageLink treats null and an empty array alike.
        RMLinkInfo[] retVal = null;

        Callable<RMLinkInfo[]> getBookLinks = new Callable<RMLinkInfo[]>() {
            @Override
            public RMLinkInfo[] call() {
                return mBook.getPageLinks();
            }
        };

        Future<RMLinkInfo[]> getBookLinksFuture = ReadBook.submit(getBookLinks);
        try {
            retVal = getBookLinksFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Returns the data of the first link whose type is 1 and one of whose rectangles contains the
     * point, scanning links in array order and each link's rectangles in order; null if none match
     * or the links cannot be read. Example: with link A of type 2 and link B of type 1 both
     * covering (10, 20), the result is B's data, because A is skipped for its type. The links are
     * fetched once, in a single blocking call, and the point is compared to the rectangles as
     * given.
     */
    public String checkForPageLink(float loc_x, float loc_y) {
        RMLinkInfo[] pageLinks = this.getPageLinks();
        if (pageLinks != null && pageLinks.length > 0) {
            for (int i = 0; i < pageLinks.length; i++) {
                RMLinkInfo link = pageLinks[i];
                RectF[] rects = link.getRects();
                // Testing rects for null in the loop condition lets a link without rectangles be
                // skipped.
                for (int j = 0; rects != null && j < rects.length; j++) {
                    // RectF.contains treats the right and bottom edges as outside, so a point
                    // exactly on them does not match, and an empty rectangle matches nothing.
                    if (rects[j].contains(loc_x, loc_y)) {
                        if (pageLinks[i].getType() == 1) {
                            return pageLinks[i].getData();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the word under the screen point (x, y) and returns it as a TextRange of start and end
     * bookmarks, or null when nothing suitable is hit. PDF books use the book's word-boundary
     * search; EPUB books hit-test one location and walk outward over letters and digits; any other
     * mime type gives null.
     */
    public TextRange getSingleWord(final float x, final float y) {
        TextRange result = null;

        // The mime type is read directly on the calling thread; each branch then uses the blocking
        // wrappers.
        switch (mBook.getMimeType()) {
            case PDF: {
                // Zero serves as the "not filled" marker: each of the three entries must be
                // written with a non-zero value for the output to count as valid.
                long[] locations = new long[] {0, 0, 0};
                double[] wordBoundsDevice = new double[] {-1, -1, -1, -1};
                double[] wordBoundsDocument = new double[] {-1, -1, -1, -1};

                // Two separate blocking calls: the current page number is fetched first, then
                // passed to the word-boundary search with SELECT flags and initSelection true. The
                // boolean result is not used.
                this.getWordBoundary(x, y, RMHitTestFlags.SELECT, locations, wordBoundsDevice, wordBoundsDocument, this.getCurrentPageNumber(), true);

                boolean isOutputValid = true;

                // Any zero entry rejects the whole result; for example {h, s, 0} leaves
                // isOutputValid false and the method returns null.
                for (long location : locations) {
                    if (location == 0) {
                        isOutputValid = false;

                        break;
                    }
                }

                if (isOutputValid) {
                    RMLocation hit = null;
                    RMLocation start = null;
                    RMLocation end = null;

                    String startLocation = null;
                    String endLocation = null;

                    try {
                        // Entry 0 is wrapped as the hit location, entry 1 as the word start and
                        // entry 2 as the word end.
                        hit = new RMLocation(locations[0]);
                        start = new RMLocation(locations[1]);
                        end = new RMLocation(locations[2]);

                        // Only start and end are turned into bookmarks; hit is created just so it
                        // can be released below.
                        startLocation = RMLocationThreadAdapter.getBookmark(start);
                        endLocation = RMLocationThreadAdapter.getBookmark(end);
                    } catch (Exception e) {
                        Log.e(TAG, "Error creating RMLocation", e);
                    } finally {
                        // The finally block releases each location that was created, even when a
                        // later constructor or a bookmark lookup threw.
                        if (hit != null) RMLocationThreadAdapter.release(hit);
                        if (start != null) RMLocationThreadAdapter.release(start);
                        if (end != null) RMLocationThreadAdapter.release(end);
                    }

                    // Both bookmarks must be non-empty; if an exception stopped the work above,
                    // the strings stay null and no range is built.
                    if (!TextUtils.isEmpty(startLocation) && !TextUtils.isEmpty(endLocation)) {
                        result = new TextRange(startLocation, endLocation);
                    }
                }

                break;
            }

            case EPUB: {
                // An empty or null hit means no text at the point, and the EPUB branch returns
                // null.
                String hitLocation = this.hitTest(x, y, RMHitTestFlags.NONE);

                if (!TextUtils.isEmpty(hitLocation)) {
                    RMLocation hit;

                    try {
                        // getLocationFromBookmark reports its own failures as null, so hit can be
                        // null here without reaching the catch.
                        hit = this.getLocationFromBookmark(hitLocation);
                    } catch (Exception exception) {
                        Log.e(TAG, "Exception thrown creating RMLocation!", exception);

                        break;
                    }

                    // The same flags are used for both the backward and the forward walk.
                    int flags = RMContentIteratorFlags.NONE;

                    // Walk backwards past letters and digits to find the start of the word
                    RMContentIterator backIterator = this.getContentIterator(hit);

                    // Two separate iterators both start at hit, so the backward walk does not
                    // shift the point where the forward walk begins.
                    while (true) {
                        String character = RMContentIteratorThreadAdapter.previous(backIterator, flags);

                        // The walk ends on an empty or null string, or when the first character of
                        // the returned string is not a letter or digit. Example: in "x ab1," with
                        // the hit inside "ab1", the backward walk stops on reading the space and
                        // the forward walk on reading the comma; digits count, so "1" belongs to
                        // the word.
                        if (TextUtils.isEmpty(character) || !Character.isLetterOrDigit(character.charAt(0))) {
                            break;
                        }
                    }

                    // The word start is whatever location the backward iterator reports after its
                    // last read.
                    RMLocation start = RMContentIteratorThreadAdapter.getCurrentLocation(backIterator);

                    // Walk forwards past letters and digits to find the end of the word
                    RMContentIterator forwardIterator = this.getContentIterator(hit);

                    while (true) {
                        String character = RMContentIteratorThreadAdapter.next(forwardIterator, flags);

                        if (TextUtils.isEmpty(character) || !Character.isLetterOrDigit(character.charAt(0))) {
                            break;
                        }
                    }

                    // The word end is whatever location the forward iterator reports after its
                    // last read.
                    RMLocation end = RMContentIteratorThreadAdapter.getCurrentLocation(forwardIterator);

                    // Only a strictly ordered pair becomes a range; equal or reversed locations
                    // leave result null.
                    if (RMLocationThreadAdapter.compareTo(start, end) < 0) {
                        String startLocation = RMLocationThreadAdapter.getBookmark(start);
                        String endLocation = RMLocationThreadAdapter.getBookmark(end);

                        result = new TextRange(startLocation, endLocation);
                    }

                    // Releases the hit, both ends and both iterators once their bookmarks have
                    // been read; the bookmark strings live on in the TextRange.
                    if (hit != null) RMLocationThreadAdapter.release(hit);
                    if (start != null) RMLocationThreadAdapter.release(start);
                    if (end != null) RMLocationThreadAdapter.release(end);
                    if (backIterator != null) RMContentIteratorThreadAdapter.release(backIterator);
                    if (forwardIterator != null) RMContentIteratorThreadAdapter.release(forwardIterator);
                }

                break;
            }
            // Mime types other than PDF and EPUB get no word lookup, and null is returned.
            default: {
                break;
            }
        }

        return result;
    }
}
