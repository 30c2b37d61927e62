/*
 * Checks email strings against the Android email pattern, treating null as invalid.
 */
package com.quaranix.android.cloudlibrary.util;

import android.util.Patterns;

public class ValidationUtil {
	public static boolean validateEmail(String email) {
		if(email == null){
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
