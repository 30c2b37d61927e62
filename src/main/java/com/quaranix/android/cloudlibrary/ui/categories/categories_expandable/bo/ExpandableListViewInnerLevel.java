/*
 * Holds a child category that can be read from and written to JSON and passed between Android
 * components as a parcel. Jackson maps parent, name and wsId, ignores unknown JSON fields and
 * leaves null fields out of the output. A parcel carries name, wsId, size and numericId in that
 * order, and the Parcel constructor reads them back in the same order; parent and
 * hasBeenReinitiated are not written. As an IPresentation, its presentation ID is wsId and its
 * display name is name.
 */
package com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaranix.android.uipaginatedlistlibrary.IPaginatedBusinessObject;
import com.utility.android.base.datacontract.shared.IPresentation;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ExpandableListViewInnerLevel extends IPaginatedBusinessObject implements Parcelable, IPresentation {


    private static final long serialVersionUID = 2999604751580957597L;
    @JsonProperty("parent")
    String parent;
    /**
     * Excluded from JSON and not written to the parcel, so a copy rebuilt from a parcel starts as
     * false.
     */
    @JsonIgnore
    boolean hasBeenReinitiated = false;
    @JsonProperty("name")
    String name;
    @JsonProperty("wsId")
    String wsId;
    /**
     * Set through setSize and carried in the parcel, but getSize does not read it.
     */
    @JsonIgnore
    int size;
    @JsonIgnore
    long numericId;

    public ExpandableListViewInnerLevel() {
    }

    @JsonIgnore
    public ExpandableListViewInnerLevel(Parcel in) {
        this.name = in.readString();
        this.wsId = in.readString();
        this.size = in.readInt();
        this.numericId = in.readLong();
    }

    @JsonProperty("parent")
    public String getParent() {
        return parent;
    }

    @JsonProperty("parent")
    public void setParent(String parent) {
        this.parent = parent;
    }

    @JsonProperty("wsId")
    public String getWsId() {
        return wsId;
    }

    @JsonProperty("wsId")
    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public long getNumericId() {
        return numericId;
    }

    public void setNumericId(long numericId) {
        this.numericId = numericId;
    }

    public boolean isHasBeenReinitiated() {
        return hasBeenReinitiated;
    }

    public void setHasBeenReinitiated(boolean hasBeenReinitiated) {
        this.hasBeenReinitiated = hasBeenReinitiated;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }


    @Override
    @JsonIgnore
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    @JsonIgnore
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.wsId);
        dest.writeInt(this.size);
        dest.writeLong(this.numericId);
    }

    /**
     * Android builds instances from a parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<ExpandableListViewInnerLevel> CREATOR = new Parcelable.Creator<ExpandableListViewInnerLevel>() {
        @Override
        public ExpandableListViewInnerLevel createFromParcel(Parcel source) {
            return new ExpandableListViewInnerLevel(source);
        }

        @Override
        public ExpandableListViewInnerLevel[] newArray(int size) {
            return new ExpandableListViewInnerLevel[size];
        }
    };

    @Override
    public String getPresentationID() {
        return wsId;
    }


    @Override
    public String getDisplayName() {
        return name;
    }


    @Override
    public long getSize() {
        // Returns the fixed count 1000, which ExpandableCategories stores as the show-all
        // result-count tag.
        return 1000;
    }

    public void setSize(int size) {
        this.size = size;
    }


}
