/*
 * Fetches a user's race statistics from a server in the background and shows them as category tabs
 * over a list, with a detail dialog for each race. onCreate shows a progress dialog and starts
 * Connection. Connection checks connectivity, posts the selected category, and splits the decoded
 * reply into the shared arrays part1 to part4. onPostExecute then calls fillComponent, which fills
 * the header from part2 and part3, the tabs from part4 and the list rows from part1. Tapping a tab
 * stores its index and name and starts another Connection. Tapping a row opens detay, and both
 * screens can share a JPEG screenshot through a chooser.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.StatsItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Statics extends Activity {
	private Activity mActivity;
	private JazzyListView list;
	ScrollView sv;
	LinearLayout lay_tab,top_left;
	private LinearLayout top_right;
	private ImageView img;
	private MyTextView tv_baslik,tv_title1,tv_title2,tv_title3,tv_title4;
	/**
	 * Sent base64-encoded as param1 of every data request; set once in onCreate from the language
	 * id and afterwards from the tapped tab's entry in part4.
	 */
	protected String selected_category_name;
	/**
	 * Index into part4 of the highlighted tab; it starts at 0, so the first tab is bold until
	 * another one is tapped.
	 */
	private int selected_category;
	private TransparentProgressDialog pd;
	private String baslik;
	/**
	 * Filled by Connection from the reply. part1 holds records separated by [##], part2 header
	 * texts, part3 index 1 the header image URL, and part4 the tab names. An empty part4[0] means
	 * there are no tabs.
	 */
	public String[] part1,part2,part3,part4;
	ArrayList<StatsItem> results;
	private StatsAdapter adapter;
	/**
	 * Whether the history WebView in the detail dialog is expanded; detay resets it to false each
	 * time a dialog opens so the first tap expands.
	 */
	boolean more=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selected_category=0;
		if (APP.language_id.contentEquals("1"))
			selected_category_name="Genel";
		else
			selected_category_name="General";
		mActivity=this;
		// Read before component_event, which copies it into tv_baslik; it is also appended to the
		// share text in openScreenshot.
		baslik=getIntent().getStringExtra("baslik");
		setContentView(R.layout.stats);
		component_event();
		
		// Shown before the task starts and dismissed in Connection.onPostExecute, whatever the
		// result.
		pd=new TransparentProgressDialog(mActivity, getString(R.string.s1),true);
		pd.show();
		new Connection().execute("");
	}
	private void component_event() {
		list=(JazzyListView)findViewById(R.id.list);
		list.setTransitionEffect(4);
		img=(ImageView)findViewById(R.id.img);
		tv_title1=(MyTextView)findViewById(R.id.tv_title1);
		tv_title2=(MyTextView)findViewById(R.id.tv_title2);
		tv_title3=(MyTextView)findViewById(R.id.tv_title3);
		tv_title4=(MyTextView)findViewById(R.id.tv_title4);
		tv_baslik=(MyTextView)findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		lay_tab=(LinearLayout)findViewById(R.id.lay_tab);
		top_left=(LinearLayout)findViewById(R.id.top_left);
		// Also clicked programmatically by the negative button of the retry dialog, so it is the
		// single path that closes this activity.
		top_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		top_right=(LinearLayout)findViewById(R.id.top_right);
		top_right.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				takeScreenshot(0);
			}
		});
	}

	/**
	 * Names the file by the current date in the pattern yyyy-MM-dd plus .jpg in the external
	 * storage root, so a second capture on the same day overwrites the first. Type 0 copies the
	 * whole window; any other type renders the detail dialog's ScrollView. Any Throwable is
	 * printed and swallowed, so a failure simply shows no chooser.
	 */
	private void takeScreenshot(int type) {
	    Date now = new Date();
	    String file_name = DateFormat.format("yyyy-MM-dd", now).toString();
	    try {   
	        String mPath = Environment.getExternalStorageDirectory().toString() + "/"+file_name+".jpg";
	        Bitmap b = null;
	        if (type==0){
	        	 View v1 = getWindow().getDecorView().getRootView();
			     v1.setDrawingCacheEnabled(true);
			     // The copy is taken before the drawing cache is turned off, because disabling the
			     // cache destroys the cached bitmap.
			     b = Bitmap.createBitmap(v1.getDrawingCache());
			     v1.setDrawingCacheEnabled(false);
	        }else{
	        	// Uses the size of the scroll view's single child, not the visible viewport, so
	        	// the capture covers the whole scrolled content. sv is only assigned in detay, so
	        	// type 1 depends on a detail dialog having been opened.
	        	b = this.getBitmapFromView(sv,sv.getChildAt(0).getHeight(),sv.getChildAt(0).getWidth());
	        }
	        
	        File imageFile = new File(mPath);
	        FileOutputStream outputStream = new FileOutputStream(imageFile);
	        int quality = 100;
	        b.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
	        outputStream.flush();
	        outputStream.close();
	        openScreenshot(imageFile);

	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	}

	private void openScreenshot(File imageFile) {
		// getUriForFile needs a FileProvider registered under the package name plus ".provider";
		// the content Uri lets the receiving app read the file.
		Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
	    Intent send_img = new Intent(android.content.Intent.ACTION_SEND);
        send_img.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        send_img.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.app_name)+"\n"+baslik);
        send_img.setType("text/plain");
        send_img.setType("image/*");
        startActivity(Intent.createChooser(send_img, "Paylaş..."));
	}
	
	/**
	 * Expects part2 to hold at least four entries and part3 at least two, since they are indexed
	 * directly; Ion shows logo1 while loading and on error.
	 */
	private void fillComponent() {
		tv_title1.setText(part2[0]);
		tv_title2.setText(part2[1]);
		tv_title3.setText(part2[2]);
		tv_title4.setText(part2[3]);
		Ion.with(img)
		.fitXY()
		.placeholder(R.drawable.logo1)
		.error(R.drawable.logo1)
		.load(part3[1]);
		
		fillTabs();
	}
	/**
	 * Rebuilds the tab strip from part4 and then the list. When part4[0] is empty, no tabs are
	 * added and fillList is not called from here.
	 */
	private void fillTabs() {
		lay_tab.removeAllViews();
		if (!part4[0].contentEquals("")) {
			for (int i = 0; i < part4.length; i++) {
				View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.b_prom_tab_row, null);
				// The tag carries the tab's index so the shared click handler can read back which
				// tab was hit.
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View vi) {
						selected_category=(int) vi.getTag();
						selected_category_name=part4[selected_category];
						fillTabs();
						fillList();
						pd.show();
						// The highlight moves at once, while the list still shows the previous
						// category's rows until the new reply reaches fillComponent.
						new Connection().execute("");
					}
				});
				MyTextView title=(MyTextView)view.findViewById(R.id.tv_baslik);
				title.setText(part4[i]);
				View indicator=(View)view.findViewById(R.id.indicator);
				// Only the selected tab gets bold text and a coloured indicator; the others are
				// reset, because every view here is freshly inflated.
				if (selected_category==i){
					title.setTypeface(null,Typeface.BOLD);
					title.setSelected(true);
					indicator.setBackgroundColor(getResources().getColor(R.color.a_white11));
				}else{
					title.setTypeface(null,Typeface.NORMAL);
					title.setSelected(false);
					indicator.setBackgroundColor(Color.TRANSPARENT);
				}
				lay_tab.addView(view);
			}
			fillList();
		}
	}
	/**
	 * Splits each part1 record on [#] into up to eight fields, in StatsItem constructor order.
	 * Missing fields become "" and extra fields are ignored; for example "a[#]b[#]c" yields a, b,
	 * c and five empty strings. An empty part1[0] gives zero rows.
	 */
	protected void fillList() {
		results=new ArrayList<StatsItem>();
		if (!part1[0].contentEquals("")){
			for (int i = 0; i < part1.length; i++) {
				String[] temp=part1[i].split("\\[#\\]");
				StatsItem c = new StatsItem(temp.length > 0? temp[0]:"",
						temp.length > 1? temp[1]:"",
						temp.length > 2? temp[2]:"",
						temp.length > 3? temp[3]:"",
						temp.length > 4? temp[4]:"",
						temp.length > 5? temp[5]:"",
						temp.length > 6? temp[6]:"",
						temp.length > 7? temp[7]:"");
				results.add(c);
			}
		}
		// A new adapter replaces the old one on every call, so no row from a previous category
		// survives.
		adapter=new StatsAdapter(results);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Paints the view's background, or white when it has none, before the view itself, so areas
	 * the view leaves transparent are opaque in the JPEG.
	 */
	private Bitmap getBitmapFromView(View view, int height, int width) {
	    Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    Drawable bgDrawable =view.getBackground();
	    if (bgDrawable!=null) 
	        bgDrawable.draw(canvas);
	    else 
	        canvas.drawColor(Color.WHITE);
	    view.draw(canvas);
	    return returnedBitmap;
	}
	/**
	 * pist_information is split on [-] and read by index: 0 to 2 are titles, 3 and 6 track texts,
	 * 4 the driver image URL, 5 the flag URL, and 7 to 11 point, gift, position, best and top. Any
	 * index beyond the array shows "".
	 */
	protected void detay(final StatsItem item) {
		more = false;
		final Dialog detailDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		detailDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.stats_detay);
		detailDialog.setCancelable(true);
		detailDialog.setCanceledOnTouchOutside(true);
		
		sv=(ScrollView)detailDialog.findViewById(R.id.sv);
		
		LinearLayout top_left=(LinearLayout)detailDialog.findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				detailDialog.dismiss();
			}
		});
		LinearLayout top_right=(LinearLayout)detailDialog.findViewById(R.id.top_right);
		top_right.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				takeScreenshot(1);
			}
		});
		String[] infos=item.getPist_information().split("\\[-\\]");
		MyTextView tv_title=(MyTextView)detailDialog.findViewById(R.id.tv_title1);
		tv_title.setText(infos.length > 0 ? infos[0] : "");
		MyTextView tv_title2=(MyTextView)detailDialog.findViewById(R.id.tv_title2);
		tv_title2.setText(infos.length > 1 ? infos[1] : "");
		MyTextView tv_title3=(MyTextView)detailDialog.findViewById(R.id.tv_title3);
		tv_title3.setText(infos.length > 2 ? infos[2] : "");
		
		MyTextView tv_track1=(MyTextView)detailDialog.findViewById(R.id.tv_track1);
		tv_track1.setText(infos.length > 6 ? infos[6] : "");
		MyTextView tv_point=(MyTextView)detailDialog.findViewById(R.id.tv_point);
		tv_point.setText(infos.length > 7 ? infos[7] : "");
		MyTextView tv_gift=(MyTextView)detailDialog.findViewById(R.id.tv_gift);
		tv_gift.setText(infos.length > 8 ? infos[8] : "");
		
		MyTextView tv_pos=(MyTextView)detailDialog.findViewById(R.id.tv_pos);
		tv_pos.setText(infos.length > 9 ? infos[9] : "");
		MyTextView tv_best=(MyTextView)detailDialog.findViewById(R.id.tv_best);
		tv_best.setText(infos.length > 10 ? infos[10] : "");
		MyTextView tv_top=(MyTextView)detailDialog.findViewById(R.id.tv_top);
		tv_top.setText(infos.length > 11 ? infos[11] : "");
		
		MyTextView tv_user=(MyTextView)detailDialog.findViewById(R.id.tv_user);
		tv_user.setText(APP.main_user.name+" "+APP.main_user.surname);
		
		MyTextView tv_track2=(MyTextView)detailDialog.findViewById(R.id.tv_track2);
		tv_track2.setText(infos.length > 3 ? infos[3] : "");
		
		ImageView img_race_driver = (ImageView) detailDialog.findViewById(R.id.img);
		Ion.with(img_race_driver)
		.placeholder(R.drawable.logo1)
		.error(R.drawable.logo1)
		.load(infos.length > 4 ? infos[4] : "");

		ImageView img_flag = (ImageView) detailDialog.findViewById(R.id.img_flag);
		Ion.with(img_flag)
		.placeholder(R.drawable.place_flag)
		.error(R.drawable.place_flag)
		.load(infos.length > 5 ? infos[5] : "");
		
		LinearLayout lay_detail=(LinearLayout)detailDialog.findViewById(R.id.lay_detail);
		WebView tv_extra=(WebView)detailDialog.findViewById(R.id.tv_extra);
		tv_extra.getSettings().setJavaScriptEnabled(true);
		tv_extra.setBackgroundColor(Color.TRANSPARENT);
		tv_extra.loadDataWithBaseURL("", item.getRace_track_history(),"text/html", "UTF-8", "");
		
		LinearLayout lay_more=(LinearLayout)detailDialog.findViewById(R.id.lay_more);
		MyTextView tv_more=(MyTextView)detailDialog.findViewById(R.id.tv_more);
		ImageView img_more=(ImageView)detailDialog.findViewById(R.id.img_more);
		
		// Each tap applies the opposite of the current state and then flips more. From false it
		// shows the WebView, rotates the arrow to 90 and sets s198, and the next tap undoes that.
		lay_more.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (more){
					tv_more.setText(getString(R.string.s197));
					img_more.setRotation(-90);
					tv_extra.setVisibility(View.GONE);
				}else{
					tv_more.setText(getString(R.string.s198));
					img_more.setRotation(90);
					tv_extra.setVisibility(View.VISIBLE);
				}
				more=!more;
			}
		});
		// The initial collapsed look must match more being false, or the first tap would appear to
		// do nothing.
		tv_more.setText(getString(R.string.s197));
		img_more.setRotation(-90);
		tv_extra.setVisibility(View.GONE);
		
		// race_data holds title=value pairs separated by [-]. For example "Laps=10[-]Best=1:02"
		// gives the rows Laps/10 and Best/1:02. A pair "a=b=c" keeps only b as its value, and an
		// empty race_data adds no rows.
		String[] temp=item.getRace_data().split("\\[-\\]");
		String[] detail_titles=new String[temp.length];
		String[] detail_values=new String[temp.length];
		if (!temp[0].contentEquals("")){
			for (int i = 0; i < temp.length; i++) {
				String[] temp2=temp[i].split("=");
				detail_titles[i]=temp2.length > 0 ? temp2[0]:"";
				detail_values[i]=temp2.length > 1 ? temp2[1]:"";
			}
			lay_detail.removeAllViews();
			for (int i = 0; i < detail_titles.length; i++) {
				View view2 = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stats_datey_row, null);
				MyTextView title=(MyTextView)view2.findViewById(R.id.title);
				MyTextView detail=(MyTextView)view2.findViewById(R.id.detail);
				detail.setText(detail_values[i]);
				title.setText(detail_titles[i]);
				lay_detail.addView(view2);
				
				// A one-pixel-high spacer with 10 px margins after every row separates the
				// entries.
				View v=new View(this);
				LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT,1);
				param.setMargins(10, 10, 10, 10);
				v.setLayoutParams(param);
				lay_detail.addView(v);
			}
		}
		detailDialog.show();
	}
	/**
	 * doInBackground returns "true" when tab names arrived, "error" when the reply held no tab
	 * names, and "false" on any connectivity, request or exception failure. onPostExecute runs on
	 * the UI thread and is the only place that touches views.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String result = "false";
			try {
				String url = "http://status.example/check_con.php";
				URL httpurl = new URL(url);
				HttpURLConnection httpConnection = (HttpURLConnection) httpurl.openConnection();
				// Gives up after 15 s trying to connect and after 10 s waiting for data.
				httpConnection.setReadTimeout(10000);
				httpConnection.setConnectTimeout(15000);
				httpConnection.setRequestMethod("GET");
				httpConnection.setDoInput(true);
				httpConnection.connect();
				InputStream inputStream = httpConnection.getInputStream();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String data = "", webPage = "";
				// readLine drops line breaks, so a body of "ONLINE" followed by a newline still
				// matches exactly.
				while ((data = bufferedReader.readLine()) != null)
					webPage += data;
				// the data list is only requested when the connectivity check answers ONLINE
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml = "";
					results = new ArrayList<StatsItem>();
					Document doc = null;
					NodeList nl = null;
					Element e;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Every parameter is base64-encoded by StartMain before posting: the category
					// name, user id, a fixed "A", the language id and the SIM type.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_category_name)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.language_id)));
					nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.main_user.sim_type)));
					xml = APP.post1(nameValuePairs, APP.path + "/get_races_data_list.php");
					if (xml == null || xml.contentEquals("fail"))
						return "false";
					else {
						// Drops everything up to the first '>'. For example, an XML declaration
						// such as <?xml version="1.0"?><rows>… leaves <rows>… for the parser.
						xml = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(xml);
						if (doc != null) 
							nl = doc.getElementsByTagName("row");
						// a reply without rows reads as one without tabs
						part4 = new String[] { "" };
						// Each row overwrites the four arrays, so only the last row's values reach
						// the UI.
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							part2 = StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[#\\]");
							part3 = StartMain.base64Decode(parser.getValue(e, "part3")).split("\\[#\\]");
							part4 = StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[#\\]");
						}
						// Success depends only on the first tab name being non-empty; part1, part2
						// and part3 are not checked here.
						if (!part4[0].contentEquals("")) 
							result = "true";
						else 
							result = "error";
					}
				}
			} catch (Exception e) {
				result = "false";
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if (pd!=null) 
				pd.dismiss();
			
			// Any result other than "true" offers a retry. The positive button starts a new
			// Connection with the same selected category, and the negative button closes the
			// screen through top_left.
			if (result.contentEquals("true")) 
				fillComponent();
			else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
	                .setMessage(getString(R.string.s17))
	                .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
	                    @Override 
						public void onClick(View v) {
	                        mMaterialDialog.dismiss();
	                        pd.show();
	        				new Connection().execute("IMAGE_IDS");
	                    }
	                })
	                .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
	                    @Override 
						public void onClick(View v) {
	                        mMaterialDialog.dismiss();
	                        top_left.performClick();
	                    }
	                }).show();
			}
		}
	}
	/**
	 * Wraps the list built by fillList; item ids are just positions, and data is read rather than
	 * copied.
	 */
	public class StatsAdapter extends BaseAdapter {

		ArrayList<StatsItem> data;
		private LayoutInflater inflater = null;

		public StatsAdapter(ArrayList<StatsItem> items) {
			this.data = items;
			inflater = LayoutInflater.from(Statics.this);
		}
		public int getCount() {
			return data.size();
		}
		public StatsItem getItem(int position) {
			return data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder and rebinds texts, stripe and click listener on every
		 * call, so a reused view opens the item at its current position. Even positions get
		 * translucent white (#22FFFFFF) and odd positions opaque black.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.stats_row, null);
				holder.tv_title1 = (MyTextView) convertView.findViewById(R.id.tv_title1);
				holder.tv_title2 = (MyTextView) convertView.findViewById(R.id.tv_title2);
				holder.tv_title3 = (MyTextView) convertView.findViewById(R.id.tv_title3);
				holder.tv_title4 = (MyTextView) convertView.findViewById(R.id.tv_title4);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tv_title1.setText(data.get(position).getRace_track_name());
			holder.tv_title2.setText(data.get(position).getRace_finish_pos());
			holder.tv_title3.setText(data.get(position).getRace_time_stamp());
			holder.tv_title4.setText(data.get(position).getRace_best_lap());
			if (position % 2 == 0)
				convertView.setBackgroundColor(Color.parseColor("#22FFFFFF"));
			else
				convertView.setBackgroundColor(Color.parseColor("#FF000000"));

			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					detay(data.get(position));
				}
			});
			return convertView;
		}
		public class ViewHolder {
			MyTextView tv_title1,tv_title2,tv_title3,tv_title4;
		}
	}
}
