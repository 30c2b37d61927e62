/*
 * Fills the account "about" screen from the stored preferences. Each plain row is a label and a
 * value joined by setLabelled. The state row picks its label by country and joins the state with
 * the readable country name. The environment row and its label are shown only when the app config
 * enables environment selection.
 */
package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.book.util.BasePrefs;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

/**
 * Shows the account the app is set up with: the library and its place, the patron's card, the
 * id the device is activated under for protected ebooks and, where the environment can be
 * chosen, the server environment.
 */
public class UserSettingsAboutFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.user_settings_about, container, false);
		setLabelled(v, R.id.user_settings_about_library, R.string.library, Prefs.getLibraryName());
		setLabelled(v, R.id.user_settings_about_city, R.string.city, Prefs.getLibraryCity());
		setLabelled(v, R.id.user_settings_about_patron, R.string.mmmloginactivity_editTextLibraryCardId, Prefs.getUserLibraryCard());
		setLabelled(v, R.id.user_settings_about_adobe, R.string.user_settings_about_adobe_title, Prefs.getUserActivationUUID());

		// Canadian libraries are in a province.
		boolean isCanada = BasePrefs.Country.CA.equals(Prefs.getLibraryCountry());
		((TextView) v.findViewById(R.id.user_settings_about_state_country_label)).setText(
				isCanada ? R.string.user_settings_about_province_country : R.string.user_settings_about_state_country);
		// A null state becomes "", so a library with no state but a country shows ", " followed by
		// the country, and one with neither shows an empty row.
		String state = Prefs.getLibraryState() == null ? "" : Prefs.getLibraryState();
		String country = Prefs.getLibraryCountryHumanReadable();
		((TextView) v.findViewById(R.id.user_settings_about_state)).setText(country == null ? state : state + ", " + country);

		// The value and its label share this one visibility, so they always show or hide together.
		int envVisibility = Globals.getInstance().getAppConfig().isEnvironmentSelector() ? View.VISIBLE : View.GONE;
		TextView env = (TextView) v.findViewById(R.id.user_settings_about_env);
		env.setText(Prefs.getServerEnvironment());
		env.setVisibility(envVisibility);
		v.findViewById(R.id.user_settings_about_env_label).setVisibility(envVisibility);

		getActivity().setTitle(R.string.usersettings_about_title);
		return v;
	}

	/**
	 * A null value leaves only the label, colon and space, so the text never contains "null".
	 */
	private void setLabelled(View v, int viewId, int labelId, String value)
	{
		((TextView) v.findViewById(viewId)).setText(getString(labelId) + ": " + (value == null ? "" : value));
	}
}
