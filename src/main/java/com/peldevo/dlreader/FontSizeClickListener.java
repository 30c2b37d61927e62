/*
 * Handles a tap on a font size button in the font size dialog: it has the dialog reset its
 * buttons, marks the tapped one with black text and hands the size index stored in the button's
 * tag to the dialog's callback.
 */
package com.peldevo.dlreader;

import android.view.View;
import android.widget.TextView;

import com.utility.android.base.logging.AndroidLog;

class FontSizeClickListener implements View.OnClickListener {
    final SelectFontSizeDialog dialog;

    FontSizeClickListener(SelectFontSizeDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.resetFontButtons();
        ((TextView) v).setTextColor(0xFF000000);
        // The tag must be an Integer, or this cast throws ClassCastException.
        final Integer selectedSizeIndex = (Integer) v.getTag();
        AndroidLog.d("SelectFontSizeDialog", "Selected font size index was: " + selectedSizeIndex);
        dialog.mCallback.onFontSizeSelected(selectedSizeIndex);
    }
}
