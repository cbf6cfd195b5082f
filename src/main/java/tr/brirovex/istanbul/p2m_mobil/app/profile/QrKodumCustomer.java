/*
 * Shows the signed-in user's QR code. onCreate reads the "call_type" extra, which selects
 * navigation: "0" finishes this activity and any other value calls ParentProfil.group.back(). It
 * then shows a progress dialog and starts Connection at once. The task checks that APP.online
 * returns "ONLINE", then posts the user id, StartMain.android_id and "A" to set_user_qrcode.php
 * and parses "row" elements into respPart1–3. On success, respPart3 is passed to the image view;
 * otherwise a dialog shows either the server's part2 or the fixed s17 text.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrilin.touchgallery.GalleryWidget.FileTouchImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class QrKodumCustomer  extends Activity{
	MyTextView pro_text;
	FileTouchImageView qr;
	private TransparentProgressDialog pd;
	String control, code = "LMNSTCSTMR";
	public String respPart1, respPart2, respPart3;
	LinearLayout top_left;
	/**
	 * This is set once in onCreate. The launching intent must carry extras containing call_type,
	 * because every back path calls contentEquals on it.
	 */
	private String call_type;
	@Override
	public void onBackPressed()
	{
		if(call_type.contentEquals("0"))
			finish();
		else
			ParentProfil.group.back();
	}
	
	@Override 
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() is used without a null check, so this screen must be started with an extras
		// bundle.
		call_type = intent.getExtras().getString("call_type");
		setContentView(R.layout.qr_kodum);
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(call_type.contentEquals("0"))
					finish();
				else
					ParentProfil.group.back();
				
			}
		});
		qr = (FileTouchImageView)findViewById(R.id.qr);
		// Unlike the result dialogs, the progress dialog is always built on this activity,
		// whatever call_type is.
		pd = new TransparentProgressDialog(QrKodumCustomer.this, getString(R.string.s1), true);
		pd.show();
		// The request runs on every onCreate, so the code is fetched again each time the screen is
		// created.
		new Connection().execute("");
	}
	
	private class Connection extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String...args)
		{
			String pageToCall = APP.online;

			try{
				URL url = new URL(pageToCall);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				
				//Connect
				conn.connect();
				InputStream is = conn.getInputStream();

				//Burada istenen ekranın çekilmiş hali var.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = null;
				String webPage = "";
				
				while ((line = reader.readLine()) != null) {
					webPage += line;

				}
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					Element e;
					
					//body edilecek dataları veriyoruz.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					// param2 is the device's android_id from StartMain and param3 the constant
					// "A". All three go through base64Encode.
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
					String xml = APP.post1(nameValuePairs,APP.path + "/account_panel/set_user_qrcode.php");
					if(xml != null )
					{
						// Here a null or "fail" response returns "false", not "hata", so the user
						// sees the generic s17 message rather than server text.
						if(!xml.contentEquals("fail"))
						{
							// Everything through the first '>' is cut, e.g. an XML declaration, so
							// parsing starts at the next element.
							String yeni = xml.substring(xml.indexOf(">") + 1);
							
							Document doc = parser.getDomElement(yeni);
							if(doc != null)
								nl = doc.getElementsByTagName("row");
							// The last row's part1–part3 win if several rows arrive; part3 holds
							// the image data passed to the view.
							for(int i = 0 ; i < nl.getLength() ; i++)
							{
								e = (Element) nl.item(i);
								respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								respPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
							}
							// Any part1 other than "OK" returns "hata", which routes to the dialog
							// showing the server's part2.
							if(respPart1.contentEquals("OK"))
								return "true";
							else
								return "hata";
						}
						else
							return "false";
					}
					else
					{
						return "false";
					}
				}
				else //false
				{
					return "false";
				}
				
			}
			catch(Exception e)
			{

			}
			// Swallowed exceptions fall through to "false", the same result as an offline probe.
			return "false";
		}

		protected void onPostExecute(String result) 
		{  
			if (pd !=null)
			{	
				pd.dismiss();
			}
			if(result.contentEquals("true"))
			{
				// respPart3 was base64-decoded above and is base64-encoded again here, so setUrl
				// receives the encoded form.
				qr.setUrl(StartMain.base64Encode(respPart3));
			}
			else if(result.contentEquals("hata"))
			{
				// The dialog is built on the parent activity only when call_type is "1"; any other
				// value uses this activity.
				final MaterialDialog mMaterialDialog = new MaterialDialog(call_type.contentEquals("1") ? QrKodumCustomer.this.getParent() : QrKodumCustomer.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(respPart2)
                        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        }).show();
			}
			else
			{
				// "false" covers a failed online probe, a null or "fail" response and any
				// exception, and all of them show the fixed s17 message.
				final MaterialDialog mMaterialDialog = new MaterialDialog(call_type.contentEquals("1") ? QrKodumCustomer.this.getParent() : QrKodumCustomer.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        }).show();
			}
		}
		
	}
}
