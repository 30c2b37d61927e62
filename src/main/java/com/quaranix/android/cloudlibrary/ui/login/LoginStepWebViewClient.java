/*
 * Handles WebView events for LoginStepWebViewFragment. A page load error shows a short Toast with
 * the error description. When the flag is set, every resource load whose URL contains
 * "/PatronRegistrationWeb/" runs JavaScript that reads the innerHTML of the page's status, barcode
 * and password elements and passes them to window.WebViewInterface.captureRegistrationInfo.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class LoginStepWebViewClient extends WebViewClient {
  final LoginStepWebViewFragment fragment;
  /**
   * When false, onLoadResource injects no script.
   */
  final boolean javascriptAtSecureSdkVersion;

  LoginStepWebViewClient(LoginStepWebViewFragment fragment, boolean javascriptAtSecureSdkVersion) {
    this.fragment = fragment;
    this.javascriptAtSecureSdkVersion = javascriptAtSecureSdkVersion;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // The Toast needs the fragment's activity as its Context.
    Toast.makeText(fragment.getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onLoadResource(WebView webView, String url) {
    super.onLoadResource(webView, url);

    // Runs once per matching resource, so one page can call captureRegistrationInfo more than
    // once.
    if (javascriptAtSecureSdkVersion && url.contains("/PatronRegistrationWeb/")) {
      webView.loadUrl("javascript:window.WebViewInterface.captureRegistrationInfo("
              + "document.getElementById('status').innerHTML,"
              + "document.getElementById('barcode').innerHTML,"
              + "document.getElementById('password').innerHTML);");
    }
  }
}
