/*
 * Lets the user pick the search sources that filter the lists: two format check boxes and an
 * all-titles or available-now radio pair. onCreateView sets the controls from Prefs before
 * attaching the listeners, so that setup stores nothing. After that, each change rebuilds the
 * whole source list, writes it to Prefs and sets changed. When the drawer closes,
 * onFilterDrawerClosed asks the activity to filter its adapters, once, if anything changed.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.shared.SearchSource;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Right drawer choosing what the lists show: ebooks, audiobooks or both, and all titles or only
 * those available now. The choice is stored at once; the shown lists are filtered again when the
 * drawer closes.
 */
public class FilterFragment extends Fragment implements OnFilterDrawerClosedListener, CompoundButton.OnCheckedChangeListener
{
	private CheckBox ebooks;
	private CheckBox audiobooks;
	private RadioButton availableNow;
	/**
	 * True from the first stored change until the drawer next closes while attached.
	 */
	private boolean changed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.filter, container, false);
		ebooks = (CheckBox) v.findViewById(R.id.filter_ebooks);
		audiobooks = (CheckBox) v.findViewById(R.id.filter_audiobooks);
		RadioButton allTitles = (RadioButton) v.findViewById(R.id.filter_all_titles);
		availableNow = (RadioButton) v.findViewById(R.id.filter_available_now);

		// Without audiobooks at the library there is no format to choose.
		if (!AudioUtil.isAudiobooksEnabledForLibrary())
		{
			v.findViewById(R.id.filter_content_type_area).setVisibility(View.GONE);
		}

		List<String> sources = Prefs.getContentTypeSearchSources();
		ebooks.setChecked(sources.contains(SearchSource.CONTENT_TYPE_EBOOK.toString()));
		audiobooks.setChecked(sources.contains(SearchSource.CONTENT_TYPE_AUDIO.toString()));
		// Available now is checked exactly when the stored list has the stock source; otherwise
		// all titles is.
		boolean onlyAvailable = sources.contains(SearchSource.AVAILABLE_LIBRARY_STOCK.toString());
		availableNow.setChecked(onlyAvailable);
		allTitles.setChecked(!onlyAvailable);

		// Listeners are attached only after the initial setChecked calls, so those calls do not
		// count as changes.
		ebooks.setOnCheckedChangeListener(this);
		audiobooks.setOnCheckedChangeListener(this);
		availableNow.setOnCheckedChangeListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The activity must be a FragmentChangeActivity; it is told to report drawer closes to
		// this fragment.
		super.onActivityCreated(savedInstanceState);
		((FragmentChangeActivity) getActivity()).setOnFilterClosedListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// At least one format stays chosen.
		if (!ebooks.isChecked() && !audiobooks.isChecked())
		{
			// Unchecking the last format checks the changed button again; for example, clearing
			// audiobooks while ebooks is off checks audiobooks again, and that check calls this
			// method again, which then stores the sources.
			button.setChecked(true);
			return;
		}
		// The list is rebuilt from all three controls; ebooks and available now give
		// CONTENT_TYPE_EBOOK and AVAILABLE_LIBRARY_STOCK.
		List<String> sources = new ArrayList<String>();
		if (ebooks.isChecked())
		{
			sources.add(SearchSource.CONTENT_TYPE_EBOOK.toString());
		}
		if (audiobooks.isChecked())
		{
			sources.add(SearchSource.CONTENT_TYPE_AUDIO.toString());
		}
		if (availableNow.isChecked())
		{
			sources.add(SearchSource.AVAILABLE_LIBRARY_STOCK.toString());
		}
		Prefs.setContenttypeSearchSources(sources);
		changed = true;
	}

	@Override
	public void onFilterDrawerClosed()
	{
		// Detached, getActivity is null, so changed stays set and the filtering happens on a later
		// close.
		if (changed && getActivity() != null)
		{
			// Cleared before filtering so that one close filters only once.
			changed = false;
			((FragmentChangeActivity) getActivity()).filterAdapters();
		}
	}
}
