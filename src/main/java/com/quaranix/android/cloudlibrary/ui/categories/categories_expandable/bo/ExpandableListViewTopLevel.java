/*
 * Represents a group row in the expandable category list and adds a name, a flag for whether there
 * are children to fetch, and a size. The group WS ID, the children and the expanded state are set
 * through setters that are not declared here. As an IPresentation, its ID is the group WS ID and
 * its display name is the name. convert turns a child category into a group that has no expand
 * control.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.IPresentation;

import java.util.ArrayList;

public class ExpandableListViewTopLevel extends IPaginatedBusinessObject implements IPresentation {

    private static final long serialVersionUID = -8468158316942477876L;
    private String name;
    /**
     * Decides whether ExpandableCategories shows the expand or collapse button for this group.
     */
    private boolean hasMoreToLoad;
    private long size;

    /**
     * Builds a collapsed group with no children to fetch, copying wsId and the display name; for
     * example, a child with wsId "a" and name "B" becomes a group with ID "a" and name "B".
     */
    public static ExpandableListViewTopLevel convert(ExpandableListViewInnerLevel cat) {
        ExpandableListViewTopLevel e = new ExpandableListViewTopLevel();
        e.setChildren(new ArrayList<IPaginatedBusinessObject>());
        e.setHasMoreToLoad(false);
        e.setGroupWSId(cat.getWsId());
        e.setExpanded(false);
        e.setName(cat.getDisplayName());
        return e;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasMoreToLoad() {
        return hasMoreToLoad;
    }

    public void setHasMoreToLoad(boolean hasMoreToLoad) {
        this.hasMoreToLoad = hasMoreToLoad;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getPresentationID() {
        return this.getGroupWSId();
    }

    @Override
    public String getDisplayName() {
        return this.getName();
    }
}
