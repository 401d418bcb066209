/*
 * Builds a minimal HTML page that shows the localized network-error message as a grey, centred
 * heading.
 */
package com.evbevan.lightapp.model.entity;

import android.content.Context;

import com.evbevan.lightapp.R;

public class ErrorHtml {

	public static String networkError(Context context) {
		String message = context.getResources().getString(R.string.message_network_error);
		// A new string is built on each call, and the message text is the only part that varies.
		String html = "<html><body>" + "<table width='100%' height='100%' "
				+ "align='center' " + "valign='center'>" + "<tr>"
				+ "<td><Center><font color='#8B8B8B'> " + "<h1>" + message
				+ "</h1></font></Center>" + "</td>" + "</tr>" + "</table>"
				+ "</body></html>";
		
		return html;

	}
}
