/*
 * Orders Nature objects for sorting: null objects come first, then natures with null names, then
 * the "3m.us" name, then other names alphabetically.
 */
package com.quaranix.android.cloudlibrary.util.share;

import com.utility.android.base.datacontract.shared.Nature;

import java.util.Comparator;

public class NatureComparator implements Comparator<Nature> {

	@Override
	public int compare(Nature natureA, Nature natureB) {
		int compare = 0;
		if (natureA == null) {
			if (natureB == null) {
				compare = 0;
			} else {
				compare = -1;
			}
		} else if (natureB == null) {
			compare = 1;
		} else {
			String nameA = natureA.getName();
			String nameB = natureB.getName();
			if (nameA == null) {
				if (nameB == null) {
					// Returns 0 directly when both names are null, while every other branch sets
					// compare and falls through to the single return.
					return 0;
				} else {
					compare = -1;
				}
			} else if (nameB == null) {
				compare = 1;
			} else {
				// "3m.us" always sorts first
				if (nameA.equals("3m.us")) {
					compare = nameB.equals("3m.us") ? 0 : -1;
				} else if (nameB.equals("3m.us")) {
					compare = 1;
				} else {
					// String ordering is case-sensitive, so for example "Zeta" sorts before
					// "alpha".
					compare = nameA.compareTo(nameB);
				}
			}
		}
		return compare;
	}

}
