package com.quaranix.android.cloudlibrary.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.cloudlibrary.util.FragmentHelper;
import com.brilatec.android.mmm.ui.intro.MmmIntroActivity;
import com.utility.android.base.logging.AndroidLog;
import com.utility.android.base.network.ConnectionManager;
import com.zalneto.android.kindle.R;

/**
 * The alertmessage that is displayed to the user when necessary.
 *
 */
public class MMMAlertDialog {
	private static final String TAG = "MMMAlertDialog";
	/**
	 * Action codes handled by the click listener. NO_ACTION, or any unlisted value, only dismisses
	 * the alert.
	 */
	public static final int EXIT_APPLICATION_ACTION = 0;
	public static final int OFFLINE_MODE_ACTION = 1;
	public static final int ONLINE_MODE_ACTION = 2;

	public static final int NO_ACTION = 3;

	int action;

	RelativeLayout alertLayout;

	ViewGroup parentView;

	Context mContext;

	/**
	 * Creates the Alert to display a simple Message to the user.
	 * @param context - the context from where the messages gets displayed
	 * @param parentview - the viewgroup in order to display the composed message 
	 * @param dialog_action - the action that should be executed when the user taps on the displayed alert
	 */
	public MMMAlertDialog(Context context, ViewGroup parentview, int dialog_action) {
		mContext = context;
		parentView = parentview;
		action = dialog_action;
		// The parent supplies layout params only. The alert is attached later in showAlert.
		alertLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.alert, parentView, false);

		alertLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fade-out starts before the action runs.
				dismissAlert();
				Intent intent = null;
				switch (action) {
				// Needs mContext to be an Activity. displayErrorMessage ensures this, but the
				// constructor itself does not check.
				case EXIT_APPLICATION_ACTION:
					((Activity) mContext).finish();
					break;
				case ONLINE_MODE_ACTION:
					// The mode is switched before the intro screen starts, so the new screen runs
					// in that mode.
					ConnectionManager.getInstance().setAppOnlineMode();
					// Go back to the Intro Page.
					intent = new Intent(mContext, MmmIntroActivity.class);
					// CLEAR_TASK only takes effect together with NEW_TASK. Combined, they clear
					// the existing task and start the intro screen as its root.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // Needed

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mContext.startActivity(intent);
					break;
				case OFFLINE_MODE_ACTION:
					ConnectionManager.getInstance().setAppOfflineMode();
					// Go back to the Intro Page.
					intent = new Intent(mContext, MmmIntroActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // Needed

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mContext.startActivity(intent);
					break;
				}

			}
		});
	}

	/**
	 * Show the Alert to the user
	 * 
	 * @param context
	 *            the context from where the AlertMessage should be created
	 * @param title
	 *            the title text of the alert
	 * @param errorMessage
	 *            the actual error message for the user
	 * @param action
	 *            the action to execute when the user tap on the alert
	 * @param imageResource
	 *            the image that should be used as background image
	 */
	public static MMMAlertDialog displayErrorMessage(Context context, String title, String errorMessage, int action, int imageResource) {
		// Returns null, with nothing shown, when the context is null, is not an Activity, or the
		// activity is too busy. Callers must handle null.
		if (context == null || !(context instanceof Activity)) {
			AndroidLog.e(TAG, "----------------------------YOU'RE USING THE LIBRARY INCORRECTLY A BASE ASYNC TASK NEEDS AN ACTIVITY CONTEXT------------------");
			return null;
		} else if (FragmentHelper.isActivityTooBusyToGetFragment(((Activity) context))) {
			return null;
		}

		// Attached to the activity's content root, so the alert overlays the whole content area.
		MMMAlertDialog alert = new MMMAlertDialog(context, (ViewGroup) ((Activity) context).findViewById(android.R.id.content),
				action);

		alert.setTitle(title);
		alert.setSubtitle(errorMessage);

		alert.setImageResource(imageResource);

		final MMMAlertDialog finalAlert = alert;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				finalAlert.showAlert();
			}
		});

		return alert;
	}

	public static MMMAlertDialog displayErrorMessage(Context context, String title, String errorMessage, int action) {
		// Uses the system warning icon by default.
		return displayErrorMessage(context, title, errorMessage, action, android.R.drawable.stat_sys_warning);
	}

	public static MMMAlertDialog displayErrorMessage(Context context, String title, String errorMessage) {
		return displayErrorMessage(context, title, errorMessage, NO_ACTION);
	}

	public void setImageResource(int resource) {
		ImageView imageView = (ImageView) alertLayout.findViewById(R.id.alert_image);
		imageView.setImageResource(resource);
	}

	public void setTitle(String title) {
		TextView titleView = (TextView) alertLayout.findViewById(R.id.alert_title);
		titleView.setText(title);
	}

	public void setSubtitle(String subTitle) {
		TextView subtitleView = (TextView) alertLayout.findViewById(R.id.alert_subtitle);
		subtitleView.setText(subTitle);
	}

	/**
	 * Replaces the built-in listener, so a tap no longer dismisses the alert or runs the action.
	 */
	public void setListener(View.OnClickListener listener) {
		alertLayout.setOnClickListener(listener);
	}

	public void showAlert() {

		// Call only while the alert is not attached. Adding a view that already has a parent
		// throws IllegalStateException.
		parentView.addView(alertLayout);

		AlphaAnimation alphaAnimationIn = new AlphaAnimation(0, 1);
		// fillAfter keeps the alert fully opaque after the fade-in ends.
		alphaAnimationIn.setFillAfter(true);
		alphaAnimationIn.setDuration(500);

		alertLayout.startAnimation(alphaAnimationIn);

	}

	public void dismissAlert() {

		AlphaAnimation alphaAnimationIn = new AlphaAnimation(1, 0);

		alphaAnimationIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is removed only after the fade-out finishes. fillAfter keeps it
				// transparent until then.
				parentView.removeView(alertLayout);
			}
		});

		alphaAnimationIn.setDuration(500);
		alphaAnimationIn.setFillAfter(true);

		alertLayout.startAnimation(alphaAnimationIn);
	}
}
