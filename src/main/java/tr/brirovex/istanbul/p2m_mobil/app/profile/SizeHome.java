/*
 * Shows the profile screen hosted by a parent activity: a list whose header row shows the
 * signed-in user's name, city and photo, and whose other rows come from the shared Main.side_menus
 * list. Tapping the header opens profile editing. Each other row is dispatched on its pref string
 * to notifications, branches, a simulator, help, an email draft, system app settings or a logout
 * confirmation. The info row shows a progress dialog and runs Connection, which checks that the
 * service is online and fetches intro items into part1; on success welcome() pages through them in
 * a full-screen dialog. Most dialogs and the menu adapter use the parent activity as context.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;
import com.viewpagerindicator.CirclePageIndicator;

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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.extras.DynamicViewPager;
import tr.brirovex.extras.MyAlertDialog;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;
import tr.brirovex.istanbul.p2m_mobil.app.menus.SimType;
import tr.brirovex.istanbul.p2m_mobil.app.menus.TabContact;

public class SizeHome extends Activity {
	private JazzyListView list;
	LinearLayout top_left,top_right;
	private TransparentProgressDialog pd;
	private Dialog welcomeDialog;
	public String respPart1,respPart2,respPart3,respPart4;
	private String[] titles2,descriptions;
	private MenuAdapter adapter;
	/**
	 * Filled by Connection on its background thread and read by welcome() on the UI thread; each
	 * entry holds one intro page as a title and a description joined by [#].
	 */
	public String[] part1;
	private DynamicViewPager mJazzy;
	int[] titles = {R.string.p1,R.string.p2,R.string.p3,R.string.p4,R.string.p5,R.string.p6,R.string.p7,R.string.p8,R.string.p9,R.string.p10};
	int[] icons = {R.drawable.pro1,R.drawable.pro2,R.drawable.pro3,R.drawable.pro4,R.drawable.pro5,R.drawable.pro6,R.drawable.pro7,R.drawable.pro8,R.drawable.pro9,R.drawable.pro10};
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_information);
		// Created once here and reused: it is shown before each Connection run and dismissed in
		// onPostExecute.
		pd=new TransparentProgressDialog(SizeHome.this, getString(R.string.s1), true);
		component_event();	
	}
	private void component_event() {
		top_left=(LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					finish();
			}
		});
		list=(JazzyListView)findViewById(R.id.list);
		 list.setTransitionEffect(4);
		 ListView.OnItemClickListener itemClickListener=new OnItemClickListener() {
				Intent intent;MainMenuItem item;
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position,long id) {
						if(position==0){
							intent=new Intent(SizeHome.this,ProfilUpdate.class);
							startActivity(intent);
						}
						else{
							// position 0 is the header row, so menu items start at index 1
							 item=Main.side_menus.get(position-1);
							// Rows are told apart only by their pref string, and a pref that
							// matches no branch does nothing on tap.
							if(item.getPref().contentEquals("PRESENTMODALFORNOTIFICATIONVIEW")){
								intent=new Intent(SizeHome.this, BildirimlerProfil.class); 
								intent.putExtra("call_type", "1");
								// Starts the notification screen inside ParentProfil.group's local
								// activity manager under the id Screen1b, then swaps its window
								// into the group instead of opening a separate screen.
								View v1 = ParentProfil.group.getLocalActivityManager().startActivity("Screen1b", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
								ParentProfil.group.replaceView(v1);
							} else if (item.getPref().contentEquals("PRESENTMODALFORNEARESTBRANCHVIEW")) {
								intent = new Intent(SizeHome.this.getParent(), TabContact.class);
								intent.putExtra("title", item.getTitle());
								startActivity(intent);
							} else if (item.getPref().contentEquals("PRESENTMODALINFOVIEW")) {
								// The progress dialog stays up until Connection's onPostExecute
								// dismisses it.
								pd.show();
								new Connection().execute("");
							} else if (item.getPref().contentEquals("PRESENTMODALSELECTSIMULATORVIEW")) {
								startActivity(new Intent(SizeHome.this.getParent(), SimType.class));
							} else if (item.getPref().contentEquals("SEGUEFORHELP")) {
								intent=new Intent(SizeHome.this.getParent(), Yardim.class);
								startActivity(intent);
							} else if (item.getPref().contentEquals("PRESENTMODALSENDINGSUGESTIONVIEW")) {
								 String[] TO = {Main.respart7};
				                 // ACTION_SENDTO with a bare mailto: URI limits the handlers to
				                 // email apps; the recipient is Main.respart7, and the catch below
				                 // shows a toast when no app can take the intent.
				                 Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				                 emailIntent.setData(Uri.parse("mailto:"));
				                 emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
				                 emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" MOBIL- ÖNERİ/ŞİKAYET");
				                 try {
				                	 startActivity(emailIntent);
				                 } catch (ActivityNotFoundException e) {
				                	 Toast.makeText(SizeHome.this.getParent(), getString(R.string.s_eposta_yok), Toast.LENGTH_LONG).show();
				                 }
							} else if (item.getPref().contentEquals("PRESENTMODALFORAPPSETTINGS")) {
								
								 // Opens this app's own details page; if no activity handles that,
								 // it falls back to the general application list.
								 try {
					                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					                    intent.setData(Uri.parse("package:" + APP.package_name));
					                    startActivity(intent);
					                } catch (ActivityNotFoundException e) {
					                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					                    startActivity(intent);
					                }
							} else if (item.getPref().contentEquals("LOGOUTAPPACTION")) {
								final MyAlertDialog alert=new MyAlertDialog(SizeHome.this.getParent(), R.drawable.cikisyap, getString(R.string.s150), getString(R.string.s149), getString(R.string.s151), getString(R.string.s15), true);
								alert.setNegativeClicl(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										alert.dismiss();
									}
								});
								alert.setPositiveClicl(new OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										// Logging out clears the in-memory user and stores a null
										// USER through the shared editor, committing it before the
										// group is told to exit.
										APP.main_user=null;
										StartMain.e.putString("USER", null);
										StartMain.e.commit();
										ParentProfil.group.user_exit();
									}
								});
								alert.show();
							}
						}
					}
				};
		list.setOnItemClickListener(itemClickListener);
		// The header reads APP.main_user directly, so a signed-in user must be set before this
		// activity is created.
		View view=LayoutInflater.from(SizeHome.this).inflate(R.layout.size_first_row, null);
		ShapedImageView img_avatar=(ShapedImageView)view.findViewById(R.id.img_avatar);
		MyTextView tv_branch=(MyTextView)view.findViewById(R.id.tv_branch);
		tv_branch.setText(APP.main_user.name+" "+APP.main_user.surname);
		MyTextView tv_city=(MyTextView)view.findViewById(R.id.tv_city);
		tv_city.setText(APP.main_user.city);
		Main.imageLoadeCircler.DisplayImage(APP.main_user.photo, img_avatar);
		// Added before setAdapter; this header is why click positions are shifted by one against
		// Main.side_menus.
		list.addHeaderView(view);
		// Adapter positions are not shifted: adapter position 0 is side_menus.get(0), which the
		// list shows at position 1.
		adapter=new MenuAdapter(getParent());
		list.setAdapter(adapter);
	}
	/**
	 * Builds a full-screen intro dialog from part1, which Connection must fill first. Each entry
	 * is split on [#] into a title and a description, so "Hi[#]Welcome" gives the page title "Hi"
	 * and the text "Welcome"; each entry is expected to carry that separator.
	 */
	private void welcome() {
		welcomeDialog = new Dialog(getParent(), android.R.style.Theme_Black_NoTitleBar);
		welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.welcome2);
		welcomeDialog.setCancelable(true);
		welcomeDialog.setCanceledOnTouchOutside(true);
		titles2=new String[part1.length];
		descriptions=new String[part1.length];
		for(int i=0;i<part1.length;i++){
			String info[]=part1[i].split("\\[#\\]");
			titles2[i]=info[0];
			descriptions[i]=info[1];
		}
		mJazzy = (DynamicViewPager) welcomeDialog.findViewById(R.id.jazzy_pager);
		// The page limit and the offscreen limit both equal the page count, so every page stays
		// built while the user swipes.
		mJazzy.setMaxPages(titles2.length);
		mJazzy.setBackgroundAsset(R.drawable.background);
		mJazzy.setAdapter(new pageAdapter());
		CirclePageIndicator circleIndicator=(CirclePageIndicator) welcomeDialog.findViewById(R.id.indicator);
		circleIndicator.setViewPager(mJazzy);
		mJazzy.setOffscreenPageLimit(titles2.length);
		welcomeDialog.show();
	}
	/**
	 * Pages come from titles2 and descriptions; the page view itself is the key returned from
	 * instantiateItem, and isViewFromObject compares it by identity.
	 */
	private class pageAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			LayoutInflater inflater = (LayoutInflater) SizeHome.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.welcome_row2, null);
			final MyTextView title = (MyTextView) view.findViewById(R.id.wt);
			final MyTextView description = (MyTextView) view.findViewById(R.id.wd);
			final LinearLayout lay_basla = (LinearLayout) view.findViewById(R.id.lay_basla);
			lay_basla.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					welcomeDialog.dismiss();;
				}
			});
			// Only the last page shows the start button, e.g. with 3 pages it appears at position
			// 2; tapping it dismisses the dialog.
			if(position==titles2.length-1) lay_basla.setVisibility(View.VISIBLE);
			else lay_basla.setVisibility(View.GONE);
			title.setText(titles2[position]);
			description.setText(descriptions[position]);
			collection.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The cast expects the root of welcome_row2 to be a LinearLayout.
			collection.removeView((LinearLayout) view);
		}
		@Override
		public int getCount() {
			return titles2.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Returns a status word for onPostExecute: true when intro pages were loaded, bos when the
	 * post returned nothing or fail, hata when the service is not ONLINE or no usable rows came
	 * back, and false when an exception was thrown. The string argument is never read.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String status="false";
			try {
				String link=APP.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 );							// cevap için 10 saniye bekliyor
				conn.setConnectTimeout(15000 );							// sunucuya 15 saniye baglantı saglayabilmeyi deniyor
				conn.setRequestMethod("GET");
				conn.setDoInput(true);								// BufferReader ile postalanan cevabı yakalıyor
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader( inputStream,"UTF-8"));
				String s = "";
				// Lines are joined without separators, so the body must read exactly ONLINE with
				// no other text for the fetch to go on.
				for( ;; )
				{
					String line = in.readLine();										// Gelen sonuc stringe cevrilecek
					if( line == null) break;
					s = s + line;
				}
				if(s.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
					// Each value is base64-encoded through StartMain before posting; the device id
					// goes in both param1 and param3.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.language_id)));
					String xml=APP.post1(nameValuePairs, APP.path+"/"+"get_intro_screen_items.php");
					if(xml!=null && !xml.contentEquals("fail")){
						// Drops everything up to and including the first '>' before parsing, e.g.
						// a leading XML declaration.
						String data=xml.substring(xml.indexOf(">")+1);
						Document doc = parser.getDomElement(data); // getting DOM element
						NodeList nl = doc.getElementsByTagName("row");
						if(nl==null) return "hata";
						// a reply without rows reads as one without pages
						part1=new String[] { "" };
						// looping through all row nodes <row>
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							// Each row overwrites part1, so only the last row's decoded part1
							// value is kept, split on [##] into one entry per page.
							part1=StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
						}
						// An empty first entry, whether from no rows or from an empty value,
						// counts as no data.
						if(part1[0].contentEquals("")) return "hata";
						return "true";
						}
					else
					{
						return "bos";
					}
				}
				else
				{
					return "hata";	
				}
			}
			catch(Exception ex)
			{
			}
			// Reached only when an exception skipped every return above.
			return status;
		}
		protected void onPostExecute(String result)
		{
			// onPostExecute runs on the UI thread after doInBackground finishes, so part1 is ready
			// when welcome() reads it.
			if (pd!=null) { pd.dismiss(); }	
			if(result.contentEquals("true")){
				welcome();
		}
		else{
			// Any result other than true, including bos and false, shows the same retry dialog.
			// Retry shows the progress dialog again and starts a fresh task, since an AsyncTask
			// instance runs only once.
			final MaterialDialog mMaterialDialog = new MaterialDialog(SizeHome.this.getParent());
			mMaterialDialog
					.setTitle(getResources().getString(R.string.s16))
					.setMessage(getResources().getString(R.string.s17))
					.setPositiveButton(
							getResources().getString(R.string.s18),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									pd.show();
									new Connection().execute("IMAGE_IDS");	
								}
							}
							)
					.setNegativeButton(
							getResources().getString(R.string.s15),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							}
							)
							.show();
			}
		}
		}
	/**
	 * Binds Main.side_menus rows to size_row views, reusing a ViewHolder kept in each recycled
	 * view's tag.
	 */
	public class MenuAdapter extends BaseAdapter{
		private Activity activity;
	    private LayoutInflater inflater = null;
	    Context mContext;
		public MenuAdapter(Context context) {
			mContext=context;
			inflater=LayoutInflater.from(mContext);
		}
		public class ViewHolder{
			MyTextView title,badge;
			ImageView img;
		}
		@Override
		public int getCount() {
			return Main.side_menus.size();
		}
		@Override
		public MainMenuItem getItem(int position) {
			return Main.side_menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			final MainMenuItem item=Main.side_menus.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.size_row, null);
				holder.badge = (MyTextView) view.findViewById(R.id.badge);
				holder.title=(MyTextView)view.findViewById(R.id.title);
				holder.img=(ImageView)view.findViewById(R.id.img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Recycled views come back with the previous row's title, image and badge, so each of
			// them is set again below.
			holder.title.setText(item.getTitle());
			// Ion loads the row image from the item's image value, showing logo1 while loading and
			// on error.
			Ion.with(holder.img)
			.placeholder(R.drawable.logo1)
			.error(R.drawable.logo1)
			.load(item.getImage());
			// The badge shows only for a positive number: "3" shows 3, while "0" or "-1" hides it.
			// A value that fails to parse, such as an empty string or null, throws and is hidden
			// in the catch.
			try{
				int count=Integer.parseInt(item.getBadge());
				if(count>0){
					holder.badge.setVisibility(View.VISIBLE);
					holder.badge.setText(""+count);
				}
			else{
				holder.badge.setVisibility(View.GONE);
			}
			}
			catch(Exception ex){
				holder.badge.setVisibility(View.GONE);
			}
			return view;
		}	
	}
}
