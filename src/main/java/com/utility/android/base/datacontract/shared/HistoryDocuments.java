/*
 * Maps a JSON object of arbitrary keys to Document values. No named properties are declared, so
 * the any-setter receives each key on read and the any-getter writes each entry back out.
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
public class HistoryDocuments implements Serializable {

    private static final long serialVersionUID = 9131887308298602905L;
    private Map<String, Document> additionalProperties = new HashMap<String, Document>();

    /**
     * @return the additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Document> items() {
        // Returns the map itself, not a copy, so a caller that changes it changes what this object
        // serializes.
        return this.additionalProperties;
    }

    /**
     * @param name
     *            the key of the document
     * @param value
     *            the document to add
     */
    @JsonAnySetter
    public void items(final String name, final Document value) {
        additionalProperties.put(name, value);
    }

}
