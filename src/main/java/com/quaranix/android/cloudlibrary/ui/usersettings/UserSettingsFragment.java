/*
 * Builds the user settings screen from a preference XML resource, removes entries the library or
 * app configuration does not support, and wires each remaining entry to a listener. onCreate looks
 * up every preference by key before anything else, so both the listeners registered afterwards and
 * the asynchronous callbacks can rely on those fields. The user fetch starts before the listeners
 * are registered, and its callback later hides the resend entry and fills in the email summary.
 * Email notification changes go through setNewEmail, which calls sendEmail on success to request a
 * verification message. Local Prefs values are updated to follow each server outcome, and the
 * other entries open confirmation dialogs or child fragments, or write Prefs directly.
 */
package com.quaranix.android.cloudlibrary.ui.usersettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.preference.PreferenceFragment;
import android.widget.Toast;

import com.quaranix.android.cloudlibrary.network.ChangeUserParametersAsyncTask;
import com.quaranix.android.cloudlibrary.network.DeleteReadingHistoryAsyncTask;
import com.quaranix.android.cloudlibrary.network.RequestEmailVerificationAsyncTask;
import com.quaranix.android.cloudlibrary.network.UserAsyncTask;
import com.quaranix.android.cloudlibrary.ui.RootView;
import com.quaranix.android.cloudlibrary.ui.login.LoginWizard;
import com.quaranix.android.cloudlibrary.ui.navigation.FragmentChangeActivity;
import com.quaranix.android.cloudlibrary.util.AudioUtil;
import com.quaranix.android.cloudlibrary.util.EmailDialog;
import com.quaranix.android.cloudlibrary.util.LibraryUserHelper;
import com.quaranix.android.cloudlibrary.util.Prefs;
import com.quaranix.android.cloudlibrary.util.ValidationUtil;
import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.ChangeUserParametersResponse;
import com.utility.android.base.datacontract.response.GenericResponse;
import com.utility.android.base.datacontract.response.GetLibraryByResponseResult;
import com.utility.android.base.datacontract.response.GetUserResponse;
import com.utility.android.base.datacontract.shared.LibraryAttributes;
import com.utility.android.base.datacontract.shared.User;
import com.utility.android.base.logging.AnalyticsUtil;
import com.utility.android.base.logging.AndroidLog;
import com.zalneto.android.kindle.R;

public class UserSettingsFragment extends PreferenceFragment implements RootView
{
	/**
	 * Log tag used by every log call in this class, including those inside the anonymous
	 * callbacks.
	 */
	public static final String TAG = "UserSettingsFragment";

	/**
	 * Parent category from which unsupported entries are removed; a removed preference no longer
	 * appears on the screen.
	 */
	private PreferenceCategory rootCategory;
	
	private CheckBoxPreference emailCB;
	private Preference emailResend;
	private Preference emailAddress;
	
	private CheckBoxPreference wifiCB;
	
	private Preference logout;
	private Preference history;
	private Preference about;
	
	private EditTextPreference wakeLock;
	
	private CheckBoxPreference analyticsCB;
	
	private Preference virtualLibraryCard;
	
	/**
	 * Assigned only in the user fetch callback, and stays null until a non-null response arrives.
	 */
	private User user;
	
