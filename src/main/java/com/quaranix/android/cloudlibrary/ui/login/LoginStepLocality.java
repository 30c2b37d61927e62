/*
 * Runs the country and state part of the login wizard. A Spinner lists countries (Nature objects)
 * fetched once by a CompanyAsyncTask. Choosing one sets firstLevelId and userNature, records the
 * library country in Prefs and loads that country's states into a ListView through a
 * LocationAsyncTask, caching them by userNature. Tapping a state sets secondLevelId to its
 * abbreviation and secondLevelName to its name, records the state in Prefs and calls done() when
 * the ID is non-empty. The countries, the state cache, the selected index and userNature survive
 * recreation through the saved-instance Bundle.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.quaranix.android.cloudlibrary.network.CompanyAsyncTask;
import com.quaranix.android.cloudlibrary.network.LocationAsyncTask;
import com.quaranix.android.cloudlibrary.ui.login.adapters.LoginAdapter;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.ContextVariable;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardStep;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetCompanyResponse;
import com.utility.android.base.datacontract.response.GetLocationsResponse;
import com.utility.android.base.datacontract.shared.Location;
import com.utility.android.base.datacontract.shared.Nature;
import com.zalneto.android.kindle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class LoginStepLocality.
 */
public class LoginStepLocality extends WizardStep implements View.OnClickListener {
    /**
     * The country adapter.
     */
    private LoginAdapter countryAdapter;
    /**
     * The location adapter.
     */
    private LoginAdapter locationAdapter;

    /**
     * The all states. Layout is <country, <state>>
     */
    private HashMap<String, ArrayList<Serializable>> states = new HashMap<String, ArrayList<Serializable>>();

    /**
     * The countries.
     */
    private ArrayList<Serializable> countries;

    /**
     * The spinner.
     */
    private Spinner spinner;

    // Context variables
    /**
     * The user nature.
     */
    @ContextVariable
    private String userNature;
    /**
     * The first level id.
     */
    @ContextVariable
    private String firstLevelId;
    /**
     * The second level id.
     */
    @ContextVariable
    private String secondLevelId;
    /**
     * The second level name.
     */
    @ContextVariable
    private String secondLevelName;

    /**
     * The selected country index.
     */
    private Integer selectedCountryIndex = -1;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_step_locality, container, false);

        if (savedInstanceState != null) {
            countries = (ArrayList<Serializable>) savedInstanceState.getSerializable("countries");
            states = (HashMap<String, ArrayList<Serializable>>) savedInstanceState.getSerializable("states");
            // Read with getInt to match the putInt in onSaveInstanceState.
            selectedCountryIndex = savedInstanceState.getInt("selectedCountryIndex");
            // Restored so getStates can look up the cache under the same key as before.
            userNature = savedInstanceState.getString("userNature");
        }

        spinner = (Spinner) v.findViewById(R.id.spinner);
        // Initialize the country spinner
        countryAdapter = new LoginAdapter(getActivity());
        // The adapter is attached before getCountries, which fills it either at once or from the
        // task callback.
        spinner.setAdapter(countryAdapter);
        getCountries();

        // Initialize the location list
        locationAdapter = new LoginAdapter(getActivity());
        ListView locationLV = (ListView) v.findViewById(R.id.listView);
        locationLV.setAdapter(locationAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are the Nature objects that getCountries placed in countryAdapter.
                Nature nature = (Nature) parent.getItemAtPosition(position);
                // With a null item, the previous firstLevelId and userNature are kept but are
                // still saved to Prefs and used to load states.
                if (nature != null) {
                    firstLevelId = nature.getHomeCountry();
                    userNature = nature.getName();
                }
                // Set the library country
                Prefs.setLibraryCountry(userNature);

                // Kept so a restored fragment can re-select the same country.
                selectedCountryIndex = position;

                // Each selection re-runs getStates, so changing country swaps the list shown
                // below.
                getStates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        locationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The abbreviation serves as the state ID passed on as secondLevelId.
                secondLevelId = ((Location) parent.getItemAtPosition(position)).getAbbreviation();
                secondLevelName = ((Location) parent.getItemAtPosition(position)).getName();
                // Set the library state
                Prefs.setLibraryState(secondLevelName);

                // A null or empty abbreviation keeps the user on this step.
                if (secondLevelId != null && secondLevelId.length() > 0) {
                    done();
                }
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putSerializable("states", states);
        args.putSerializable("countries", countries);
        args.putInt("selectedCountryIndex", selectedCountryIndex);
        args.putString("userNature", userNature);
    }

    /**
     * The dialog.
     */
    private ProgressDialog dialog;

    /**
     * Gets the states.
     */
    private void getStates() {

        // Use the cached states if present, otherwise load them
        if (states.get(userNature) != null) {
            // A cached list is shown at once, with no dialog or network call.
            locationAdapter.updateData(states.get(userNature));
        }
        else {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            // The request is built with the userNature value current when getStates runs.
            LocationAsyncTask locationTask = new LocationAsyncTask(getActivity(), userNature) {
                @Override
                public void onPostExecute(GetLocationsResponse result) {
                    super.onPostExecute(result);
                    // Only a response that checkResponse accepts is cached; otherwise only the
                    // dialog is dismissed.
                    if (checkResponse(result, true)) {
                        // userNature is read again when the result arrives, so the states are
                        // filed under the value current at that moment.
                        ArrayList<Serializable> someStates = states.get(userNature);

                        if (someStates == null) {
                            someStates = new ArrayList<Serializable>();
                            states.put(userNature, someStates);
                        }

                        // Appends to any list already under the key instead of replacing it.
                        someStates.addAll(result.getResult());

                        locationAdapter.updateData(someStates);
                        LoginStepLocality.this.unregisterTask(getTask());
                    }

                    // Dismisses only while the activity is not finishing and the dialog is still
                    // showing.
                    if (dialog != null && !LoginStepLocality.this.getActivity().isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            };
            locationTask.start();
            registerTask(locationTask.getTask());
        }
    }

    /**
     * Gets the countries.
     */
    private void getCountries() {
        // Non-null only after a restore, when selectedCountryIndex has also been restored.
        if (countries != null) {
            countryAdapter.updateData(countries);
            spinner.setSelection(selectedCountryIndex);
        }
        else {
            // Shown while the company data loads; dismissed in onPostExecute.
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);

            CompanyAsyncTask companyTask = new CompanyAsyncTask(getActivity()) {

                @Override
                public void onPostExecute(GetCompanyResponse result) {
                    super.onPostExecute(result);
                    if (checkResponse(result, true)) {
                        // A new list replaces any earlier one, so a repeated load never leaves
                        // duplicates.
                        countries = new ArrayList<Serializable>();
                        // The country entries are the company's Nature objects, as onItemSelected
                        // casts them.
                        countries.addAll(result.getCompany().getNatures());

                        countryAdapter.updateData(countries);

                        LoginStepLocality.this.unregisterTask(getTask());
                    }

                    if (dialog != null && !LoginStepLocality.this.getActivity().isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            };
            companyTask.start();
            registerTask(companyTask.getTask());
        }
    }

    @Override
    public void onClick(View v) {
        done();
    }

}
