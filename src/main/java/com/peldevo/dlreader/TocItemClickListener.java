/*
 * Picks a table of contents entry: the tapped row's position indexes the tree's visible list, and
 * that item's location string is returned to the caller under the "Location" extra before the
 * activity finishes.
 */
package com.peldevo.dlreader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.peldevo.dlreader.jni.RMTocItem;

class TocItemClickListener implements AdapterView.OnItemClickListener {
    final TocActivity activity;

    TocItemClickListener(TocActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent,
            final View view, int position, long id) {
        RMTocItem item = activity.tableOfContents.getManager().getVisibleList().get(position);
        
        Intent intent = new Intent();
        intent.putExtra("Location", RMTocItemThreadAdapter.getLocation(item));
        // -1 is Activity.RESULT_OK, which tells the calling activity an entry was chosen.
        activity.setResult(-1, intent);
        activity.finish();
    }
}
