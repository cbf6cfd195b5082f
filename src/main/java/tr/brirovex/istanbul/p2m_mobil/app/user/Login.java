/*
 * Signs a user in, either with an email and password typed into the form or through a Facebook
 * account, and hands the outcome back to the calling activity. btnLogin and the Enter key on the
 * password field both validate the form, show the progress dialog pd and start Connection. The
 * Facebook image restores a saved token, authorizes if that token is not valid, then reads the
 * profile in getProfileInformation, which starts Connection2. Each task first fetches APP.online
 * and posts to the server only when that body reads ONLINE. On an OK reply the parsed USER becomes
 * APP.main_user and is stored as JSON, and the activity finishes with RESULT_OK and mes set to ok;
 * otherwise a dialog explains the failure.
 */
package tr.brirovex.istanbul.p2m_mobil.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.USER;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

/**
 * Fields here are shared between UI callbacks and the two background tasks: the tasks read
 * logEmail, LogPass and the face_ fields on a worker thread, and write the respPart and facePart
 * fields that onPostExecute later shows.
 */
public class Login extends Activity {
	
	// Permissions requested at Facebook login
	private static final String[] PERMISSIONS = new String[] { "public_profile", "email" };
	/**
	 * Preference keys inside the private preferences file named by KEY; saveCredentials writes the
	 * token and expiry under them and restoreCredentials reads them back.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	protected String UPDATE_BOOL;
	/**
	 * Decoded part1 to part3 of the last row in the social login reply; facePart1 decides success,
	 * facePart2 is the failure message and facePart3 holds the user fields.
	 */
	public String facePart1, facePart2, facePart3;
	/**
	 * Decoded parts of the last row in the login reply: respPart1 must equal OK, respPart2 is the
	 * message shown on failure and respPart3 carries the [#]-separated user fields.
	 */
	private String str, respPart1, respPart2, respPart3, respPart4;
	/**
	 * Sent as text through string concatenation, so a value of zero goes to the server as 0.0.
	 */
	double lat = 0, lon = 0;
	EditText etUser, etPass;
	/**
	 * All three flags are set back to false at the start of every login attempt.
	 */
	boolean passSeen = false, checkMail = false, checkValid = false, checkPass = false;
	ImageView img_login;
	Boolean isInternetPresent = false;

	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	LinearLayout top_left;
	private MyTextView tv2;
	/**
	 * Sent as param5 and param6 by Connection and as param8 and param9 by Connection2, as empty
	 * strings unless set elsewhere.
	 */
	private String city = "", sub_city = "";
	MyTextView btnLogin;
	/**
	 * Captured on the UI thread just before Connection starts, so the background thread reads a
	 * fixed copy of what was typed.
	 */
	String logEmail, LogPass;
	TextView tv_forget;
	TextView tv_new;
	TextView txtError;
	/**
	 * Shown before a server round trip and dismissed in each onPostExecute and on every Facebook
	 * dialog outcome except completion.
	 */
	private TransparentProgressDialog pd;
	GPSTracker gps;
	protected Session session;
	protected Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;
	private LinearLayout top_right;
	private MyTextView tv_top_right;

	/**
	 * Refills the form from the user already held in APP.main_user and rebuilds the progress
	 * dialog each time the activity returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// onCreate has already run component by now, so the fields are normally bound; the null
		// checks still guard the case where no user is held.
		if (etUser != null && etPass != null && APP.main_user != null) {
			etUser.setText(APP.main_user.email);
			etPass.setText(APP.main_user.pass);
		}
		// to pop up dialog
		pd = new TransparentProgressDialog(Login.this, getString(R.string.s1), true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		component();
	}

	/**
	 * Hides the soft keyboard using the window token of the given field.
	 */
	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Binds every view and attaches the listeners; it must run after setContentView, since each
	 * findViewById looks in the inflated login_main layout.
	 */
	private void component() {

		// to pop up dialog
		pd = new TransparentProgressDialog(Login.this, getString(R.string.s1), true);

		top_right = (LinearLayout) findViewById(R.id.top_right);
		// Finishes with RESULT_OK and mes set to new, which lets the caller tell this path apart
		// from a finished login, which sends ok.
		top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "new");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		tv_top_right = (MyTextView) findViewById(R.id.tv_top_right);

