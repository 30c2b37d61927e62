/*
 * Opens the message center screen on click, started from the fragment with request code 7494 so
 * the result is delivered back to that fragment.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.content.Intent;
import android.view.View;

import com.brilatec.android.mmm.ui.messagecenter.MessageCenterActivity;

class LeftNavMessageCenterClickListener implements View.OnClickListener {
    final LeftNavFragment fragment;

    LeftNavMessageCenterClickListener(LeftNavFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent message = new Intent(fragment.getActivity(), MessageCenterActivity.class);
        fragment.startActivityForResult(message, 7494);
    }
}
