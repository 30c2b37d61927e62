package com.quaranix.android.cloudlibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Dialog asking for an email address. Its positive button does not close the dialog by itself, so
 * that the listener can keep it open for an address that is not valid.
 */
public class EmailDialog extends AlertDialog {

	private final EditText emailField;
	private DialogInterface.OnClickListener positiveListener;

	public EmailDialog(Context context) {
		super(context);
		emailField = new EditText(context);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailField.setSingleLine();
		setView(emailField);
	}

	public void setValue(String email) {
		emailField.setText(email);
	}

	public String getEmail() {
		return emailField.getText().toString().trim();
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		setButton(BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(EmailDialog.this, BUTTON_POSITIVE);
				}
			}
		});
	}
}
