/*
 * Shows one library document's details (cover, title, author, publisher, ISBN, format, size,
 * narrator, rating, description) and lets the user expand or contract the pane, share the document
 * and toggle it in or out of books of interest. The document is fetched with DocumentAsyncTask
 * when online, or read from the Prefs cache when offline. The fetch result goes through
 * doPostFetchDocument into setBookInfo, which fills every view. The isExpanded flag is shared by
 * the more button, the touch gesture, the back-stack listener and the parent's notify callbacks,
 * and invalidateDocumentState turns it into section visibility. setUpViews must run in
 * onCreateView before onViewCreated starts loading, because every later step uses the view fields
 * it assigns.
 */
package com.quaranix.android.cloudlibrary.ui.documents;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.network.AddFavoritesAsyncTask;
import com.quaranix.android.cloudlibrary.network.DocumentAsyncTask;
import com.quaranix.android.cloudlibrary.network.RemoveFavoritesAsyncTask;
import com.quaranix.android.cloudlibrary.network.abstraction.BasicTask;
import com.quaranix.android.cloudlibrary.ui.views.MMMImageLoadingListener;
import com.quaranix.android.cloudlibrary.ui.views.Refreshable;
import com.quaranix.android.cloudlibrary.ui.views.ShowAllButtonHelper;
import com.quaranix.android.cloudlibrary.ui.views.TwoWayGridViewPaginated;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.quaranix.android.cloudlibrary.util.ContentTypeHelper;
import com.quaranix.android.cloudlibrary.util.ContextAwareOnBackStackChangedListener;
import com.quaranix.android.cloudlibrary.util.ImageHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.cloudlibrary.util.UIConfigHelper;
import com.quaranix.android.cloudlibrary.util.UIUtil;
import com.quaranix.android.cloudlibrary.util.share.SavedBitmap;
import com.quaranix.android.cloudlibrary.util.share.ShareUtils;
import com.quaranix.android.uipaginatedlistlibrary.IPageComplete;
import com.quaranix.android.uipaginatedlistlibrary.IPaginatedAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utility.android.base.UtilityApplication;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetDocumentResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetLoanedDocumentsResponse;
import com.utility.android.base.datacontract.shared.Attributes;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.datacontract.shared.LoanedDocument;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Refreshable so a caller can push an already loaded Document in through
 * refresh(Document) without a network fetch.
 */
public class DocumentFragment extends BaseDocumentChildFragment implements Refreshable {
    private static final String TAG = "DocumentFragment";
    /**
     * Minimum vertical finger travel, in pixels from the touch-down point, before a move counts as
     * an expand or contract gesture.
     */
    private final int IDLE_DISTANCE = 150;
    
    /**
     * Used for the fetch, the cover URL, the related-documents query, the share link and the books
     * of interest calls; invalidateDocumentView can replace it.
     */
    private String documentId;
    /**
     * True while the pane is in its expanded layout; invalidateDocumentState reads it to decide
     * which sections show.
     */
    private boolean isExpanded = false;
    /**
     * When false, the header is hidden, and a null fetch result or closeDocument does not ask the
     * parent to hide the document.
     */
    private boolean isExpandable = true;
    /**
     * Forced to true when offline; in that state setBookInfo hides the action buttons, extra
     * buttons, the more section and the rating.
     */
    private boolean isReadOnly = false;
    /**
     * Set from document.isFavorite() in setBookInfo, and decides whether the books of interest
     * button removes or adds the document.
     */
    private boolean isBookOfInterest;

    private ScrollView baseSV;
    private ImageView bookCoverIV;
    private ImageView bookCoverOverlay;
    private TextView titleTV;
    private TextView authorTV;
    private TextView publishedTV;
    private RatingBar ratingBar;
    private TextView descriptionTV;
    private TextView isbnTV, formatTV, sizeTV;
    private TextView narratorTV;
    private ViewGroup moreVG;  // TODO: Consider renaming because this is referred to in multiple ways (moreVG, more include, more).
    private ImageButton closeIB;
    private ImageButton moreIB;
    private ViewGroup buttonGroup;
    private ViewGroup extraButtonGroup;    
    private View header;
    private ProgressBar loadingSpinner;
    
