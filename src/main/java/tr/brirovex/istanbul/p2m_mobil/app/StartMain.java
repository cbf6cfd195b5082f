/*
 * Runs at launch and decides where the app goes next: an update screen, a repair screen, a welcome
 * pager, login, or the main menu. onCreate shows a progress dialog and starts Connection, which
 * checks a status page and fetches the intro texts, the server version and any repair message. If
 * that result is "true" and a stored user has a valid email and a password, Connection2 logs in
 * again. Otherwise start() picks the pager or Login. Results from Login and NewUser come back
 * through onActivityResult. The "welcome" preference records whether the pager should show on the
 * next launch.
 */
package tr.brirovex.istanbul.p2m_mobil.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.DynamicViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.Repair;
import tr.brirovex.istanbul.p2m_mobil.USER;
import tr.brirovex.istanbul.p2m_mobil.UpdateApp;
import tr.brirovex.istanbul.p2m_mobil.app.user.Login;
import tr.brirovex.istanbul.p2m_mobil.app.user.NewUser;

public class StartMain extends FragmentActivity {

	/**
	 * Filled in onCreate; its versionName becomes version.
	 */
	public static PackageInfo pInfo = null;
	/**
	 * version is compared with the server's part4 and sent to login as param14.
	 */
	public static String version, user_id;
	/**
	 * Single editor on the "myPrefs" file, created in onCreate; every preference write in this
	 * class goes through it and then commits.
	 */
	public static SharedPreferences.Editor e;
	/**
	 * Filled by Connection by splitting the decoded part2 value on the literal "[##]".
	 */
	public static String[] part2;
	/**
	 * One entry per welcome page, each shaped "title[#]description", from the decoded part1 split
	 * on "[##]".
	 */
	public String[] part1;
	private boolean showWelcome;
	private Dialog welcomeDialog;
	SharedPreferences myPrefs;
	private TransparentProgressDialog pd;
	/**
	 * Holds "yes" or "no"; it defaults to "yes" when the preference is absent, so a first launch
	 * shows the pager.
	 */
	public static String welcome;
	/**
	 * Sent to login as text, so the initial 0 goes out as "0.0" before encoding.
	 */
	private double lat=0, lon=0;
	private String city="", sub_city="";
	/**
	 * respPart1 is the login status and respPart2 the "[#]"-joined user fields; part3 is the
	 * repair message and part4 the server's current version.
	 */
	public String respPart1, respPart2, part3, part4;
	public static String android_id = "NOT_PERMITED";
	int seleected_pos = 0;
	private DynamicViewPager mJazzy;
    /**
     * Parallel arrays with the same length as part1, indexed by pager position.
     */
    private String[] titles, descriptions;
	private GPSTracker gps;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		pInfo = null;
		try {
			// The activity's own package is looked up so that versionName can be read.
			pInfo =  getPackageManager().getPackageInfo( getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		
		// Created once so that the network tasks and result handlers share one editor.
		e = myPrefs.edit();
		
		version = pInfo.versionName;
		welcome = myPrefs.getString("welcome", "yes");
		
		gps = new GPSTracker(StartMain.this);
		
		// Shown before the first request; the two onPostExecute handlers dismiss it.
		pd = new TransparentProgressDialog(StartMain.this, getResources().getString(R.string.s1), true);
		pd.show();		
		new Connection().execute("IMAGE_IDS");
	}

	@SuppressLint("NewApi")
	public String getDeviceId(Context context) {
	     
	    // Returns the telephony device id, or Build.SERIAL when that id is null.
	    TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String szImei = TelephonyMgr.getDeviceId(); 
	    
	    if(szImei == null){
	    	szImei = android.os.Build.SERIAL;
	    }
	 
	    return szImei;
	}
	
	
	public void start(){

		// Only the exact value "yes" shows the pager; "no" and any other value go to Login.
		if(welcome.contentEquals("yes")) showWelcome = true;
		else if(welcome.contentEquals("no")) showWelcome = false;
		else showWelcome = false;
		
		
		if(showWelcome)
			welcome();
		else{
			//Show Login Screen
			Intent i = new Intent(StartMain.this, Login.class);
			// Request code 1 is handled in onActivityResult; cancelling there finishes this
			// activity.
			startActivityForResult(i, 1);
		}
	}
	
	private void welcome(){
		
		// A full-screen dialog hosts the pager instead of a separate activity.
		welcomeDialog = new Dialog(StartMain.this, android.R.style.Theme_Black_NoTitleBar);
		welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.welcome2);
		welcomeDialog.setCancelable(true);
		welcomeDialog.setCanceledOnTouchOutside(false);
		// Returns true for every key, so the dialog consumes all keys; Back finishes the whole
		// activity rather than only closing the dialog.
		welcomeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {



			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				
				if(keyCode == KeyEvent.KEYCODE_BACK){
					
					finish();
				}
				
				return true;
			}
		});
		
        // Needs part1 from a finished Connection.
        titles = new String[part1.length];
        descriptions = new String[part1.length];
        
        for(int i=0; i<part1.length; i++){
        	
        	// Splits on the literal "[#]", e.g. "Hi[#]Text here" gives title "Hi" and description
        	// "Text here".
        	String[] info = part1[i].split("\\[#\\]");
        	titles[i] = info[0];
        	descriptions[i] = info[1];
        }

        mJazzy = (DynamicViewPager) welcomeDialog.findViewById(R.id.jazzy_pager);
        
        mJazzy.setMaxPages(titles.length);
        mJazzy.setBackgroundAsset(R.drawable.background);
        
        mJazzy.setAdapter(new pageAdapter());
        CirclePageIndicator circleIndicator = (CirclePageIndicator) welcomeDialog.findViewById(R.id.indicator);
        circleIndicator.setViewPager(mJazzy);
        // Keeps every page alive, so pages are not destroyed and rebuilt while swiping.
        mJazzy.setOffscreenPageLimit(titles.length);
        welcomeDialog.show();
	}
	
	private void startMenu(){

		Intent i = new Intent(StartMain.this, Main.class);
		startActivity(i);
		// Finishing removes this screen from the back stack, so Back from Main does not return
		// here.
		finish();
	}
	
	public static String base64Decode(String text){
		
		// Decodes Base64 to UTF-8 text; if UTF-8 is unsupported the result is the marker "fail".
		byte[] data1 = Base64.decode(text, Base64.DEFAULT);
		String text1 = "";
		try {
			text1 = new String(data1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			text1 = "fail";
		}
		
		return text1;
	}
	
	public static String base64Encode(String text){
		
		byte[] data = null;
		try {
			data = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
		// Base64.DEFAULT wraps long output and ends it with a newline, so "A" encodes to "QQ=="
		// followed by a line break.
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		
		return base64;
	}
	
	public boolean isValidEmail(CharSequence target) {
		// Null or empty input is rejected before the pattern match.
		if (TextUtils.isEmpty(target)) 
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Check which request we're responding to
		if (requestCode == 2) {
			
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {

				// A RESULT_OK reply must carry a "mes" extra; "ok" saves welcome as "no" and opens
				// the menu, and "new" replays the pager.
				String mes = data.getStringExtra("mes");

				if (mes.contentEquals("ok")) {

					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();
				} else if (mes.contentEquals("new")) {

					welcome = "yes";
					e.putString("welcome", "yes");
					e.commit();
					welcome();
				}else{
					
					// Any other message still counts as a finished sign-up: it is shown in a
					// dialog, and dismissing that dialog opens the menu.
					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(getResources().getString(R.string.s36)).setMessage(mes).setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {

					    @Override
					    public void onClick(View v) {
					        mMaterialDialog.dismiss();
					        
					        startMenu();
					    }
					}).setCanceled(true).setCanceledOnTouchOutside(true).show();
					
					
					

				}
			}
			// Cancelling this screen returns the user to the pager.
			if (resultCode == RESULT_CANCELED) {
				welcome();
			}
		}
		
		// Request code 1 comes from Login; a message other than "ok" or "new" does nothing here.
		if (requestCode == 1) {
			
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {

				String mes = data.getStringExtra("mes");
				
				if (mes.contentEquals("ok")) {

					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();
				} else if (mes.contentEquals("new")) {

					welcome = "yes";
					e.putString("welcome", "yes");
					e.commit();
					welcome();
				}
			}
			if (resultCode == RESULT_CANCELED) {
				// Cancelling Login closes the app.
				finish();
			}
		}
		
		// Only "ok" acts; any other message leaves the screen as it is, and a cancel reopens the
		// pager.
		if (requestCode == 3) {
			
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				
				String mes = data.getStringExtra("mes");
				
				if (mes.contentEquals("ok")) {

					welcome = "no";
					e.putString("welcome", "no");
					e.commit();
					startMenu();
				} 
			}
			if (resultCode == RESULT_CANCELED) {
				welcome();
			}
		}
	}
	
	private class pageAdapter extends PagerAdapter{
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
      
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each page is inflated fresh from welcome_row2 and filled with the text for its
            // position.
            View vi = inflater.inflate(R.layout.welcome_row2, null);
            
			MyTextView wt = (MyTextView) vi.findViewById(R.id.wt);
			MyTextView wd = (MyTextView) vi.findViewById(R.id.wd);
			LinearLayout lay_basla = (LinearLayout) vi.findViewById(R.id.lay_basla);
			
			lay_basla.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // The start button closes the pager and opens NewUser with request code 2.
					 welcomeDialog.dismiss();
					//Show New User Screen
					Intent i = new Intent(StartMain.this, NewUser.class);
					startActivityForResult(i, 2);
				}
			});
			
			// The start button appears only on the last page, e.g. with 3 titles only position 2
			// shows it.
			if(position != titles.length-1)
				lay_basla.setVisibility(View.GONE);
			else
				lay_basla.setVisibility(View.VISIBLE);

			wt.setText(titles[position]);
			wd.setText(descriptions[position]);

            container.addView(vi);
            
            return vi;
        }

		@Override
		public boolean isViewFromObject(View view, Object object) { 
			// The page view itself serves as the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The cast expects the root of welcome_row2 to be a LinearLayout.
			container.removeView((LinearLayout) obj);
		}
		
		@Override
		public int getCount() {
			return titles.length;
		}
		
	}	
	
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String s = "false";
			try {
				String link = APP.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The read timeout is 10 s and the connect timeout 15 s; a timeout ends in the
				// catch and leaves "false".
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Starts the query
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				
				// Lines are joined without separators, so the body must read exactly "ONLINE" for
				// the check to pass.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					
					XMLParser parser = new XMLParser();  
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    	
					// Every parameter value is Base64-encoded before posting.
					nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(android_id)));
					nameValuePairs.add(new BasicNameValuePair("param2", base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(APP.language_id)));

					String xml = APP.post1(nameValuePairs, APP.path+"/get_intro_screen_items.php");
					if(xml!=null && !xml.contentEquals("fail")){
						// Drops everything up to and including the first '>'; if there is none,
						// indexOf gives -1 and substring(0) keeps the whole string.
						String responseBody = xml.substring(xml.indexOf(">")+1);
						Document doc = parser.getDomElement(responseBody);
						NodeList nl = doc.getElementsByTagName ("row");
						if (nl!=null){
							// With several rows, the values from the last row are the ones kept.
							for (int i=0; i<nl.getLength(); i++){
								Element e = (Element)nl.item(i);
								part1 = base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
								part2 = base64Decode(parser.getValue(e, "part2")).split("\\[##\\]");

								part3 = base64Decode(parser.getValue(e, "part3"));
								part4 = base64Decode(parser.getValue(e, "part4"));
							}
							
							// An empty repair message plus a matching version gives "true", and a
							// different version gives "version". A non-empty repair message gives
							// "repair". A failed post gives "bos" and a status other than ONLINE
							// gives "hata".
							if(part3.contentEquals("")){
								if(part4.contentEquals(version))
									s = "true";
								else
									s = "version";
							}
							else if(!part3.contentEquals("")){
								s = "repair";
							}
							else s = "hata";
						} else s = "hata";
						
					} else s = "bos";
					
				}
				else{
					//No connection to server			
					s = "hata";
				}
				
			} catch (Exception e) {
				//No connection to server
			}
			
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Any result other than "true", "version" or "repair" falls through to the retry
			// dialog.
			if(result.contentEquals("true")){
				
				// Without a stored user id, the flow goes straight to the pager or Login.
				if(APP.main_user == null || APP.main_user.id == null || APP.main_user.id.isEmpty()) 
				{
					if(pd != null)
						pd.dismiss();
					start();
				}
				else{

					if(pd != null)
						pd.dismiss();

					// A missing email or password, or an email that fails the pattern, sends the
					// user to start() instead of logging in again.
					if(APP.main_user.email == null || APP.main_user.email.length() <= 0)
						start();					
					else if(APP.main_user.pass == null || APP.main_user.pass.length() <= 0)
						start();					
					else{



						if(!isValidEmail(APP.main_user.email)){
							
							start();
							
						}else{
							
							// The dialog was just dismissed, so it is shown again for the login
							// request.
							pd.show();
							new Connection2().execute("IMAGE_IDS");
						}
					
					}
				}			

			}else if(result.contentEquals("version")){
				
				if(pd != null)
					pd.dismiss();
				
				Intent i = new Intent(StartMain.this, UpdateApp.class);
				startActivity(i);
				finish();
			}
			else if(result.contentEquals("repair")){
				
				if(pd != null)
					pd.dismiss();
				Intent i = new Intent(StartMain.this, Repair.class);
				// The server's repair text is handed to the Repair screen as "message".
				i.putExtra("message", part3);
				startActivity(i);
				finish();
			}
			else{
				
				if(pd != null)
					pd.dismiss();
				
				// The positive button dismisses the dialog and runs Connection again; the negative
				// button closes the app.
				final MaterialDialog mMaterialDialog = new MaterialDialog(StartMain.this);
				mMaterialDialog.setTitle(getResources().getString(R.string.s16)).setMessage(getResources().getString(R.string.s17)).setPositiveButton(getResources().getString(R.string.s18), new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				        mMaterialDialog.dismiss();
				        pd.show();
						new Connection().execute("IMAGE_IDS");
				    }
				}).setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {                
				    	mMaterialDialog.dismiss();  
				        finish();
				    }
				}).show();
				
			}
		}
	}
	
	
	public static String formatFigureTwoPlaces(Double value) {
		// Always shows two decimals with '.' whatever the locale, e.g. 5 gives "5.00" and 0.5
		// gives "0.50"; the pattern has no grouping.
		DecimalFormat myFormatter = new DecimalFormat("##0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		myFormatter.setMaximumFractionDigits(2);
		myFormatter.setMinimumFractionDigits(2);
		myFormatter.setDecimalFormatSymbols(dfs);
		return myFormatter.format(value);
	}
	
	public static String formatFigureOnePlaces(Double value) {
		// Same as the two-place version with one decimal, e.g. 2 gives "2.0" and 0.25 rounds
		// half-even to "0.2".
		DecimalFormat myFormatter = new DecimalFormat("##0.0");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		myFormatter.setMaximumFractionDigits(1);
		myFormatter.setMinimumFractionDigits(1);
		myFormatter.setDecimalFormatSymbols(dfs);
		return myFormatter.format(value);
	}
	
	
	private class Connection2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			
			String s = "false";
			try {

				String link = APP.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Starts the query
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){


					XMLParser parser = new XMLParser();
					NodeList nl = null;
					String device_model = "";
					String os_version = "";	

					try{
						// Sent as the maker and model joined by one space; if reading them throws,
						// both fields stay empty.
						device_model = Build.MANUFACTURER+" "+Build.MODEL;
						os_version = Build.VERSION.RELEASE;
					}catch(Exception ex){ex.printStackTrace();}


					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					// The stored email and password are resent together with location, device and
					// version details.
					nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(APP.main_user.email)));
					nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(APP.main_user.pass)));
					nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(""+lat)));
					nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(""+lon)));
					nameValuePairs.add(new BasicNameValuePair("param5", base64Encode(city)));
					nameValuePairs.add(new BasicNameValuePair("param6", base64Encode(sub_city)));
					nameValuePairs.add(new BasicNameValuePair("param7", base64Encode(android_id)));
					nameValuePairs.add(new BasicNameValuePair("param8", base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param9", base64Encode(android_id)));
					nameValuePairs.add(new BasicNameValuePair("param10", base64Encode(device_model)));
					nameValuePairs.add(new BasicNameValuePair("param12", base64Encode(os_version)));
					nameValuePairs.add(new BasicNameValuePair("param13", base64Encode(android_id)));
					nameValuePairs.add(new BasicNameValuePair("param14", base64Encode(version != null ? version : "") ));


					String xml = APP.post1(nameValuePairs, APP.path+"/account_panel/login.php");
					if(xml!=null && !xml.contentEquals("fail")){
						String responseBody = xml.substring(xml.indexOf(">")+1);
						Document doc = parser.getDomElement(responseBody);

						if(doc != null) nl = doc.getElementsByTagName("row");

						for (int i=0; i<nl.getLength(); i++){
							Element e = (Element)nl.item(i);
							// Only part1, the status, and part3, the user fields, are read from
							// each row.
							respPart1 = base64Decode(parser.getValue(e, "part1")); 							
							respPart2 = base64Decode(parser.getValue(e, "part3"));
						}

						if(respPart1.contentEquals("OK")){

						
							String[] customerInfo = respPart2.split("\\[#\\]");
							USER user = new USER(
									customerInfo.length > 0 ? customerInfo[0] : "", //id
									customerInfo.length > 1 ? customerInfo[1] : "",
									customerInfo.length > 2 ? customerInfo[2] : "",
									customerInfo.length > 3 ? customerInfo[3] : "",
									customerInfo.length > 4 ? customerInfo[4] : "",
									customerInfo.length > 5 ? customerInfo[5] : "",
									customerInfo.length > 6 ? customerInfo[6] : "",
									customerInfo.length > 7 ? customerInfo[7] : "",
									customerInfo.length > 8 ? customerInfo[8] : "",
									customerInfo.length > 9 ? customerInfo[9] : "",
									customerInfo.length > 10 ? customerInfo[10] : "", //index 10 
											APP.main_user.sim_type, APP.main_user.sim_name);


							// sim_type and sim_name are carried over from the previous user before
							// it is replaced.
							APP.main_user = user;
							
							//Save User
	    					Gson gson = new Gson();
	    					String json = gson.toJson(user);	    							    					
	    					// The user is saved as JSON under "USER", and the pager is turned off
	    					// for later launches.
	    					e.putString("USER", json);
	    					welcome = "no";
	    					e.putString("welcome", "no");
	    					e.commit();
							s = "true";
						}
						else{
							
							// A status other than "OK" clears both the in-memory and the stored
							// user, so the next launch skips the automatic login.
							APP.main_user = null;
							e.putString("USER", null);
	    					e.commit();
							s = "fail";
						}
					} else{
						
						s = "false";
					}
				}

				else s = "false";

			} catch (Exception e) {
				// An exception returns whatever status was set so far, which is "false" unless a
				// branch already changed it.
				return s;
			}

			
			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			if(pd != null)
				pd.dismiss();

			// Any result other than "true" goes through start(), which leads to the pager or
			// Login.
			if(result.contentEquals("true")){
				startMenu();
			}
			else{
				
				start();
			}
		}
	}
	
}
