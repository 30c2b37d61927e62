/*
 * Hosts a screen with a left navigation drawer, a right filter drawer and a main content frame,
 * and swaps fragments into the content frame as the user navigates or searches. onCreate picks
 * online or offline fragments from ConnectionManager, or restores them from saved state, and
 * onResume restarts the activity if that choice no longer matches the current mode. The paused
 * flag, set in onPause and cleared in onResumeFragments, gates every fragment transaction and the
 * migration dialog, so content switches requested while paused are recorded but never committed.
 * On resume the activity shows either the app rating dialog or, failing its conditions, a
 * migration dialog whose URL is fetched once and cached across recreation.
 */
package com.quaranix.android.cloudlibrary.ui.navigation;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.quaranix.android.cloudlibrary.network.CreateSearchAsyncTask;
import com.quaranix.android.cloudlibrary.network.MigrationInformationAsyncTask;
import com.quaranix.android.cloudlibrary.ui.BaseActivity;
import com.quaranix.android.cloudlibrary.ui.RootView;
import com.quaranix.android.cloudlibrary.ui.categories.categories_expandable.fragment.CategoriesTabItemF;
import com.quaranix.android.cloudlibrary.ui.categories.fragment.CategoriesF;
import com.quaranix.android.cloudlibrary.ui.dialog.AlertAppRatingDialogBuilder;
import com.quaranix.android.cloudlibrary.ui.dialog.MigrateApplicationDialog;
import com.quaranix.android.cloudlibrary.ui.documents.BaseDocumentFragment;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksFragment;
import com.quaranix.android.cloudlibrary.ui.mybooks.MyBooksParentFragment;
import com.quaranix.android.cloudlibrary.ui.presentation.PresentationParentFragment;
import com.quaranix.android.cloudlibrary.ui.search.SearchParentFragment;
import com.quaranix.android.cloudlibrary.ui.views.Refreshable;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.brilatec.android.mmm.ui.intro.MmmIntroActivity;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.BlockingSearchResponse;
import com.utility.android.base.datacontract.shared.Document;
import com.utility.android.base.logging.AnalyticsUtil;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

import java.io.Serializable;
import java.util.List;

/**
 * View, dialog and fragment fields are transient, so Java serialization of this object leaves them
 * out; the remaining fields are plain values or references.
 */