    /**
     * Null until a fetch or refresh supplies one; doPostFetchDocument treats null as a request to
     * hide the document.
     */
    private Document document;
    private TwoWayGridViewPaginated relatedDocumentsTWFVP;
    private Button actionButtonOne;
    private Button actionButtonTwo;
    private ImageButton shareIB;
    private ImageButton booksOfInterestIB;
    private TextView buttonGroupExtratext;
    private View relatedTitle;

    private DisplayImageOptions displayOptions;
    /**
     * Y position of the last ACTION_DOWN, the baseline from which move distance is measured.
     */
    private float mScrollStartY;

	/**
	 * Kept after setBookInfo so the share action can build its email subject and body without
	 * touching the views.
	 */
	private String title = "";
    private String description = "";

	/**
	 * Counts move events past IDLE_DISTANCE that pull downward while the scroll view is at its
	 * top; contracting needs more than 12.
	 */
	private int pullCount = 0;
	/**
	 * Kept so onDestroyView can remove the same listener instance that onViewCreated registered.
	 */
	private ContextAwareOnBackStackChangedListener backStackListener;
    
    /**
     * Defaults to an expandable, writable document view.
     */
    public static DocumentFragment getInstance(final String documentId) {
    	return getInstance(documentId, true, false);
    }
    
    /**
     * Stores the settings as fragment arguments so they come back when the system recreates the
     * fragment; isBookOfInterest is not stored here.
     */
    public static DocumentFragment getInstance(final String documentId, final boolean isExpandable, final boolean isReadOnly) {
    	AndroidLog.i(TAG, "DocumentFragment");
        final DocumentFragment docFrag = new DocumentFragment();
        final Bundle args = new Bundle();
        args.putString("documentId", documentId);
        args.putBoolean("isExpandable", isExpandable);
        args.putBoolean("isReadOnly", isReadOnly);
        docFrag.setArguments(args);
        return docFrag;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		documentId = getArguments().getString("documentId");
        isExpandable = getArguments().getBoolean("isExpandable", true);
        isReadOnly = getArguments().getBoolean("isReadOnly", false);
        // getInstance never puts this key, so on a fresh instance this returns the field's current
        // value, which is false.
        isBookOfInterest = getArguments().getBoolean("isBookOfInterest", isBookOfInterest);
	}
	
