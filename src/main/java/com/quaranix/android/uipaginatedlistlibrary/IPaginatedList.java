package com.quaranix.android.uipaginatedlistlibrary;

import java.util.ArrayList;

/**
 * The items a paginated data source shows, in display order, placeholders included.
 */
public class IPaginatedList extends ArrayList<IPaginatedBusinessObject> {
	private static final long serialVersionUID = 4630153370716622193L;
}
