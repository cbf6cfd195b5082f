package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The sign-up screens' EditText, used from layouts.
 */
public class ClearableEditText extends EditText {

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
