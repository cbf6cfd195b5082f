package tr.brirovex.istanbul.p2m_mobil;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells the user that this version is out of date (text in the layout).
 */
public class UpdateApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);
	}
}
