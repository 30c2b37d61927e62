/*
 * Decides where the app goes at launch and on each resume. In offline mode, a user who is already
 * set up goes straight to the navigation screen; otherwise an error dialog with the
 * exit-application action is shown. Online, an instance that is not the task root simply finishes.
 * The root instance shows the splash layout and runs a SplashAsyncTask, and when that task
 * completes it opens the login wizard if the user is not set up, or the navigation screen if they
 * are. Start and stop are reported to the application state monitor.
 */
package com.brilatec.android.mmm.ui.intro;

import android.app.Activity;
import android.content.Intent;

import com.quaranix.android.cloudlibrary.network.SplashAsyncTask;
import com.quaranix.android.cloudlibrary.ui.login.LoginWizard;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

@Instrumented
public class MmmIntroActivity extends Activity implements TraceFieldInterface {
    protected static final String TAG = MmmIntroActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared document-details flag on every resume, before any routing happens.
        Globals.getInstance().setDocumentDetailsOpen(false);
        if (ConnectionManager.getInstance().isAppOfflineMode() && !isFinishing()) {
            if (LibraryUserHelper.isUserSetup()) {
                Intent fragmentChangeIntent = new Intent(this, FragmentChangeActivity.class);
                // NEW_TASK plus CLEAR_TOP means that if an instance of the target already runs in
                // the task, the activities above it are closed; finish() then drops this screen so
                // Back does not return to it.
                fragmentChangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragmentChangeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(fragmentChangeIntent);
                finish();
            } else {
                MMMAlertDialog.displayErrorMessage(this, getString(R.string.webresponse_quit_title), getString(R.string.webresponse_quit_message), MMMAlertDialog.EXIT_APPLICATION_ACTION);
            }
        } else if (!isFinishing()) {
            // A non-root instance means the task already exists, so it is closed instead of
            // showing the splash again.
            if (!isTaskRoot()) {
                finish();
            } else {
                setContentView(R.layout.splash);
                final SplashAsyncTask saTask = new SplashAsyncTask(this) {
                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The task completes later, so this activity may have finished in the
                        // meantime; in that case no new screen is launched.
                        if (!MmmIntroActivity.this.isFinishing()) {
                            Intent intent;
                            if (!LibraryUserHelper.isUserSetup()) {
                                intent = new Intent(MmmIntroActivity.this, LoginWizard.class);
                            } else {
                                intent = new Intent(MmmIntroActivity.this, FragmentChangeActivity.class);
                            }
                            // Same flag pair as the offline path, so both routes leave the new
                            // screen on top without this activity behind it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MmmIntroActivity.this.startActivity(intent);
                            MmmIntroActivity.this.finish();
                        }
                    }
                };
                saTask.start();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