	public UserSettingsFragment() 
	{
		// Keeps this fragment instance when the activity is recreated, for example on rotation, so
		// the fields that in-flight callbacks reference stay the same objects.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The XML has to be inflated before any findPreference call, because each lookup below
		// searches the inflated hierarchy by key.
		addPreferencesFromResource(R.xml.user_settings);

		// Each cast relies on the XML declaring this key with a matching preference type: a wrong
		// type throws ClassCastException, and a missing key yields null.
		rootCategory = (PreferenceCategory)findPreference("user_settings_root_category");
		
		emailCB = (CheckBoxPreference)findPreference("user_settings_email_notification_cb");
		emailResend = findPreference("user_settings_email_resend");
		emailAddress = findPreference("user_settings_email_address");
		
		wifiCB = (CheckBoxPreference)findPreference("user_settings_wifi_only_cb");
		
		logout = findPreference("user_settings_logout");
		history = findPreference("user_settings_reading_history");
		about = findPreference("user_settings_about");
		
		wakeLock = (EditTextPreference)findPreference("user_settings_wake_lock_timeout");
		
		analyticsCB = (CheckBoxPreference)findPreference("user_settings_analytics");
		
		virtualLibraryCard = findPreference("user_settings_virtual_library_card");

		// Initial checkbox states come from Prefs; the fetch callback may later force the email
		// box on.
		emailCB.setChecked(Prefs.isAllowEmailNotification());
		// The box means wifi only while the stored flag means cellular allowed, hence the
		// negation: a stored true shows the box unchecked.
		wifiCB.setChecked(!Prefs.isAllowDownloadOverCellNetwork());

		// if audiobook support is not enabled, do not display 
		if (!AudioUtil.isAudiobooksEnabledForLibrary()) 
		{
			// Removing the entry from the category leaves the wifiCB field set, so
			// registerListeners can still attach a listener to it without failing.
			rootCategory.removePreference(wifiCB);
		}

		GetLibraryByResponseResult libraryInfo = Prefs.getLibraryInformation();
		// Without stored library information, neither the history entry nor the card entry is
		// removed, so both stay visible.
		if (libraryInfo != null) 
		{
			if (!libraryInfo.isSupportsLoanHistory()) 
			{
				rootCategory.removePreference(history);
			}

			LibraryAttributes libraryAttributes = libraryInfo.getAttributes();
			// A null attributes object is handled the same as barcode display being switched off.
			if ((libraryAttributes == null) || !libraryAttributes.isShowBarcodeEnabled()) 
			{
				rootCategory.removePreference(virtualLibraryCard);
			}
		}
		
		// if both analytics and crashlytics are disabled, do not display 
		if (!Globals.getInstance().getAppConfig().isGoogleAnalyticsEnabled() 
				&& !Globals.getInstance().getAppConfig().isCrashlyticsEnabled()) 
		{
			rootCategory.removePreference(analyticsCB);
		}
		
		// Starts the network fetch; its callback uses rootCategory, emailResend, emailCB and
		// emailAddress, which are all assigned above.
		fetchUser();
		registerListeners();
		
		getActivity().setTitle(R.string.settings);
	}
	
	/**
	 * invoke the async task to fetch the user objects
	 */
	private void fetchUser() 
	{
		(new UserAsyncTask(getActivity())
		{
			/* (non-Javadoc)
			 * @see com.quaranix.android.cloudlibrary.network.UserAsyncTask#onPostExecute(com.utility.android.base.datacontract.response.GetUserResponse)
			 */
			@Override
			public void onPostExecute(GetUserResponse response) 
			{
				super.onPostExecute(response);
				// A null response leaves the screen and the stored email as they were.
				if (response != null) 
				{
					user = response.getResult();
					if (user.isEmailVerified()) 
					{
						// A verified address needs no resend option, so that entry is removed.
						rootCategory.removePreference(emailResend);
					}
					// The server's email is stored before it is validated, so Prefs follows the
					// server even for an invalid address; the email checkbox listener later reads
					// this stored value.
					Prefs.setUserEmailId(user.getEmail());
					if (ValidationUtil.validateEmail(user.getEmail())) 
					{
						// A valid server address turns the box on and becomes the summary;
						// setChecked called from code does not invoke the change listener, so no
						// server update is started here.
						emailCB.setChecked(true);
						emailAddress.setSummary(user.getEmail());
					}
				}
			}
		}).start();
	}
	
