package com.quaranix.android.cloudlibrary.ui.actions;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.ui.views.TwoWayGridViewPaginated;

/**
 * Field bag for one presentation or category row: its title, its row of covers and its controls.
 */
public class PresentationViewHolder {

    public TextView presentationRowTV;
    public TwoWayGridViewPaginated presentationLV;
    public ImageButton presentationShowAllB;
    public ImageButton presentationFavoriteButton;
    public ImageButton presentationMoreButton;
    public LinearLayout categoryActionLayout;
    public LinearLayout presentationWrapper;
    public LinearLayout presentationBookRow;
    public RelativeLayout outerLayout;
    public RelativeLayout presentationControlRow;

}
