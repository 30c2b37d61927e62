package com.quaranix.android.cloudlibrary.util;

import android.content.Context;

import com.utility.android.base.UtilityApplication;
import com.utility.android.base.datacontract.shared.Document;
import com.zalneto.android.kindle.R;

import java.util.Calendar;
import java.util.Date;

/**
 * CalendarUtil
 * 
 * Contains methods to deal with calendar related problems
 *
 */
public class CalendarUtil {
	/**
	 * 86,400,000 fits in an int, so this product does not overflow before it is widened to long.
	 */
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final long MILLISECS_PER_MINUTE = 60 * 1000;
	public static final long MILLISECS_PER_HOUR = 60 * MILLISECS_PER_MINUTE;

	/**
	 * Returns the difference in days between date2 and date1.
	 * @param date1 the starting date
	 * @param date2 the ending date
	 * @return the number of days between
	 */
	public static long getDifferenceInDays(Calendar date1, Calendar date2) {
		//add each date's timezone offset so the difference is in local time
		double date2L = date2.getTimeInMillis() + (double)date2.getTimeZone().getOffset(date2.getTimeInMillis());
		// Adding each moment's own zone offset measures the gap in local clock time. Across a
		// daylight-saving change, midnight to the next midnight is 23 real hours but counts as 24.
		double date1L = date1.getTimeInMillis() + (double)date1.getTimeZone().getOffset(date1.getTimeInMillis());
		
		//subtract and round to whole days
		return Math.round((date2L - date1L) / MILLISECS_PER_DAY);
	}
	
	
	/**
	 * Returns the difference in days between date2 and date1.
	 * @param date1 the starting date
	 * @param date2 the ending date
	 * @return the number of days between
	 */
	public static long getDifferenceInDays(long date1, long date2) {
		Calendar calDate1 = Calendar.getInstance();
		Calendar calDate2 = Calendar.getInstance();
		calDate1.setTimeInMillis(date1);
		calDate2.setTimeInMillis(date2);
		
		return getDifferenceInDays(calDate1, calDate2);
	}
	
	
	/**
	 * Returns the difference in days between now and date1.
	 * @param date1 the starting date
	 * @return the number of days between
	 */
	public static long getDifferenceInDaysFromNow(long date1) {
		Calendar calDate1 = Calendar.getInstance();
		// Left at the current time, so it is the "now" end of the difference.
		Calendar calDate2 = Calendar.getInstance();
		calDate1.setTimeInMillis(date1);
		
		return getDifferenceInDays(calDate1, calDate2);
	}

	public static double getDifferenceInHours(Calendar date1, Calendar date2) {
	    //add each date's timezone offset so the difference is in local time
	    double date2L = date2.getTimeInMillis() + (double)date2.getTimeZone().getOffset(date2.getTimeInMillis());
	    double date1L = date1.getTimeInMillis() + (double)date1.getTimeZone().getOffset(date1.getTimeInMillis());

	    // Fractional hours: 90 minutes gives 1.5.
	    return (date2L - date1L) / MILLISECS_PER_HOUR;
	}

	public static long getDifferenceInMilliSeconds(Calendar date1, Calendar date2) {
	    long date2L = date2.getTimeInMillis() + date2.getTimeZone().getOffset(date2.getTimeInMillis());
	    long date1L = date1.getTimeInMillis() + date1.getTimeZone().getOffset(date1.getTimeInMillis());
	    return date2L - date1L;
	}
	
	/**
	 * Get the year of the date as a string
	 * @param d
	 * @return
	 */
	
	public static String getYear(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		
		return String.valueOf(c.get(Calendar.YEAR));
	}
	
	/**
	 * Gets the availability string.
	 *
	 * @param dateAsLong the date as long
	 * @return the availability string
	 */
	public static String getAvailabilityString(long dateAsLong) {
		Calendar dueDate = Calendar.getInstance();
		dueDate.setTimeInMillis(dateAsLong);
		
		return getAvailabilityString(dueDate);
	}
	
