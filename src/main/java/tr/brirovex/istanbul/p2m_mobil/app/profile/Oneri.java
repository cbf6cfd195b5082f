/*
 * Sends a free-text message typed by the user to the server and shows the server's reply in a
 * dialog. onCreate reads call_type and picks the context used for dialogs. Each onResume sets the
 * layout and calls componenets, which wires the back and send controls. Sending requires text that
 * is not blank; ConnectionMail then checks that APP.online reads "ONLINE", calls postMail with the
 * user's details, message and language id, and parses the reply into respPart1 and respPart2. The
 * keyboard is hidden on every exit path and on pause.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Oneri extends ActivityGroup{
	private String call_type;
	/**
	 * This activity when call_type is "0", otherwise the parent activity that hosts it; it is used
	 * for dialogs and the input service.
	 */
	Activity mActivity;
	private LinearLayout top_left, top_right;
	private TransparentProgressDialog pd;
	MyTextView tv2;
	ActionEditText etUser;
	/**
	 * Decoded part1 and part2 of the last reply row; part2 is the dialog text on both success and
	 * failure.
	 */
	public String respPart1, respPart2;
	/**
	 * Appended to APP.path to form the post address.
	 */
	private String URL_MAIL = "/account_panel/send_proposal.php";
	/**
	 * Text taken from etUser when the send control is tapped; postMail reads it later on the
	 * worker thread.
	 */
	public String message;
	
	@Override
	public void onBackPressed() 
	{
		// etUser is assigned in onResume, which always runs before back or pause handling.
		hideKeyboard(etUser);
		if (call_type.contentEquals("0"))
			finish();
		else
			ParentProfil.group.back();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	hideKeyboard(etUser);
 			if (call_type.contentEquals("0"))
 				finish();
 			else
 				ParentProfil.group.back();
        	
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
	
	/**
	 * A new layout and a new etUser are built on every resume, so typed text does not carry over.
	 */
	public void onResume()
    {
        super.onResume();
        setContentView(R.layout.oneri);
		componenets();
    }
	
	@Override
	protected void onPause() {
		hideKeyboard(etUser);
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The intent must carry extras with call_type; otherwise this line throws.
		call_type = intent.getExtras().getString("call_type");
		
		if (call_type.contentEquals("0"))
			mActivity = Oneri.this;
		else	 
			mActivity = getParent();
	}
	
	/**
	 * Closes the soft keyboard through mActivity's input service, using the field's window token.
	 */
	private void hideKeyboard(EditText et)
	{
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	private void componenets()
	{
		// A new progress dialog on each resume, tied to mActivity.
		pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
		
		tv2 = (MyTextView)findViewById(R.id.tv2);
		tv2.setText(getString(R.string.s117));
		
		etUser = (ActionEditText)findViewById(R.id.etUser);
		etUser.setHint(this.getResources().getString(R.string.s118));
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) 
            {
            	hideKeyboard(etUser);
           		if (call_type.contentEquals("0"))
           			finish();
           		else
           			ParentProfil.group.back();
            }
        });
        
        top_right = (LinearLayout)findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0){
            	message = etUser.getText().toString();
            	// Text with only whitespace counts as empty and shows a warning dialog instead of
            	// sending. The untrimmed text is what gets sent.
            	if (message.trim().length()>0)
     			{
            		pd.show();
 					new ConnectionMail().execute("");
     			}
            	else
            	{
            		final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
     			    mMaterialDialog.setTitle(getString(R.string.s49))
     			        .setMessage(getString(R.string.s50))
     			        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
     			            @Override
     			            public void onClick(View v) {
     			                mMaterialDialog.dismiss();
     			            }
     			        }).setCanceled(true).setCanceledOnTouchOutside(true)
     				    .show();
            	}
            }
        });
	}
	
	/**
	 * Posts five Base64 fields as UTF-8 form data to APP.path plus URL_MAIL and returns the reply
	 * body, or "fail" on a protocol or I/O error. Name and surname are joined by one space, so "A"
	 * and "B" become "A B" before encoding. The request blocks, so this runs only from
	 * ConnectionMail's background thread.
	 */
	public String postMail()
	{
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(APP.path + URL_MAIL);
        String response = null;
        try 
        {
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.name + " " + APP.main_user.surname)));
        	nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.main_user.phone)));
        	nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(APP.main_user.email)));
        	nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(message)));
        	nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.language_id)));
        	
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        	
        	HttpResponse response_ = httpclient.execute(httppost);
        	response = EntityUtils.toString(response_.getEntity(), "UTF-8");
        } 
        catch (ClientProtocolException e) 
        {
        	e.printStackTrace();
        	response = "fail";
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
        	response = "fail";
        }
		return response;
	}
	
    /**
     * Returns "true" when the last row's part1 decodes to "OK", "hata" for any other reply or a
     * failed post, and "false" when the server is not online or any step throws.
     */
    private class ConnectionMail extends AsyncTask<String, Void, String>
    {
    	
    	protected String doInBackground(String... args){
			String val="false";
    		try{
				String link = APP.online;
				URL url = new URL(link);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000 );
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				
				if (webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					Document doc = null;
					NodeList nl = null;
					
					String resp = postMail();
					if (resp != null && !resp.contentEquals("fail"))
					{
						// Skips up to the first '>' before parsing; with no '>' indexOf gives -1
						// and the whole reply is parsed.
						String reResp = resp.substring(resp.indexOf(">")+1, resp.length());
			        	doc = parser.getDomElement(reResp);
			        	if (doc!=null)
			        		nl = doc.getElementsByTagName("row");
			        	
			        	// Each row overwrites both parts, so only the last row counts; a reply
			        	// without rows reads as an empty one. part2 holds the server's message text.
			        	respPart1 = respPart2 = "";
			        	// When parsing fails, nl stays null and this loop throws, so the result
			        	// becomes "false".
			        	for (int i = 0; i < nl.getLength(); i++) 
			        	{  
	                        Element e = (Element) nl.item(i);
	                        respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
	                        respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
	                	}
			        	if (respPart1.contentEquals("OK"))
			        		return "true";
			        	else
			        		return "hata";
					}
					else
						val = "hata";
				}
				else
					val = "false";
					
			}catch(Exception e){}
			return val;
		}
    	
		protected void onPostExecute(String result)
		{
			if (pd != null)
				pd.dismiss();
			// Both branches show respPart2. When the task stops before parsing, it still holds the
			// previous send's text, or null if no send has parsed yet.
			if (result.contentEquals("true"))
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
			    mMaterialDialog.setTitle(getString(R.string.s184))
			        .setMessage(respPart2)
			        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                mMaterialDialog.dismiss();
			            }
			        }).setCanceled(true).setCanceledOnTouchOutside(true)
				    .show();
			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
			    mMaterialDialog.setTitle(getString(R.string.s54))
			        .setMessage(respPart2)
			        .setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                mMaterialDialog.dismiss();
			            }
			        }).setCanceled(true).setCanceledOnTouchOutside(true)
				    .show();
			}
			
		}
	}
}
