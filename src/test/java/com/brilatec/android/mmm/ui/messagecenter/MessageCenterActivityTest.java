/*
 * Checks the library's message center. The drawer's teaser shows the newest message, and tapping
 * the library entry opens the full list. Confirming a message takes it off the list and marks it
 * read on the server. A library with no second feed hides the bottom half of the screen. Read
 * state is checked through CloudApi with the current token, not through the screen.
 */
package com.brilatec.android.mmm.ui.messagecenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.shared.LibraryNotification;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void messagesAndTweetsOfTheLibraryAndMarkRead() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Springfield Public Library", "21000001", "1234");
        // This main activity instance is kept so the test can check later that back returns to the
        // same one.
        Activity main = app.current();
        // The drawer's teaser shows the newest message.
        app.waitForText("New this week: Reading the Night Sky.", 20000);
        app.tap(main.findViewById(R.id.leftnav_library_rl));
        app.waitForText("Reading the Night Sky is new in the catalogue this week.", 20000);
        assertTrue(app.current() instanceof MessageCenterActivity);
        // The entries 3h and 1d are the relative ages shown beside the items.
        assertTrue(app.visibleTexts().containsAll(java.util.Arrays.asList("Our book club reads The Lighthouse Keeper's Log this month.",
                "Story time moves to Saturday mornings in the children's room.", "3h", "1d")));

        app.tap("New this week: Reading the Night Sky.");
        // Tapping a message opens a dialog, and its positive button confirms it.
        app.tap(UserSteps.button(DialogInterface.BUTTON_POSITIVE));
        app.waitFor("the message gone", 20000, () -> app.findText("New this week: Reading the Night Sky.") == null);
        // After one message is confirmed, unread() lists one id, springfield-2.
        assertEquals(1, unread().size());
        assertEquals("springfield-2", unread().get(0));

        app.current().onBackPressed();
        app.waitFor("the main screen", 20000, () -> app.current() == main);
        // The drawer asks again for the messages.
        app.waitForText("Our book club reads The Lighthouse Keeper's Log this month.", 20000);
    }

    @Test
    public void aLibraryWithoutTwitterShowsMessagesOnly() throws Exception {
        AppDriver.server();
        // This patron signs in with a null PIN.
        AppDriver app = new AppDriver().signIn("US", "Illinois", "Riverton Branch Library", "22000001", null);
        app.waitForText("Audiobooks are here: try Barnaby the Brave Badger.", 20000);
        app.tap(app.current().findViewById(R.id.leftnav_library_rl));
        app.waitFor("the message center", 20000, () -> app.current() instanceof MessageCenterActivity
                && app.findText("Audiobooks are here: try Barnaby the Brave Badger.") != null);
        // The visibility must be GONE, not just INVISIBLE, so the lower layout gives up its space.
        assertEquals(View.GONE, app.current().findViewById(R.id.message_center_bottom_half_layout).getVisibility());
    }

    private static List<String> unread() throws Exception {
        List<String> ids = new ArrayList<>();
        // The ids are collected in the order the server returns them, which is what get(0) in the
        // test relies on.
        for (LibraryNotification m : CloudApi.getMessageResult(Globals.getInstance().getToken(), true, true, 0, 20).getResult().getMessages()) {
            ids.add(m.getId());
        }
        return ids;
    }
}