	/**
	 * These listeners are for changing setting values in the xml
	 */
	protected void registerListeners() 
	{
		emailCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Returning false rejects the change and the box keeps its previous state, so only
				// a Boolean value is accepted.
				boolean isCBEnabled = false;
				if (newValue instanceof Boolean) 
				{
					isCBEnabled = true;
					boolean isChecked = (Boolean) newValue;
					if (isChecked) 
					{
						// Checking the box with no valid stored email asks the user for one;
						// otherwise the stored email goes straight to the server.
						if (!ValidationUtil.validateEmail(Prefs.getUserEmailId())) 
						{
							createEmailDialog();
						} 
						else 
						{
							setNewEmail(Prefs.getUserEmailId());
						}
					} 
					else 
					{
						// Unchecking sends an empty email parameter to the server, and on success
						// the local notification flag, stored email and summary are cleared to
						// match.
						new ChangeUserParametersAsyncTask(getActivity(), "") 
						{
							@Override
							public void onPostExecute(ChangeUserParametersResponse response) 
							{
								super.onPostExecute(response);
								// The callback may arrive after the fragment has detached, so only
								// the toasts depend on this check while the Prefs updates run
								// either way.
								boolean activityValid = UserSettingsFragment.this.getActivity() != null;
								if (response != null && response.getError() == null) 
								{
									if (activityValid) {
										Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_notify_disable_success, Toast.LENGTH_SHORT).show();
									}
									Prefs.setAllowEmailNotification(false);
									Prefs.setUserEmailId("");
									emailAddress.setSummary("");
								} 
								else 
								{
									if (activityValid) {
										Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_notify_disable_fail, Toast.LENGTH_SHORT).show();
									}
									AndroidLog.e(UserSettingsFragment.TAG, response == null ? "no response" : response.getError().getMsg());
									// On failure, notifications are recorded as still allowed,
									// even though returning true has already left the checkbox
									// unchecked.
									Prefs.setAllowEmailNotification(true);
								}
							}
						}.start();
					}
				}
				// Returns before any server reply arrives, so the box shows its new state
				// immediately.
				return isCBEnabled;
			}
		});
		
		// Tapping the address always opens the email entry dialog.
		emailAddress.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			 */
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				createEmailDialog();
				return true;
			}
		});

		// A valid string only triggers a verification request, and the returned value is never
		// stored here.
		emailAddress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				if (newValue instanceof String) 
				{
					String email = (String)newValue;
					if (ValidationUtil.validateEmail(email)) 
					{
						sendEmail();
					}
				}
				// Always false, so the preference never keeps the new value; the address is stored
				// through the email dialog instead.
				return false;
			}
		});
		
		emailResend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			 */
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// Requests another verification email without changing the stored address.
				sendEmail();
				return true;
			}
		});
		
		wifiCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				boolean isCBEnabled = false;
				if (newValue instanceof Boolean) 
				{
					isCBEnabled = true;
					
					// this is reversed because it is 'allow download over cellular network'
					// so if they DO checked the box, they do NOT wish to download over cell
					Prefs.setAllowDownloadOverCellNetwork(!((Boolean)newValue).booleanValue());
				}
				return isCBEnabled;
			}
		});
		
		logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			 */
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				createLogoutDialog();
				return true;
			}
		});
		
		history.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			 */
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				createHistoryDialog();
				return true;
			}

		});
		
		virtualLibraryCard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			/* (non-Javadoc)
			  * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			  */
			 @Override
			 public boolean onPreferenceClick(Preference preference) 
			 {
				 // The cast requires the host activity to be a FragmentChangeActivity, otherwise
				 // it throws ClassCastException.
				 FragmentChangeActivity parentActivity = (FragmentChangeActivity)getActivity();
				 parentActivity.switchContentToChild(new UserSettingsVirtualLibraryCardFragment(), "UserSettingsVirtualLibraryCardFragment");
				 
				 return true;
			 }
		});
		
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
			 */
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				FragmentChangeActivity parentActivity = (FragmentChangeActivity)getActivity();
				parentActivity.switchContentToChild(new UserSettingsAboutFragment(), "UserSettingsAboutFragment");
				return true;
			}
		});
		
		wakeLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				boolean handledChange = false;
				try 
				{
					if (newValue instanceof String) 
					{
						// parseInt accepts an optional sign, so "30" stores 30 and "-5" stores -5,
						// while "abc" or "" throws and the change is rejected, keeping the old
						// text.
						Integer val = Integer.parseInt((String)newValue);
						Prefs.setWakeLockTimeout(val);
						handledChange = true;
					}
				} 
				catch (NumberFormatException e) 
				{
					AndroidLog.e(TAG, "Wake lock value could not be parsed: " + newValue);
				}
				return handledChange;
			}
			
		});
		
		analyticsCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Any value other than a Boolean is logged and rejected, so the box keeps its
				// state.
				boolean processedChange = false;
				if (newValue instanceof Boolean) 
				{
					AnalyticsUtil.setPrefAnalyticsEnabled((Boolean)newValue);
					processedChange = true;
				} 
				else 
				{
					AndroidLog.e(TAG, "Unable to parse analytics pref value: " + newValue);
				}
				return processedChange;
			}
		});
	}
	
	/**
	 * @param email
	 * 			= user email to send to server to setup email notifications
	 */
	private void setNewEmail(String email) 
	{
		// The server call carries the address; success enables notifications and requests a
		// verification email, and failure disables notifications.
		new ChangeUserParametersAsyncTask(getActivity(), email) 
		{
			/* (non-Javadoc)
			 * @see com.quaranix.android.cloudlibrary.network.ChangeUserParametersAsyncTask#onPostExecute(com.utility.android.base.datacontract.response.ChangeUserParametersResponse)
			 */
			@Override
			public void onPostExecute(ChangeUserParametersResponse response) 
			{
				super.onPostExecute(response);
				
				// Unlike the disable path, this check also treats a finishing activity as invalid,
				// so no toast is shown during teardown.
				boolean activityValid = UserSettingsFragment.this.getActivity() != null && !(UserSettingsFragment.this.getActivity().isFinishing());
				
				if (response != null && response.getError() == null) 
				{
					if (activityValid) {
						Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_notify_success, Toast.LENGTH_SHORT).show();
					}
					
					Prefs.setAllowEmailNotification(true);
					// Called only on success, so a rejected address never leads to a verification
					// request.
					sendEmail();
				} 
				else 
				{
					if (activityValid) {
						Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_notify_fail, Toast.LENGTH_SHORT).show();
					}
					
					AndroidLog.e(UserSettingsFragment.TAG, response == null ? "no response" : response.getError().getMsg());
					Prefs.setAllowEmailNotification(false);
				}
			}
		}.start();
	}
	
	/**
	 * load the async task to send the email verification
	 */
	private void sendEmail() 
	{
		(new RequestEmailVerificationAsyncTask(getActivity())
		{
			@Override
			public void onPostExecute(GenericResponse response) 
			{
				super.onPostExecute(response);
				
				// When the activity is gone or finishing, both toasts are skipped and so is the
				// failure log.
				boolean activityValid = UserSettingsFragment.this.getActivity() != null && !(UserSettingsFragment.this.getActivity().isFinishing());
				
				if (activityValid) 
				{
				
					if (response != null && response.getError() == null) 
					{
						Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_resend_success, Toast.LENGTH_LONG).show();
						
					} 
					else 
					{
						AndroidLog.e(UserSettingsFragment.TAG, "Unable to send verification email");
						Toast.makeText(UserSettingsFragment.this.getActivity(), R.string.usersettings_email_resend_fail, Toast.LENGTH_LONG).show();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Simple dialog to create log out confirmation
	 */
	private void createLogoutDialog() 
	{
		// The builder needs the host context, and the cast requires a FragmentChangeActivity.
		FragmentChangeActivity fca = (FragmentChangeActivity)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(fca);
		builder.setTitle(getString(R.string.mmmnotificationhelper_textViewLogout));
		builder.setMessage(getString(R.string.mmmnotificationhelper_textViewLogoutConfirmation));
		builder.setPositiveButton(R.string.mmmnotificationhelper_buttonLogout, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Audio state is cleaned up first and stored user information cleared next; then
				// the login screen is started and this activity is finished.
				AudioUtil.cleanUpForLogout();
				LibraryUserHelper.clearUserInformationForLogout();
				
				final Intent i = new Intent(getActivity(), LoginWizard.class);
				getActivity().startActivity(i);
				getActivity().finish();
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Create a dialogue for deleting history
	 */
	private void createHistoryDialog() 
	{
		FragmentChangeActivity fca = (FragmentChangeActivity)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(fca);
		builder.setTitle(getString(R.string.mmmnotificationhelper_textViewDeleteLoanHistoryTitle));
		builder.setMessage(getString(R.string.mmmnotificationhelper_textViewDeleteLoanHistoryConfirmation));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, int which) 
			{
				// The deletion request starts from the yes button; failures are logged and shown
				// as a toast only while the fragment is attached, and success shows nothing.
				new DeleteReadingHistoryAsyncTask(getActivity()) 
				{
					@Override
					public void onPostExecute(GenericResponse response) 
					{
						super.onPostExecute(response);
						if (response == null || response.getError() != null) 
						{
							AndroidLog.e(UserSettingsFragment.TAG, "Unable to delete reading history: " + (response == null ? "no response" : response.getError().getMsg()));
							if (UserSettingsFragment.this.getActivity() != null) {
								Toast.makeText(UserSettingsFragment.this.getActivity(), "Unable to delete reading history", Toast.LENGTH_SHORT).show();
							}
						}
						// Runs for both outcomes, after the response is handled.
						dialog.dismiss();
					}
				}.start();
			}
		});
		
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * create dialog for entering email address
	 */
	private void createEmailDialog() 
	{
		FragmentChangeActivity fca = (FragmentChangeActivity)getActivity();
		// The dialog is prefilled with the stored email so the user can edit it.
		EmailDialog dialog = new EmailDialog(fca); 
		dialog.setTitle(getString(R.string.mmmnotificationhelper_textViewEnableEmailNotification));
		dialog.setMessage(getString(R.string.mmmnotificationhelper_textViewEnterEmailParagraph));
		dialog.setValue(Prefs.getUserEmailId());
		dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Cancel always unchecks the email box, whichever entry opened the dialog.
				emailCB.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.mmmnotificationhelper_buttonSave), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// The click listener's dialog parameter is cast back to EmailDialog to read the
				// typed address.
				String address = ((EmailDialog)dialog).getEmail();
				AndroidLog.d(TAG, "Email Entered = " + address);
				
				// An invalid address only shows a toast: nothing is stored, and dismiss is not
				// called here.
				if (!ValidationUtil.validateEmail(address)) 
				{
					Toast.makeText(getActivity(), R.string.usersettings_email_invalid, Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					// Local state is updated before the server replies; if the request fails,
					// setNewEmail's callback sets the notification flag back to false.
					Prefs.setAllowEmailNotification(true);
					Prefs.setUserEmailId(address);
					emailAddress.setSummary(address);
					// save changes and send email confirmation
					setNewEmail(address);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/* (non-Javadoc)
	 * @see com.quaranix.android.cloudlibrary.ui.RootView#isReadyToOpenNav()
	 */
	@Override
	public boolean isReadyToOpenNav() 
	{
		// Navigation may open only while this fragment is visible.
		return isVisible();
	}

	/* (non-Javadoc)
	 * @see com.quaranix.android.cloudlibrary.ui.RootView#handleBack()
	 */
	@Override
	public boolean handleBack() 
	{
		boolean isBackHandled = false;
		if (!isVisible()) 
		{
			isBackHandled = true;
			// When hidden, back pops the fragment back stack and reports it as handled; when
			// visible, false is returned and the caller handles back.
			getActivity().getSupportFragmentManager().popBackStack();
		}
		return isBackHandled;
	}
}
