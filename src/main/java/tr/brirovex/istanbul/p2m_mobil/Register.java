package tr.brirovex.istanbul.p2m_mobil;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by Main on every creation; it has no screen of its own and closes at once.
 */
public class Register extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
