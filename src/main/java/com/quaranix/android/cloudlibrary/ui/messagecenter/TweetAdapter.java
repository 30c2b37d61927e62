/*
 * Backs a list view of tweets. update swaps in a new list and refreshes the view. getView inflates
 * or reuses a tweet_row and fills it with the tweet text, a retweet banner, the post's age and the
 * author's profile image. setTwitterUser must have been called before any retweet is bound,
 * because the banner reads the stored user's name. Dates are parsed in Twitter's created_at layout
 * and shown as whole seconds, minutes, hours or days since posting.
 */
package com.quaranix.android.cloudlibrary.ui.messagecenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaranix.android.cloudlibrary.util.CalendarUtil;
import com.utility.android.base.datacontract.shared.twitter.Tweet;
import com.utility.android.base.datacontract.shared.twitter.TwitterUser;
import com.zalneto.android.kindle.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TweetAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before the first update.
	 */
	private List<Tweet> tweets = new ArrayList <Tweet>();
	 private final Context context;
	 private TwitterUser user;
	 

	 public TweetAdapter(Context context) {
	  this.context = context;
	 }
	 
	 @Override
	 public int getCount() {
	  return tweets.size();
	 }
	 
	 @Override
	 public Object getItem(int position) {
	  return tweets.get(position);
	 }
	 
	 @Override
	 public long getItemId(int position) {
	  // The tweet's own id serves as the item id.
	  return ((Tweet)getItem(position)).getId();
	 }
	 
	 public void update(List<Tweet> tweets){
		 // Stores the caller's list reference rather than a copy, so later changes to that list
		 // show up on the next refresh.
		 this.tweets = tweets;
		 this.notifyDataSetChanged();
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 	// A recycled row is reused when the list supplies one. Each bound view is set again on
		 	// every call, so a recycled row does not keep the previous tweet's text, banner, date
		 	// or image.
		 	if(	convertView == null) {
		 		convertView = LayoutInflater.from(context).inflate(R.layout.tweet_row, parent, false);
		 	}
		 	String textToSet = "";
	  
		 	TextView tweetText = (TextView)convertView.findViewById(R.id.tweet_tv);
		 	Tweet tweet = (Tweet) getItem(position);
		 	textToSet = tweet.getText();
		 	
		 	TextView retweet = (TextView)convertView.findViewById(R.id.tweet_retweet_tv);
		 	 		 	
		 	// For a retweet, the original tweet's text replaces the outer text, and a banner names
		 	// the user given to setTwitterUser.
		 	if(tweet.getRetweeted_status() != null){
		 		textToSet = tweet.getRetweeted_status().getText();
		 		
		 		String retweetText = context.getString(R.string.retweeted_by, user.getName());
		 		retweet.setText(retweetText);
		 		
		 		retweet.setVisibility(View.VISIBLE);
		 	}else{
		 		retweet.setVisibility(View.GONE);
		 	}
	  
		 	tweetText.setText(textToSet);
		 	
		 	
		 	TextView dateView = (TextView)convertView.findViewById(R.id.tweet_date);
		 	dateView.setText(this.renderDate(tweet.getCreated_at()));
	  
		 	ImageView profile = (ImageView)convertView.findViewById(R.id.tweet_profile_pic);
		 	
		 	ImageLoader.getInstance().displayImage(tweet.getUser().getProfile_image_url_https(), profile);

		 	return convertView;
	 }
	 
	 // Turns a Twitter timestamp into a relative age; unparseable input is returned unchanged
	 private String renderDate(String created_at){
		 
		 // Twitter's created_at layout is weekday, month, day, 24-hour time, numeric zone, then
		 // year. ENGLISH keeps the day and month names parseable whatever the device locale.
		 DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		 Date d = null;
		 try {
			 d = df.parse(created_at);
		 } catch (ParseException e) {
			 return created_at;
		 }
		 
		 Date now = new Date();
		 // Milliseconds since posting. A timestamp later than now gives a negative diff, which
		 // falls into the seconds branch.
		 long diff = now.getTime() - d.getTime();
		 
		 // Each count is truncated toward zero. For example, diff 5,400,000 ms gives
		 // (int)(5400000/1000/60/60) = 1 if the hours branch is taken.
		 if(diff < CalendarUtil.MILLISECS_PER_MINUTE){
			 created_at = context.getString(R.string.tweet_seconds, (int)(diff/1000d));
		 }else if(diff < CalendarUtil.MILLISECS_PER_HOUR){
			 created_at = context.getString(R.string.tweet_minutes, (int)((diff/1000d)/60d));
		 }else if(diff < CalendarUtil.MILLISECS_PER_DAY){
			 created_at = context.getString(R.string.tweet_hours, (int)(((diff/1000d)/60d)/60d));
		 }else{
			 created_at = context.getString(R.string.tweet_days, (int)((((diff/1000d)/60d)/60d)/24d));
		 }
		
		 
		 return created_at;
	 }

	public void setTwitterUser(TwitterUser user) {
		this.user = user;
		
	}

}