    /**
     * Also saves isExpanded, which the arguments do not carry, so an expanded pane stays expanded
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("documentId", documentId);
        outState.putBoolean("isExpanded", isExpanded);
        outState.putBoolean("isExpandable", isExpandable);
        outState.putBoolean("isReadOnly", isReadOnly);
        outState.putBoolean("isBookOfInterest", isBookOfInterest);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.document_details, container, false);
        
        // Turns on the activity-wide progress indicator; each path that ends a load turns it off
        // again, and onDetach does so as a fallback.
        getActivity().setProgressBarIndeterminateVisibility(true);  // TODO: Move this into a helper and fix other calls.
        
        // Saved state, when present, overrides the values onCreate read from the arguments.
        if (savedInstanceState != null) {
            documentId = savedInstanceState.getString("documentId");
            isExpanded = savedInstanceState.getBoolean("isExpanded", false);
            isExpandable = savedInstanceState.getBoolean("isExpandable", true);
            isReadOnly = savedInstanceState.getBoolean("isReadOnly", false);
            isBookOfInterest = savedInstanceState.getBoolean("isBookOfInterest", false);
        }
        // Must come before loadData and setUpOnClickListeners, which dereference the view fields
        // assigned here.
        setUpViews(v);
        
        // Built before onViewCreated runs loadData, because loadImage passes these options to the
        // image loader.
        displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .cacheOnDisc(true)
            .build();
                
        return v;
    }
    
    @Override
    public void onViewCreated (final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty id starts no fetch, so the views keep their layout defaults.
        if (documentId != null && !documentId.isEmpty()) {
            loadData();
        }
        setUpOnClickListeners();
        
        // Closes the document when the back stack changes in the going-back direction; removed
        // again in onDestroyView.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new ContextAwareOnBackStackChangedListener(getActivity().getSupportFragmentManager()) {
        	@Override
			public void onGoingBack() {
				closeDocument();
			}
		});
        
        // Restores the expanded layout from saved state right away, before the fetch has
        // completed.
        if (isExpanded) {
            expandDocument();
        }
    }

    private void loadData() {
    	// Without an activity no fetch is started; only the button is re-enabled so a books of
    	// interest toggle that called loadData does not leave it disabled.
    	if (getActivity() == null) { //TODO: I don't know if this is necessary, but getActivity() may return null so put here for safety.
    		enableBooksOfInterestButton(true);
    	}
    	else {
        	loadingSpinner.setVisibility(View.VISIBLE);
        	// if we're offline, hit the cache instead
        	if (!ConnectionManager.isOnline()) {
        		document = Prefs.getDocument(documentId);
        		isReadOnly = true;
        		doPostFetchDocument();
        		enableBooksOfInterestButton(true);  // restore enable
            } else {
	    		// Online, read-only is taken back from the arguments, undoing an offline override
	    		// from an earlier call.
	    		isReadOnly = getArguments().getBoolean("isReadOnly", false);
	    		new DocumentAsyncTask(getActivity(), documentId) {
	    			@Override
	    			public void onPostExecute(final GetDocumentResponse result) {
	    				super.onPostExecute(result);
	    				//todo: minor code smell: aren't other areas that also need isDetached() and isRemoving() checks (for example, loadImage()?)
	                    if (result != null && result.getError() == null &&
	                            getActivity() != null && !getActivity().isFinishing()) {  //check for null -  if the activity is null then another view wipes out these references when we go offline
	                        document = result.getResult();
	                        doPostFetchDocument();
	                    } else if (getActivity() != null) {
	                        loadingSpinner.setVisibility(View.GONE);
	                        getActivity().setProgressBarIndeterminateVisibility(false);
	                    }
	                    // Runs for every outcome, since the books of interest click disabled the
	                    // button before calling loadData.
	                    enableBooksOfInterestButton(true);  // restore enable
	    			}
	    		}.start();
            }
    	}
	}
    
    /**
     * Shared last step of both the cached and the network path; it needs the view fields from
     * setUpViews.
     */
    private void doPostFetchDocument() {
    	// When the fragment is leaving, only the activity indicator is cleared and no views are
    	// touched.
    	if ((isDetached() || isRemoving())) {
    		getActivity().setProgressBarIndeterminateVisibility(false);
			return;
		}
		
    	// TODO: Move the order of these calls, as documents are hidden during a fade, and then UI is built in the background behind it.
    	//  I think if we alter this sequence, then known issues where documents are built in odd ways in the background can be minimized,
    	//  if not avoided.

        if (document == null) {
        	// We got back a null document, so hide it
            if (isExpandable) {
            	getParent().hideDocument();
            }
            loadingSpinner.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(false);
            return;
        }
        
        setBookInfo();
        
        ShowAllButtonHelper.setUpUI(actionButtonOne, actionButtonTwo, document, true);
        
        // expandDocument ends by calling invalidateDocumentState, so either branch updates section
        // visibility exactly once.
        if (UIConfigHelper.shouldFullScreenDocument()) {
        	expandDocument();  // invalidateDocumentState() is called
        } else {
        	invalidateDocumentState();  // hide or show sections as needed
        }
            
        loadingSpinner.setVisibility(View.GONE);
        getActivity().setProgressBarIndeterminateVisibility(false);  // FIXME: This should be hidden when the fade starts
    }

