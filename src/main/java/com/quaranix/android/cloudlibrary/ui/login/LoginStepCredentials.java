/*
 * Login wizard step that collects a patron's username and optional password for the library
 * identified by thirdLevelId, then signs in. When the view is created, it builds the form and the
 * clickable legal links, then starts a library-details lookup. The result of that lookup decides
 * whether the password row, library name, logo and a get-library-card link appear. The card link
 * opens a registration page for a result, and a successful registration fills both fields. Login
 * starts from the button or the keyboard Done action through processLogin, which disables the
 * button and shows a spinner until the login task returns. It then either stores the token, opens
 * the main activity, starts a background data fetch and ends the step, or shows an error dialog.
 */
package com.quaranix.android.cloudlibrary.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.network.DataFetcher;
import com.quaranix.android.cloudlibrary.network.LibraryDetailsAsyncTask;
import com.quaranix.android.cloudlibrary.network.LibraryLogoAsyncTask;
import com.quaranix.android.cloudlibrary.network.LoginAsyncTask;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.ui.views.MMMAlertDialog;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.ContextVariable;
import com.quaranix.android.cloudlibrary.ui.views.loginwizard.WizardStep;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.cloudlibrary.util.share.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.AuthenticatePatronResult;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.shared.LibraryAttributes;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

import org.apache.commons.lang.StringUtils;

