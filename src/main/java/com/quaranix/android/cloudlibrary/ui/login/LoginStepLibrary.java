/*
 * Shows the libraries for the chosen state as a tappable list and ends the step when one is
 * picked. onCreateView restores a per-key cache from the saved state, binds a LoginAdapter and
 * calls getLibraries, which either reuses the cached list or fetches it with a
 * LibraryListAsyncTask under a progress dialog. The cache is keyed by firstLevelId and
 * secondLevelId, which this class reads but never assigns. A tap stores the library's ID and name
 * in thirdLevelId and thirdLevelName and then calls done().
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaranix.android.cloudlibrary.network.LibraryListAsyncTask;
import com.quaranix.android.cloudlibrary.ui.login.adapters.LoginAdapter;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.ContextVariable;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardStep;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.datacontract.response.GetLibraryByBranchStateResponse;
import com.utility.android.base.datacontract.response.GetLibraryByBranchStateResult;
import com.zalneto.android.kindle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class LoginStepLibrary.
 */
public class LoginStepLibrary extends WizardStep implements View.OnClickListener {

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
     * The third level id.
     */
    @ContextVariable
    private String thirdLevelId;
    /**
     * The third level name.
     */
    @ContextVariable
    private String thirdLevelName;

    /**
     * The libraries.
     */
    private HashMap<String, ArrayList<Serializable>> libraries = new HashMap<String, ArrayList<Serializable>>();

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated detached (attachToRoot false), as the fragment's host adds it.
        View v = inflater.inflate(R.layout.login_step_library, container, false);

        if (savedInstanceState != null) {
            // Brings back the cache saved in onSaveInstanceState, so getLibraries below can reuse
            // it instead of fetching again.
            libraries = (HashMap<String, ArrayList<Serializable>>) savedInstanceState.getSerializable("libraries");
        }

        // Get the library list
        ListView lv = (ListView) v.findViewById(R.id.listViewLibraries);

        // The adapter must exist before getLibraries, which fills it either at once or from the
        // task callback.
        libraryAdapter = new LoginAdapter(getActivity());
        lv.setAdapter(libraryAdapter);

        getLibraries();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is a GetLibraryByBranchStateResult, as delivered by the fetch
                // below.
                thirdLevelId = ((GetLibraryByBranchStateResult) parent.getItemAtPosition(position)).getLibraryID();
                thirdLevelName = ((GetLibraryByBranchStateResult) parent.getItemAtPosition(position)).getName();
                // A null or empty library ID leaves the step open, although thirdLevelName has
                // still been overwritten.
                if (thirdLevelId != null && thirdLevelId.length() > 0) {
                    done();
                }
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putSerializable("libraries", libraries);
    }

    /**
     * The dialog.
     */
    private ProgressDialog dialog;

    /**
     * Gets the libraries.
     */
    private void getLibraries() {
        // The key joins both IDs with a colon, so firstLevelId "A" and secondLevelId "B" give
        // "A:B"; a null ID takes part as the text "null".
        if (libraries.get(firstLevelId + ":" + secondLevelId) != null) {
            libraryAdapter.updateData(libraries.get(firstLevelId + ":" + secondLevelId));
        }
        else {
            // The final true makes the dialog indeterminate; the dialog is dismissed in the task's
            // callback.
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            LibraryListAsyncTask task = new LibraryListAsyncTask(getActivity(), Prefs.getLibraryCountry(), secondLevelId) {

                @Override
                public void onPostExecute(GetLibraryByBranchStateResponse result) {
                    super.onPostExecute(result);
                    // On a null result nothing is cached and the task stays registered, but the
                    // dialog is still dismissed below.
                    if (result != null) {
                        ArrayList<Serializable> someLibraries = libraries.get(firstLevelId + ":" + secondLevelId);

                        // Gets or creates the cache entry, so a later call for the same key finds
                        // the list.
                        if (someLibraries == null) {
                            someLibraries = new ArrayList<Serializable>();
                            libraries.put(firstLevelId + ":" + secondLevelId, someLibraries);
                        }

                        // Appends to any list already under the key rather than replacing it.
                        someLibraries.addAll(result.getResult());
                        libraryAdapter.updateData(someLibraries);
                        LoginStepLibrary.this.unregisterTask(getTask());
                    }

                    // Skips dismissing when the activity is already finishing.
                    if (dialog != null && !LoginStepLibrary.this.getActivity().isFinishing()) {
                        dialog.dismiss();
                    }

                }
            };
            task.start();
            // Registered after start and unregistered in onPostExecute only on success.
            registerTask(task.getTask());
        }
    }

    /**
     * The library adapter.
     */
    private LoginAdapter libraryAdapter;

    @Override
    public void onClick(View view) {
        done();
    }
}
