package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The suggestion screen's message EditText, used from layouts.
 */
public class ActionEditText extends EditText {

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
