/*
 * Types the generic BaseResponse's result as a list of Tweet objects, with no fields added.
 */
package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.twitter.Tweet;

import java.util.List;

/**
 * A library's Twitter timeline.
 */
public class GetTwitterTimelineResponse extends BaseResponse<List<Tweet>> {

	private static final long serialVersionUID = 698431685627528376L;
}
