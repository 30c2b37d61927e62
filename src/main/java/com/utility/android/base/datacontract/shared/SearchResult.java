package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A catalog category: its id, numeric id, name, number of documents and subcategory ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SearchResult implements Serializable {

	private static final long serialVersionUID = -6977233547001302929L;
	/**
	 * getID() and getId() differ only in case, which Jackson 1 would take for one property, so
	 * these two are bound through their fields alone.
	 */
	@JsonProperty("ID")
	private String ID;
	@JsonProperty("id")
	private long id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("size")
	private int size;
	@JsonProperty("childrenIDs")
	private List<String> childrenIDs;

	@JsonIgnore
	public String getID() {
		return ID;
	}

	@JsonIgnore
	public long getId() {
		return id;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("size")
	public int getSize() {
		return size;
	}

	@JsonProperty("childrenIDs")
	public List<String> getChildrenIDs() {
		return childrenIDs;
	}
}
