/*
 * Both checks match the whole string and return false for null; email uses the platform's
 * EMAIL_ADDRESS pattern.
 */
package validation;

import android.util.Patterns;

public class Validator {

	/** A mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