public class FragmentChangeActivity extends BaseActivity
		implements SearchView.OnQueryTextListener, Serializable
{
	protected static final String TAG = "FragmentChangeActivity";
	private static final long serialVersionUID = 8237846736583938120L;
	
	/**
	 * Compared against the Globals post-rotation transition type in checkForTransition; on a match
	 * the first transition parameter is used as a document id.
	 */
	public static final int MyBooksParentFragmentTransition = 5555;
	
	/**
	 * Set when a back press opens the left drawer, cleared when any drawer closes; while set, a
	 * back key with the left drawer open finishes the activity. Saved and restored with instance
	 * state.
	 */
	private boolean readyToExit = false;

	private transient Fragment leftNavFragment;
	private transient Fragment filterNavFragment;

	private transient FragmentManager fm;

	/**
	 * Set in onSaveInstanceState and read by isChangingConfigurations only below API 11.
	 */
	private boolean isConfigChange;

	/**
	 * Page title last passed to setTitle; the drawer callbacks write through super.setTitle so
	 * this keeps the page title while the library name is shown.
	 */
	private String mTitle;

	private transient DrawerLayout mDrawerLayout;

	private transient ActionBarDrawerToggle mDrawerToggle;

	private transient AlertDialog ratingsDialog;
	/**
	 * True from onPause until onResumeFragments; while true the switch methods only record the
	 * fragment, and a finished migration lookup does not open its dialog.
	 */
	private boolean paused;
	/**
	 * Notified only when the right (filter) drawer finishes closing.
	 */
	private OnFilterDrawerClosedListener onFilterDrawerClosedListener;
	private transient Fragment mainFragment;
	/**
	 * Non-null while a migration dialog is showing, which stops showMigrateDialog from opening a
	 * second one; cleared on dismiss or cancel.
	 */
	private MigrateApplicationDialog migrateApplicationDialog;
	/**
	 * Cached result of the migration lookup; saved in instance state so recreation does not fetch
	 * it again.
	 */
	private String migrateWebsiteURL;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		fm = this.getSupportFragmentManager();
		// Scalar state is restored before the token check so it is in place even if setup below is
		// skipped.
		if (savedInstanceState != null)
		{
			mTitle = savedInstanceState.getString("mTitle");
			readyToExit = savedInstanceState.getBoolean("readyToExit");
			migrateWebsiteURL = savedInstanceState.getString("migrateWebsiteURL");
		}

		// Online with no token means the session is not set up: loadSplash starts the intro screen
		// and finishes, and the isFinishing check below then skips all layout and fragment setup.
		if (ConnectionManager.getInstance().isAppOnlineMode() &&
			(Globals.getInstance().getToken() == null ||
				Globals.getInstance().getToken().isEmpty()))
		{
			loadSplash();
			finish();
		}

		if (this.isFinishing() == false)
		{
			setContentView(R.layout.fragment_main_layout);

			// Keys must match those written in onSaveInstanceState; a restored fragment is reused
			// instead of being created again, which would stack duplicates.
			if (savedInstanceState != null)
			{
				leftNavFragment = fm.getFragment(savedInstanceState,
						"leftNavFragment");
				filterNavFragment = fm.getFragment(savedInstanceState,
						"filterNavFragment");
				mainFragment = fm.getFragment(savedInstanceState,
						"mainFragment");
			}

			if (leftNavFragment == null)
			{
				AndroidLog.i(TAG, "Creating new Left Nav Fragment");
				// The left nav type records the mode at creation; onResume compares it with the
				// current mode to decide whether to restart.
				if (ConnectionManager.getInstance().isAppOfflineMode())
				{
					leftNavFragment = new OfflineLeftNavFragment();
				}
				else
				{
					leftNavFragment = new LeftNavFragment();
				}
				fm.beginTransaction()
						.replace(R.id.left_drawer, leftNavFragment).commit();
			}
			else
			{
				AndroidLog.i(TAG, "Reusing LeftNavFragment no need to read");
			}

			if (filterNavFragment == null)
			{
				filterNavFragment = new FilterFragment();
				fm.beginTransaction()
						.replace(R.id.right_drawer, filterNavFragment)
						.commit();
			}
			else
			{
				AndroidLog.i(TAG, "Reusing FilterFragment no need to read");
			}

			// Default content is the book list in offline mode and the presentation screen online.
			if (mainFragment == null)
			{
				AndroidLog.i(TAG,
						"Creating new Filter Main Fragment, and adding it the manager");
				if (ConnectionManager.getInstance().isAppOfflineMode())
				{
					mainFragment = new MyBooksParentFragment();
				}
				else
				{
					mainFragment = new PresentationParentFragment();
				}
				fm.beginTransaction()
					.replace(R.id.content_frame, mainFragment).commit();
			}
			else
			{
				AndroidLog.i(TAG, "Reusing Main Fragment");
			}

			setProgressBarIndeterminateVisibility(false);

			final ActionBar actionBar = getActionBar();
			if (actionBar != null)
			{
				actionBar.setDisplayShowHomeEnabled(false);
			}

			// enable ActionBar app icon to behave as action to toggle nav drawer
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
			mDrawerLayout, /* DrawerLayout object */
			R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
			R.string.drawer_open, /* "open drawer" description */
			R.string.drawer_close /* "close drawer" description */
			)
			{

				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View view)
				{
					super.onDrawerClosed(view);
					Prefs.setNavOpen(false);
					readyToExit = false;
					// Calls the superclass setTitle directly so mTitle is not overwritten; the
					// page title comes back while the library name shown on open is dropped.
					FragmentChangeActivity.super.setTitle(mTitle);
					// creates call to onPrepareOptionsMenu()
					invalidateOptionsMenu();

					//Filter closed listener
					if (R.id.right_drawer == view.getId() && onFilterDrawerClosedListener != null)
					{
						onFilterDrawerClosedListener.onFilterDrawerClosed();
					}
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					Prefs.setNavOpen(true);
					// Shows the library name while a drawer is open without replacing mTitle.
					FragmentChangeActivity.super.setTitle(Prefs
							.getLibraryName());
					// creates call to onPrepareOptionsMenu()
					invalidateOptionsMenu();
				}
			};
			// Back finishes the activity only when the left drawer is open and readyToExit is set;
			// in every other case returning false leaves the key to normal handling.
			mDrawerLayout.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean consumed = false;

					if (keyCode == KeyEvent.KEYCODE_BACK &&
						mDrawerLayout.isDrawerOpen(
							Gravity.LEFT) && readyToExit)
					{

						finish();
						consumed = true;
					}
					return consumed;
				}
			});

			// The right drawer state comes from the bundle, while the left drawer state comes from
			// Prefs, which the drawer callbacks keep up to date.
			if (savedInstanceState != null &&
				savedInstanceState.getBoolean("rightDrawerOpen", false))
			{
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}

			// get this from the prefs instead
			if (Prefs.isNavOpen())
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}

			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			if (actionBar != null)
			{
				actionBar.setHomeButtonEnabled(true);
			}
		}
	}

	private void getMigrationDetails()
	{
		// Runs only when more than 5000 has passed on the currentTimeMillis clock since the last
		// recorded pause, e.g. pause at 1000 and now 7000 gives 6000, so it proceeds. A cached URL
		// shows the dialog at once; otherwise the URL is fetched and the dialog opens only if the
		// activity is not paused when the result arrives.
		if (System.currentTimeMillis() - Globals.getLastOnPauseTimestamp() > 5000)
		{
			if (migrateWebsiteURL == null || migrateWebsiteURL.isEmpty())
			{
				MigrationInformationAsyncTask asyncTask = new MigrationInformationAsyncTask(this)
				{
					@Override
					public void onPostExecute(String result)
					{
						super.onPostExecute(result);
						migrateWebsiteURL = result;
						if (!paused)
						{
							showMigrateDialog();
						}
					}
				};
				asyncTask.start();
			}
			else
			{
				showMigrateDialog();
			}
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		// With no saved state and the showMenu extra absent or true, a bundle carrying
		// "SlidingActivityHelper.open" is handed to the superclass. A bundle made here never has
		// ratingsDialogShown, so the rating dialog is only reopened after real recreation.
		if (savedInstanceState == null &&
			getIntent().getBooleanExtra("showMenu", true))
		{
			savedInstanceState = new Bundle();
			savedInstanceState.putBoolean("SlidingActivityHelper.open", true);
		}
		super.onPostCreate(savedInstanceState);

		// Aligns the drawer indicator with the drawer state restored in onCreate.
		mDrawerToggle.syncState();
		if (savedInstanceState != null && savedInstanceState.getBoolean("ratingsDialogShown", false))
		{
			showRatingsDialog();
		}
	}
	
	private void checkForTransition()
	{
		// Acts only when Globals holds the book-list transition with a non-null first parameter.
		// It marks the book as read in Prefs, switches to the book list for that document id, then
		// clears the variables so the switch happens once. Runs from onResumeFragments after
		// paused is cleared, so the switch is committed.
		if(Globals.getInstance().getPostRotationTransitionType() > 0 &&
			Globals.getInstance().getPostRotationTransitionType() == MyBooksParentFragmentTransition &&
			Globals.getInstance().getPostRotationTransistionParameters() != null &&
			Globals.getInstance().getPostRotationTransistionParameters().length > 0 &&
			Globals.getInstance().getPostRotationTransistionParameters()[0] != null)
		{
			Prefs.setReadBook(true);
			String documentId = Globals.getInstance().getPostRotationTransistionParameters()[0];
			MyBooksParentFragment frag = MyBooksParentFragment.getInstance(documentId);
			
			switchContent(frag,
					"MyBooksParentFragment");
			
			Globals.getInstance().clearPostRotationVariables();
		}
		
	}

	@Override
	protected void onDestroy()
	{
		// Dismisses the rating dialog so its window does not outlive the activity.
		if (ratingsDialog != null)
		{
			ratingsDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void setTitle(final CharSequence title)
	{
		mTitle = title.toString();
		super.setTitle(title);
	}

	private void loadSplash()
	{
		Intent i = new Intent(this, MmmIntroActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Only online mode wires the filter item and search view; both must exist in the welcome
		// menu. The platform search button is looked up by its framework id so its icon can be
		// replaced.
		if (ConnectionManager.getInstance().isAppOnlineMode())
		{
			MenuItem menuFiltersItem = menu.findItem(R.id.menu_filters);
			menuFiltersItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					toggleRightDrawer();
					return true;
				}
			});

			MenuItem searchViewMenuItem = menu.findItem(R.id.menu_search);
			SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
			int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
			((ImageView) mSearchView.findViewById(searchImgId)).setImageResource(R.drawable.ic_action_search);
			mSearchView.setOnQueryTextListener(this);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Stores the query in Globals and runs the search in the background. On a result with no
		// error it stores the results, pushes the search screen onto the back stack and hides the
		// keyboard if a view has focus; otherwise only the spinner is hidden. Returning true tells
		// SearchView the submit was handled.
		setProgressBarIndeterminateVisibility(true);

		Globals.getInstance().setSearchQuery(query);

		new CreateSearchAsyncTask(this, query, null, false)
		{
			@Override
			public void onPostExecute(BlockingSearchResponse result)
			{
				super.onPostExecute(result);
				setProgressBarIndeterminateVisibility(false);
				if (result != null && result.getError() == null)
				{
					Globals.getInstance().setSearchResults(result.getResult());
					switchContentToChild(new SearchParentFragment(),
							"SearchParentFragment");

					InputMethodManager imm = (InputMethodManager) FragmentChangeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (FragmentChangeActivity.this.getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(FragmentChangeActivity.this.getCurrentFocus().getWindowToken(), 0);
				}
			}

		}.start();

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Text changes are consumed with no action; searching happens only on submit.
		return true;
	}



	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		isConfigChange = true;
		// Pending commits are run first so fragments just added are attached before putFragment
		// saves them. The main fragment is taken from the content frame, not the field, because
		// the field may hold a fragment recorded while paused and never committed.
		fm.executePendingTransactions();
		fm.putFragment(outState, "leftNavFragment", leftNavFragment);
		fm.putFragment(outState, "filterNavFragment", filterNavFragment);
		fm.putFragment(outState, "mainFragment", 
				fm.findFragmentById(R.id.content_frame));

		outState.putString("mTitle", mTitle);
		outState.putBoolean("rightDrawerOpen", mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
		outState.putBoolean("readyToExit", readyToExit);
		outState.putBoolean("ratingsDialogShown", ratingsDialog != null);
		outState.putString("migrateWebsiteURL", migrateWebsiteURL);
	}

	@Override
	public boolean isChangingConfigurations()
	{
		// From API 11 the framework answers; below that, the flag set during state saving stands
		// in.
		return Build.VERSION.SDK_INT >= 11 ? super
				.isChangingConfigurations() : isConfigChange;
	}

	@Override
	public void onPause() {
		// The migration dialog is dismissed on pause; its dismiss override clears the field so a
		// later resume can show it again.
		if(migrateApplicationDialog !=  null)
		{
			migrateApplicationDialog.dismiss();
		}
		
		paused = true;
		super.onPause();
	}

	/**
	 * Closes both drawers and replaces the content without a back stack entry. While paused, only
	 * mainFragment changes, so getMainFragment can return a fragment that is not on screen.
	 */
	public void switchContent(Fragment fragment, String tag)
	{
		mainFragment = fragment;
		mDrawerLayout.closeDrawers();
		if (paused)
		{
			AndroidLog
					.w(TAG,
							"Attempted to switchContentToChild with tag ("
									+ tag
									+ ") but activity wasn't ready");
		}
		else
		{
			fm.beginTransaction()
					.replace(R.id.content_frame, mainFragment, tag)
					.commit();
		}
		
	}

	/**
	 * Unlike switchContent, adds the replacement to the back stack under fTag with an open
	 * transition and leaves the drawers as they are.
	 */
	public void switchContentToChild(Fragment fragment, String fTag)
	{
		mainFragment = fragment;

		if (paused)
		{
			AndroidLog
					.w(TAG,
							"Attempted to switchContentToChild with tag ("
									+ fTag
									+ ") but activity wasn't ready");
		}
		else
		{
			fm.beginTransaction()
					.replace(R.id.content_frame, mainFragment, fTag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(fTag).commit();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		super.onOptionsItemSelected(item);
		// The superclass result is ignored; the return value is whatever the drawer toggle
		// reports.
		return mDrawerToggle.onOptionsItemSelected(item);
	}



	public void refreshAdapters(Document document)
	{
		refreshAdapters(false, document);
	}

	/**
	 * Skips the presentation and categories screens unless covers must be refreshed. A
	 * BaseDocumentFragment is unwrapped into top and bottom parts, and each visible Refreshable
	 * gets refresh(document), or refresh() when document is null. For example, filterAdapters
	 * passes (true, null), so even the categories screen gets no-argument refreshes.
	 */
	public void refreshAdapters(boolean shouldRefreshCovers, Document document)
	{
		Fragment f = fm
				.findFragmentById(R.id.content_frame);
		
		Fragment bottom = null;
		
		// presentation and categories fragments are skipped unless the covers have to be refreshed
		if(!shouldRefreshCovers && (f instanceof PresentationParentFragment || f instanceof CategoriesF)) {
			
		}
		else
		{
			if(f instanceof BaseDocumentFragment ) {
				bottom = ((BaseDocumentFragment)f).getActualBottomFragment();
				f = ((BaseDocumentFragment)f).getActualTopFragment();
			}
			if(bottom != null && bottom instanceof Refreshable && bottom.isVisible()) {
				if (document != null)
					((Refreshable)bottom).refresh(document);
				else
					((Refreshable)bottom).refresh();

			}

			if (f instanceof Refreshable && f.isVisible())
			{
				// refresh and invalidate book covers and selection positions in
				// the main fragment if it is a refreshable listing control
				if (document != null)
					((Refreshable) f).refresh(document);
				else
					((Refreshable) f).refresh();
			}

			if (f instanceof CategoriesF)
			{
				// Each visible document child of the categories screen is unwrapped; its tab item
				// top part is refreshed whether or not it is visible, while its bottom part must
				// be visible and Refreshable.
				for (Fragment child : f.getChildFragmentManager().getFragments())
				{
					if (child != null && child.isVisible() && child instanceof BaseDocumentFragment)
					{
						bottom = ((BaseDocumentFragment)child).getActualBottomFragment();
						Fragment topFragment = ((BaseDocumentFragment)child).getActualTopFragment();
						if (topFragment instanceof CategoriesTabItemF)
						{
							CategoriesTabItemF catF = ((CategoriesTabItemF) topFragment);
							if (document != null)
								catF.refresh(document);
							else
								catF.refresh();
						}
						if(bottom != null && bottom instanceof Refreshable && bottom.isVisible()) {
							if (document != null)
								((Refreshable)bottom).refresh(document);
							else
								((Refreshable)bottom).refresh();

						}
					}
				}
			}

			if (f instanceof MyBooksFragment)
			{
				// Every Refreshable child of the book list is refreshed regardless of visibility.
				for (Fragment child : f.getChildFragmentManager().getFragments())
				{
					if (child != null && child instanceof Refreshable)
					{
						if (document != null)
							((Refreshable) child).refresh(document);
						else
							((Refreshable) child).refresh();
					}
				}

			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// With the left drawer closed, fragments are checked in order. The first visible RootView
		// that is ready to open the nav, while no document details are open, opens the left drawer
		// and sets readyToExit so a further back finishes. Otherwise a RootView whose handleBack
		// returns true consumes the press; if none does, the default back handling runs.
		if (!mDrawerLayout
				.isDrawerOpen(Gravity.LEFT))
		{
			List<Fragment> activeFragments = fm.getFragments();
			if (activeFragments != null)
			{
				for (Fragment activeFragment : activeFragments)
				{
					if (activeFragment != null && activeFragment.isVisible() &&
						activeFragment instanceof RootView)
					{
						if (((RootView) activeFragment)
								.isReadyToOpenNav() &&
							!Globals.getInstance().isDocumentDetailsOpen())
						{
							mDrawerLayout.openDrawer(Gravity.LEFT);
							readyToExit = true;
							return;
						}
						else
						{
							if (((RootView) activeFragment).handleBack())
							{
								return;
							}
						}
					}
				}
			}
		}
		super.onBackPressed();
	}
	



	@Override
	protected void onResumeFragments()
	{
		// Cleared before the superclass resumes fragments so any switch requested from here on,
		// including checkForTransition, is committed.
		paused = false;
		super.onResumeFragments();
		checkForTransition();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Shows the library name if the left drawer is open, otherwise the saved page title.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			super.setTitle(Prefs.getLibraryName());
		}
		else
		{
			setTitle(mTitle);
		}

		// restart the activity when the online/offline mode no longer matches the nav fragment
		if (ConnectionManager.getInstance().isAppOfflineMode() &&
			leftNavFragment instanceof LeftNavFragment ||
			ConnectionManager.getInstance().isAppOnlineMode() &&
				leftNavFragment instanceof OfflineLeftNavFragment)
		{
			// Since && binds tighter than ||, this restarts on either mismatch, and the new
			// instance builds fragments for the current mode.
			Intent i = new Intent(this, FragmentChangeActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			// At most one dialog is started per resume: the rating dialog when asking is enabled
			// and uptime since it was last shown exceeds the delay, otherwise the migration check.
			if (Prefs.isAskForRating() && 
					((AnalyticsUtil.getTotalUptime() - Prefs.getLastUptimeRatingsDialogShown()) > getRatingTimeDelay()))
			{
				showRatingsDialog();
			} else {
				getMigrationDetails();
			}
		}
	}

	private void showRatingsDialog()
	{
		// Does nothing without a connection. Recording the current uptime restarts the delay, and
		// the dismiss listener clears the field so saved state reports the dialog as gone.
		if (!ConnectionManager.isOnline())
		{
			AndroidLog.i(TAG, "Not showing the app rating dialog because there is no internet connec" +
					"tion");
		} else
		{
			AndroidLog.i(TAG, "Showing the app rating dialog");
			Prefs.setLastUptimeRatingsDialogShown(AnalyticsUtil.getTotalUptime());
			ratingsDialog = new AlertAppRatingDialogBuilder(this).show();
			ratingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					ratingsDialog = null;
					
				}
			});
		}

	}


	private long getRatingTimeDelay()
	{
		// Before any dialog was shown, the stored uptime is 0 and the smaller delay applies:
		// uptime 20000000 gives 20000000 - 0 > 18000000, so the dialog shows. After that, the
		// larger delay applies.
		return Prefs.getLastUptimeRatingsDialogShown() > 0 ?
			144000000L :
			18000000L;
	}


	public void toggleRightDrawer()
	{
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
		{
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		}
		else
		{
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	public void filterAdapters()
	{
		refreshAdapters(true, null);
	}

	/**
	 * Returns the last fragment passed to a switch method or set in onCreate, which may not yet be
	 * committed.
	 */
	public Fragment getMainFragment()
	{
		return mainFragment;
	}

	public boolean isRightDrawerOpen()
	{
		// Checks for null because onCreate can finish before the layout and drawer exist.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
	}

	public void setOnFilterClosedListener(OnFilterDrawerClosedListener onFilterDrawerClosedListener)
	{
		this.onFilterDrawerClosedListener = onFilterDrawerClosedListener;
	}
	private void showMigrateDialog()
	{
		// Opens at most one dialog at a time, and only once a non-empty URL is known.
		if(migrateApplicationDialog == null && migrateWebsiteURL != null && !migrateWebsiteURL.isEmpty())
		{
			migrateApplicationDialog =
					new MigrateApplicationDialog()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					super.onDismiss(dialog);
					migrateApplicationDialog = null;
				}

				@Override
				public void onCancel(DialogInterface dialog)
				{
					super.onCancel(dialog);
					migrateApplicationDialog = null;
				}
			};
			migrateApplicationDialog.setWebsiteURL(migrateWebsiteURL);
			migrateApplicationDialog.show(getSupportFragmentManager(), "MigrateApplication");
		}
	}
}
