/*
 * Plain holder of public fields for the widgets of an image-style document row and the ID of the
 * document bound to that row. It has no behavior of its own.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DocumentImageViewHolder {

    public String documentId;
    public ImageView presentationBookRowImageView;
    public ImageView overLayImage;
    public ImageView audiobookOverlay;
    public Button actionButtonTwo;
    public ProgressBar spinner;
    public ProgressBar readingListeningProgressBar;
    public TextView daysRemainingTextView;
    public TextView reserveExpireTextView;
    public RelativeLayout imageRelativeLayout;
    public RelativeLayout infoRelativeLayout;

}
