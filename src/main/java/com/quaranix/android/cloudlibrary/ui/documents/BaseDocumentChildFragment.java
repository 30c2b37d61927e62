/*
 * Base for fragments nested inside a BaseDocumentFragment. It finds that parent and reports each
 * start and stop of the fragment to the ApplicationStateMonitor singleton as an activity start or
 * stop.
 */
package com.quaranix.android.cloudlibrary.ui.documents;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class BaseDocumentChildFragment extends Fragment {
    
    public static final String TAG = "BaseDocumentChildFragment";
    
    /**
     * Returns the enclosing fragment only when it is a BaseDocumentFragment. A fragment that is
     * top-level, or is nested in any other fragment type, gets null.
     */
    public BaseDocumentFragment getParent(){
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof BaseDocumentFragment){
            parentFragment = (BaseDocumentFragment)parentFragment;
        }
        else {
            parentFragment = null;
        }  
        
        return (BaseDocumentFragment) parentFragment; 
    }
    
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
