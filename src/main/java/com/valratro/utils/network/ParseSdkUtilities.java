/*
 * Copies a User's birth date and key onto a Parse user, adds fixed language and migration fields,
 * and saves it in the background; a null Parse user is skipped.
 */
package com.valratro.utils.network;

import com.valratro.aqa.domain.User;
import com.parse.ParseUser;

import java.util.Calendar;

public class ParseSdkUtilities {

	public static void storeUserData(ParseUser parseUser, User user) {
		if (parseUser != null) {
			if (user.getBirthDate() != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(user.getBirthDate());
				// Setting the time to noon keeps the stored date on the same calendar day under
				// zone shifts of up to twelve hours.
				calendar.set(Calendar.HOUR_OF_DAY, 12);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				parseUser.put("fortunica_birthdate", calendar.getTime());
			}

			parseUser.put("fortunica_language", "UK/US");
			parseUser.put("fortunica_notmigrated", true);
			parseUser.put("fortunica_id", user.getUserKey());
			parseUser.saveInBackground();
		}
	}
	
}
