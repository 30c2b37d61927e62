/*
 * Tests the switch to offline use when the library cannot be reached, and the two ways back
 * online. The offline helper signs in and waits for the loan on My Books, then points the saved
 * server URL at a port with no listener and opens Settings, which shows the unreachable notice;
 * tapping Offline puts OfflineLeftNavFragment in the left drawer. The first test checks offline My
 * Books and that Go online fails while the URL is still wrong but succeeds once it is restored.
 * The second test checks that NetworkChangeReceiver is enabled while offline and that a
 * connectivity broadcast, with the app's activity reported as the top task, brings the app back
 * online.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quaranix.android.cloudlibrary.recievers.NetworkChangeReceiver;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineLeftNavFragmentTest {

    @Test
    public void unreachableLibrarySwitchesToOfflineBooksAndGoOnlineReturns() throws Exception {
        // The server is kept so its real URL can be put back into Prefs later.
        LibraryServer server = AppDriver.server();
        AppDriver app = offline();
        // Offline My Books: the reading list from the last answer, no tabs; a loan not
        // downloaded can't be opened.
        app.waitFor("the cached loan", 20000, () -> UserSteps.tagged(app, R.id.mybookstwo_currentreading_info_rl, "d103") != null);
        View info = UserSteps.tagged(app, R.id.mybookstwo_currentreading_info_rl, "d103");
        // The cover under the same parent as the info row is disabled, because the book was not
        // downloaded.
        assertFalse(((View) info.getParent()).findViewById(R.id.mybookstwo_currentlyreading_image_rl).isEnabled());
        // Offline My Books hides the tab strip entirely.
        assertEquals(View.GONE, app.current().findViewById(R.id.mybookstwo_currentlyreading_tabs).getVisibility());
        assertTrue(app.visibleTexts().contains("Offline: only downloaded books can be opened."));

        // Still unreachable: the app stays offline.
        FragmentChangeActivity offline = (FragmentChangeActivity) app.current();
        app.menu("Go online");
        // Gives the failed attempt time to finish before the state is checked.
        app.settle(1000, 20000);
        // While the URL still points at the closed port, the same activity stays and the app
        // remains in offline mode.
        assertTrue(app.current() == offline && ConnectionManager.getInstance().isAppOfflineMode());

        // With the real URL back, the next attempt can reach the server.
        Prefs.setServerUrl(server.url());
        app.tap("Go online");
        // Online means a new activity instance whose left drawer holds LeftNavFragment.
        app.waitFor("the online screen", 20000, () -> app.current() != offline && leftNav(app) instanceof LeftNavFragment);
        assertTrue(ConnectionManager.getInstance().isAppOnlineMode());
    }

    @Test
    public void networkChangeReceiverListensOfflineAndBringsTheAppBack() throws Exception {
        LibraryServer server = AppDriver.server();
        AppDriver app = offline();
        ComponentName receiver = new ComponentName(app.current(), NetworkChangeReceiver.class);
        // The receiver component is enabled while the app is offline.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.current().getPackageManager().getComponentEnabledSetting(receiver));

        Prefs.setServerUrl(server.url());
        // The device reports its tasks and that the network is back.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = app.current().getComponentName();
        // Robolectric's ActivityManager reports only the tasks set on its shadow; here it reports
        // one task, with the app's current activity on top.
        shadowOf((ActivityManager) app.current().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The broadcast that reports a network change, sent only after the URL is valid again.
        app.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitFor("the online screen", 20000, () -> leftNav(app) instanceof LeftNavFragment);
        assertTrue(ConnectionManager.getInstance().isAppOnlineMode());
    }

    /** Signs in and looks at My Books, then the library becomes unreachable while the user opens the settings. */
    private static AppDriver offline() throws Exception {
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        app.menu("My Books");
        app.waitFor("the loan", 20000, () -> UserSteps.loan(app, "d103") != null);
        int closed;
        // Port 0 lets the system pick a free port; try-with-resources closes the socket at once,
        // so nothing listens there afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Replaces only a port at the end of the URL, for example ":8123" becomes ":" plus the
        // closed port; a URL without a trailing port stays unchanged.
        Prefs.setServerUrl(Prefs.getServerUrl().replaceFirst(":\\d+$", ":" + closed));
        app.menu("Settings");
        // Opening Settings makes the app contact the server, and the failure shows this notice.
        app.waitForText("The library cannot be reached. Tap to continue offline with your books.", 20000);
        app.tap("Offline");
        app.waitFor("the offline screen", 20000, () -> leftNav(app) instanceof OfflineLeftNavFragment);
        return app;
    }

    /**
     * Casts the current activity, so this assumes it is a FragmentChangeActivity.
     */
    private static Fragment leftNav(AppDriver app) {
        return ((FragmentChangeActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.left_drawer);
    }
}
