package com.quaranix.android.uipaginatedlistlibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Base of every item of a paginated list: a data item, or a placeholder row that stands for a
 * page being loaded (loading) or for the next page the user can ask for (load dialog). Groups of
 * an expandable list also keep their children and expanded state here. None of this is part of
 * the JSON of the data contracts that extend it.
 */
public abstract class IPaginatedBusinessObject implements IBO, Serializable {
	private static final long serialVersionUID = -2297841264622734810L;

	private int id;
	private int key;
	private boolean loading;
	private boolean loadDialog;
	private String groupWSId;
	private List<IPaginatedBusinessObject> children;
	private boolean expanded;

	@JsonIgnore
	public int getId() {
		return id;
	}

	@JsonIgnore
	public void setId(int id) {
		this.id = id;
	}

	public int keyToLoad() {
		return key;
	}

	@JsonIgnore
	public void setKey(int key) {
		this.key = key;
	}

	@JsonIgnore
	public boolean isLoading() {
		return loading;
	}

	@JsonIgnore
	public void setIsLoading(boolean isLoading) {
		this.loading = isLoading;
	}

	@JsonIgnore
	public boolean isLoadDialog() {
		return loadDialog;
	}

	@JsonIgnore
	public void setIsLoadDialog(boolean isLoadDialog) {
		this.loadDialog = isLoadDialog;
	}

	@JsonIgnore
	public String getGroupWSId() {
		return groupWSId;
	}

	@JsonIgnore
	public void setGroupWSId(String groupWSId) {
		this.groupWSId = groupWSId;
	}

	@JsonIgnore
	public List<IPaginatedBusinessObject> getChildren() {
		return children;
	}

	/**
	 * Keeps a copy of the given list; null means the children are not known.
	 */
	@JsonIgnore
	public void setChildren(List<? extends IPaginatedBusinessObject> children) {
		this.children = children == null ? null : new ArrayList<IPaginatedBusinessObject>(children);
	}

	@JsonIgnore
	public boolean isExpanded() {
		return expanded;
	}

	@JsonIgnore
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
