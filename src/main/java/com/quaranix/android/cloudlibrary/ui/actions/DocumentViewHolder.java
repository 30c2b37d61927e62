/*
 * Plain holder of public fields for the widgets of a detailed document row and the ID of the
 * document bound to that row. The widgets are the thumbnail, two action buttons, text fields,
 * rating and progress bar. It has no behavior of its own.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class DocumentViewHolder {

    public String documentId;
    public ImageView thumbnailView;
    public ImageView thumbnailViewOverlay;
    public Button actionButtonOne;
    public Button actionButtonTwo;
    public TextView title;
    public TextView author;
    public TextView publishyear;
    public TextView contentType;
    public TextView size;
    public TextView extraText;
    public TextView isbn;
    public TextView narrator;
    public RatingBar rating;
    public ProgressBar readingListeningProgressBar;

}
