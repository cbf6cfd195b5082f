/*
 * Builds its whole layout in code: a vertical white column holding the icon, a bold title, the
 * message and a row of two equal text buttons. The buttons do nothing, and the dialog stays open,
 * until the caller attaches listeners through the two setters.
 */
package tr.brirovex.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog with an icon, a title, a message and negative and positive buttons whose
 * click listeners the caller sets. cancelable decides whether back can close it.
 */
public class MyAlertDialog extends Dialog {

	private TextView positive, negative;

	public MyAlertDialog(Context context, int icon, String title, String message, String positiveText,
			String negativeText, boolean cancelable) {
		super(context);
		// This must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		// 16 dp in pixels, for example 32 at density 2; it is the outer padding, and half of it
		// pads each text above and below.
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER_HORIZONTAL);
		lay.setPadding(p, p, p, p);
		lay.setBackgroundColor(Color.WHITE);

		ImageView img = new ImageView(context);
		img.setImageResource(icon);
		lay.addView(img);
		TextView tvTitle = metin(context, title, p);
		tvTitle.setTypeface(null, Typeface.BOLD);
		lay.addView(tvTitle);
		lay.addView(metin(context, message, p));

		LinearLayout buttons = new LinearLayout(context);
		negative = metin(context, negativeText, p);
		positive = metin(context, positiveText, p);
		// Width 0 with weight 1 gives each button half the row; -2 is WRAP_CONTENT and -1 is
		// MATCH_PARENT.
		buttons.addView(negative, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, -2, 1));
		lay.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
		setContentView(lay);
	}

	private static TextView metin(Context context, String text, int p) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, p / 2, 0, p / 2);
		return tv;
	}

	/**
	 * Nothing here dismisses the dialog, so the listener must call dismiss itself if it should
	 * close.
	 */
	public void setPositiveClicl(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setNegativeClicl(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
