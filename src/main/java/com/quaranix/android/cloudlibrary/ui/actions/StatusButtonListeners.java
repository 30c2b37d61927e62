/*
 * Lazily created single holder of shared status-button listeners, so buttons can reuse one
 * listener of each kind. Each listener class that takes an isInDocument flag appears twice: once
 * built with false, and once built with true in the field with the inDocument prefix.
 */
package com.quaranix.android.cloudlibrary.ui.actions;

public class StatusButtonListeners {

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static StatusButtonListeners instance;
    public AddToHoldListOnClickListener addToHoldListOnClickListener = new AddToHoldListOnClickListener(
            false);
    public AddToHoldListOnClickListener inDocumentAddToHoldListOnClickListener = new AddToHoldListOnClickListener(
            true);
    public CheckInOnClickListener checkInOnClickListener = new CheckInOnClickListener(false);
    public CheckInOnClickListener inDocumentCheckInOnClickListener = new CheckInOnClickListener(
            true);
    public PlaceWishOnClickListener placeWishOnClickListener = new PlaceWishOnClickListener(false);
    public PlaceWishOnClickListener inDocumentPlaceWishOnClickListener = new PlaceWishOnClickListener(
            true);
    public RemoveFromHoldOnClickListener removeFromHoldOnClickListener = new RemoveFromHoldOnClickListener(
            false);
    public RemoveFromHoldOnClickListener inDocumentRemoveFromHoldOnClickListener = new RemoveFromHoldOnClickListener(
            true);
    public RemoveWishOnClickListener removeWishOnClickListener = new RemoveWishOnClickListener(
            false);
    public RemoveWishOnClickListener inDocumentRemoveWishOnClickListener = new RemoveWishOnClickListener(
            true);
    /**
     * These listeners take no flag, so a single instance of each is shared by every button that
     * uses them.
     */
    public CheckOutOnClickListener checkOutOnClickListener = new CheckOutOnClickListener();
    public CheckoutLimitReachedOnClickListener checkoutLimitReachedOnClickListener = new CheckoutLimitReachedOnClickListener();
    public HoldLimitReachedOnClickListener holdLimitReachedOnClickListener = new HoldLimitReachedOnClickListener();
    public ContinueReadingOnClickListener continueReadingOnClickListener = new ContinueReadingOnClickListener();

    /**
     * The method is not synchronized, so the null check and the assignment rely on being called
     * from one thread.
     */
    public static StatusButtonListeners getInstance() {
        if (instance == null) {
            instance = new StatusButtonListeners();
        }
        return instance;
    }

    /**
     * The constructor is private so getInstance is the only way to get the object.
     */
    private StatusButtonListeners() {
    }

}
