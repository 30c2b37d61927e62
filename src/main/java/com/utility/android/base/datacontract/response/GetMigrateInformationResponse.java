package com.utility.android.base.datacontract.response;

/**
 * Reply telling whether the app has moved to another store.
 */
public class GetMigrateInformationResponse extends BaseResponse<GetMigrateInformationResult> {

	private static final long serialVersionUID = 362935380433413293L;
}
