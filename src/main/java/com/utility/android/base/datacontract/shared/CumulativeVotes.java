/*
 * Keeps the star count from a votes object and puts every other property in a name-to-value map,
 * so unmapped keys survive a read and write cycle instead of being dropped.
 */
package com.utility.android.base.datacontract.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CumulativeVotes implements Serializable {
    private static final long serialVersionUID = 4658153316628099707L;

    /**
     * A primitive long, so it reads 0 when the JSON has no stars key and is always written, since
     * the non-null rule never drops a primitive.
     */
    @JsonProperty("stars")
    private long stars;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return the stars
     */
    @JsonProperty("stars")
    public long getStars() {
        return this.stars;
    }

    /**
     * @param stars
     *            the stars to set
     */
    @JsonProperty("stars")
    public void setStars(final long stars) {
        this.stars = stars;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperties(final String name, final Object value) {
        // A repeated name overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

}