public class LoginStepCredentials extends WizardStep implements View.OnClickListener {
	public static final String TAG = "LoginStepCredentials";
	/**
	 * Of these wizard-context values, this class reads only thirdLevelId (for details, logo,
	 * registration link and login) and userNature (for login).
	 */
	@ContextVariable
	private String secondLevelId;
	@ContextVariable
	private String secondLevelName;
	@ContextVariable
	private String thirdLevelId;
	@ContextVariable
	private String thirdLevelName;
	@ContextVariable
	private String firstLevelId;
	@ContextVariable
	private String userNature;
	@ContextVariable
	private String userToken;
	private EditText nameText;
	private EditText pwdText;
	private View pwdView;
	private Button termsLoginButton;
	private ImageView libraryLogo;
	private View libraryLogoArea;
	private View libraryNameArea;
	private TextView libraryNameTextView;
	/**
	 * Spinner for one login attempt; each processLogin call replaces it, and the task callback
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private transient DisplayImageOptions displayOptions;
	/**
	 * Request code that onActivityResult matches to recognise the registration page's result.
	 */
	private static final int PATRON_REGISTRATION_SERVICE = 123;
	private TextView termsGetLibraryCardTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_step_credentials, container,
				false);
		// UserName
		nameText = (EditText) v.findViewById(R.id.textUserName);
		// Capture the ENTER key for "Done" on the name field...
		nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Done on the username moves focus to the password only when the password row is
			// visible; when that row is hidden, login starts at once.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (pwdText.isShown()) {
						pwdText.requestFocus();
					} else {
						processLogin();
					}
					handled = true;
				}
				// Returning false for any other action leaves it to the default editor handling.
				return handled;
			}
		});

		// Prefills the remembered username if there is one; a successful login clears it.
		String rememberedUsername = Globals.getInstance().getMostRecentUsername();
		if (rememberedUsername != null && !rememberedUsername.isEmpty()) {
			nameText.setText(rememberedUsername);
		}
		// Password
		pwdText = (EditText) v.findViewById(R.id.textUserPwd);
		pwdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					processLogin();
					handled = true;
				}
				return handled;
			}
		});
		// The password row starts hidden and is shown only when the library-details result says a
		// password is required.
		pwdView = v.findViewById(R.id.passwordLayout);
		pwdView.setVisibility(View.GONE);

		// Terms of Usage/Agreement text
		termsGetLibraryCardTextView = (TextView) v.findViewById(R.id.termsGetLibraryCardTextView);
		// Stays hidden until the details show that patron registration is enabled with a message
		// and an address.
		termsGetLibraryCardTextView.setVisibility(View.GONE);
		TextView termsTextView = (TextView) v.findViewById(R.id.termsTextView);
		SpannableStringBuilder termsSpanTxt = new SpannableStringBuilder(
				getString(R.string.library_patron_term_text));

		// Set the EULA string, associate a listener with it
		String eulaText = getString(R.string.library_patron_term_EULA_text);
		// Each link span covers exactly the text just appended: the start is the total length
		// minus the label length. For example, a 30-character base plus a space plus a 4-character
		// label gives the range 31 to 35.
		termsSpanTxt.append(" ");
		termsSpanTxt.append(eulaText);
		termsSpanTxt.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(getActivity(), LoginStepWebViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String eulaUrl = "http://download.ebookapp.example/apps/App_EULA.html";
				i.putExtra("urlString", eulaUrl);
				LoginStepCredentials.this.startActivity(i);
			}
		}, termsSpanTxt.length() - eulaText.length(), termsSpanTxt.length(), 0);

		// Set the TOU string, associate a listener with it
		String touText = getString(R.string.library_patron_term_TOU_text);
		termsSpanTxt.append(" ");
		termsSpanTxt.append(touText);
		termsSpanTxt.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent i = new Intent(getActivity(), LoginStepWebViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String tourl = "http://download.ebookapp.example/apps/App_TOU.html";

				i.putExtra("urlString", tourl);
				startActivity(i);
			}
		}, termsSpanTxt.length() - touText.length(), termsSpanTxt.length(), 0);

		// Set the Privacy string, associate a listener with it
		String privacyText = getString(R.string.library_patron_term_privacy_text);
		termsSpanTxt.append(" ");
		termsSpanTxt.append(privacyText);
		termsSpanTxt.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent i = new Intent(getActivity(), LoginStepWebViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String privacyUrl = "http://download.ebookapp.example/apps/App_Privacy.html";

				i.putExtra("urlString", privacyUrl);
				startActivity(i);
			}
		}, termsSpanTxt.length() - privacyText.length(), termsSpanTxt.length(), 0);

		// The ClickableSpans respond to taps only with LinkMovementMethod set; without it the
		// links render but do nothing.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		termsTextView.setText(termsSpanTxt, TextView.BufferType.SPANNABLE);

		// Library Name and Logo, we'll try to get License information for it.
		libraryNameArea = v.findViewById(R.id.terms_library_name_area);
		libraryNameTextView = (TextView) v.findViewById(R.id.terms_library_name);
		libraryLogoArea = v.findViewById(R.id.terms_library_logo_area);
		libraryLogo = (ImageView) v.findViewById(R.id.terms_library_logo_iv);

		// Accept and Login button
		termsLoginButton = (Button) v.findViewById(R.id.terms_login_button);
		termsLoginButton.setOnClickListener(this);
		termsLoginButton
				.setText(getActivity().getResources().getText(R.string.login));
		termsLoginButton.setEnabled(true);

		// All views used by getLibraryDetails and its callbacks are assigned above this call, and
		// the lookup it starts fills in the password row, name, logo and registration link.
		getLibraryDetails(thirdLevelId);

		// Options passed to the logo task: disc caching is on, and the app icon is shown for an
		// empty address or a failed load.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(
						R.drawable.cloud_library_icon_filled_200x200)
				.showImageOnFail(R.drawable.cloud_library_icon_filled_200x200)
				.build();

		return v;
	}

	/**
	 * get the library details information from server and display on the custom
	 * login screen.
	 * 
	 * @param libraryID
	 */
	private void getLibraryDetails(final String libraryID) {
		// Hides the dependent views before the lookup, so none of them show while it runs.
		pwdView.setVisibility(View.GONE);
		libraryNameArea.setVisibility(View.GONE);
		libraryNameArea.setVisibility(View.GONE);

		new LibraryDetailsAsyncTask(getActivity(), libraryID) {

			@Override
			public void onPostExecute(Boolean isPwdRequired) {
				super.onPostExecute(isPwdRequired);
				// The task can finish after the fragment has been removed, and touching resources
				// then would throw, so the result is dropped.
				if (!LoginStepCredentials.this.isAdded()) {
					return;
				}

				// Show the password view if it's required by the library
				// license...
				if (isPwdRequired != null && isPwdRequired.booleanValue()) {
					// A null result is treated like false, so the password row stays hidden.
					pwdView.setVisibility(View.VISIBLE);
				} else {
					pwdView.setVisibility(View.GONE);
				}
				// We got a library name, so set the view
				String libName = Prefs.getLibraryName();
				// The name is read from Prefs after the task completes; when no name is stored,
				// the name area stays hidden.
				if (libName == null) {
					libraryNameArea.setVisibility(View.GONE);
				} else {
					libraryNameTextView.setText(Prefs.getLibraryName());
					libraryNameArea.setVisibility(View.VISIBLE);
				}

				// We got a logo URL, so we should display the download icon
				// and then try to get the logo bitmap image from the server...
				boolean fits = true;
				// The logo is skipped in landscape at 240 dpi or lower. For example, a 240 dpi
				// device in landscape gets fits = false, while the same device in portrait, or a
				// 320 dpi device in landscape, gets true.
				int orientation = LoginStepCredentials.this.getResources()
						.getConfiguration().orientation;
				int densityDPI = LoginStepCredentials.this.getResources()
						.getDisplayMetrics().densityDpi;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE
						&& densityDPI <= 240) {
					fits = false;
				}
				// The logo is fetched only when Prefs reports one and it fits; otherwise the logo
				// area is hidden.
				if (Prefs.hasLibraryLogo() && fits) {
					new LibraryLogoAsyncTask(libraryID, displayOptions) {
						@Override
						protected void onPostExecute(final Bitmap bmp) {

							// If everything is still OK, set the logo bitmap
							// into the
							// view and show it...
							if (LoginStepCredentials.this.libraryLogoArea != null
									&& LoginStepCredentials.this.libraryLogo != null
									&& bmp != null) {
								// The bitmap size is kept in finals for the layout listener. On
								// each layout change of the logo area, the listener passes that
								// size and the area's current width and height to
								// ImageUtil.adjustLogoLayout.
								final int width = bmp.getWidth();
								final int height = bmp.getHeight();
								LoginStepCredentials.this.libraryLogoArea
										.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
											@Override
											public void onLayoutChange(
													View v, int left, int top,
													int right, int bottom,
													int oldLeft, int oldTop,
													int oldRight, int oldBottom) {
												ImageUtil
														.adjustLogoLayout(
																LoginStepCredentials.this.libraryLogoArea,
																LoginStepCredentials.this.libraryLogo,
																width,
																height,
																right - left,
																bottom - top);
											}
										});
								LoginStepCredentials.this.libraryLogo
										.setImageBitmap(bmp);
								LoginStepCredentials.this.libraryLogoArea
										.setVisibility(View.VISIBLE);
								// A logo more than twice as wide as it is tall hides the library
								// name. For example, 500x200 hides it (500 > 400), but 400x200
								// does not.
								if (width > 2 * height) {
									// hide library name if logo is skinny
									LoginStepCredentials.this.libraryNameArea
											.setVisibility(View.GONE);
								}
								LoginStepCredentials.this.libraryLogoArea
										.invalidate();
							}
						};
					}.start();
				} else {
					LoginStepCredentials.this.libraryLogoArea
							.setVisibility(View.GONE);
				}

				// The registration link needs the stored library information, its attributes and a
				// true registration flag.
				GetLibraryByResponseResult libraryByResponseResult = Prefs
						.getLibraryInformation();
				if (libraryByResponseResult != null) {
					LibraryAttributes libraryAttributes = libraryByResponseResult
							.getAttributes();
					if (libraryAttributes != null) {
						boolean patronRegistrationEnabled = libraryAttributes
								.isPatronRegistrationEnabled();
						if (patronRegistrationEnabled) {
							// The address is the library's register URL with thirdLevelId appended
							// as a path segment, so a base of /reg and an id of 42 give /reg/42. A
							// null or empty base is never linked, because the check below hides
							// the link then.
							final String libraryPatronRegisterUrl = String
									.format("%s/%s",
											libraryAttributes
													.getLibraryPatronRegisterUrl(),
											thirdLevelId);
							final String patronRegistrationMessage = libraryAttributes
									.getPatronRegistrationMessage();
							// The get-library-card link appears only when the library supplies a
							// registration message and a registration address.
							if (patronRegistrationMessage != null
									&& StringUtils.isNotEmpty(libraryAttributes.getLibraryPatronRegisterUrl())) {
								String getLibraryCardText = LoginStepCredentials.this.getString(R.string.library_patron_get_library_card);
								SpannableStringBuilder termsGetLibraryCardSpanTxt = new SpannableStringBuilder(
										getLibraryCardText);
								termsGetLibraryCardSpanTxt
										.setSpan(
												new ClickableSpan() {
													@Override
													public void onClick(
															View widget) {
														Intent i = new Intent(
																LoginStepCredentials.this.getActivity(),
																LoginStepWebViewActivity.class);
														i.putExtra(
																"urlString",
																libraryPatronRegisterUrl);
														i.putExtra(
																"enableJavaScript",
																true);
														i.putExtra(
																"patronRegistrationMessage",
																patronRegistrationMessage);

														// The page is started for a result so
														// onActivityResult can fill in the credentials it
														// returns. JavaScript is enabled, and the
														// registration message is passed along as an extra.
														LoginStepCredentials.this.startActivityForResult(
																i,
																PATRON_REGISTRATION_SERVICE);
													}
												}, 0, getLibraryCardText
														.length(), 0);

								// As with the terms text, the movement method makes the span
								// clickable.
								termsGetLibraryCardTextView
										.setMovementMethod(LinkMovementMethod
												.getInstance());
								termsGetLibraryCardTextView
										.setText(
												termsGetLibraryCardSpanTxt,
												TextView.BufferType.SPANNABLE);
								termsGetLibraryCardTextView
										.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Every click routed here starts a login, whichever view sent it.
	 */
	@Override
	public void onClick(final View view) {
		processLogin();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only an OK result for the registration request; a cancel or any other request
		// code returns early.
		if (requestCode != PATRON_REGISTRATION_SERVICE
				|| resultCode != Activity.RESULT_OK) {
			// This could be because the activity was cancelled
			// (resultCode == RESULT_CANCELED)
			return;
		}

		final String status = data.getStringExtra("status");
		// The fields are filled only when the status text contains Success, and the returned
		// barcode becomes the username.
		if (status != null && status.contains("Success")) {
			nameText.setText(data.getStringExtra("barcode"));
			pwdText.setText(data.getStringExtra("password"));
		}
	}

/**
 * Reads the fields, shows progress and runs the login task. The task callback restores the button
 * and then either completes the wizard step or reports an error.
 */
private void processLogin() {
		AndroidLog.d(TAG, "Login button clicked");

		final String nameString = nameText.getText().toString().trim();
		String pwdString = pwdText.getText().toString().trim();
		// An empty or whitespace-only password is sent as null, so a library without a password
		// gets none even if spaces were typed.
		if (pwdString.isEmpty()) {
			AndroidLog.v(TAG, "No password");
			pwdString = null;
		}

		AndroidLog.v(TAG, "Disabling termsLoginButton");
		// Disable the button before calling the task, enable in postExecute()
		termsLoginButton.setEnabled(false);
		// Enable the progress spinner
		dialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.logging_in), true);
		AndroidLog.d(TAG, "Logging in...");
		// The login goes to the library in thirdLevelId with the user type from the wizard
		// context.
		new LoginAsyncTask(getActivity(), thirdLevelId, nameString, pwdString,
				userNature) {
			@Override
			public void onPostExecute(AuthenticatePatronResult response) {
				// If dismissing the dialog throws IllegalArgumentException, the exception is
				// logged so the rest of the callback still runs.
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						AndroidLog.printStackTrace(TAG, e);
					}
				}
				// The button is re-enabled on every outcome, before the activity checks below.
				termsLoginButton.setEnabled(true);
				super.onPostExecute(response);
				AndroidLog.d(TAG, "authenticate has been called");

				AndroidLog.v(TAG, "Enabling termsLoginButton");
				// A result that arrives after the activity is finishing or the fragment has
				// detached gets no success or error handling; only the dialog and button handling
				// above has run.
				if (LoginStepCredentials.this.getActivity() != null
						&& !LoginStepCredentials.this.getActivity()
								.isFinishing()
						&& !LoginStepCredentials.this.isDetached()) {

					// Success means a non-null token; a null response and a missing token both
					// count as failure.
					if (response != null && response.getToken() != null) {
						AndroidLog.i(TAG, "Login success! Starting app...");
						// The token is stored globally and the remembered username is cleared
						// before the main screen starts.
						Globals.getInstance().setToken(response.getToken());
						Globals.getInstance().setMostRecentUsername(null);

						final Intent i = new Intent(LoginStepCredentials.this.getActivity(), FragmentChangeActivity.class);
						LoginStepCredentials.this.getActivity().startActivity(i);

						// Service data is fetched on a new thread, and any exception there is only
						// logged, never shown to the user.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DataFetcher.populateServiceData();
								} catch (Exception e) {
									AndroidLog.printStackTrace(TAG, e);
								}
							}
						}).start();

						// The licence flag is set only after a successful login.
						Prefs.setIsLicenceAccepted(true);

						// Ends this wizard step after the main activity has been started.
						LoginStepCredentials.this.done();
					} else {
						final Resources res = LoginStepCredentials.this.getActivity()
								.getResources();
						// With no response, the generic failure message is used; otherwise the
						// server messages are joined with commas, so messages A and B become A, B.
						String messageString = res.getString(R.string.login_failed_generic_message);
						if (response != null) {
							messageString = StringUtils.join(response.getMessages(), ", ");
						}
						AndroidLog.w(TAG, "Login failure! Displaying message: " + messageString);
						final String titleString = res
								.getString(R.string.login_failed);
						MMMAlertDialog.displayErrorMessage(LoginStepCredentials.this.getActivity(), titleString, messageString);
					}
				}
			};
		}.start();

    }


}
