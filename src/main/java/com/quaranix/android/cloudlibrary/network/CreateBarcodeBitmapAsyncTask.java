/*
 * start() runs the task on the shared thread pool. The task encodes the card number into a bit
 * matrix of the requested width and height, then copies that matrix pixel by pixel into a bitmap.
 * Any encoding failure is logged and turned into a null result.
 */
package com.quaranix.android.cloudlibrary.network;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.utility.android.base.logging.AndroidLog;

/**
 * Draws a library card number as a Code 128 barcode of the given size, off the UI thread.
 * Subclasses show it in onPostExecute, which gets null when the number cannot be encoded.
 */
public class CreateBarcodeBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "CreateBarcodeBitmapAsyncTask";

    private final String libraryCard;
    private final int width;
    private final int height;

    public CreateBarcodeBitmapAsyncTask(String libraryCard, int width, int height) {
        this.libraryCard = libraryCard;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // The writer lays the bars out over the given width and height. Content it cannot
            // encode, or an unusable size, arrives as one of the exceptions caught below.
            BitMatrix matrix = new Code128Writer().encode(libraryCard, BarcodeFormat.CODE_128, width, height);
            // The pixels are laid out row by row: point (x, y) sits at y * width + x. For a width
            // of 300, point (5, 2) is index 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 stores four bytes per pixel, so the bitmap takes width * height * 4 bytes.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
        return null;
    }

    public void start() {
        // Running on THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of
        // queuing behind them on AsyncTask's serial executor.
        AsyncTaskInstrumentation.executeOnExecutor(this, AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
