package com.quaranix.android.cloudlibrary.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardStep;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.zalneto.android.kindle.R;

/**
 * Wizard step listing the server environments. Tapping one stores that environment's settings and
 * ends the step.
 */
public class LoginStepEnvironment extends WizardStep implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.login_step_environment, container,
				false);

		// If we select a different environment/library, we'll want to restart
		// the Login Wizard anyways, so we should, out of an abundance of caution,
		// clear out all of our old SharedPreferences...
		Prefs.clear();

		// No button here; the environment is picked from the list view items (see below)

		String[] environments = getActivity().getResources().getStringArray(com.quaranix.android.common.R.array.environment_items);
		ArrayAdapter<String> envAdapter = new ArrayAdapter<String>(
				  getActivity(), R.layout.login_list_view_text, environments );
				ListView lv = (ListView) v.findViewById(R.id.listView);
				lv.setAdapter(envAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// environments contains the app names of the various server we can connect to (i.e. Stage)
						String[] server_url = getActivity().getResources().getStringArray(com.quaranix.android.common.R.array.environment_url_items);
						String[] server_img_url = getActivity().getResources().getStringArray(com.quaranix.android.common.R.array.environment_url_img_items);
						String[] adobe_prov = getActivity().getResources().getStringArray(com.quaranix.android.common.R.array.environment_adobe_provider_items);
						// All four arrays are read at the same position, so they must keep the
						// same order and length. A shorter array throws
						// ArrayIndexOutOfBoundsException here.
						Prefs.setServerEnvironment(environments[position]);
						Prefs.setServerUrl(server_url[position]);
						Prefs.setServerImageUrl(server_img_url[position]);
						Prefs.setAdobeProvider(adobe_prov[position]);

						// done() runs only after all four values are stored, so later steps see
						// the chosen environment.
						done();
					}

				});

		return v;
	}

	@Override
	public void onClick(View view) {
		done();
	}
}
