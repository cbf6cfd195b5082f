// Stands in for com.facebook.android.DialogError: an error of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
