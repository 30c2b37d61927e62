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
public class PersonalVotes implements Serializable {
    private static final long serialVersionUID = 674198558134008758L;

    /**
     * This starts at 0, so a missing favorite key reads as not favorite.
     */
    @JsonProperty("favorite")
    private int favorite = 0;

    /**
     * Keys other than favorite are kept here and written back on serialization.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return the favorite
     */
    @JsonProperty("favorite")
    public int getFavorite() {
        return this.favorite;
    }

    /**
     * @param favorite
     *            the favorite to set
     */
    @JsonProperty("favorite")
    public void setFavorite(final int favorite) {
        this.favorite = favorite;
    }

    /**
     * @return true if favorite is at least 1
     */
    public boolean isFavorite() {
        // Any value of 1 or more counts as favorite. For example, 0 or -1 gives false and 2 gives
        // true.
        return this.favorite >= 1;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperties(final String name, final Object value) {
        this.additionalProperties.put(name, value);
    }

}
