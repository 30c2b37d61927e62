/*
 * Feeds a list view of login choices from one list of Serializable items that it holds by
 * reference. updateData swaps in a new list and redraws the view. The text of each row comes from
 * getName, chosen by the item's type, and positions serve as item ids.
 */
package com.quaranix.android.cloudlibrary.ui.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.utility.android.base.datacontract.response.GetLibraryByBranchStateResult;
import com.utility.android.base.datacontract.shared.Location;
import com.utility.android.base.datacontract.shared.Nature;
import com.zalneto.android.kindle.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lists the choices of a login step (countries, states or libraries) by their names; each item is
 * handed back as the object it was given.
 */
public class LoginAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before updateData is called.
     */
    private ArrayList<Serializable> data = new ArrayList<Serializable>();

    public LoginAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list, which the adapter keeps as it is.
     */
    public void updateData(ArrayList<Serializable> data) {
        // The caller's list is kept rather than copied, so later changes to it show after the next
        // notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the root of the row layout must be a TextView for both casts
        // to hold.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.login_list_view_text, parent, false);
        }
        view.setText(getName(data.get(position)));
        return view;
    }

    /**
     * A Nature shows its home country, a Location or a library result shows its name, and any
     * other item shows its toString, or "null" for a null item.
     */
    private static String getName(Serializable item) {
        if (item instanceof Nature) {
            return ((Nature) item).getHomeCountry();
        } else if (item instanceof Location) {
            return ((Location) item).getName();
        } else if (item instanceof GetLibraryByBranchStateResult) {
            return ((GetLibraryByBranchStateResult) item).getName();
        }
        return String.valueOf(item);
    }
}
