/*
 * Shows the signed-in user's notifications as a list and lets the user remove them one at a time.
 * Each resume shows a progress dialog and runs ConnectionNotifications. That task checks that the
 * APP.online page reads "ONLINE", posts the user id to get_notifications.php and splits the
 * decoded reply into BildirimlerItem objects in arraylist; its onPostExecute then builds the
 * layout through componenets. In edit mode each row shows a remove control, which records the row
 * in selected_pos and selected_item and starts ConnectionRemove; on success that task drops the
 * entry from arraylist. A call_type of "0" means the screen runs on its own and closes with
 * finish, and any other value steps back through ParentProfil.group.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

import tr.brirovex.classes.BildirimlerItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.USER;

public class BildirimlerProfil extends Activity 
{
	/**
	 * Decoded part1 of the last row in the latest server reply; both background tasks overwrite
	 * it.
	 */
	public String respPart1;
	/**
	 * Context for dialogs and the adapter: this activity when call_type is "0", otherwise the
	 * parent activity that hosts it.
	 */
	private Activity mActivity;
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor e;
	private LinearLayout top_left, top_right;
	private String call_type;
	private TransparentProgressDialog pd;
	private ListView list;
	private NotificationAdapter adapter;
	/**
	 * Notifications from the last successful load, replaced by a new list on each load and handed
	 * to the adapter as its backing list.
	 */
	ArrayList<BildirimlerItem> arraylist;
	private MyTextView tv_edit;
	String user_id;
	/**
	 * True while rows show their remove control; top_right toggles it.
	 */
	boolean edit = false;
	BildirimlerItem selected_item;
	private USER main_user;
	/**
	 * Position and item of the row whose remove control was tapped last; ConnectionRemove sends
	 * the item's id and its onPostExecute removes this position.
	 */
	int selected_pos;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (call_type.contentEquals("0"))
			finish();
		else
			ParentProfil.group.back();
	}

	@Override
	public void onResume()
	{
		super.onResume();
      	
		// The dialog is created once and reused, because onResume runs again each time the screen
		// comes back.
		if (pd == null)
			pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
		pd.show();
		// The task does not read its argument, so a full reload runs on every resume.
		new ConnectionNotifications().execute("");
		 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean res;
        
        // Back is consumed here, so it either closes the screen or steps the hosting group back,
        // and the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
     	      if (call_type.contentEquals("0"))
  				finish();
  			else
  				ParentProfil.group.back();
            res = true;
        } 
        else 
        {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
        e = myPrefs.edit(); 
        
        user_id = myPrefs.getString("user_id", null);
        
 		Intent intent = getIntent();
 		// The intent must carry extras with call_type; otherwise this line throws before the
 		// screen is set up.
 		call_type = intent.getExtras().getString("call_type");
 		
 		if (call_type.contentEquals("0"))
 			mActivity = BildirimlerProfil.this;
 		else	 
 			mActivity = getParent();
    }
	
	/**
	 * Called only from ConnectionNotifications.onPostExecute, so the screen has no content until
	 * the first load ends. Each call sets the content view again and builds a fresh adapter over
	 * the current arraylist.
	 */
	private void componenets()
    {
		this.setContentView(R.layout.bildirimler);
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	if (call_type.contentEquals("0"))
	       				finish();
	       			else
	       				ParentProfil.group.back();
	            }
	        });
        
        top_right = (LinearLayout)findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0)
	            {
	            	// Flips edit mode and its label, then refreshes the list so getView shows or
	            	// hides each row's remove control.
	            	if (edit)
	            	{
	            		edit = false;
	            		tv_edit.setText(getString(R.string.s4));
	            	}
	            	else
	            	{
	            		edit = true;
	            		tv_edit.setText(getString(R.string.s15));
	            	}
	            	adapter.notifyDataSetChanged();
	            }
	        });
        
        tv_edit = (MyTextView)findViewById(R.id.tv_edit);
		
		list = (ListView)findViewById(R.id.list);
		// An empty arraylist, as left by the "bos" result, shows empty_list_view instead of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new NotificationAdapter(mActivity, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
    }
	
	/**
	 * Decodes Base64 text and reads the bytes as UTF-8; it returns "fail" only if UTF-8 is
	 * unsupported. Malformed input makes Base64.decode throw instead.
	 */
	public String base64Decode(String s)
	{
		String strDecoded="fail";
		
		try 
		{
			byte[] data = Base64.decode(s, Base64.DEFAULT);
			strDecoded = new String(data, "UTF-8");

		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
    	return strDecoded;
	}
	
	/**
	 * Base64-encodes the UTF-8 bytes of s. Base64.DEFAULT appends a line break, so "12" gives
	 * "MTI=" followed by a newline.
	 */
	public String base64Encode(String s)
	{
		String strEncoded=null;
		byte[] data = null;    
		try {
			data = s.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
	    strEncoded = Base64.encodeToString(data, Base64.DEFAULT);
	    return strEncoded;
	}
	
	/**
	 * Loads the notifications and reports "true", "bos" when the decoded reply is empty, "hata"
	 * when the post fails, or "false" when the server is not online or any step throws.
	 */
	private class ConnectionNotifications extends AsyncTask<String, Void, String>
    {
    	
    	protected String doInBackground(String... args){
			String val="false";
    		try{
				// The notification request is sent only if the joined lines of the APP.online page
				// equal "ONLINE" exactly.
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
				
				// Line breaks are dropped, so a page of "ONLINE" plus a newline still matches.
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				
				if (webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					Document doc = null;
					NodeList nl = null;
					
					Gson gson = new Gson();
			     	 
			       	// The user comes from the JSON stored under "USER". If the key is absent
			       	// main_user keeps its old value, and if that is null the id lookup throws and
			       	// the task returns "false".
			       	String json = myPrefs.getString("USER", null);
			   		if (json != null)
			   			main_user = gson.fromJson(json, USER.class);
			   		
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        	nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.id)));
		        	String resp = APP.post1(nameValuePairs, APP.path + "/get_notifications.php");
					if (resp != null && !resp.contentEquals("fail"))
					{
						arraylist = new ArrayList<BildirimlerItem>();
						// Drops everything up to the first '>' before parsing. With no '>' at all,
						// indexOf gives -1 and the whole reply is kept.
						String reResp = resp.substring(resp.indexOf(">")+1, resp.length());
			        	doc = parser.getDomElement(reResp);
			        	if (doc!=null)
			        		nl = doc.getElementsByTagName("row");
			        	
			        	// Each row overwrites respPart1, so only the last row's part1 is used; a reply
			        	// without rows reads as an empty one.
			        	respPart1 = "";
			        	// When parsing fails, nl stays null and this loop throws, so the result is
			        	// "false".
			        	for (int i = 0; i < nl.getLength(); i++) 
			        	{  
	                        Element e = (Element) nl.item(i);
	                        respPart1 = base64Decode(parser.getValue(e, "part1"));
	                	}
			        	
			        	if (respPart1 == null || respPart1.contentEquals(""))
			        		return "bos";
			        	
			        	// Entries are split on [##] and fields on [#]. For example,
			        	// "a[#]b[#]c[#]d[##]e[#]f[#]g[#]h" gives two items. Each entry needs at
			        	// least four fields, passed in order to the constructor; an entry with
			        	// fewer throws and the task ends with "false".
			        	String [] info = respPart1.split("\\[##\\]");
			        	
						for (int i=0; i<info.length; i++)
						{
							String [] temp = info[i].split("\\[#\\]");
							BildirimlerItem wp = new BildirimlerItem(temp[0], temp[1], temp[2], temp[3]);
							arraylist.add(wp);
						}
						val = "true";
					}
					else
						val = "hata";
				}
				else
					val = "false";
					
			}catch(Exception e){}
			return val;
		}
    	
		/**
		 * Any result other than "true" or "bos" offers a retry, which runs the same load again, or
		 * leaves the screen as its back button does.
		 */
		protected void onPostExecute(String result)
		{
			if (pd != null)
				pd.dismiss();
			// Both "true" and "bos" build the screen; "bos" leaves it showing an empty list.
			if (result.contentEquals("true") || result.contentEquals("bos"))
			{
				componenets();
			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
			    mMaterialDialog.setTitle(getString(R.string.s16))
			        .setMessage(getString(R.string.s17))
			        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                mMaterialDialog.dismiss();
			                // pd was created in onResume before this task ran, so it is set here.
			                pd.show();
							new ConnectionNotifications().execute("IMAGE_IDS");
			            }
			        }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                mMaterialDialog.dismiss();
			                if (call_type.contentEquals("0"))
			                	finish();
			                else
			                	ParentProfil.group.back();
			            }
			        })
				    .show();
			}
			
		}
	}
    
    /**
     * Removes selected_item on the server for main_user, which a previous load must have set.
     * Returns "true" only when the last row's part1 decodes to "OK", "bos" for any other decoded
     * reply, and "hata" or "false" under the same rules as the load.
     */
    private class ConnectionRemove extends AsyncTask<String, Void, String>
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
					
			    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        	nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.id)));
		        	nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(selected_item.getId())));
		        	
					String resp = APP.post1(nameValuePairs, APP.path + "/remove_notification.php");
					if (resp != null && !resp.contentEquals("fail"))
					{
						String reResp = resp.substring(resp.indexOf(">")+1, resp.length());
			        	doc = parser.getDomElement(reResp);
			        	if (doc!=null)
			        		nl = doc.getElementsByTagName("row");
			        	
			        	respPart1 = "";
			        	for (int i = 0; i < nl.getLength(); i++) 
			        	{  
	                        Element e = (Element) nl.item(i);
	                        respPart1 = base64Decode(parser.getValue(e, "part1"));
	                	}
			        	if (respPart1.contentEquals("OK"))
			        		return "true";
			        	else
			        		return "bos";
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
			if (result.contentEquals("true"))
			{
				// selected_pos was stored when the row was tapped. A new adapter is built so its
				// internal copy of the list matches as well.
				arraylist.remove(selected_pos);
				adapter = new NotificationAdapter(mActivity, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
			    mMaterialDialog.setTitle(getString(R.string.s54))
			        .setMessage(getString(R.string.s17))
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
    
    /**
     * Rows read notifications, which is the caller's list itself and not a copy. Changes to
     * the activity's arraylist therefore appear after a refresh.
     */
    public class NotificationAdapter extends BaseAdapter
    {
    	
        Context mContext;
        private LayoutInflater inflater = null;
        private List<BildirimlerItem> notifications = null;
        /**
         * A copy of the list taken at construction; the methods shown here read notifications
         * instead.
         */
        private ArrayList<BildirimlerItem> arraylist;
        private Activity activity;
        
        public NotificationAdapter(Context context, List<BildirimlerItem> notifications)
        {
            mContext = context;
            this.notifications = notifications;
            
            this.arraylist = new ArrayList<BildirimlerItem>();
            this.arraylist.addAll(notifications);
            
            inflater = LayoutInflater.from(mContext);
           
        }

        public class ViewHolder
        {
        	TextView tv_name, tv_notification, tv_date;
        	LinearLayout lay_reddet;
        }

        public int getCount() {
            return notifications.size();
        }

        public BildirimlerItem getItem(int position) {
        	return notifications.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) 
        {
        	ViewHolder holder;
            // Row views are reused: the holder keeps the child views, so findViewById runs only
            // when a row is first inflated.
            if (view == null) 
            {
	    		holder = new ViewHolder();
	    		view = inflater.inflate(R.layout.bildirimler_row, null);
	    		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
	    		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
	    		holder.tv_notification = (TextView) view.findViewById(R.id.tv_notification);
	    		holder.lay_reddet = (LinearLayout) view.findViewById(R.id.lay_reddet);
	    		view.setTag(holder);
            } 
            else
    		{
	    		holder = (ViewHolder) view.getTag();
    		}
            holder.tv_name.setText(notifications.get(position).getTitle());
            holder.tv_notification.setText(notifications.get(position).getText());
            holder.tv_date.setText(notifications.get(position).getDate());
    		// A new listener is set on every bind, because a reused view may have shown another
    		// position before.
    		holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View arg0) 
        		{
        			selected_pos = position;
        			selected_item = notifications.get(position);
        			
        			// pd exists because onResume created it before any row was shown.
        			pd.show();
    				new ConnectionRemove().execute("");
        		}
    		});
    		// Visibility is set again on every bind, so recycled rows follow the current edit
    		// flag.
    		if (edit)
    			holder.lay_reddet.setVisibility(View.VISIBLE);
    		else
    			holder.lay_reddet.setVisibility(View.GONE);
            
            return view;
        }
    }
}
