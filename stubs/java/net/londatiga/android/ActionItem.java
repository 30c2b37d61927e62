// Stand-in for net.londatiga.android.ActionItem of the QuickAction library (not served): one
// entry of a QuickAction popup.
package net.londatiga.android;

public class ActionItem {

	private final int actionId;
	private final String title;
	private boolean selected;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
