/*
 * Runs a password-change screen inside a parent activity, whose ParentProfil.group handles back
 * navigation. Tapping send checks both fields locally, shows a progress dialog and starts
 * ConnectionPassword. That task first reads APP.online and goes on only if the body is exactly
 * "ONLINE". It then posts the user id and both passwords, base64-encoded, to change_password.php
 * and parses "row" elements. If part1 is "OK", it saves the new password into APP.main_user and
 * persists it; onPostExecute then shows part2 in a result dialog.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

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

public class PasswordChange extends Activity {
	
	@Override
	public void onBackPressed()
	{
		// Both fields' keyboards are hidden before the parent group goes back; the same pair of
		// calls precedes every exit from this screen.
		hideKeyboard(etOld);
		hideKeyboard(etNew);
		ParentProfil.group.back();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and true is returned, so the default handling, which would
		// finish this activity, does not run; other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			hideKeyboard(etOld);
			hideKeyboard(etNew);
			ParentProfil.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	MyTextView btnSend;
	EditText etOld, etNew;
	TextView txtError;
	boolean checkOld = false, checkNew = false, oldPassSeen = false, newPassSeen = false;
	boolean  newValid = false;
	protected String UPDATE_BOOL;
	Boolean isInternetPresent = false; 
    private View top_left;
	/**
	 * These are copied from the fields on the UI thread at each send tap, and the background task
	 * reads them, so it always sends the values of the latest tap.
	 */
	private String old_pass, new_pass;
	private TransparentProgressDialog pd;
	/**
	 * These are written by the background task and read in onPostExecute; respPart2 becomes the
	 * dialog message for both success and failure.
	 */
	private String respPart1, respPart2, str;
	private MyTextView tv2;
	ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
	private void hideKeyboard(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change2);
		// The progress dialog, like every dialog here, is created on getParent(), the hosting
		// activity, not on this one.
		if (pd == null)
			pd = new TransparentProgressDialog(this.getParent(), getString(R.string.s1), true);
		component();
	}
	
	private void component()
	{
		
		etOld = (EditText)findViewById(R.id.etOld);
		etNew = (EditText)findViewById(R.id.etNew);
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideKeyboard(etOld);
				hideKeyboard(etNew);
				ParentProfil.group.back();
			}
		});
		
		
		btnSend = (MyTextView)findViewById(R.id.btnLogin);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkOld = false;
				checkNew = false;
				old_pass = etOld.getText().toString();
				new_pass = etNew.getText().toString();
				// The trim makes whitespace-only input count as empty: "   " trims to length 0, so
				// the s49/s50 dialog appears and no request is sent.
				if(old_pass.trim().length() <= 0 || new_pass.trim().length() <= 0)
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordChange.this.getParent());
		            mMaterialDialog.setTitle(PasswordChange.this.getString(R.string.s49))
		                    .setMessage(PasswordChange.this.getString(R.string.s50))
		                    .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                            mMaterialDialog.dismiss();
		                        }
		                    }).show();
				}
				else
				{
					// The new password is checked untrimmed, from 6 to 12 characters inclusive:
					// "abc12" (5) is rejected and "abcdef" (6) passes. The old password has no
					// length rule.
					if( !(new_pass.length() >= 6 && new_pass.length() <= 12) )
					{
						final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordChange.this.getParent());
			            mMaterialDialog.setTitle(PasswordChange.this.getString(R.string.s47))
			                    .setMessage(PasswordChange.this.getString(R.string.s48))
			                    .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                            mMaterialDialog.dismiss();
			                        }
			                    }).show();
					}
					else
					{
						// onPostExecute dismisses the progress dialog for every result the task
						// returns.
						pd.show();
						new ConnectionPassword().execute("IMAGE_IDS");
					}
				}	
			}
		});
		
		
	}
	
	private class ConnectionPassword extends AsyncTask<String, Void, String> 
	{
		protected String doInBackground(String... args) 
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

				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still compares equal below.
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
					// Every parameter passes through StartMain.base64Encode: param1 is the user
					// id, param2 the old password and param3 the new one.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(old_pass)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(new_pass)));
					String xml = APP.post1(nameValuePairs,APP.path + "/account_panel/change_password.php");
					if(xml != null)
					{
						// A null response and a literal "fail" both end as "hata", the same as a
						// non-OK part1.
						if(!xml.contentEquals("fail"))
						{
							// This drops everything up to and including the first '>'. For
							// example, "<?xml version=\"1.0\"?><rows>…" becomes "<rows>…" before
							// parsing.
							String yeni = xml.substring(xml.indexOf(">") + 1);

							Document doc = parser.getDomElement(yeni);
							if(doc != null)
								nl = doc.getElementsByTagName("row");
							// If several rows come back, each one overwrites respPart1/respPart2,
							// so the last row decides.
							for(int i = 0 ; i < nl.getLength() ; i++)
							{
								e = (Element) nl.item(i);
								respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							// Only a part1 of exactly "OK" counts as success.
							if(respPart1.contentEquals("OK"))
							{
								// The in-memory user is updated first, then the whole user object
								// is serialized with Gson, stored under key "USER" and committed.
								APP.main_user.setPass(new_pass);
								Gson gson = new Gson();
					    		String json = gson.toJson(APP.main_user);
					    		StartMain.e.putString("USER", json);
					    		StartMain.e.commit();
								return "true";
							}
							else
								return "hata";
						}
						else
							return "hata";
							
					}
					else
					{
						return "hata";
					}
				}
				else
					return "false";
			}
			catch (Exception e)
			{

			}
			// Any exception thrown above is swallowed and lands here, so network and parse errors
			// return "false".
			return "false";
		}

		protected void onPostExecute(String result) 
		{  
			if (pd !=null)
			{	
				pd.dismiss();
			}

			// Only "true" gets the s96 title. Both "hata" and "false" show the s54 dialog with
			// respPart2 as the message.
			if(result.contentEquals("true"))
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordChange.this.getParent());
	            mMaterialDialog.setTitle(PasswordChange.this.getString(R.string.s96))
	                    .setMessage(respPart2)
	                    .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            mMaterialDialog.dismiss();
	                            // Leaving the screen happens only when the user dismisses the
	                            // success dialog.
	                            hideKeyboard(etOld);
								hideKeyboard(etNew);
								ParentProfil.group.back();
	                        }
	                    }).show();
			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordChange.this.getParent());
	            mMaterialDialog.setTitle(PasswordChange.this.getString(R.string.s54))
	                    .setMessage(respPart2)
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
