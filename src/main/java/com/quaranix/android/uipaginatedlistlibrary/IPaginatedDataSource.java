package com.quaranix.android.uipaginatedlistlibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Source of a paginated list: loads pages through makeCall and makes the views of its items.
 * A page's items are buffered by add and shown together once finishedParsing is called, which
 * also drops the loading placeholder. A page shorter than the page size is the last one.
 */
public abstract class IPaginatedDataSource implements Serializable {
	private static final long serialVersionUID = -6201813720557001346L;

	private transient Context context;
	private transient LayoutInflater layoutInflater;
	private final int pageSize;
	private IPaginatedList items = new IPaginatedList();
	private List<IPaginatedBusinessObject> tempStore = new ArrayList<IPaginatedBusinessObject>();
	private int numOfPages = 1;
	private int currentLoadingPage;
	private int curPosition;
	private boolean lastPageShort;

	public IPaginatedDataSource(Context context, int pageSize) {
		this.context = context;
		this.pageSize = pageSize;
	}

	/**
	 * Loads the page with the given number (from 0), adds its items and calls finishedParsing,
	 * then onPageComplete.
	 */
	public abstract void makeCall(int page, IPageComplete onPageComplete);

	/** A new, empty row view for an item. */
	public abstract View getView(ViewGroup parent);

	/** The row shown while a page loads. */
	public abstract View getLoading(ViewGroup parent);

	/** The row the user taps to load the next page; null for the library's own row. */
	public abstract View getSelect(ViewGroup parent);

	/** Prepares a row made by getView, once. */
	public abstract void initializeView(View view);

	/** Binds an item to a prepared row. */
	public abstract void setValues(IPaginatedBusinessObject item, View view, int position);

	/** The view shown when the list is empty, or null. */
	public abstract View getEmptyView();

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(context);
		}
		return layoutInflater;
	}

	public int getPageSize() {
		return pageSize;
	}

	public IPaginatedList getItems() {
		return items;
	}

	/**
	 * The items of the page being parsed, not shown yet.
	 */
	public List<IPaginatedBusinessObject> getTempStore() {
		return tempStore;
	}

	public synchronized void add(IPaginatedBusinessObject item) {
		tempStore.add(item);
	}

	/**
	 * Shows the parsed page: the loading placeholders go and the buffered items are appended.
	 */
	public synchronized void finishedParsing() {
		lastPageShort = tempStore.size() < pageSize;
		for (Iterator<IPaginatedBusinessObject> it = items.iterator(); it.hasNext();) {
			IPaginatedBusinessObject item = it.next();
			if (item instanceof Placeholder && item.isLoading()) {
				it.remove();
			}
		}
		items.addAll(tempStore);
		tempStore.clear();
	}

	/**
	 * Shows a loading row at the end of the list until the next finishedParsing.
	 */
	public void addTemporaryLoadingObject() {
		Placeholder loading = new Placeholder();
		loading.setIsLoading(true);
		items.add(loading);
	}

	/**
	 * Whether a page is being loaded, that is, a loading row is shown.
	 */
	public boolean isLoading() {
		for (IPaginatedBusinessObject item : items) {
			if (item != null && item.isLoading()) {
				return true;
			}
		}
		return false;
	}

	public void hideEmptyView() {
		View emptyView = getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	public int getNumOfPages() {
		return numOfPages;
	}

	public void setNumOfPages(int numOfPages) {
		this.numOfPages = numOfPages;
	}

	public int getCurrentLoadingPage() {
		return currentLoadingPage;
	}

	public void setCurrentLoadingPage(int currentLoadingPage) {
		this.currentLoadingPage = currentLoadingPage;
	}

	/**
	 * Whether a page after the current one may hold items: there is one, and the page parsed
	 * last was full.
	 */
	public boolean hasMorePages() {
		return !lastPageShort && currentLoadingPage + 1 < numOfPages;
	}

	public int getCurPosition() {
		return curPosition;
	}

	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	/**
	 * Writes the loaded items and the paging state to a bundle stored under key; subclasses add
	 * their own entries to that bundle.
	 */
	public void saveState(String key, Bundle bundle) {
		Bundle state = bundle.getBundle(key);
		if (state == null) {
			state = new Bundle();
		}
		IPaginatedList saved = new IPaginatedList();
		for (IPaginatedBusinessObject item : items) {
			if (item != null && !item.isLoading()) {
				saved.add(item);
			}
		}
		state.putSerializable("items", saved);
		state.putInt("numOfPages", numOfPages);
		state.putInt("currentLoadingPage", currentLoadingPage);
		state.putInt("curPosition", curPosition);
		state.putBoolean("lastPageShort", lastPageShort);
		bundle.putBundle(key, state);
	}

	public void restoreState(String key, Bundle bundle) {
		Bundle state = bundle.getBundle(key);
		if (state == null) {
			return;
		}
		IPaginatedList saved = (IPaginatedList) state.getSerializable("items");
		items.clear();
		if (saved != null) {
			items.addAll(saved);
		}
		numOfPages = state.getInt("numOfPages", numOfPages);
		currentLoadingPage = state.getInt("currentLoadingPage");
		curPosition = state.getInt("curPosition");
		lastPageShort = state.getBoolean("lastPageShort", lastPageShort);
	}

	public static boolean hasRestorableState(String key, Bundle bundle) {
		return bundle != null && bundle.getBundle(key) != null;
	}

	/**
	 * The row that stands for a page being loaded.
	 */
	static class Placeholder extends IPaginatedBusinessObject {
		private static final long serialVersionUID = 3393417683081587597L;
	}
}
