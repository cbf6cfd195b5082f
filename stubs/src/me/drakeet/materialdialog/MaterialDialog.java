// Stands in for me.drakeet.materialdialog.MaterialDialog: a message dialog with title, message and two buttons, shown as an android.app.AlertDialog.
package me.drakeet.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MaterialDialog {

	private final AlertDialog dialog;
	private View.OnClickListener positive, negative;

	public MaterialDialog(Context context) {
		// This dialog keeps AlertDialog's default look, where the library lays out its own
		// material-styled content.
		dialog = new AlertDialog.Builder(context).create();
	}

	public MaterialDialog setTitle(CharSequence title) {
		dialog.setTitle(title);
		return this;
	}

	public MaterialDialog setMessage(CharSequence message) {
		dialog.setMessage(message);
		return this;
	}

	public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
		positive = listener;
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
		negative = listener;
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public MaterialDialog setCanceled(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
		// the buttons exist once shown: the callers' listeners replace the closing one, callers dismiss themselves
		bind(DialogInterface.BUTTON_POSITIVE, positive);
		bind(DialogInterface.BUTTON_NEGATIVE, negative);
	}

	private void bind(int which, View.OnClickListener listener) {
		if (listener != null)
			dialog.getButton(which).setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
