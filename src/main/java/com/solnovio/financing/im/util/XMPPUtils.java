/*
 * Converts between numeric user ids and Jabber ids, where the id is the local part before a fixed
 * domain.
 */
package com.solnovio.financing.im.util;

import android.text.TextUtils;

public class XMPPUtils {
	public static long getUserIdByJabberId (String jid){
		if(jid != null && jid.indexOf("@") > 0){
			String strId = jid.split("@")[0];
			if(TextUtils.isDigitsOnly(strId)){
				return Long.parseLong(strId, 10);
			}
		}
		// A null id, an id without an @ after its first character, or a non-digit local part all
		// give 0.
		return 0;
	}
	
	public static String getJabberId(long id){
		return String.valueOf(id) + "@messaging.example";
	}
}