    /**
     * Fills every detail view from document, which must be non-null; each text line is hidden when
     * its value is missing.
     */
    private void setBookInfo() {
    	if (isExpandable) {
    		header.setVisibility(View.VISIBLE);
    	} else {
    		header.setVisibility(View.GONE);
    	}
    	
    	// INVISIBLE on the rating keeps its space in the layout, unlike the GONE groups.
    	if (isReadOnly) {
    		moreVG.setVisibility(View.GONE);
    		extraButtonGroup.setVisibility(View.GONE);
    		buttonGroup.setVisibility(View.GONE);
    		ratingBar.setVisibility(View.INVISIBLE);
    	} else {
    		moreVG.setVisibility(View.VISIBLE);
    		extraButtonGroup.setVisibility(View.VISIBLE);
    		buttonGroup.setVisibility(View.VISIBLE);
    		ratingBar.setVisibility(View.VISIBLE);
    	}
    	
        // A missing Attributes object is replaced by an empty one so every getter below can be
        // called, and each field is then treated as absent.
        Attributes attributes = document.getAttributes();
    	if (attributes == null) {
			attributes = new Attributes();
		}
		// Without vote data the rating shows zero stars.
		if (document.getCumulativeVotes() != null) {
			ratingBar.setRating(document.getCumulativeVotes().getStars());
		} else {
			ratingBar.setRating(0);
		}
		
		loadImage();
		
		// An empty description is INVISIBLE rather than GONE, keeping its space; the text is
		// rendered as HTML.
		if (attributes.getBookLongDescription() != null && attributes.getBookLongDescription().length() > 0) {
			// The description field also feeds the share email body.
			description = attributes.getBookLongDescription();
			descriptionTV.setVisibility(View.VISIBLE);
		} else {
			description = "";
			descriptionTV.setVisibility(View.INVISIBLE);
		}
		descriptionTV.setText(Html.fromHtml(description));
		
		if (attributes.getAuthor() != null && attributes.getAuthor().length() > 0) {
			authorTV.setVisibility(View.VISIBLE);
			authorTV.setText(attributes.getAuthor());
		} else {
			authorTV.setVisibility(View.GONE);
		}
		
		// Prefers the attribute title, then the display name; when both are null the title from
		// the previous document is kept.
		if (attributes.getBookTitle() != null) {
			title = attributes.getBookTitle();
		} else if (document.getDisplayName() != null) {
			title = document.getDisplayName();
		}
		titleTV.setText(title);
		
		//set content type image
		if (ContentTypeHelper.isAudiobook(document)) {
			bookCoverOverlay.setVisibility(View.VISIBLE);
		} else {
			bookCoverOverlay.setVisibility(View.GONE);
		}
		
		//only log document format
        if (document.getFormat() != null && document.getFormat().getName() != null) {
    		AndroidLog.d(TAG, "DOCUMENT FORMAT: " + document.getFormat().getName());
        } else {
    		AndroidLog.w(TAG, "DOCUMENT FORMAT IS NULL");        	
        }
		
		//set published
		String publisher = attributes.getPublisher();
		if (publisher == null) {
			publisher = "";
		}
		String year = attributes.getPublishedYear();
		if (year == null) {
			year = "";
		}
		// The comma appears only when both parts exist, e.g. publisher "Pub" and year "1999" give
		// "Pub, 1999", year alone gives "1999", and both empty give "" so the view is hidden.
		String sep = "";
		if (publisher.length() > 0 && year.length() > 0) {
			sep = ", ";
		}
		String str = String.format("%s%s%s", publisher, sep, year);
		publishedTV.setText(str);
		if (str.length() > 0) {
			publishedTV.setVisibility(View.VISIBLE);
		} else {
			publishedTV.setVisibility(View.GONE);
		}
		
		//set isbn, format and size
		String isbn = attributes.getISBN();
		if (isbn == null) {
			isbn = "";
		}
		// The ISBN is inserted into a localized format string; with no ISBN the line stays empty
		// and is hidden below.
		String isbnFormat = getString(R.string.mybooks_isbn_field);
		String isbnString = "";
		if (isbn.length() > 0) {
			isbnString = String.format(isbnFormat, isbn);
		}

		String formatString = ContentTypeHelper.convertContentType(document);
  	
		String sizeString = ContentTypeHelper.convertFileSize(attributes.getSize());

        isbnTV.setText(isbnString);
        formatTV.setText(formatString);
        sizeTV.setText(sizeString);
        
        // Each of the three lines is shown only when its text is non-empty.
        isbnTV.setVisibility(isbnString.length() > 0 ? View.VISIBLE : View.GONE);
        formatTV.setVisibility(formatString.length() > 0 ? View.VISIBLE : View.GONE);
        sizeTV.setVisibility(sizeString.length() > 0 ? View.VISIBLE : View.GONE);
        
        //set narrator attributes
        String narrator = attributes.getNarrator();
        if (narrator == null) {
        	narrator = "";
        }
        // A null duration adds no parenthesized part; with a narrator "N" and a duration the line
        // reads "N (time)", with the time text from UIUtil.getTimeString.
        Long durationMillis = attributes.getDuration();
        String duration = "";
        if (durationMillis == null) {
        	duration = "";
        } else {
        	duration = String.format("(%s)", UIUtil.getTimeString(durationMillis));
        }
        sep = "";
        if (narrator.length() > 0 && duration.length() > 0) {
        	sep = " ";
        }
        str = String.format("%s%s%s", narrator, sep, duration);
        narratorTV.setText(str);
        narratorTV.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
		
		//set books of interest button state
        isBookOfInterest = document.isFavorite();
		if (isBookOfInterest) {
			booksOfInterestIB.setImageResource(R.drawable.document_books_of_interest_filled);
		} else {
			booksOfInterestIB.setImageResource(R.drawable.document_books_of_interest_empty);
		}	
		
		// A null result clears the text and makes it INVISIBLE, keeping the button group's layout.
		String guaranteedAvailabilityString = CalendarUtil.getFormattedGuaranteedAvailability(attributes.getGuaranteedAvailability());
		if (guaranteedAvailabilityString != null) {
			buttonGroupExtratext.setText(guaranteedAvailabilityString);
			buttonGroupExtratext.setVisibility(View.VISIBLE);
		} else {
			buttonGroupExtratext.setText("");
			buttonGroupExtratext.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Wires the more, close, swipe, share and books of interest controls; the close and swipe
     * handlers drive the same expand and contract methods as the more button.
     */
    private void setUpOnClickListeners() {
        moreIB.setOnClickListener(moreOnClickListener);
        closeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// Resets the pane through closeDocument before popping the back stack.
            	closeDocument();
            	getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The swipe gesture exists only outside full-screen mode, where expand and contract are
        // meaningful.
        if (!UIConfigHelper.shouldFullScreenDocument()) {
	        baseSV.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                ScrollView scroll = (ScrollView) v;
	                switch(event.getAction()) {
	                    // A new touch resets the pull counter and the baseline used for distance.
	                    case MotionEvent.ACTION_DOWN:
	                    	pullCount = 0;
	                        mScrollStartY = event.getY();
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    	pullCount = 0;
	                        break;
	                    case MotionEvent.ACTION_MOVE:
	                        // E.g. down at y=500 and move to 300 gives diff 200 > 150, finger
	                        // moving up, so a collapsed pane expands and the event is consumed;
	                        // moving to 700 gives diff -200, and at scroll top each such move adds
	                        // to pullCount until 13 contract an expanded pane. Otherwise false
	                        // lets the ScrollView scroll normally.
	                        if (Math.abs(mScrollStartY - event.getY()) > IDLE_DISTANCE) {
	                                float diff = mScrollStartY - event.getY();
	                                if (diff<0 && scroll.getScrollY() == 0) {
	                                    pullCount++;
	                                }
	                                AndroidLog.i(TAG, "Diff: " + diff);
	                                AndroidLog.i(TAG, "GetToP: " + scroll.getScrollY());
	                                AndroidLog.i(TAG, "pullCount  " + pullCount);
	                                  
	                                if(diff>0 && !isExpanded)
	                                {
	                                    expandDocument();
	                                    pullCount = 0;
	                                    return true;
	                                }
	                                else if(isExpanded && diff<0 && pullCount>12) {
	                                    contractDocument();
	                                    pullCount=0;
	                                    return true;
	                                }
	                        }
	                        break;
	                }
	                return false;
	            }	
	        });
        }
        shareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// Sharing does nothing until a document has loaded.
            	if (document != null) {
            		
            		String host = Globals.getInstance().getAppConfig().getHost();
            		String emailTitle =  title + " (" + Prefs.getLibraryName() + ") by " + (document.getAttributes() != null ? document.getAttributes().getAuthor() : "");
            		String emailBody = Html.fromHtml(description + "<br/>").toString(); 
            		// For a loaned copy, the catalog id from the cached loans replaces the
            		// document id so the link targets the catalog entry.
            		String wptDocumentId = documentId;
					GetLoanedDocumentsResponse getLoanedDocumentsResponse = Prefs.getLoanedDocuments();
					if (getLoanedDocumentsResponse != null) {
						LoanedDocument loanedDocument = getLoanedDocumentsResponse.findByDocumentId(documentId);
						if (loanedDocument != null) {
							wptDocumentId = loanedDocument.getCatalogDocumentID();
						}
					}
					GetLibraryByResponseResult result = Prefs.getLibraryInformation();
					// Without cached library information no link can be built, so nothing is
					// shared.
					if (result != null) {
						final String body = emailBody + "https://" + host + "/library/" + result.getUrlName() + "/document_id/" + wptDocumentId;
						// The cover may have to be fetched, which the UI thread must not wait for.
						new BasicTask<SavedBitmap>() {
							@Override
							public SavedBitmap doInBackground() {
								// loadImageSync blocks until the cover is available, which is why
								// it runs in doInBackground; the result is passed on to
								// onPostExecute.
								return ShareUtils.generateSavedBitmap(ImageLoader.getInstance().loadImageSync(ImageHelper.getDocumentLargeImageURL(documentId)));
							}

							@Override
							public void onPostExecute(SavedBitmap image) {
								super.onPostExecute(image);
								// The share sheet is opened only if the fragment still has an
								// activity when the cover is ready.
								if (getActivity() != null) {
									ShareUtils.shareSavedBitmap(getActivity(), image, emailTitle, body);
								}
							}
						}.start();
					}
            	}
            }
        });
        booksOfInterestIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Disabled until the request finishes, so a second tap cannot send an overlapping
            	// request; loadData or the failure branch re-enables it.
            	enableBooksOfInterestButton(false);
            	if (isBookOfInterest) {
            		List<String> documentIDs = new ArrayList<String>(Arrays.asList(documentId));
            		new RemoveFavoritesAsyncTask(getActivity(), documentIDs) {
            			@Override
            			public void onPostExecute(final GenericResponse response) {
                    		super.onPostExecute(response);
                            if (response != null && response.getError() == null) {
           				   		// The broadcast lets other screens refresh their lists, and
           				   		// loadData refetches so the icon reflects the server state.
           				   		UtilityApplication.getAppContext().sendBroadcast(new Intent("books-of-interest-updated"));
                            	loadData();
                            } else {
                            	enableBooksOfInterestButton(true);
                            }
            			}
            		}.start();
            	} else {
            		List<String> documentIDs = new ArrayList<String>(Arrays.asList(documentId));
            		new AddFavoritesAsyncTask(getActivity(), documentIDs) {
            			@Override
            			public void onPostExecute(final GenericResponse response) {
                    		super.onPostExecute(response);
                            if (response != null && response.getError() == null) {
           				   		UtilityApplication.getAppContext().sendBroadcast(new Intent("books-of-interest-updated"));
                            	loadData();
                            } else {
                            	enableBooksOfInterestButton(true);
                            }
            			}
            		}.start();
            	}
            }
        });
    }
    
    /**
     * Only an expandable view asks the parent to hide and clears isExpanded; the layout is
     * refreshed in every case.
     */
    private void closeDocument() {
    	if (isExpandable) {
	    	getParent().hideDocument();
	    	isExpanded = false;
    	}
    	invalidateDocumentState();
    }
    
    /**
     * Outside full-screen mode an expanded pane is contracted by the parent and a collapsed one is
     * hidden; in full-screen mode the parent always hides it.
     */
    private void contractDocument() {
    	if (!UIConfigHelper.shouldFullScreenDocument()) {
	    	if (isExpanded) {
	    		getParent().contractDocument();
	    		isExpanded = false;
	    	} else {
	    		getParent().hideDocument();
	    		isExpanded = false;
	    	}
    	} else {
    		getParent().hideDocument();
    	}
		invalidateDocumentState();
    }
    
    private void expandDocument() {
        // Without a parent nothing changes, neither the flag nor the layout.
        if (getParent() == null) {
        	AndroidLog.d(TAG, "No parent found, so cannot expand document");  // TODO: Shouldn't get to this point
        	return;
        }
    	getParent().expandDocument();  // TODO: Can I put this inline? Keep consistent. Same with collapse and hide.
    	isExpanded = true;
    	invalidateDocumentState();
    }
    
    // TODO: This really shouldn't default to "not expanded", as collapsed is an invalid state.    
    private void invalidateDocumentState() {
        if (isExpanded) {  //if expanded state
        	if (!UIConfigHelper.shouldFullScreenDocument()) {
        		moreIB.setImageResource(R.drawable.ic_action_expand);
        	} else {
        		moreIB.setVisibility(View.GONE);
        	}
        	moreVG.setVisibility(View.VISIBLE);
            // Runs after moreVG is made visible, because setUpRelatedDocuments returns early while
            // it is GONE.
            setUpRelatedDocuments();
            descriptionTV.setMinLines(6);
            descriptionTV.setMaxLines(Integer.MAX_VALUE);
            baseSV.scrollTo(0, 0);
        } else {  // Default behavior is not expanded
        	if (!UIConfigHelper.shouldFullScreenDocument()) {
        		moreIB.setImageResource(R.drawable.ic_action_collapse);
        	} else {
        		moreIB.setVisibility(View.GONE);
        	}
        	moreVG.setVisibility(View.GONE);
            descriptionTV.setMinLines(2);
            descriptionTV.setMaxLines(2);
            baseSV.scrollTo(0, 0);
        }
    }

    /**
     * Builds a fresh adapter and requests page 0 each time the pane expands; the grid's clicks go
     * to the parent's listener.
     */
    private void setUpRelatedDocuments() {
    	if (moreVG.getVisibility() == View.GONE) {
    		return;
    	}
        final RelatedDocumentsAdapter adapter = new RelatedDocumentsAdapter(getActivity(), documentId, null);
        final IPaginatedAdapter pAdapter = new IPaginatedAdapter(adapter);
        
        relatedDocumentsTWFVP.setOnItemClickListener(getParent().getDocumentImageItemClickListener());
        relatedDocumentsTWFVP.setAdapter(pAdapter);
        adapter.makeCall(0, new IPageComplete() {
            @Override
            public void onWebServiceComplete() {
                pAdapter.notifyDataSetChanged();
                // With no related documents the whole more section and its title are hidden; the
                // view scrolls to the top after the grid fills in.
                if(pAdapter.getCount() == 0) {
                    moreVG.setVisibility(View.GONE);
                    relatedTitle.setVisibility(View.GONE);
                }
                else{
                    relatedTitle.setVisibility(View.VISIBLE);
                }
                baseSV.scrollTo(0, 0);
            }
        });
    }
    
    /**
     * The action buttons are looked up inside their include groups, and the related grid and its
     * title inside moreVG, so those groups must exist in the layout.
     */
    private void setUpViews(final View v) {
        baseSV = (ScrollView) v.findViewById(R.id.document_details_sv);
        bookCoverIV = (ImageView) v.findViewById(R.id.document_details_book_iv);
        bookCoverOverlay = (ImageView) v.findViewById(R.id.document_details_book_overlay);
        titleTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_newlyarriveditemtitle);
        authorTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_newlyarriveditemauthor);
        publishedTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_newlyarriveditempublishyear);
        ratingBar = (RatingBar) v.findViewById(R.id.document_details_rating_bar);
        descriptionTV = (TextView) v.findViewById(R.id.document_details_description_tv);
        moreVG = (ViewGroup) v.findViewById(R.id.document_details_more_include);
        closeIB = (ImageButton) v.findViewById(R.id.document_details_close_ib);
        moreIB = (ImageButton) v.findViewById(R.id.document_details_more_ib);
        buttonGroup = (ViewGroup) v.findViewById(R.id.document_details_buttons_include);
        buttonGroupExtratext = (TextView)  v.findViewById(R.id.document_details_buttons_extratext);
        actionButtonOne = (Button) buttonGroup.findViewById(R.id.document_details_button_one);
        actionButtonTwo = (Button) buttonGroup.findViewById(R.id.document_details_button_two);
        header = v.findViewById(R.id.document_details_header_layout);
        loadingSpinner = (ProgressBar)v.findViewById(R.id.document_details_spinner);
        
        extraButtonGroup = (ViewGroup) v.findViewById(R.id.document_details_extra_buttons_include);
        shareIB = (ImageButton) extraButtonGroup.findViewById(R.id.document_details_buttons_my_share_ib);
        booksOfInterestIB = (ImageButton) extraButtonGroup.findViewById(R.id.document_details_buttons_books_of_interest);

        isbnTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_isbn);
        formatTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_contenttype);
        sizeTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_size);
        narratorTV = (TextView) v.findViewById(R.id.mmmchannelsactivity_narrator);
        
        relatedDocumentsTWFVP = (TwoWayGridViewPaginated)moreVG.findViewById(R.id.document_details_more_relateddocument_twgv);
        relatedTitle = moreVG.findViewById(R.id.document_details_more_relateddocument_twgv_title);
    }
     
    private void loadImage() {
    	// The cover URL comes from documentId rather than the document object, and displayOptions
    	// supplies the placeholder shown while it loads.
    	ImageLoader.getInstance().displayImage(ImageHelper.getDocumentLargeImageURL(documentId), bookCoverIV, displayOptions, new MMMImageLoadingListener(document));
    }

    //providing an api to invalidate the view
    public void invalidateDocumentView(final String documentId) {
        // Needs the views from onCreateView, since loadData uses the loading spinner.
        this.documentId = documentId;
        loadData();
    }
    
    public Document getDocument() {
    	return document;
    }
    
    /**
     * Called by the parent after it hid the pane; updates local state without calling back into
     * the parent.
     */
    public void notifyHideDocument() {
        isExpanded = false;
        invalidateDocumentState();
    }
    
    /**
     * Same as notifyHideDocument, for a parent-driven contract.
     */
    public void notifyContractDocument() {
    	isExpanded = false;
        invalidateDocumentState();
    }
    
    /**
     * Called when the parent has expanded the pane; sets isExpanded without asking the parent to
     * expand again.
     */
    public void notifyExpandDocument() {
    	if(!isExpanded) {
        	invalidateDocumentState();
    	}
        isExpanded = true;
    }

	@Override
	public void onDestroyView() {
		// Removes the listener added in onViewCreated so it does not outlive these views.
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Clears the activity indicator in case a fetch was still running when the fragment
		// detached.
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
		super.onDetach();
	}
	
    @Override
    public void refresh() {
        // The no-argument refresh only logs; reloading goes through refresh(Document) or
        // invalidateDocumentView.
        AndroidLog.w(TAG, "Called refresh on a document when the document wasn't open. Probably shouldn't call this");
    }
    
    @Override
    public void refresh(Document doc) {
    	// The new document is stored even when the fragment is leaving, but views are updated only
    	// while it is attached.
    	this.document = doc;
    	if ((isDetached() || isRemoving())) {
			return;
		}
		
        // Unlike doPostFetchDocument, a null document here hides the pane whatever isExpandable
        // is, and the expand state and spinners are left as they are.
        if (document == null) {
        	// We got back a null document, so hide it
            getParent().hideDocument();
        }
        else {
	        setBookInfo();
	        ShowAllButtonHelper.setUpUI(actionButtonOne, actionButtonTwo, document, true);
        }
    }
    
    ///////////////////////
    //  Listeners
    ///////////////////////
    
    private final View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Toggles between expanded and contracted according to isExpanded.
            if (!isExpanded) {
            	expandDocument();
            } else {
                contractDocument();
            }
        }
    };
    
    private void enableBooksOfInterestButton(boolean enable) {
    	// The button may still be null when loadData runs before setUpViews has assigned it.
    	if (booksOfInterestIB != null) { //TODO: I don't know if this is necessary, but it was being thrown around here so was added forNPE safety
    		booksOfInterestIB.setEnabled(enable);
    	}
    }

}
