// Stands in for com.facebook.Session: a sign-in session.
package com.facebook;

public class Session {

	/** No session is ever made the active one here. */
	public static Session getActiveSession() {
		return null;
	}
}
