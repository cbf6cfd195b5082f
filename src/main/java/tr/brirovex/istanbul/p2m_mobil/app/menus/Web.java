package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import tr.brirovex.istanbul.p2m_mobil.R;

/**
 * Web page screen: title from the "baslik" extra, page from the "link" extra.
 */
public class Web extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		//######## top title start
		TextView tv_baslik = (TextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(getIntent().getStringExtra("baslik"));
		//######## top title end

		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//######## web page start
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
		//######## web page end
	}
}
