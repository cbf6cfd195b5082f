package tr.brirovex.istanbul.p2m_mobil;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the server's maintenance text passed in the "message" extra.
 */
public class Repair extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair);

		TextView tv_message = (TextView) findViewById(R.id.tv_message);
		tv_message.setText(getIntent().getStringExtra("message"));
	}
}