		top_left = (LinearLayout) findViewById(R.id.top_left);
		// Finishes without calling setResult, so the caller receives Android's default
		// RESULT_CANCELED.
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		btnLogin = (MyTextView) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkMail = false;
				checkPass = false;
				checkValid = false;
				logEmail = etUser.getText().toString();
				LogPass = etPass.getText().toString();
				
				// Checks run in order: the email is not empty, then the password is not empty,
				// then the email has a valid format; each failure shows its own dialog and no
				// request is sent.
				if (logEmail.length() > 0) {
					if (LogPass.length() > 0) {
						if (isValidEmail(logEmail)) {
							// The dialog is shown here and dismissed in Connection.onPostExecute,
							// whatever the result.
							pd.show();

							new Connection().execute("IMAGE_IDS");
						} else {
							final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
							mMaterialDialog
									.setTitle(getResources().getString(R.string.s45))
									.setMessage(getResources().getString(R.string.s46))
									.setPositiveButton(getResources().getString(R.string.s6),
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											}).setCanceled(true).setCanceledOnTouchOutside(true).show();
						}
					} else {
						final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
						mMaterialDialog
								.setTitle(getResources().getString(R.string.s47))
								.setMessage(getResources().getString(R.string.s48))
								.setPositiveButton(getResources().getString(R.string.s6),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												mMaterialDialog.dismiss();
											}
										}).setCanceled(true).setCanceledOnTouchOutside(true).show();

					}
				} else {

					final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s49))
							.setMessage(getResources().getString(R.string.s50))
							.setPositiveButton(getResources().getString(R.string.s6),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											mMaterialDialog.dismiss();
										}
									}).setCanceled(true).setCanceledOnTouchOutside(true).show();

				}

			}
		});

		etUser = (EditText) findViewById(R.id.et_mail);
		etPass = (EditText) findViewById(R.id.et_pass);

		// Repeats btnLogin's validation when Enter is pressed on the password field; only
		// ACTION_DOWN is handled, so one key press starts one attempt.
		etPass.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						checkMail = false;
						checkPass = false;
						checkValid = false;
						logEmail = etUser.getText().toString();
						LogPass = etPass.getText().toString();
						if (logEmail.length() > 0) {
							if (LogPass.length() > 0) {
								if (isValidEmail(logEmail)) {
									pd.show();

									new Connection().execute("IMAGE_IDS");
								} else {
									final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
									mMaterialDialog
											.setTitle(getResources().getString(R.string.s45))
											.setMessage(getResources().getString(R.string.s46))
											.setPositiveButton(getResources().getString(R.string.s6),
													new View.OnClickListener() {

														@Override
														public void onClick(View v) {

															mMaterialDialog.dismiss();
														}
													}).setCanceled(true).setCanceledOnTouchOutside(true).show();
								}
							} else {
								final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
								mMaterialDialog
										.setTitle(getResources().getString(R.string.s47))
										.setMessage(getResources().getString(R.string.s48))
										.setPositiveButton(getResources().getString(R.string.s6),
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {

														mMaterialDialog.dismiss();
													}
												}).setCanceled(true).setCanceledOnTouchOutside(true).show();
							}
						} else {
							final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
							mMaterialDialog
									.setTitle(getResources().getString(R.string.s49))
									.setMessage(getResources().getString(R.string.s50))
									.setPositiveButton(getResources().getString(R.string.s6),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													mMaterialDialog.dismiss();
												}
											}).setCanceled(true).setCanceledOnTouchOutside(true).show();
						}

						// Returning true consumes Enter; every other key falls through to false so
						// normal typing still reaches the field.
						return true;
					}
				}

				return false;
			}

		});
		gps = new GPSTracker(Login.this);
		tv2 = (MyTextView) findViewById(R.id.tv2);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opened with startActivity rather than for a result, so Login stays on the back
				// stack beneath it.
				Intent in = new Intent(Login.this, PasswordRecovery.class);
				startActivity(in);

			}
		});

		img_face = (ImageView) findViewById(R.id.img_face);
		img_face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A new Facebook object is built on each tap, then any token saved earlier is
				// loaded; a still-valid token skips the login dialog and goes straight to the
				// profile request.
				facebook = new Facebook(APP_ID);
				mAsyncRunner = new AsyncFacebookRunner(facebook);
				restoreCredentials(facebook);
				if (!facebook.isSessionValid()) {
					loginToFacebook();
				} else {
					pd.show();
					getProfileInformation();
				}
			}
		});
	}

	/**
	 * Requests the current user's id, name, picture and email, then in the callback fills face_id,
	 * face_name, face_surname, face_mail and face_pic and starts Connection2.
	 */
	public void getProfileInformation() {
		Request request = Request.newMeRequest(facebook.getSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// The callback acts only when the field session is the same object as the active
				// session and both the user and its graph object are non-null; otherwise it does
				// nothing.
				if (session == Session.getActiveSession()) {
					if (user != null) {
						GraphObject graphObject = response.getGraphObject();
						if (graphObject != null) {
							JSONObject jsonUser = graphObject.getInnerJSONObject();
							try {
								face_id = jsonUser.getString("id");
								String[] full_name;
								// The first word starts face_name, middle words are appended to it
								// and the last word becomes face_surname; First Middle Last gives
								// face_name First Middle and face_surname Last, while a single
								// word leaves face_surname unchanged.
								full_name = jsonUser.getString("name").split(" ");
								for (int i = 0; i < full_name.length; i++) {
									if (i == 0) {
										face_name = full_name[i];
									} else if (i + 1 == full_name.length) {
										face_surname = full_name[i];
									} else {
										face_name = face_name+" "+full_name[i];
									}
								}
								// If the reply has no email key, getString throws JSONException,
								// the catch below runs and Connection2 is not started.
								face_mail = jsonUser.getString("email");
								// Built from the id alone, so it only depends on face_id being set
								// above.
								face_pic = "https://graph.facebook.com/"+face_id+"/picture?type=large";
								new Connection2().execute("");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				response.getError();
			}
		});

		String NAME = "name";
		String ID = "id";
		String PICTURE = "picture";
		String EMAIL = "email";
		String FIELDS = "fields";
		// Joins to id,name,picture,email, passed as the fields parameter of the request.
		String REQUEST_FIELDS = TextUtils.join(",", new String[] { ID, NAME, PICTURE, EMAIL });
		Bundle parameters = new Bundle();
		parameters.putString(FIELDS, REQUEST_FIELDS);
		request.setParameters(parameters);
		Request.executeBatchAsync(request);

	}

	/**
	 * Opens Facebook authorization with the public_profile and email permissions; the outcome
	 * arrives in LoginDialogListener.
	 */
	public void loginToFacebook() {
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());

	}

	/**
	 * Stores the current token and its expiry; returns whether commit succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * With nothing stored, the token is null and the expiry 0; returns whether the Facebook object
	 * now reports a valid session.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	/**
	 * On completion the new token is saved before the profile is read, so the next tap can skip
	 * the dialog; error and cancel only dismiss the progress dialog.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			saveCredentials(facebook);

			getProfileInformation();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			if (pd != null)
				pd.dismiss();
		}

		@Override
		public void onError(DialogError e) {
			if (pd != null)
				pd.dismiss();
		}

		@Override
		public void onCancel() {
			if (pd != null)
				pd.dismiss();
		}
	}

	/**
	 * Email login: checks that the service reports ONLINE, posts the encoded credentials with
	 * location and device data, and turns the reply into true, fail or false for onPostExecute.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// Stays false unless a parsed reply sets true or fail, so being offline, a null reply
			// or an exception all end up in the generic dialog.
			String result = "false";
			String webPage = "", data = "";
			try {
				{
					String link = APP.online;
					// Create connection
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Reads time out after 10 seconds and connecting after 15.
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					// Start connection
					conn.connect();

					// Read results from the query
					InputStream is = conn.getInputStream();

					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					// receiving the output in string format
					while ((data = reader.readLine()) != null) {
						// concatenate the response lines
						webPage += data;
					}

					// readLine strips line breaks, so a body of ONLINE followed by a newline still
					// matches; the comparison is exact and case-sensitive.
					if (webPage.contentEquals("ONLINE")) {
						XMLParser parser = new XMLParser();
						Document doc = null;
						NodeList nl = null;
						String device_model = "";
						String os_version = "";
						try {
							// Gives manufacturer and model joined by a space.
							device_model = Build.MANUFACTURER + " " + Build.MODEL;
							os_version = Build.VERSION.RELEASE;
						} catch (Exception e) {
							e.printStackTrace();
						}

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); // uses string objects to keep track of data send to server
						// Every value goes through StartMain.base64Encode before sending.
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(logEmail)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(LogPass)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(lat + "")));
						nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(lon + "")));
						nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(city)));
						nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(sub_city)));
						nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode("A")));
						nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(device_model)));
						nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(os_version)));
						nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param14", StartMain.base64Encode(StartMain.version != null ? StartMain.version : "")));
						nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(APP.language_id)));
						
						// A null reply or the literal fail leaves result as false.
						String xml = APP.post1(nameValuePairs, APP.path + "/account_panel/login.php");
						if (xml != null && !xml.contentEquals("fail")) {
							// Drops everything up to and including the first >, which removes a
							// leading XML declaration; with no > at all, indexOf gives -1 and the
							// whole string is kept.
							xml = xml.substring(xml.indexOf(">") + 1);
							doc = parser.getDomElement(xml); // getting DOM element
							if (doc != null)
								nl = doc.getElementsByTagName("row");

							// Each row overwrites the parts, so when several rows arrive the last
							// one wins.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								respPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
								respPart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
							}
							if (respPart1.contentEquals("OK")) {
								// Splits on the literal [#], escaped for regex; a missing position
								// becomes an empty string, so a reply with three fields fills the
								// first three and leaves the other eight empty.
								String[] customerInfo = respPart3.split("\\[#\\]");
								USER user = new USER(customerInfo.length > 0 ? customerInfo[0] : "", customerInfo.length > 1 ? customerInfo[1] : "", customerInfo.length > 2 ? customerInfo[2] : "",
										customerInfo.length > 3 ? customerInfo[3] : "", customerInfo.length > 4 ? customerInfo[4] : "", customerInfo.length > 5 ? customerInfo[5] : "",
										customerInfo.length > 6 ? customerInfo[6] : "", customerInfo.length > 7 ? customerInfo[7] : "", customerInfo.length > 8 ? customerInfo[8] : "",
										customerInfo.length > 9 ? customerInfo[9] : "", customerInfo.length > 10 ? customerInfo[10] : "", "0", "");
								// Publishes the signed-in user for the rest of the app through the
								// shared APP field.
								APP.main_user = user;
								
								// The user is saved as JSON under the USER key and committed, so
								// it is available beyond this activity.
								Gson gson = new Gson();
								String json = gson.toJson(APP.main_user);
								StartMain.e.putString("USER", json);
								StartMain.e.commit();
								result = "true";
							} else {
								// A rejected login also clears any user held or stored before, so
								// no earlier session remains.
								APP.main_user = null;
								StartMain.e.putString("USER", null);
								StartMain.e.commit();
								result = "fail";
							}
						}
					}
				}

			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {

				Intent returnIntent = new Intent();
				// mes set to ok tells the caller the login succeeded and APP.main_user is set.
				returnIntent.putExtra("mes", "ok");
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (result.contentEquals("fail")) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
				// Shows the server's own message from respPart2.
				mMaterialDialog.setTitle(getResources().getString(R.string.s54))
						.setMessage(respPart2)
						.setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();

			} else {

				// Shown for false, meaning the service was not ONLINE, the post gave no usable
				// reply, or an exception occurred.
				final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
				mMaterialDialog.setTitle(getResources().getString(R.string.s16))
						.setMessage(getResources().getString(R.string.s17))
						.setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						}).setCanceled(true).setCanceledOnTouchOutside(true).show();
			}
		}
	}
	
	/**
	 * Returns false for null or empty input, otherwise whether the whole text matches Android's
	 * Patterns.EMAIL_ADDRESS.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Facebook login: same steps as Connection, but sends the Facebook profile fields to the
	 * social media endpoint and parses three parts per row into the facePart fields.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			String webPage = "", data = "";
			try {
				{
					String link = APP.online;
					// Create connection
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					// Start connection
					conn.connect();

					// Read results from the query
					InputStream is = conn.getInputStream();

					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					// receiving the output in string format
					while ((data = reader.readLine()) != null) {
						// concatenate the response lines
						webPage += data;
					}

					if (webPage.contentEquals("ONLINE")) {
						XMLParser parser = new XMLParser();
						Document doc = null;
						NodeList nl = null;
						String device_model = "";
						String os_version = "";
						try {
							device_model = Build.MANUFACTURER + " " + Build.MODEL;
							os_version = Build.VERSION.RELEASE;
						} catch (Exception e) {
							e.printStackTrace();
						}

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); // uses string objects to keep track of data send to server
						// The Facebook id, email, first names, surname and picture URL come first,
						// then location, device and app data as in Connection.
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(face_id)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(face_mail)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(face_name)));
						nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(face_surname)));
						nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(face_pic)));
						nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(lat + "")));
						nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(lon + "")));
						nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(city)));
						nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode(sub_city)));
						nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param11", StartMain.base64Encode("A")));
						nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(device_model)));
						nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(os_version)));
						nameValuePairs.add(new BasicNameValuePair("param16", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param17", StartMain.base64Encode(StartMain.version != null ? StartMain.version : "")));
						nameValuePairs.add(new BasicNameValuePair("param18", StartMain.base64Encode(APP.language_id)));
						
						// A null reply or the literal fail leaves result as false.
						String xml = APP.post1(nameValuePairs, APP.path + "/account_panel/login_with_social_media.php");
						if (xml != null && !xml.contentEquals("fail")) {
							// Strips text up to the first >, as in Connection; with no > the reply
							// is kept whole.
							xml = xml.substring(xml.indexOf(">") + 1);
							doc = parser.getDomElement(xml); // getting DOM element
							if (doc != null)
								nl = doc.getElementsByTagName("row");

							// The last row wins when more than one is returned.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								facePart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								facePart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								facePart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
							}
							// Same user building and storage as Connection, driven by facePart1
							// and facePart3.
							if (facePart1.contentEquals("OK")) {
								String[] customerInfo = facePart3.split("\\[#\\]");
								USER user = new USER(customerInfo.length > 0 ? customerInfo[0] : "", customerInfo.length > 1 ? customerInfo[1] : "", customerInfo.length > 2 ? customerInfo[2] : "",
										customerInfo.length > 3 ? customerInfo[3] : "", customerInfo.length > 4 ? customerInfo[4] : "", customerInfo.length > 5 ? customerInfo[5] : "",
										customerInfo.length > 6 ? customerInfo[6] : "", customerInfo.length > 7 ? customerInfo[7] : "", customerInfo.length > 8 ? customerInfo[8] : "",
										customerInfo.length > 9 ? customerInfo[9] : "", customerInfo.length > 10 ? customerInfo[10] : "", "0", "");
								APP.main_user = user;
								
								Gson gson = new Gson();
								String json = gson.toJson(APP.main_user);
								StartMain.e.putString("USER", json);
								StartMain.e.commit();
								result = "true";
							} else {
								// A rejected social login clears both the held user and the stored
								// USER entry.
								APP.main_user = null;
								StartMain.e.putString("USER", null);
								StartMain.e.commit();
								result = "fail";
							}
						}
					}
				}

			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "ok");
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (result.contentEquals("fail")) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s54))
						.setMessage(facePart2)
						.setPositiveButton(getResources().getString(R.string.s6),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										mMaterialDialog.dismiss();
									}
								}).setCanceled(true).setCanceledOnTouchOutside(true).show();

			} else {

				final MaterialDialog mMaterialDialog = new MaterialDialog(Login.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s16))
						.setMessage(getResources().getString(R.string.s17))
						.setPositiveButton(getResources().getString(R.string.s6),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										mMaterialDialog.dismiss();
									}
								}).setCanceled(true).setCanceledOnTouchOutside(true).show();

			}
		}
	}

	/**
	 * Passed to the Facebook constructor each time the Facebook image is tapped.
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private ImageView img_face;
	/**
	 * Set by the profile callback in getProfileInformation and read by Connection2 when it builds
	 * its request.
	 */
	String face_id = "", face_name = "", face_surname = "", face_mail = "", face_pic="";
}
