package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Location;

import java.util.List;

/**
 * Reply listing the states that have libraries.
 */
public class GetLocationsResponse extends BaseResponse<List<Location>> {

	private static final long serialVersionUID = 105576714603076156L;
}
