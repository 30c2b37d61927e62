package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.adapter;

import android.widget.TextView;

/**
 * Field bag for one cell of the category name grid; groupWSId is the category it shows.
 */
class CategoryGridViewHolder {

	TextView categoryTitleTV;
	String groupWSId;

}
