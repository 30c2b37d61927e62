package com.utility.android.base.datacontract.response;

import com.utility.android.base.datacontract.shared.Company;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Reply holding the company and the natures (countries) it serves.
 */
public class GetCompanyResponse extends BaseResponse<Company> {

	private static final long serialVersionUID = -5302779415841307311L;

	@JsonIgnore
	public Company getCompany() {
		return getResult();
	}
}
