/*
 * Shows the library logo bitmap fetched by the base task in the fragment's left navigation view.
 * It registers a layout listener that re-fits the logo area to the bitmap's size whenever the area
 * is laid out again, and hides the library name for wide logos. If the fragment's view or the
 * bitmap is null, nothing is shown and a debug message is logged.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.graphics.Bitmap;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.LibraryLogoAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

class LeftNavLogoTask extends LibraryLogoAsyncTask {
    final LeftNavFragment fragment;

    LeftNavLogoTask(LeftNavFragment fragment, String libraryLogo,
                    DisplayImageOptions uilDisplayImageOptions) {
        super(libraryLogo, uilDisplayImageOptions);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (fragment.v != null && result != null) {
            final View logoArea = fragment.v.findViewById(R.id.leftnav_library_logo_area);

            final int width = result.getWidth();
            final int height = result.getHeight();

            logoArea.addOnLayoutChangeListener(new LogoLayoutChangeListener(this, logoArea, width, height));

            // Set the image
            fragment.logo.setImageBitmap(result);

            // Example: a 300x100 logo gives 300 > 200, so the name is hidden. A 200x100 logo is
            // exactly twice as wide and keeps it.
            if (width > height * 2) {
                // if width is more than 2x the height, hide the library name because there is little room
                fragment.libraryName.setVisibility(View.GONE);
            }
            fragment.v.invalidate();
        } else {
            AndroidLog.d("LeftNavFragment", "The library logo ImageView was null. Could we be in offline mode unexpectedly?");
        }
    }
}
