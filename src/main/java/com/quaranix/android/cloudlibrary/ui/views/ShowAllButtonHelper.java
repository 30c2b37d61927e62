/*
 * Static helpers that turn a Document's status into the label, color, visibility and click
 * listener of up to two action buttons, with listeners taken from the StatusButtonListeners
 * singleton. setUpUI picks one state in a fixed priority order and delegates to one
 * setActionButton method, and each of these also makes the button enabled, clickable and visible.
 * The inDocument flag selects the document-screen variant of a listener and lets buttons appear
 * even when list-view buttons are switched off. Separate helpers animate a button's background and
 * ask the hosting FragmentChangeActivity to refresh its adapters.
 */
package com.quaranix.android.cloudlibrary.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.quaranix.android.cloudlibrary.ui.actions.StatusButtonListeners;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.UIConfigHelper;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

/**
 * Dynamic button UI reference to all of button actions stored in StatusButtonListeners.
 */
public class ShowAllButtonHelper {
    private static final String TAG = "ShowAllButtonHelper";
    /**
     * Duration in milliseconds of the background fade in setupButtonTransition.
     */
    public static final int ANIMATION_TIME = 1000;

    public static void setUpUI(Button actionButtonOne, Button actionButtonTwo, Document document) {
        // List-view form: inDocument defaults to false, so the UIConfigHelper setting decides
        // whether any buttons show.
        setUpUI(actionButtonOne, actionButtonTwo, document, false);
    }

    public static void setUpUI(Button actionButton, Button actionButtonTwo, Document document, boolean inDocument) {
        // Buttons are hidden only when list-view buttons are disabled and the call is not for a
        // document screen.
        if(!UIConfigHelper.shouldShowButtonsInListView() && !inDocument){
            actionButton.setVisibility(View.GONE);
            actionButtonTwo.setVisibility(View.GONE);
        } else {
            // The first button is currently hidden.
            actionButton.setVisibility(View.GONE);
            // Both buttons are tagged with the document ID, whatever listener ends up attached to
            // them.
            actionButton.setTag(document.getDocumentID());
            actionButtonTwo.setTag(document.getDocumentID());

            // The first matching state wins, in this order: loaned, then loanable or reserved,
            // then on hold, can hold, wished, can wish. For example, a document that is both on
            // hold and wished gets only Remove From Hold List.
            if(document.isLoaned()) {
                // This makes the first button visible again, so for a loaned document the hiding
                // above is undone.
                setActionButtonContinueReading(actionButton, document);
                // Check-in is offered only in online mode; offline, only the continue button
                // remains.
                if(ConnectionManager.getInstance().isAppOnlineMode()){
                    setActionButtonCheckIn(actionButtonTwo, inDocument);
                } else {
                    actionButtonTwo.setVisibility(View.GONE);
                }
            }

            else if(document.canLoan() || document.isReserved()) {
                // Reserved documents get the same check-out button as loanable ones, and check-out
                // has no in-document variant.
                setActionButtonCheckOut(actionButtonTwo);
            }

            else if (document.isHold()) {
                setActionButtonRemoveFromHoldList(actionButtonTwo, inDocument);
            }

            else if (document.canHold()) {
                setActionButtonAddToHoldList(actionButtonTwo, inDocument);
            }

            else if(document.isWished()) {
                setActionButtonRemoveFromWishList(actionButtonTwo, inDocument);
            }

            else if(document.canWish()) {
                setActionButtonAddToWishList(actionButtonTwo, inDocument);
            }

            else {
                // No action applies, so both buttons are hidden.
                actionButton.setVisibility(View.GONE);
                actionButtonTwo.setVisibility(View.GONE);
            }
        }
    }

