/*
 * Adds one TextView per entry of the size array to the layout's LinearLayout, so a button's child
 * index, its tag and its size index are the same number. After the buttons are built,
 * resetFontButtons greys them all, and then the index saved in shared preferences (the default
 * index when none is saved) is drawn black. One FontSizeClickListener is shared by every button.
 */
package com.peldevo.dlreader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.book.R;

/**
 * Lets the reader pick a text size: one button a size of R.array.text_sizes, each drawn at its
 * size and tagged with its index. The chosen index goes to the host activity, which implements
 * OnFontSizeSelectedListener; the dialog stays open to try another.
 */
public class SelectFontSizeDialog extends DialogFragment {
    /**
     * Grey for the sizes that are not chosen; the chosen size is drawn in opaque black.
     */
    private static final int UNSELECTED_COLOR = 0xFF999999;

    public interface OnFontSizeSelectedListener {
        void onFontSizeSelected(int index);
    }

    OnFontSizeSelectedListener mCallback;
    private LinearLayout fontButtons;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // OnFontSizeSelectedListener.
        mCallback = (OnFontSizeSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
        // no title is set.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.font_size);
        }
        View view = inflater.inflate(R.layout.fragment_selectfontsize, container, false);
        fontButtons = (LinearLayout) view.findViewById(R.id.font_size_linear_layout);
        int[] sizes = getResources().getIntArray(R.array.text_sizes);
        FontSizeClickListener listener = new FontSizeClickListener(this);
        for (int i = 0; i < sizes.length; i++) {
            TextView button = new TextView(getActivity());
            button.setText("A");
            button.setTextSize(sizes[i]);
            // Padding grows with the size: a size of 20 gives 20 on the left and right and 10
            // above and below.
            button.setPadding(sizes[i], sizes[i] / 2, sizes[i], sizes[i] / 2);
            button.setTag(i);
            button.setOnClickListener(listener);
            fontButtons.addView(button);
        }
        resetFontButtons();
        int selected = getActivity().getSharedPreferences(ReadGlobals.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE)
                .getInt(ReadGlobals.FONT_SIZE_PREF, ReadGlobals.DEFAULT_FONT_SIZE_INDEX);
        // A saved index outside the array, for example after the array shrinks, leaves every
        // button grey instead of failing in getChildAt.
        if (selected >= 0 && selected < sizes.length) {
            ((TextView) fontButtons.getChildAt(selected)).setTextColor(0xFF000000);
        }
        return view;
    }

    /**
     * Shows every size as not chosen.
     */
    public void resetFontButtons() {
        // Needs fontButtons, so it may be called only after onCreateView has run.
        for (int i = 0; i < fontButtons.getChildCount(); i++) {
            ((TextView) fontButtons.getChildAt(i)).setTextColor(UNSELECTED_COLOR);
        }
    }
}
