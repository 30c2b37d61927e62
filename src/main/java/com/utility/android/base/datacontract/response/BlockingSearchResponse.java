package com.utility.android.base.datacontract.response;

/**
 * Reply of a search: one page of hits and the counts.
 */
public class BlockingSearchResponse extends BaseResponse<BlockingSearchResult> {

	private static final long serialVersionUID = 936007191746122978L;
}
