// Stand-in for net.londatiga.android.QuickAction of the QuickAction library (not served): a popup
// list of action items under an anchor view; the selected item is marked and a tap reports the
// item to the listener and closes the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final int orientation;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow popup;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void removeAllActionItems() {
		actionItems.clear();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		for (int i = 0; i < actionItems.size(); i++) {
			final int pos = i;
			final ActionItem item = actionItems.get(i);
			TextView tv = new TextView(context);
			tv.setText(item.isSelected() ? "\u2713 " + item.getTitle() : item.getTitle());
			tv.setTextColor(item.isSelected() ? Color.rgb(0x66, 0xdd, 0xee) : Color.WHITE);
			tv.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
			tv.setPadding(padding, padding, padding, padding);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every tap closes the popup here, before the listener runs; the library calls
					// the listener first and keeps sticky items open.
					dismiss();
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
				}
			});
			list.addView(tv);
		}
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		// Always below the anchor in this stub; the library puts it above or below, depending on
		// the room on screen.
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
