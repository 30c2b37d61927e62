/*
 * On click, opens the library website saved in preferences with whatever app handles a view intent
 * for that URL.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quaranix.android.cloudlibrary.util.Prefs;

class LeftNavUrlClickListener implements View.OnClickListener {
    final LeftNavFragment fragment;

    LeftNavUrlClickListener(LeftNavFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
        String libraryUrl = Prefs.getLibraryUrl();
        // With a null or empty URL the click does nothing and no activity is started.
        if (null != libraryUrl && !"".equals(libraryUrl)) {
            myWebLink.setData(Uri.parse(libraryUrl));
            fragment.startActivity(myWebLink);
        }
    }
}
