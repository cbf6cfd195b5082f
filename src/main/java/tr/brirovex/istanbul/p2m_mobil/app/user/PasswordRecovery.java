/*
 * Lets the user request a password recovery for an e-mail address. component() wires up three
 * controls: a back control, a send button and the Enter key on the address field. Both send paths
 * check that the address is non-empty and matches the platform e-mail pattern. If it passes, they
 * show the progress dialog and start a Connection task; otherwise they show the same warning
 * dialog. Connection checks an online-status URL, then posts the Base64-encoded address and
 * language id and parses the XML reply into respPart1 and respPart2. onPostExecute maps each of
 * the three return codes to a dialog and closes the screen only on success.
 */
package tr.brirovex.istanbul.p2m_mobil.app.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PasswordRecovery extends Activity {

	TextView txtError;
	EditText etUser;
	MyTextView btnSend;

	String mail;
	
	protected String UPDATE_BOOL;
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	/**
	 * Created in component() before any task can start; shown just before each execute and
	 * dismissed in onPostExecute.
	 */
	private TransparentProgressDialog pd;

	/**
	 * Written by Connection on its worker thread and read in onPostExecute, where AsyncTask makes
	 * the worker's writes visible; respPart2 carries the server's message text for both
	 * server-answer dialogs.
	 */
	private String respPart1, respPart2, status;
	
	private MyTextView tv2;
	private View top_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_recovery);
		component();
	}

	boolean checkMail = false;
	
	private void component() {
		
		pd = new TransparentProgressDialog(this, getString(R.string.s1), true);
		
		tv2 = (MyTextView) findViewById(R.id.tv2);
		
		LinearLayout left = (LinearLayout) findViewById(R.id.top_left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSend = (MyTextView) findViewById(R.id.btnLogin);
		// The listener reads etUser, which is assigned further down in component(); this works
		// because clicks only arrive after component() has returned.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The empty-text branch shows the same s45/s46 dialog as the invalid-address
				// branch, so the user sees one message for both errors.
				if (!etUser.getText().toString().contentEquals("")) {

					if (isValidEmail(etUser.getText().toString())) {
						pd.show();
						new Connection().execute("IMAGE_IDS");
					} else {

						final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
						mMaterialDialog
								.setTitle(PasswordRecovery.this.getResources().getString(R.string.s45))
								.setMessage(PasswordRecovery.this.getResources().getString(R.string.s46))
								.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).setCanceled(true).setCanceledOnTouchOutside(true).show();
					}
				} else {

					final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
					mMaterialDialog
							.setTitle(PasswordRecovery.this.getResources().getString(R.string.s45))
							.setMessage(PasswordRecovery.this.getResources().getString(R.string.s46))
							.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							}).setCanceled(true).setCanceledOnTouchOutside(true).show();
				}
			}
		});
		
		etUser = (EditText) findViewById(R.id.et_mail);
		etUser.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				// Only the Enter key-down is consumed and handled like a send click; the key-up
				// and every other key return false, so the EditText still handles normal typing.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					if (!etUser.getText().toString().contentEquals("")) {

						if (isValidEmail(etUser.getText().toString())) {
							pd.show();
							new Connection().execute("IMAGE_IDS");
						} else {

							final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
							mMaterialDialog
									.setTitle(PasswordRecovery.this.getResources().getString(R.string.s45))
									.setMessage(PasswordRecovery.this.getResources().getString(R.string.s46))
									.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									}).setCanceled(true).setCanceledOnTouchOutside(true).show();
						}
					} else {

						final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
						mMaterialDialog
								.setTitle(PasswordRecovery.this.getResources().getString(R.string.s45))
								.setMessage(PasswordRecovery.this.getResources().getString(R.string.s46))
								.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								}).setCanceled(true).setCanceledOnTouchOutside(true).show();
					}
				} else {
					ret = false;
				}
				return ret;
			}
		});
		
	}
	
	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Returns an empty string when the server confirmed the request, "fail" when the server
	 * answered without OK, and "false" for an offline status, a null or "fail" reply, or any
	 * exception.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String responseBody = null;

			// Returned when the catch below swallows an exception, so onPostExecute falls to the
			// generic error dialog.
			String result = "false";
			String data = "";
			String webPage = "";
			try {
				// The server must report itself as online before the recovery request is sent
				String link = APP.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Read timeout is 10 s and connect timeout 15 s; exceeding either throws, and the
				// task ends with "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				// Lines are joined without separators, so "ONLINE" plus a trailing newline still
				// matches, but any other text or surrounding spaces fail the exact comparison.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Both values are Base64-encoded with StartMain's helper; the address is read
					// from etUser on the worker thread at send time.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(etUser.getText().toString())));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.language_id)));
					
					String xml = APP.post1(nameValuePairs, APP.path + "/account_panel/password_recovery.php");

					if(xml != null && !xml.contentEquals("fail")) {

						// Drops everything up to the first '>', such as an XML declaration, before
						// parsing; with no '>' at all, indexOf gives -1 and substring(0) keeps the
						// whole reply.
						responseBody = xml.substring(xml.indexOf(">") + 1);

						Document doc = parser.getDomElement(responseBody);
						NodeList nl = null;
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						// Each row overwrites respPart1 and respPart2, so only the last row
						// decides the result; a reply without rows reads as an empty one.
						respPart1 = respPart2 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
						}

						// Only the exact text OK counts as success; in both cases respPart2
						// becomes the dialog message.
						if(respPart1.contentEquals("OK"))
							return "";
						else
							return "fail";
					}
					
					return "false";
				} else {
					return "false";
				}

			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so the progress dialog is gone before
			// any outcome dialog appears.
			if(pd != null)
				pd.dismiss();
			
			if(result.contentEquals("")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
				mMaterialDialog
						.setTitle(PasswordRecovery.this.getResources().getString(R.string.s52))
						.setMessage(respPart2)
						.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Success closes the screen once acknowledged; the other outcomes
								// leave it open so the address can be corrected and sent again.
								finish();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();
			} else if(result.contentEquals("fail")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
				mMaterialDialog
						.setTitle(PasswordRecovery.this.getResources().getString(R.string.s53))
						.setMessage(respPart2)
						.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();
			} else {
				// Reached for "false"; shows fixed resource strings instead of respPart2, which
				// this attempt may not have filled.
				final MaterialDialog mMaterialDialog = new MaterialDialog(PasswordRecovery.this);
				mMaterialDialog
						.setTitle(PasswordRecovery.this.getResources().getString(R.string.s54))
						.setMessage(PasswordRecovery.this.getResources().getString(R.string.s17))
						.setPositiveButton(PasswordRecovery.this.getResources().getString(R.string.s6), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();
			}
		}
	}
}
