package com.quaranix.android.cloudlibrary.ui.views.loginwizard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a wizard. Its {@link ContextVariable} fields are filled from the earlier steps when
 * it is created; done() passes them on to the next step. Tasks registered by the step are
 * cancelled when the step goes away, so their callbacks never reach a detached step.
 */
public abstract class WizardStep extends Fragment {

    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle context = getArguments();
        if (context != null) {
            for (Field field : getContextFields()) {
                if (context.containsKey(field.getName())) {
                    try {
                        field.set(this, context.get(field.getName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Ends this step and shows the next one, or ends the wizard after the last step.
     */
    public void done() {
        ((WizardActivity) getActivity()).getFlow().next(this);
    }

    /**
     * The context this step was given, with its own context variables set over it.
     */
    Bundle getWizardContext() {
        Bundle context = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        for (Field field : getContextFields()) {
            try {
                context.putSerializable(field.getName(), (Serializable) field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return context;
    }

    private List<Field> getContextFields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != WizardStep.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ContextVariable.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public void registerTask(AsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    public void unregisterTask(AsyncTask<?, ?, ?> task) {
        tasks.remove(task);
    }

    @Override
    public void onDestroy() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        super.onDestroy();
    }
}
