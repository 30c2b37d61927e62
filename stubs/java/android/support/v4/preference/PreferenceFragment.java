// Stand-in for android.support.v4.preference.PreferenceFragment (a support-library port that no
// registry serves): a support Fragment that shows the PreferenceScreen inflated from an xml
// resource in a list, through the framework's preference classes.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView list;

	public void addPreferencesFromResource(int preferencesResId) {
		if (preferenceManager == null) {
			preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		}
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
		bindPreferences();
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		bindPreferences();
		return list;
	}

	@Override
	public void onDestroyView() {
		list = null;
		super.onDestroyView();
	}

	private void bindPreferences() {
		if (list != null && preferenceScreen != null) {
			preferenceScreen.bind(list);
		}
	}
}
