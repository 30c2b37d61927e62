/*
 * Hosts a two-part document details screen: a fragment supplied by the subclass sits in the upper
 * layout, and one shared DocumentFragment sits in a lower layout that appears when a document is
 * picked. Click listeners on document grids and lists read the row holder's documentId and call
 * showDocument. That method gets or creates the lower fragment, refreshes it and makes the lower
 * layout visible; hideDocument reverses this and notifies the closed listeners. A global flag
 * mirrors whether the details are open, and the current documentId is saved with the instance
 * state so a recreated fragment shows the document again.
 */
package com.quaranix.android.cloudlibrary.ui.documents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jess.ui.TwoWayAdapterView;
import com.quaranix.android.cloudlibrary.ui.RootView;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentImageViewHolder;
import com.quaranix.android.cloudlibrary.ui.actions.DocumentViewHolder;
import com.quaranix.android.cloudlibrary.ui.categories.fragment.DisplayNameF;
import com.quaranix.android.cloudlibrary.ui.views.AnimatingLinearLayout;
import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDocumentFragment extends DisplayNameF implements RootView {
    
    public static final String TOP_FRAGMENT_TAG = "topFragment";
    public static final String BOTTOM_FRAGMENT_TAG = "bottomFragment";
    
    public static final String TAG = "BaseDocumentFragment";
    
    /**
     * Cached lower fragment, found by BOTTOM_FRAGMENT_TAG or created lazily; it stays null until
     * one of those succeeds.
     */
    private DocumentFragment documentFragment;
    /**
     * Id of the document on display, null while the document is hidden; it is saved in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private String documentId;
    private AnimatingLinearLayout topLL; //the layout for the content above the modal
    private AnimatingLinearLayout childLL; //a layout placed right under the top layout
    private View divider;
    private GestureDetectorCompat mDetector;
    protected DocumentImageItemClickListener documentImageItemClickListener;
    protected DocumentItemClickListener documentItemClickListener;
    
    /**
     * Called in insertion order on every hideDocument; a listener added twice is called twice.
     */
    private List<OnClosedListener> onClosedListeners = new ArrayList<OnClosedListener>();
  
    
    /**
     * Supplies the fragment for the upper layout. It is called only when the child manager holds
     * no fragment under TOP_FRAGMENT_TAG, so a restored fragment is reused.
     */
    public abstract Fragment getTopFragment();
    
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the global flag even if a document is still shown; the flag
        // stays false until showDocumentLayout sets it again.
        Globals.getInstance().setDocumentDetailsOpen(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views must be found before setUpGestureDetection runs, because it attaches its
        // touch listener to childLL.
        View v = inflater.inflate(R.layout.document_details_base, null);
        topLL = (AnimatingLinearLayout)v.findViewById(R.id.documentdetails_parent_view);
        childLL = (AnimatingLinearLayout)v.findViewById(R.id.documentdetails_document_view);
        divider = v.findViewById(R.id.document_details_divider);
        
        documentImageItemClickListener = new DocumentImageItemClickListener();
        documentItemClickListener = new DocumentItemClickListener();
        
        setUpGestureDetection();
        
        return v;
    }
    
    
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        
        // On recreation, a saved id means a document was open; on first creation documentId keeps
        // whatever value it already has.
        if(savedInstanceState != null){
            documentId = savedInstanceState.getString("documentId");
        }
                
        FragmentManager fm = getChildFragmentManager();   
        FragmentTransaction ft = fm.beginTransaction();
        
        // Skipping the add when a tagged fragment already exists keeps a restored top fragment
        // from being covered by a second copy.
        if(fm.findFragmentByTag(TOP_FRAGMENT_TAG) == null){
            Fragment topFragment = getTopFragment();
            ft.add(R.id.documentdetails_parent_view, topFragment, TOP_FRAGMENT_TAG);
        }
        
        ft.commit();
        
        // Only looks up the lower fragment instead of creating one, since after restoration the
        // child manager should already hold it under its tag.
        if(documentId != null){
            setUpDocumentFragment();
            showDocumentLayout();
        }
    }
    
    public void showDocument(String documentId){
        // A null result means no lower fragment existed and FragmentHelper reported this fragment
        // too busy to add one, so nothing is shown and documentId is left unchanged.
        DocumentFragment popIn = getDocumentPopIn(documentId);
        if(popIn == null){
            return;
        }
        popIn.invalidateDocumentView(documentId);
        this.documentId = documentId;
        showDocumentLayout();

    }
    
    //make sure the layout is correct for showing the document
    private void showDocumentLayout(){
        // The transaction below has no operations and only records an entry on the activity's back
        // stack. Doing this only when the layout was hidden gives one entry per opening, so
        // picking a second document while one is open adds no entry.
        if(childLL.getVisibility() == View.INVISIBLE || childLL.getVisibility() == View.GONE){
            //we want to add to the backstack unless it is already there
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(TAG).commit();
            childLL.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        
        Globals.getInstance().setDocumentDetailsOpen(true);

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("documentId",documentId);
    }

    /**
     * Expands the Document view
     */
    public void expandDocument() {
        // Without a lower fragment nothing expands, and the top layout keeps its visibility.
        if(documentFragment != null){
            topLL.setVisibility(View.GONE);
            documentFragment.notifyExpandDocument();
        }
    }
    
    /**
     * Contracts the document View
     */
    public void contractDocument(){
        // Unlike expandDocument, this restores the top layout even when no lower fragment exists.
        topLL.setVisibility(View.VISIBLE);
        if(documentFragment != null){
            documentFragment.notifyContractDocument();
        }
    }
    
    /**
     * Hides the document view and makes sure the top layout is visible again
     */
    public void hideDocument() {
        // Also undoes an expandDocument by bringing back the top layout, then tells the lower
        // fragment and then each closed listener, in that order.
        childLL.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        if(topLL.getVisibility() == View.GONE || topLL.getVisibility() == View.INVISIBLE){
            topLL.setVisibility(View.VISIBLE);
        }
        
        if(documentFragment != null){
            documentFragment.notifyHideDocument();
        }
        
        for(OnClosedListener listener : onClosedListeners){
            listener.onClosed();
        }

        Globals.getInstance().setDocumentDetailsOpen(false);
        // With the id cleared, a later save stores null, so a recreated fragment starts with the
        // document hidden.
        documentId = null;

    }

    /**
     * Returns the cached lower fragment, or else one found under BOTTOM_FRAGMENT_TAG, or else a
     * new one built for documentId and added to the lower layout. The id is used only for
     * creation, so callers refresh an existing fragment themselves, as showDocument does.
     */
    public DocumentFragment getDocumentPopIn(String documentId) {
        FragmentManager fm = getChildFragmentManager();
        if (documentFragment == null) {
            // find the retained fragment
            documentFragment = (DocumentFragment) fm.findFragmentByTag(BOTTOM_FRAGMENT_TAG);

            // needs to be created
            if (documentFragment == null && !FragmentHelper.IsFragmentTooBusyForUpdate(this)) {
                documentFragment = DocumentFragment.getInstance(documentId);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.documentdetails_document_view, documentFragment, BOTTOM_FRAGMENT_TAG);
                ft.commit();
            }

        }
        return documentFragment;
    }
    
    /**
     * Only restores the cached reference from the child manager and never creates a fragment, so
     * documentFragment can stay null.
     */
    public void setUpDocumentFragment(){
        FragmentManager fm = getChildFragmentManager();      
        if (documentFragment == null) {
            // find the retained fragment
            documentFragment = (DocumentFragment) fm.findFragmentByTag(BOTTOM_FRAGMENT_TAG);
        }
    }
    
    public DocumentImageItemClickListener getDocumentImageItemClickListener(){
        return documentImageItemClickListener;
    }
    
    public DocumentItemClickListener getDocumentItemClickListener(){
        return documentItemClickListener;
    }
    
    /**
     * A downward fling faster than 1000 pixels per second closes the document: velocityY 1500
     * hides it, while 800, or -1500 for an upward fling, does not.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (velocityY > 1000.0f) {
                hideDocument();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    
    public void setUpGestureDetection(){
        // Must run after childLL is found. Because the listener returns true, childLL consumes
        // every touch it gets, and the detector receives the whole gesture from down to up.
        mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());      
        // sets the listener for the touch event on the view to the mDetector
         childLL.setOnTouchListener(new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {
                 mDetector.onTouchEvent(event);
                 return true;
             }
         });
    }
    
    public void addOnClosedListener(OnClosedListener onClosedListener){
        onClosedListeners.add(onClosedListener);
    }
    
    @Override
    public boolean isReadyToOpenNav(){
        return true;
    }
    
    @Override
    public boolean handleBack(){
       return false;            
    }
    
    public class DocumentImageItemClickListener implements TwoWayAdapterView.OnItemClickListener{
        public void onItemClick(TwoWayAdapterView<?> parentView, View view, int position, long id) {
            // The row's tag must be the DocumentImageViewHolder set up by the adapter, whose
            // documentId is bound in setValues.
            final DocumentImageViewHolder vh = (DocumentImageViewHolder) view.getTag();
            showDocument(vh.documentId);
        }
    }
    
    public class DocumentItemClickListener implements AdapterView.OnItemClickListener{
        public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
            final DocumentViewHolder vh = (DocumentViewHolder) view.getTag();
            showDocument(vh.documentId);
            
        }
    }
    
    /**
     * Returns the top fragment from the child fragment manager
     */
        public Fragment getActualTopFragment(){
        return getChildFragmentManager().findFragmentByTag(TOP_FRAGMENT_TAG);
    }
    
    /**
     * Returns the bottom fragment from the child fragment manager
     */
    public Fragment getActualBottomFragment(){
        return getChildFragmentManager().findFragmentByTag(BOTTOM_FRAGMENT_TAG);
    }
    
    /**
     * False before onCreateView has found childLL, and also while the lower layout is hidden.
     */
    public boolean isDocumentShown(){
        return ( childLL != null && childLL.getVisibility() == View.VISIBLE );
    }

}
