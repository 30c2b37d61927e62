package com.peldevo.dlreader;

import android.os.Bundle;

import com.peldevo.dlreader.jni.RMBook;
import com.peldevo.dlreader.jni.RMTocItem;
import com.quaranix.book.R;
import com.quaranix.book.ReadBook;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

/**
 * Shows the open book's table of contents as a tree. A tap on an entry returns its location to
 * the reader in the "Location" extra (TocItemClickListener).
 */
public class TocActivity extends LibraryActivity {
    TocAdapter<RMTocItem> tableOfContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RMBook book = ReadBook.getInstance().rmBook;
        if (book == null) {
            finish();
            return;
        }
        setContentView(R.layout.toc);

        InMemoryTreeStateManager<RMTocItem> manager = new InMemoryTreeStateManager<RMTocItem>();
        int levels = addEntries(new TreeBuilder<RMTocItem>(manager), new RMBookAdapter(book).getRootOfToc(), 0);

        int[] sizes = getResources().getIntArray(R.array.text_sizes);
        int index = getSharedPreferences(ReadGlobals.SHARED_PREFERENCES_NAME, MODE_PRIVATE)
                .getInt(ReadGlobals.FONT_SIZE_PREF, ReadGlobals.DEFAULT_FONT_SIZE_INDEX);
        tableOfContents = new TocAdapter<RMTocItem>(this, manager, Math.max(levels, 1),
                sizes[Math.max(0, Math.min(index, sizes.length - 1))]);

        TreeViewList tree = (TreeViewList) findViewById(R.id.tocTree);
        tree.setAdapter(tableOfContents);
        tree.setOnItemClickListener(new TocItemClickListener(this));
    }

    /**
     * Adds the entries under parent, depth first, at the given level; returns how many levels
     * they take.
     */
    private int addEntries(TreeBuilder<RMTocItem> builder, RMTocItem parent, int level) {
        int levels = 0;
        int count = parent == null ? 0 : RMTocItemThreadAdapter.getChildCount(parent);
        for (int i = 0; i < count; i++) {
            RMTocItem entry = RMTocItemThreadAdapter.getChild(parent, i);
            builder.sequentiallyAddNextNode(entry, level);
            levels = Math.max(levels, 1 + addEntries(builder, entry, level + 1));
        }
        return levels;
    }
}
