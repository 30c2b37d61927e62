package com.quaranix.android.cloudlibrary.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalneto.android.kindle.R;

/**
 * Shows the page named by the activity's "urlString" extra. With "enableJavaScript" the page runs
 * scripts, and a library card registration page hands its result back through the
 * WebViewInterface bridge: the activity then finishes with the status, barcode and password.
 */
public class LoginStepWebViewFragment extends Fragment {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_step_webview, container, false);
        Intent intent = getActivity().getIntent();
        boolean enableJavaScript = intent.getBooleanExtra("enableJavaScript", false);
        // The bridge is only safe where the page can reach just the annotated methods.
        boolean javascriptAtSecureSdkVersion = enableJavaScript
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

        WebView webView = (WebView) v.findViewById(R.id.webView);
        webView.setWebViewClient(new LoginStepWebViewClient(this, javascriptAtSecureSdkVersion));
        if (javascriptAtSecureSdkVersion) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new RegistrationInterface(), "WebViewInterface");
        }

        String patronRegistrationMessage = intent.getStringExtra("patronRegistrationMessage");
        if (savedInstanceState == null && patronRegistrationMessage != null) {
            Toast.makeText(getActivity(), patronRegistrationMessage, Toast.LENGTH_LONG).show();
        }

        webView.loadUrl(intent.getStringExtra("urlString"));
        return v;
    }

    /**
     * Called by the registration page's script.
     */
    class RegistrationInterface {

        @JavascriptInterface
        public void captureRegistrationInfo(final String status, final String barcode, final String password) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The bridge calls in on its own thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent();
                    result.putExtra("status", status);
                    result.putExtra("barcode", barcode);
                    result.putExtra("password", password);
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                }
            });
        }
    }
}
