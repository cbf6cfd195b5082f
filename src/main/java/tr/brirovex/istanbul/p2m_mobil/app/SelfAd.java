package tr.brirovex.istanbul.p2m_mobil.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import tr.brirovex.istanbul.p2m_mobil.R;

/**
 * The welcome ad Main opens with init_scr part4 split on "[#]" in the "onemli" extra:
 * [0] title, [1] text, [2] image URL (the last two optional). Closing it returns RESULT_OK so
 * Main goes on.
 */
public class SelfAd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_ad);

		String[] onemli = getIntent().getStringArrayExtra("onemli");

		//######## ad data start
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_text = (TextView) findViewById(R.id.tv_text);
		ImageView img = (ImageView) findViewById(R.id.img);

		tv_title.setText(onemli[0]);
		if (onemli.length > 1)
			tv_text.setText(onemli[1]);
		if (onemli.length > 2 && !onemli[2].contentEquals(""))
			Ion.with(img).load(onemli[2]);
		else
			img.setVisibility(View.GONE);
		//######## ad data end

		//######## close start
		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		//######## close end
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		setResult(RESULT_OK);
		finish();
	}
}