    public static void setupButtonTransition(View v) {
        // The view stays disabled until some other call re-enables it, such as one of the
        // setActionButton methods.
        v.setEnabled(false);
        Drawable[] draw = new Drawable[2];
        ColorDrawable aqua = new ColorDrawable(UtilityApplication.getAppContext().getResources().
                getColor(R.color.new_aqua));
        ColorDrawable blackOverlay = new ColorDrawable(UtilityApplication.getAppContext().getResources().
                getColor(com.quaranix.book.R.color.black_overlay));
        // Layer 0 is the black overlay and layer 1 is aqua; startTransition fades from layer 0 to
        // layer 1, so the background goes from black overlay to aqua.
        draw[1] = aqua.getCurrent();
        draw[0] = blackOverlay.getCurrent();
        TransitionDrawable td = new TransitionDrawable(draw);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT< 16) {
            v.setBackgroundDrawable(td);
        }else {
            v.setBackground(td);
        }
        td.startTransition(ANIMATION_TIME);
    }

    public static void setButtonBlue(Button button){
        button.setBackgroundResource(R.drawable.action_blue_button);
    }

    public static void setButtonRed(Button button){
        button.setBackgroundResource(R.drawable.action_red_button);
    }

    public static void setButtonGreen(Button button){
        button.setBackgroundResource(R.drawable.action_green_button);
    }

    /**
     * Each setActionButton method resets color, text, enabled, clickable and visible state
     * together, so a button last used for another state, or disabled by setupButtonTransition,
     * comes out usable.
     */
    public static void setActionButtonCheckOut(Button actionButton) {
        setButtonGreen(actionButton);
        actionButton.setText(R.string.mmmbookinfoactivity_btnCheckOut);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(StatusButtonListeners.getInstance().checkOutOnClickListener);
    }

    public static void setActionButtonContinueReading(Button actionButton, Document document) {
        setButtonBlue(actionButton);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        // Audiobooks read Continue Listening and other documents Continue Reading; the same
        // listener serves both.
        if (ContentTypeHelper.isAudiobook(document)) {
            actionButton.setText(R.string.mmmbookinfoactivity_btnContinueListening);
        } else {
            actionButton.setText(R.string.mmmbookinfoactivity_btnContinueReading);
        }
        actionButton.setOnClickListener(StatusButtonListeners.getInstance().continueReadingOnClickListener);
    }

    public static void setActionButtonCheckIn(Button actionButton, boolean inDocument) {
        setButtonRed(actionButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setText(R.string.mmmbookinfoactivity_btnCheckIn);
        // inDocument selects the document-screen listener instead of the list one; the wish and
        // hold methods below follow the same rule.
        if(inDocument) {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().inDocumentCheckInOnClickListener);
        } else {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().checkInOnClickListener);
        }
    }

    public static void setActionButtonAddToWishList(Button actionButton, boolean inDocument) {
        setButtonBlue(actionButton);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.mmmbookinfoactivity_btnAddToWishList);
        if(inDocument) {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().inDocumentPlaceWishOnClickListener);
        } else {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().placeWishOnClickListener);
        }
    }

    public static void setActionButtonRemoveFromWishList(Button actionButton, boolean inDocument) {
        setButtonRed(actionButton);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.mmmbookinfoactivity_btnRemoveFromWishList);
        if(inDocument) {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().inDocumentRemoveWishOnClickListener);
        } else {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().removeWishOnClickListener);
        }
    }

    public static void setActionButtonAddToHoldList(Button actionButton, boolean inDocument) {
        setButtonBlue(actionButton);
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.mmmbookinfoactivity_btnAddToHoldList);
        if(inDocument) {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().inDocumentAddToHoldListOnClickListener);
        } else {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().addToHoldListOnClickListener);
        }
    }

    public static void setActionButtonRemoveFromHoldList(Button actionButton, boolean inDocument) {
        setButtonRed(actionButton);
        actionButton.setText(R.string.mmmbookinfoactivity_btnRemoveFromHoldList);
        actionButton.setEnabled(true);
        actionButton.setClickable(true);
        actionButton.setVisibility(View.VISIBLE);

        if(inDocument) {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().inDocumentRemoveFromHoldOnClickListener);
        } else {
            actionButton.setOnClickListener(StatusButtonListeners.getInstance().removeFromHoldOnClickListener);
        }
    }

    public static void refresh(Context context, Document document) {
        // The context must be a FragmentChangeActivity; any other context makes this cast throw
        // ClassCastException.
        FragmentChangeActivity fca = ((FragmentChangeActivity)context);
        // No refresh is requested once the activity is finishing.
        if (!fca.isFinishing()) {
            fca.refreshAdapters(document);
        }
    }
}