	/**
	 * Gets the availability string.
	 *
	 * @param dateAsStringLong the date as string long
	 * @return the availability string
	 */
	public static String getAvailabilityString(String dateAsStringLong) {
		if ((dateAsStringLong != null) && (! dateAsStringLong.isEmpty())) {
			return getAvailabilityString(Long.parseLong(dateAsStringLong));
		}
		// Returned for null or empty input. A non-numeric string makes Long.parseLong throw.
		return "Unknown days";
	}
	
	
	/**
	 * Gets the availability string. 
	 * @param dueDate the due date
	 * @return the availability string
	 */
	public static String getAvailabilityString(Calendar dueDate) {
		StringBuilder availableString = new StringBuilder();
		
		String daysLeftString = "";
		Calendar today = Calendar.getInstance();
		
		// A due date that has passed gives zero or a negative value, which also reads "Expires
		// today".
		long differenceInDays = getDifferenceInDays(today, dueDate);
		
		if (differenceInDays > 1) {
			daysLeftString = "Expires in " + differenceInDays + " days";				
		} else if (differenceInDays == 1) {
			daysLeftString = "Expires in 1 day";
		} else {
			daysLeftString = "Expires today";
		}
		
		//Append the string
		availableString.append(daysLeftString);
		
		return availableString.toString();
	}
	
	/**
	 * Gets the full availability string, based on the doc's current status (checked out/on holds/ready/etc)
	 * @param doc the document
	 * @param dueDate the due date
	 * @return the availability string, or null if the doc is not loaned, reserved or on hold
	 */
	public static String getFullAvailabilityString(Document doc, Calendar dueDate) {
		// Loaned is checked first, so a document that is also reserved or on hold gets the loaned
		// wording.
		StringBuilder availableString = new StringBuilder();
		
		String daysLeftString = getAvailabilityString(dueDate);
		
		//Append the string
		if (doc.isLoaned()) {
			availableString.append(daysLeftString);
			availableString.append(" left");
		} else if (doc.isReserved()) {
			// Inserting at 0 into the empty builder simply prefixes, giving for example "Available
			// for Expires in 3 days".
			availableString.insert(0, "Available for ");
			availableString.append(daysLeftString);
		} else if (doc.isHold()) {
			availableString.insert(0, "Available in ");
			availableString.append(daysLeftString);
		} else {
			return null;
		}
		
		return availableString.toString();
	}
	
	public static String getFormattedGuaranteedAvailability(String guaranteedAvailability)
	{
		Context context = UtilityApplication.getAppContext();
		String formattedString = null;
		
		// A null value returns null.
		if(guaranteedAvailability != null)
		{
		
			long availableTimestamp = 0;
			
			try
			{
				availableTimestamp = Long.parseLong(guaranteedAvailability);
			}
			catch(NumberFormatException ex) { }
			
			long nowTimestamp = System.currentTimeMillis();
			long difference = availableTimestamp - nowTimestamp;
			
			// Exactly one day still uses hours. Example: 90 minutes rounds up to 2 hours, and 25
			// hours rounds up to 2 days.
			if(difference <= MILLISECS_PER_DAY)
			{
				// Use an hours format.
				int hours = (int) Math.ceil((difference / 1000.0) / 60 / 60);
				if(hours == 1)
				{
					formattedString = context.getString(R.string.available_in_hour);
				} else {
					formattedString = context.getString(R.string.available_in_hours, hours);
				}
			} else {
				// Use a days format
				int days = (int) Math.ceil(((difference / 1000.0) / 60 / 60) / 24);
				if(days == 1)
				{
					formattedString = context.getString(R.string.available_in_day);
				} else {
					formattedString = context.getString(R.string.available_in_days, days);
				}
				
			}
		}
		
		return formattedString;
	}
	
}
