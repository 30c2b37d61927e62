/*
 * Maps a category's JSON keys onto fields that have both getters and setters, so the app can build
 * or change a category and write it back out. The uppercase ID key is named explicitly on the
 * field and its accessors.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A featured category, or one the patron picked: id, name, parent id and subcategory ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContentCategory implements Serializable {

	private static final long serialVersionUID = 5364389917337346011L;
	@JsonProperty("ID")
	private String ID;
	@JsonProperty("name")
	private String name;
	/**
	 * "NONFICTION", "MY CATEGORY" or the id of another category; may be null.
	 */
	@JsonProperty("parentID")
	private String parentID;
	/**
	 * Holds subcategory ids, not ContentCategory objects. It is null when the key is absent, and
	 * the setter stores the given list as is.
	 */
	@JsonProperty("childrenIDs")
	private List<String> childrenIDs;

	@JsonProperty("ID")
	public String getID() {
		return ID;
	}

	/**
	 * Changing the id does not update any parentID or childrenIDs elsewhere that still point to
	 * the old value.
	 */
	@JsonProperty("ID")
	public void setID(final String ID) {
		this.ID = ID;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(final String name) {
		this.name = name;
	}

	@JsonProperty("parentID")
	public String getParentID() {
		return parentID;
	}

	@JsonProperty("parentID")
	public void setParentID(final String parentID) {
		this.parentID = parentID;
	}

	@JsonProperty("childrenIDs")
	public List<String> getChildrenIDs() {
		return childrenIDs;
	}

	@JsonProperty("childrenIDs")
	public void setChildrenIDs(final List<String> childrenIDs) {
		this.childrenIDs = childrenIDs;
	}
}
