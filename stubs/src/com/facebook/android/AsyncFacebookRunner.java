// Stands in for com.facebook.android.AsyncFacebookRunner: the request runner made for a Facebook sign-in (nothing is run through it here).
package com.facebook.android;

public class AsyncFacebookRunner {

	public AsyncFacebookRunner(Facebook facebook) {
	}
}
