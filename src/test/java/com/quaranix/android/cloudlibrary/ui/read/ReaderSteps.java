package com.quaranix.android.cloudlibrary.ui.read;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevo.dlreader.jni.RMBook;
import com.quaranix.android.cloudlibrary.network.CloudApi;
import com.quaranix.android.cloudlibrary.network.sync.threads.SyncEngine;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.book.ReadBook;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a patron does with the borrowed ebook d103 (taps, drags, the menu, dialogs), and what the
 * reader tests look at: the page shown, the book file and the server's copy of the reading data.
 */
public class ReaderSteps {
	public static final String BOOK = "d103";
	private final AppDriver app;

	public ReaderSteps(AppDriver app) {
		this.app = app;
	}

	/**
	 * Opens My Books and taps the book's cover; returns once the reader shows a page and has
	 * synced the book's reading data with the server (on the first open).
	 */
	public void openBook() {
		tapCover();
		app.waitFor("the book's page", 30000, () -> app.current() instanceof ReadActivity && !pageLabel().isEmpty());
		// The document task stores the document, then starts the sync of its reading data.
		app.waitFor("the book's reading data", 20000, () -> Prefs.getDocument(BOOK) != null
				&& ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SyncEngine));
	}

	public void tapCover() {
		UserSteps.tapLoan(app, BOOK);
	}

	/** The cover of the book in My Books, or null. */
	public View cover() {
		return UserSteps.loan(app, BOOK);
	}

	public void leaveBook() {
		app.current().onBackPressed();
		app.waitFor("My Books", 10000, () -> !(app.current() instanceof ReadActivity));
	}

	/** Goes to another screen and back to My Books, which asks the server for the loans again. */
	public void refreshMyBooks() {
		app.menu("Browse");
		app.settle(500, 10000);
		app.menu("My Books");
		app.settle(500, 10000);
	}

	public String pageLabel() {
		TextView label = (TextView) app.current().findViewById(R.id.navigationbar_position_text);
		return label == null ? "" : label.getText().toString();
	}

	/** The book's text on the page shown. */
	public static String shownText() {
		RMBook book = ReadBook.getInstance().rmBook;
		return book.getTextAtLocation(book.getStartOfCurrentScreen(), book.getEndOfCurrentScreen());
	}

	public static File bookFile() {
		return new File(Uri.parse(ReadBook.getBookLocalFileName(BOOK)).getPath());
	}

	public Bitmap pageBitmap() {
		ImageView page = (ImageView) app.current().findViewById(R.id.imageViewBook);
		return ((BitmapDrawable) page.getDrawable()).getBitmap();
	}

	private void touch(View v, int action, long down, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		app.step();
	}

	/** A tap at the middle height of the page, at the given fraction of its width. */
	public void tapPage(float xFraction) {
		View page = app.current().findViewById(R.id.imageViewBook);
		tapAt(page.getWidth() * xFraction, page.getHeight() / 2f);
	}

	public void tapAt(float x, float y) {
		View page = app.current().findViewById(R.id.imageViewBook);
		long down = SystemClock.uptimeMillis();
		touch(page, MotionEvent.ACTION_DOWN, down, x, y);
		touch(page, MotionEvent.ACTION_UP, down, x, y);
		idle(ViewConfiguration.getDoubleTapTimeout() + 50);
	}

	public void longPress(float x, float y) {
		View page = app.current().findViewById(R.id.imageViewBook);
		long down = SystemClock.uptimeMillis();
		touch(page, MotionEvent.ACTION_DOWN, down, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(page, MotionEvent.ACTION_UP, down, x, y);
		app.step();
	}

	/** Drags the page slider to the given page (0-based), as a finger would. */
	public void slideTo(int page) {
		SeekBar bar = (SeekBar) app.current().findViewById(R.id.navigationbar_seek_bar);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * page / (float) bar.getMax();
		long down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, down, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_MOVE, down, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, down, x, bar.getHeight() / 2f);
		app.step();
	}

	/** Picks an entry of the activity's menu. */
	public void menu(int id) {
		assertTrue(app.current().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
		app.step();
	}

	public void search(String word) {
		menu(R.id.search_book);
		typeInDialog(word);
		app.tap(find(v -> v instanceof Button && app.current().getString(R.string.search).equals(((Button) v).getText().toString())));
	}

	/** Types into the text field of the dialog shown. */
	public void typeInDialog(String text) {
		((EditText) find(v -> v instanceof EditText)).setText(text);
		app.step();
	}

	/** Holds a finger on the list row that shows the text. */
	public void longTap(String text) {
		View row = app.findText(text);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position)));
		app.step();
	}

	/** Taps the shown view that has the tag. */
	public void tapTagged(Object tag) {
		app.tap(find(v -> tag.equals(v.getTag())));
	}

	/** The first shown view, topmost window first, that matches. */
	public View find(Predicate<View> what) {
		for (int i = app.windows().size() - 1; i >= 0; i--) {
			View found = find(app.windows().get(i), what);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View v, Predicate<View> what) {
		if (!v.isShown()) {
			return null;
		}
		if (what.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The reading properties the server keeps for the patron's copy of the book. */
	public static Map<String, String> serverProperties() throws Exception {
		return CloudApi.getDocument(Globals.getInstance().getToken(), BOOK).getResult().getUserProperties().getAdditionalProperties();
	}

	/** Another device of the patron changes the book's reading properties on the server (null deletes). */
	public static void otherDevice(String... keysAndValues) throws Exception {
		Map<String, String> changes = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			changes.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		CloudApi.changeDocumentUserProperties(Globals.getInstance().getToken(), BOOK, true, changes);
	}
}
