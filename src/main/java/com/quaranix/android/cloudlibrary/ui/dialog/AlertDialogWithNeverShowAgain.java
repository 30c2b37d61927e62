/*
 * A layout with a message text and a never-show-again checkbox. Both child views are looked up by
 * id on first use and cached. Callers set the message from text or a resource id, show or hide the
 * checkbox, read its state and listen for taps on it.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneto.android.kindle.R;

public class AlertDialogWithNeverShowAgain extends RelativeLayout
{
	private TextView message;
	private CheckBox check;
	
	public AlertDialogWithNeverShowAgain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setMessage(int res)
	{
		// Resolves the resource id to text and hands it to the String overload.
		setMessage(getContext().getString(res));
	}
	
	public void setMessage(String content)
	{
		getMessageTV().setText(content);
	}
	
	public boolean isChecked()
	{
		return getCheck().isChecked();
	}
	
	public void showNeverShowAgainCheckbox(boolean show)
	{
		if(show)
		{
			getCheck().setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so the hidden checkbox leaves no blank space.
			getCheck().setVisibility(View.GONE);
		}
	}
	
	public void setOnCheckChangedListener(OnClickListener listener)
	{
		// This is a click listener, so it runs on each tap, by which point the checkbox has
		// already toggled its checked state.
		getCheck().setOnClickListener(listener);
	}
	
	private TextView getMessageTV()
	{
		if(this.message == null)
		{
			this.message = (TextView)findViewById(R.id.adwnsa_message);
		}
		
		return this.message;
	}
	
	private CheckBox getCheck()
	{
		if(this.check == null)
		{
			this.check = (CheckBox)findViewById(R.id.adwnsa_never);
		}
		
		return this.check;
	}
}
