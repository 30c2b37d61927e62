/*
 * Extends the never-show-again layout with the user's own rating bar, an average rating bar, a
 * voter-count label and a progress spinner. Each child view is found by id on first access and
 * cached in a field, so the layout must be inflated before any setter runs. loading(true) disables
 * this view and shows the spinner, and loading(false) enables it and hides the spinner. The
 * average values are filled in separately from the user's own rating.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalneto.android.kindle.R;

public class AlertDialogRatingWithNeverShowAgain extends
		AlertDialogWithNeverShowAgain 
{
	private ProgressBar loading;
	private RatingBar ratingBar;
	private RatingBar ratingBarAvg;
	private TextView ratingBarAvgNumPeople;
	
	public AlertDialogRatingWithNeverShowAgain(Context context,
			AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * The listener goes on the user's own rating bar, not on the read-only average bar.
	 */
	public void setOnRatingChangedListener(RatingBar.OnRatingBarChangeListener listener)
	{
		getRatingBar().setOnRatingBarChangeListener(listener);
	}

	public void setRatingBarAvgValue(float rating) 
	{
		getRatingBarAvg().setRating(rating);
	}

	public void setRatingBarAvgNumPeopleValue(int numOfPeople) 
	{
		// Chooses the singular or plural noun for the same template: a count of 1 uses the person
		// string, while 0 or 3 use the people string. Either way the count is passed as the first
		// format argument.
		if(numOfPeople == 1)
		{
			getRatingBarAvgNumPeople().setText(
				getContext().getString(R.string.adrwnsa_rating_avg_num_ppl_text,
					numOfPeople,
					getContext().getString(R.string.person)));
		}
		else
		{
			getRatingBarAvgNumPeople().setText(
				getContext().getString(R.string.adrwnsa_rating_avg_num_ppl_text,
					numOfPeople,
					getContext().getString(R.string.people)));
		}
		
		
	}

	public void loading(boolean loading) 
	{
		if(loading == true)
		{
			// Only this layout's own enabled flag is changed here; the spinner is shown alongside
			// it.
			setEnabled(false);
			getLoading().setVisibility(View.VISIBLE);
		}
		else
		{
			setEnabled(true);
			// GONE removes the spinner from the layout so it takes no space once loading ends.
			getLoading().setVisibility(View.GONE);
		}
	}
	
	private TextView getRatingBarAvgNumPeople()
	{
		if(this.ratingBarAvgNumPeople == null)
		{
			this.ratingBarAvgNumPeople = (TextView)
				findViewById(R.id.adrwnsa_rating_avg_num_ppl);
		}
		
		return this.ratingBarAvgNumPeople;
	}
	
	private RatingBar getRatingBar()
	{
		if(this.ratingBar == null)
		{
			this.ratingBar = (RatingBar)
				findViewById(R.id.adrwnsa_rating);
		}
		
		return this.ratingBar;
	}
	
	private RatingBar getRatingBarAvg()
	{
		if(this.ratingBarAvg == null)
		{
			this.ratingBarAvg = (RatingBar)
				findViewById(R.id.adrwnsa_rating_avg);
		}
		
		return this.ratingBarAvg;
	}
	
	private ProgressBar getLoading()
	{
		if(this.loading == null)
		{
			this.loading = (ProgressBar)
				findViewById(R.id.adrwnsa_loading);
		}
		
		return this.loading;
	}
}
