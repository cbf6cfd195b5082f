package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Activity group of the profile screens. Each screen's decor view is shown through replaceView
 * and kept in a history stack; back() returns to the previous one.
 */
public class ParentProfil extends ActivityGroup {

	public static ParentProfil group;
	private ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;

		//######## first screen start
		Intent intent = new Intent(this, SizeHome.class);
		View view = getLocalActivityManager().startActivity("SizeHome", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
		//######## first screen end
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	// Logout: Main closes too when this group returns RESULT_OK.
	public void user_exit() {
		setResult(RESULT_OK);
		finish();
	}
}
