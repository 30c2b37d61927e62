/*
 * Contract for a host that reacts to READ_ACTION or LIBRARY_ACTION clicks and keeps a current Uri
 * and a read Uri string.
 */
package com.peldevo.dlreader;

import android.net.Uri;

public interface FragmentChangeListener {
    static final int READ_ACTION = 1;
    static final int LIBRARY_ACTION = 2;
    
    void OnFragmentClick(int action);
    
    void setCurrentUri(Uri uri);
    
    Uri getCurrentUri();
    
    void setReadUri(String url);
    
    String getReadUri();
}
