package com.quaranix.android.cloudlibrary.network.abstraction;

import android.content.Context;
import android.os.AsyncTask;

import com.quaranix.android.cloudlibrary.network.ReAuthAsyncTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.utility.android.base.datacontract.response.BaseResponse;
import com.utility.android.base.datacontract.shared.ReaktorError;
import com.utility.android.base.datacontract.util.ReaktorApiUtil;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.utility.android.base.network.interfaces.ILogin;
import com.zalneto.android.kindle.R;

/**
 * Base for service calls. It adds response checking, re-login on token errors, and network-failure
 * handling chosen by web service mode.
 */
public abstract class WebResponseAsyncTask<T> extends BasicTask<T> {

    private static final String TAG = "WebResponseAsyncTask";

    /**
     * Web service fills the role of not shutting down the application following an error.
     */
    protected static final int DO_NOTHING_MODE_WEBSERVICE = 112;

    /**
     * On a network failure, the application enters offline mode
     */
    protected static final int OFFLINE_MODE_WEBSERVICE = 110;

    /**
     * The application cannot function without this web service, so on a network failure an alert should be
     * displayed, and then the application will exit.
     */
    protected static final int QUIT_APP_MODE_WEB_WEBSERVICE = 111;

    /**
     * Default constructor
     * 
     * @param context
     *            the current activity context
     */
    public WebResponseAsyncTask(Context context) {
        _context = context;
    }

    /**
     * Checks to see if we have a valid response. If not, it will display an error message and possibly try to
     * re-authenticate.
     * @param response
     *            the response returned from the datacontract library
     * @param shouldReportError
     *            if true will report the error, otherwise just returns true or false
     * @return Returns true if the web response is valid.
     */
    protected boolean checkResponse(final BaseResponse response, boolean shouldReportError) {
        boolean result = true;
        boolean attemptingAnotherLoginThread = false;
        // A null response shows a generic error, unless reporting is off or the mode is
        // do-nothing.
        if (response == null) {
            if (shouldReportError && getWebServiceMode() != DO_NOTHING_MODE_WEBSERVICE) {
                MMMAlertDialog.displayErrorMessage(_context, _context.getResources().getString(R.string.web_service_error), "An error has occurred");
            }
            result = false;
        } else {
            ReaktorError error = response.getError();
            if (error != null) {
                // If the error indicates that the authentication token is invalid, then we start an authentication
                // asynchronous task and then retry the current web service call that was failed.
                boolean badToken = "AUTHENTICATION_INVALID".equals(error.getReaktorErrorCode());
                // A null-token error is handled like an invalid token. It matches only this exact
                // code and message text.
                boolean nullToken = "ILLEGAL_ARGUMENT_ERROR".equals(error.getReaktorErrorCode()) && "Token must not be null.".equals(error.getMsg());
                if (badToken || nullToken) {
                    attemptingAnotherLoginThread = true;
                    AndroidLog.e(TAG, "Result Authentication Error: Attempting another login thread");
                    // After login, start builds a fresh AsyncTask for this object, so the whole
                    // call runs again with its pre- and post-execute steps. This run still returns
                    // false.
                    ReAuthAsyncTask loginAsyncTask = new ReAuthAsyncTask(new ILogin() {
                        @Override
                        public void OnLogin() {
                            AndroidLog.i(TAG, "Attempting Async Task again, since it failed for authentication credentials.");
                            WebResponseAsyncTask.this.start();
                        }
                    });
                    // Plain execute is used here, unlike start. From Honeycomb on it goes through
                    // the shared serial executor.
                    AsyncTaskInstrumentation.execute(loginAsyncTask, new Void[0]);
                    AndroidLog.i(TAG, "Executing Relogin");

                }
                // No dialog is shown while a re-login is pending, because the restarted call may
                // succeed.
                if (shouldReportError && getWebServiceMode() != DO_NOTHING_MODE_WEBSERVICE && !attemptingAnotherLoginThread) {

                    String errorMessage = ReaktorApiUtil.getTranslatedMessage(error);
                    AndroidLog.w(TAG, "Reaktor error response: " + error.getReaktorErrorCode() + " - " + error.getMsg() + " (Translated: " + errorMessage + ")");
                    MMMAlertDialog.displayErrorMessage(_context, _context.getResources().getString(R.string.web_service_error), errorMessage);
                }
                // Any error returns false, even when a re-login has been started.
                result = false;
            }
        }
        return result;
    }

    /**
     * Deals with network timeouts if they occur, reacting according to the given web service mode.
     * @param type
     *            The web service mode to use.
     */
    public void dealWithNetworkTimeoutOrDisconnect(int type) {
        // Instruct the application to enter offline mode
        if (type == OFFLINE_MODE_WEBSERVICE && ConnectionManager.getInstance().isAppOnlineMode()) {
            AndroidLog.i(TAG, "Network error application will now enter offline mode");
            MMMAlertDialog.displayErrorMessage(_context, getAlertTitle(), getAlertMessage(), MMMAlertDialog.OFFLINE_MODE_ACTION);
        } else if (type == QUIT_APP_MODE_WEB_WEBSERVICE) {
            AndroidLog.e(TAG, "Network error application will now exit");
            MMMAlertDialog.displayErrorMessage(_context, getAlertTitle(), getAlertMessage(), MMMAlertDialog.EXIT_APPLICATION_ACTION);
        } else if (type == DO_NOTHING_MODE_WEBSERVICE) {
            AndroidLog.d(TAG, "There was a web service failure, but the application was told to do nothing");
        }
    }

    /**
     * @return Returns the text to be used as the message in the alert dialog
     */
    public String getAlertMessage() {
        // Every mode other than offline gets the quit text, including do-nothing.
        return getWebServiceMode() == OFFLINE_MODE_WEBSERVICE ? _context.getString(R.string.webresponse_offline_message) : _context.getString(R.string.webresponse_quit_message);
    }

    /**
     * @return Returns the text to be used as the title in the alert dialog
     */
    public String getAlertTitle() {
        return getWebServiceMode() == OFFLINE_MODE_WEBSERVICE ? _context.getString(R.string.webresponse_offline_title) : _context.getString(R.string.webresponse_quit_title);
    }

    /**
     * @return Returns the web service mode used in the application
     */
    protected abstract int getWebServiceMode();

    /**
     * @return Returns the tag to be used for logging purposes
     */
    protected abstract String getTag();

    /**
     * Cancels the task.
     * @param mayInterruptIfRunning
     *            if this is true, the thread running the doInBackground() task may be interrupted.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        // The task is null until start has been called. Cancelling before then does nothing.
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * @return returns the task running when the basic task is running
     */
    public AsyncTask<Void, Void, T> getTask() {
        // Null until start. Each call to start replaces it with a new AsyncTask.
        return task;
    }

}
