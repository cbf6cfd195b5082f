/*
 * Shows a list of simulator types fetched from the server and saves the one the user picks.
 * onCreate sets up the views and starts a Connection task. That task checks reachability, posts
 * the request, parses the XML rows into SimTypeItem objects in results, and reports "true",
 * "false" or "error". On "true" fillComponent attaches a SimTypeAdapter over results; any other
 * result opens a retry-or-close dialog. Tapping a row copies its type and title onto
 * APP.main_user, stores the user as JSON under "USER" and closes the screen.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.SimTypeItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class SimType extends Activity {
	
	/**
	 * Stays 0 until the first layout pass of lay_main finishes; each list row is given a third of
	 * this height.
	 */
	protected int height;

	private Activity mActivity;
	private TransparentProgressDialog pd;

	LinearLayout 		lay_main;
	MyTextView			tv_desc;

	ArrayList<SimTypeItem> results;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * fillComponent, which only runs after onPostExecute.
	 */
	public String 	part1[],part2;
	JazzyListView list;
	private SimTypeAdapter	adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_layout2);
		mActivity=this;
		
		pd = new TransparentProgressDialog(this,getString(R.string.s1),true);

		lay_main			= 	(LinearLayout)	findViewById(R.id.lay_main);
		final ViewTreeObserver vto = lay_main.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					// Removing the listener on its first call means height is captured once and
					// later layout passes never change it.
					lay_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					height 							= lay_main.getHeight();
				}
			});
		}

		tv_desc				= (MyTextView)			findViewById(R.id.tv_desc);
		list  			  	= (JazzyListView) 		findViewById(R.id.list);
		list.setTransitionEffect(4);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes results directly because the adapter maps each position to
				// the same index in that list.
				APP.main_user.setSim_type(results.get(position).getType());
				APP.main_user.setSim_name(results.get(position).getTitle());
				
				Gson gson = new Gson();
				String	json = gson.toJson(APP.main_user);

				// commit writes the preference synchronously, so the saved user is stored before
				// finish closes the activity.
				StartMain.e.putString("USER", json);
				StartMain.e.commit();
				finish();
			}

		});

		pd.show();
		new Connection().execute("");
	}

	/**
	 * Needs results already filled by a successful Connection, because the adapter reads that list
	 * for its count and rows.
	 */
	public void fillComponent(){
		tv_desc.setText(part2);
		adapter 					= new SimTypeAdapter();
		list.setAdapter							(adapter);
		adapter.notifyDataSetChanged			();
	}

	private class Connection extends AsyncTask<String, Void ,String> {
		@Override
		protected String doInBackground(String... args) {
			// Any exception falls through to this value, so a network or parse failure is handled
			// the same as being offline.
			String answer = "false";
			try {
				// Reachability check before requesting the list
				URL url = new URL("http://connectivity-check.example/check_con.php");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout	(10000);
				conn.setConnectTimeout	(15000);
				conn.setRequestMethod		("GET");
				conn.setDoInput				(true);
				conn.connect				();
				InputStream is = conn.getInputStream();
				BufferedReader 	reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = "",webPage="";
				while ((data = reader.readLine()) != null){
					webPage+=data;
				}
				// The lines are joined without separators, so the whole body must equal "ONLINE"
				// exactly for the request to proceed.
				if(webPage.contentEquals("ONLINE")){
					XMLParser	parser				= new XMLParser();
					results = new ArrayList<SimTypeItem>();
					NodeList nl = null;
					List<BasicNameValuePair> nameValuePairs 	= new ArrayList<BasicNameValuePair>();
					// Every parameter is base64-encoded; param2 is always the constant "A".
					nameValuePairs.add(new BasicNameValuePair("param1"	,StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2"	,StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param3"	,StartMain.base64Encode(APP.language_id)));
					String response = APP.post1(nameValuePairs,APP.path+"/get_race_simulator_type_list.php");
					if(response!=null && !response.contentEquals("fail")){
						// Drops everything up to and including the first '>', e.g. "x><rows>..."
						// becomes "<rows>..."; with no '>' the cut is -1 and the whole response is
						// kept.
						int cut 				= response.indexOf(">");
						String xml				= response.substring(cut+1);
						Document doc 			= parser.getDomElement(xml); 
						if(doc!=null)
						nl 						= doc.getElementsByTagName("row");
						// Each row overwrites part1 and part2, so with several rows only the last
						// one's values are used.
						for(int i = 0; i<nl.getLength();i++){
							Element e 			= (Element)nl.item(i);
							part1				=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							part2				=StartMain.base64Decode(parser.getValue(e, "part2"));
						}

						// Items are separated by [##], fields within an item by [#]
						if(!part1[0].contentEquals("")){
							// An empty first segment means the server sent no items, and "error"
							// is returned, which onPostExecute treats like "false".
							for (int i = 0; i < part1.length; i++) {
								String[] temp=part1[i].split("\\[#\\]");
								// Missing fields become "", e.g. "a[#]b[#]c" yields three fields
								// and two empty strings. The second field is compared with the
								// user's current sim_type to mark the preselected item.
								SimTypeItem item=new SimTypeItem(temp.length>0?temp[0]:"",temp.length>1?temp[1]:"",temp.length>2?temp[2]:"",temp.length>3?temp[3]:"",temp.length>4?temp[4]:"");
								if(temp.length>1 && temp[1].contentEquals(APP.main_user.sim_type))
								item.setSelected("1");
								results.add(item);
							}
							return "true";
						}else
						return "error";	
					}else
					return "false";
				}else
				return "false";
			} catch (Exception e) {

				return answer;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd!=null)
			pd.dismiss();
			// Only "true" fills the list; both "false" and "error" lead to the retry dialog.
			if(result.contentEquals("true")){
				fillComponent();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// doInBackground never reads its argument, so the retry repeats exactly
						// the same check and request.
						new Connection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
					}
				}).show();
			}
		}
	}

	/**
	 * Reads the outer results list directly, so it shows whatever the last successful Connection
	 * built.
	 */
	public class SimTypeAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater=null;

		public SimTypeAdapter() {
			inflater            = LayoutInflater.from(SimType.this);
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public SimTypeItem getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SimTypeItem item=results.get(position);
			View rowView=convertView;

			// A recycled convertView is reused, and its image, height and background are all set
			// again below.
			if(rowView==null)
				rowView=inflater.inflate				(R.layout.sim_type_row, null);

			ImageView							img	=	 (ImageView)   	rowView.findViewById(R.id.img);
			LinearLayout							lay_main	=	 (LinearLayout)   	rowView.findViewById(R.id.lay_main);
			// The row height is a third of the measured layout, e.g. a 1200 px layout gives 400 px
			// rows.
			rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height/3));
			// Ion loads the image asynchronously and shows logo1 both while loading and if loading
			// fails.
			Builders.IV.F builder = Ion.with(img).fitCenter();
			builder.placeholder(R.drawable.logo1);
			builder.error(R.drawable.logo1);
			builder.load(item.getImage());
			// The "1" flag set in doInBackground for the user's current type selects the
			// highlighted background.
			if(item.getSelected().contentEquals("1")){
				lay_main.setBackgroundResource(R.drawable.rnd_sim_type_selected);
			}else{
				lay_main.setBackgroundResource(R.drawable.rnd_sim_type);
			}
			return rowView;
		}
	}
}
