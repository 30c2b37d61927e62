/*
 * Declares an int id, an int key and two boolean flags, each with a getter and setter.
 */
package com.quaranix.android.uipaginatedlistlibrary;

public interface IBO {
	public int getId();
	public void setId (int id);
	
	/**
	 * keyToLoad reads the value that setKey writes.
	 */
	public int keyToLoad();
	public void setKey(int key);
	
	public boolean isLoading();
	public void setIsLoading(boolean isLoading);
	
	public boolean isLoadDialog();
	public void setIsLoadDialog(boolean isLoadDialog);
}
