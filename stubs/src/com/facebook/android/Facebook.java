// Stands in for com.facebook.android.Facebook: sign-in that always completes, for the one stand-in account in the file named by the system property facebook.account (default stubs/facebook-account.properties).
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError e);

		void onCancel();
	}

	private final Session session = new Session();
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** The stand-in account: id, email, first_name, last_name, name. */
	public static Properties account() throws IOException {
		Properties account = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("facebook.account", "stubs/facebook-account.properties"))) {
			account.load(in);
		}
		return account;
	}

	/** Signs the stand-in account in and reports it on the main thread. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		accessToken = "stand-in-token";
		accessExpires = 0; // never expires
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public Session getSession() {
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
