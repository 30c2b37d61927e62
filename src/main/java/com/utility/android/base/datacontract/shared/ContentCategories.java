/*
 * Collects a JSON object whose keys are arbitrary category names into a map of ContentCategoryBook
 * values. The class declares no named properties, so on read Jackson hands every key to the
 * any-setter, and on write the any-getter emits each map entry as a top-level property again.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContentCategories implements Serializable {

    private static final long serialVersionUID = 4267960736285357398L;
    /**
     * Starts empty, so an object with no properties yields an empty map rather than null.
     */
    private Map<String, ContentCategoryBook> additionalProperties = new HashMap<String, ContentCategoryBook>();

    /**
     * @return the additionalProperties
     */
    @JsonAnyGetter
    public Map<String, ContentCategoryBook> items() {
        return this.additionalProperties;
    }

    /**
     * @param name
     *            the name of the category
     * @param value
     *            the category to add
     */
    @JsonAnySetter
    public void items(final String name, final ContentCategoryBook value) {
        // A repeated name replaces the earlier category, so the last one read wins.
        additionalProperties.put(name, value);
    }

}
