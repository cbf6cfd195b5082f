/*
 * Shows one list that switches between simulator items and nearby branches, loading each from a
 * remote service. Opening the screen or tapping radio1 starts Connection, and tapping radio2 reads
 * a GPS fix and starts BranchConnection. Each task first checks that a status page reads ONLINE,
 * then posts base64-encoded parameters and parses XML rows whose part1 text splits on [##] into
 * records and on [#] into fields. On success onPostExecute stores the new list in result or
 * branches and calls fillComponent, which picks the adapter by call_type; on failure a dialog
 * offers a retry. Simulator rows open a detail dialog, and branch rows act through their call,
 * route, mail and content icons.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.BranchItem;
import tr.brirovex.classes.SimulatorItem;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

/**
 * The two loader tasks replace result and branches on the UI thread, and the adapters read those
 * fields directly, so a list must be assigned before fillComponent installs the adapter that reads
 * it.
 */
public class Simulators extends Activity {
	private Activity mActivity;
	private ListView list;
	/**
	 * Null until the first Connection succeeds; it is replaced as a whole, never changed in place.
	 */
	ArrayList<SimulatorItem> result;
	private SimulatorAdapter adap;
	private BranchAdapter adap_branch;
	private LinearLayout radio1, radio2;
	MyTextView tv_radio1, tv_radio2;
	private GPSTracker gps;
	/**
	 * Set by the radio2 click before BranchConnection starts. BranchConnection reads it, and a
	 * null here throws inside its try block, which ends as a retry dialog.
	 */
	protected LatLng myLocation;
	private TransparentProgressDialog pd;
	/**
	 * fillComponent treats "1" or "11" as the simulator list and anything else as the branch list;
	 * Connection also sends it as param1.
	 */
	private String call_type;
	LinearLayout top_left;
	private Typeface tf;
	
	public ArrayList<BranchItem> branches;
	/**
	 * Hold the records from the last parsed row, kept across loads.
	 */
	public String[] branchPart1, part1;
	protected int selection;

	/**
	 * The layout is set before component_event because that method looks up views in it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		// Created here so the radio2 click can read a position from it.
		gps = new GPSTracker(mActivity);

		// Starts in simulator mode, matching the first Connection below.
		call_type = "1";

		tf = Typeface.createFromAsset(mActivity.getAssets(), "Fonts/Antonio-Light.ttf");
		
		setContentView(R.layout.simulator);
		component_event();

		// pd must exist before any task runs, since each task's onPostExecute dismisses it and the
		// radio clicks show it.
		pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
		pd.show();

		// servise basla
		new Connection().execute("");
	}

	/**
	 * Wires the list, the two mode toggles and the back button; it needs the content view set
	 * first.
	 */
	private void component_event() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a simulator row has a detail; a branch row acts through its icons.
				if (parent.getAdapter() == adap) detay(position);
			}
		});
		// Shown whenever the adapter holds no rows, for example after an empty simulator reply.
		list.setEmptyView(findViewById(R.id.empty_list_view));

		tv_radio1 = (MyTextView) findViewById(R.id.tv_radio1);
		tv_radio2 = (MyTextView) findViewById(R.id.tv_radio2);

		radio1 = (LinearLayout) findViewById(R.id.radio1);
		radio1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap reloads the simulator list, even when it is already selected.
				call_type = "1";
				tv_radio1.setTypeface(tf, Typeface.BOLD);
				tv_radio2.setTypeface(tf, Typeface.NORMAL);
				pd.show();
				new Connection().execute("");
			}
		});
		radio2 = (LinearLayout) findViewById(R.id.radio2);
		radio2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// gps get location
				double lat = gps.getLatitude();
				// The GPS fix is read at tap time and is not refreshed by a later retry.
				double lon = gps.getLongitude();
				myLocation = new LatLng(lat, lon);
				
				call_type = "2";
				tv_radio2.setTypeface(tf, Typeface.BOLD);
				tv_radio1.setTypeface(tf, Typeface.NORMAL);
				pd.show();
				// Neither task reads its execute arguments, so this string has no effect.
				new BranchConnection().execute("IMAGE_IDS");
			}
		});

		// Connection's negative button also reaches this handler through performClick.
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bitir
				finish();
			}
		});
	}

	/**
	 * Bu simulasyon detayını gösterir
	 **/
	protected void detay(int pos) {
		// pos is the list click index, which equals the index into result because SimulatorAdapter
		// maps positions one to one.
		final Dialog detailDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		detailDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Window features must be requested before setContentView, otherwise Android throws.
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.simulator_detay);
		detailDialog.setCancelable(true);
		detailDialog.setCanceledOnTouchOutside(true);

		LinearLayout top_left = (LinearLayout) detailDialog.findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				detailDialog.dismiss();
			}
		});

		ImageView img = (ImageView) detailDialog.findViewById(R.id.img);
		MyTextView tv_name = (MyTextView) detailDialog.findViewById(R.id.tv_name);
		MyTextView tv_desc = (MyTextView) detailDialog.findViewById(R.id.tv_desc);

		tv_name.setText(result.get(pos).getTitle());
		// The description is rendered as HTML, so tags in the text become formatting.
		tv_desc.setText(Html.fromHtml(result.get(pos).getDesc()));

		// Ion loads the image URL asynchronously; logo1 is shown while loading and when loading
		// fails.
		Ion.with(img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1).load(result.get(pos).getImage());

		detailDialog.show();
	}

	/**
	 * A new adapter is installed on every call, so the list needs no change notification.
	 */
	private void fillComponent() {
		if (call_type.contentEquals("1") || call_type.contentEquals("11")) {
			// simulasyon
			radio1.setSelected(true);
			radio2.setSelected(false);
			adap = new SimulatorAdapter(this);
			list.setAdapter(adap);
		} else {
			// salon
			radio1.setSelected(false);
			radio2.setSelected(true);
			adap_branch = new BranchAdapter();
			list.setAdapter(adap_branch);
		}
	}
	
	/**
	 * Shows the branch phone and, on confirm, opens the dialer with the number filled in; the call
	 * is not placed automatically.
	 */
	public void callDialog(BranchItem item){
		final Dialog callDialog = new Dialog(mActivity);
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		callDialog.setCancelable(true);
		// Back closes the dialog, but a touch outside does not.
		callDialog.setCanceledOnTouchOutside(false);

		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
		
		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped, so "0212 555 12 34" becomes "tel:02125551234".
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone().trim().replaceAll(" ", "")));
				startActivity(i);
				
				callDialog.dismiss();
			}
		});
		
		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(item.getPhone());

		callDialog.show();
	}

	/* online/offline kontrolu yapar */
	private class Connection extends AsyncTask<String, Void, String> {

		/**
		 * Filled in the background and handed to result only in onPostExecute.
		 */
		ArrayList<SimulatorItem> items;

		@Override
		protected String doInBackground(String... args) {
			// Becomes "true" only when the status page reads ONLINE and the post returns text
			// other than null or "fail"; every other path, including any exception, returns
			// "false".
			String res = "false";
			try {
				// readLine drops line breaks, so a reply of "ONLINE" followed by a newline still
				// matches.
				String link = "http://status-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Timeouts are in milliseconds: 10 s to read, 15 s to connect.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Starts the query
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null, webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					NodeList nl = null;

					// The task fills a list of its own; on "true" onPostExecute makes it the list
					// the adapter reads, so a list on screen never changes while it is drawn.
					items = new ArrayList<SimulatorItem>();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Every value is base64-encoded with StartMain; param1 carries call_type,
					// which chooses the list the server returns.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(call_type)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.language_id)));
					String xml = APP.post1(nameValuePairs, APP.path + "/get_simulators_and_games_data_list.php");
					if (xml != null && !xml.contentEquals("fail")) {
						// Drops everything up to and including the first '>', such as an XML
						// declaration. With no '>' at all, indexOf gives -1, so the whole string
						// is kept.
						xml = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						if (doc != null) nl = doc.getElementsByTagName("row");
						// A reply without rows reads as an empty list.
						part1 = new String[] { "" };
						// Each row's part1 replaces the previous one, so only the last row's
						// records are used. If the parser returned null, nl is still null here and
						// getLength throws, which ends as "false".
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							// The brackets are escaped for the regex; "a[#]b[##]c[#]d" yields the
							// records "a[#]b" and "c[#]d".
							part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
						}
						// A blank part1 leaves items empty but still reports "true", so the list
						// shows its empty view instead of the retry dialog.
						if (!part1[0].contentEquals("")) {
							for (int r = 0; r < part1.length; r++) {
								String[] temp = part1[r].split("\\[#\\]");
								// split drops trailing empty fields, hence the length checks:
								// "T[#]D" gives two fields, and the last three arguments become
								// "".
								SimulatorItem hi = new SimulatorItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "");
								items.add(hi);
							}
						}
						res = "true";
					} else res = "false";
				} else res = "false";
			} catch (Exception ex) {}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog closes before either outcome is shown.
			if (pd != null) pd.dismiss();
			
			if (result.contentEquals("true")) {
				// Assigned before fillComponent because the new adapter reads result.
				Simulators.this.result = items;
				fillComponent();
			} else {
				// The positive button retries with the current call_type, and the negative button
				// leaves the screen.
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								pd.show();
								// A new task is needed because an AsyncTask instance runs only
								// once.
								new Connection().execute("IMAGE_IDS");
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {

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
	 * simulator list adapter
	 **/
	class SimulatorAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity activity;

		public SimulatorAdapter(Activity a) {
			mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity = a;
		}

		/**
		 * Reads the activity's result field on each call, not a copy taken at construction.
		 */
		public int getCount() {
			return result.size();
		}

		public SimulatorItem getItem(int position) {
			return result.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			MyTextView tv_name;
			ImageView img;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A row view is inflated only when none is recycled, and its holder is kept in the tag
			// so later rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.simulator_item, null);

				holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();

			/* name */
			holder.tv_name.setText(result.get(position).getTitle());

			/* image */
			Ion.with(holder.img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1).load(result.get(position).getImage());

			return convertView;
		}
	}
	
	/**
	 * branch list adapter
	 * */
	
	public class BranchAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public BranchAdapter() {
			inflater = LayoutInflater.from(mActivity);
		}

		/**
		 * Reads branches directly; BranchConnection sets it before installing this adapter.
		 */
		public int getCount() {
			return branches.size();
		}

		public BranchItem getItem(int position) {
			return branches.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public class ViewHolder{
			MyTextView address,title;
			ImageView img,img_tel,img_path,img_mail,img_content;

		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Listeners are set again on every call because a recycled row would otherwise act on
			// the item it showed before.
			final BranchItem item = branches.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.salon_row2, null);
				holder.title = (MyTextView) convertView.findViewById(R.id.title);
				holder.address = (MyTextView) convertView.findViewById(R.id.address);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img_tel = (ImageView) convertView.findViewById(R.id.img_tel);
				holder.img_path = (ImageView) convertView.findViewById(R.id.img_path);
				holder.img_mail = (ImageView) convertView.findViewById(R.id.img_mail);
				holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
				convertView.setTag(holder);
			}else holder = (ViewHolder) convertView.getTag();

			
			/* call click */
			holder.img_tel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the confirm dialog for this row's branch.
					callDialog(item);
				}
			});
			
			/* get path click */
			holder.img_path.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locale.ENGLISH keeps '.' as the decimal separator in %f. For example, 41.5
					// becomes "41.500000". A branch without coordinates has no route.
					String uri;
					try {
						// parseDouble throws NumberFormatException on a blank or non-numeric
						// field, such as one filled with "" by BranchConnection.
						uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", Double.parseDouble(item.getLat()),Double.parseDouble(item.getLon()),item.getName());
					} catch (NumberFormatException ex) {
						Toast.makeText(mActivity, getString(R.string.s_konum_yok), Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					// The Google Maps app is tried first; if it is missing, any app for the URL is
					// tried, and a toast follows if none exists.
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						try {
							Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(unrestrictedIntent);
						} catch (ActivityNotFoundException innerEx) {
							Toast.makeText(mActivity, getString(R.string.s172), Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			/* mail click */
			holder.img_mail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String to[] = { item.getMail() };
					// ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; the
					// address travels in EXTRA_EMAIL.
					Intent email = new Intent(Intent.ACTION_SENDTO);
					email.setData(Uri.parse("mailto:"));
					email.putExtra(Intent.EXTRA_EMAIL, to);
					email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					try {
						startActivity(email);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(mActivity, getString(R.string.s_eposta_yok), Toast.LENGTH_LONG).show();
					}
				}
			});
			
			/* content click */
			holder.img_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After 250 ms the screen is blurred, and only when the blur completes does
					// the content screen open without animation. BranchItem must be Serializable
					// or Parcelable for putExtra to accept it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								BlurBehind.getInstance().execute(mActivity, new OnBlurCompleteListener() {
									@Override
									public void onBlurComplete() {
										Intent i = new Intent(mActivity, TabContactContent.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										i.putExtra("item", item);
										startActivity(i);
									}
								});
							} catch (Exception e) {}
						}
					}, 250);

				}
			});

			holder.address.setText(item.getAddress());
			holder.title.setText(item.getName());
			// fitCenter keeps the image's aspect ratio, unlike the fitXY used for simulator rows.
			Ion.with(holder.img).fitCenter().placeholder(R.drawable.logo1).error(R.drawable.logo1).load(item.getImage());

			return convertView;
		}
	}

	/**
	 * Bu internet baglantı kontrolu yapar, internet baglantısı varsa şube listesini yükler
	 **/
	private class BranchConnection extends AsyncTask<String, Void, String> {

		/**
		 * Filled in the background and handed to branches only in onPostExecute.
		 */
		ArrayList<BranchItem> items;

		@Override
		protected String doInBackground(String... args) {
			String res = "false";
			try {
				// Same ONLINE check as Connection, but the status URL comes from APP.online.
				String link = APP.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Starts the query
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null, webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					NodeList nl = null;

					// A list of the task's own, like items in Connection.
					items = new ArrayList<BranchItem>();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					// The doubles are turned into text by concatenation, so 41.0 is sent as
					// "41.0".
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(myLocation.latitude+"")));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(myLocation.longitude+"")));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("1000")));
					nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.language_id)));
					nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
					String xml = APP.post1(nameValuePairs, APP.path + "/get_branches_data_list.php");
					if (xml != null && !xml.contentEquals("fail")) {
						xml = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						if (doc != null) nl = doc.getElementsByTagName("row");
						// Unlike Connection, a null row list is caught here and reported as
						// "hata".
						if(nl != null){
							// A reply without rows reads as an empty one.
							branchPart1 = new String[] { "" };
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								branchPart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							}
							
							// An empty reply gives "hata" here, so no branches shows the retry
							// dialog rather than the empty view.
							if (!branchPart1[0].contentEquals("")) {
								for (int r = 0; r < branchPart1.length; r++) {
									String[] temp = branchPart1[r].split("\\[#\\]");
									// Ten fields per record, filled as in Connection, with "" for
									// missing trailing ones.
									BranchItem bi = new BranchItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "", temp.length > 8 ? temp[8] : "", temp.length > 9 ? temp[9] : "");
									items.add(bi);
								}
								res = "true";
							}else res = "hata";
						}else res = "hata";
					} else res = "bos";
				} else res = "hata";
			} catch (Exception ex) {}
			// Possible values are "true", "hata", "bos" and "false" (after an exception);
			// onPostExecute separates only "true" from the rest.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) pd.dismiss();
			
			if (result.contentEquals("true")) {
				// Assigned before fillComponent because BranchAdapter reads branches.
				branches = items;
				fillComponent();
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
						.setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								pd.show();
								// The retry reuses the myLocation from the earlier tap; no new GPS
								// fix is read.
								new BranchConnection().execute("IMAGE_IDS");
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Unlike Connection, this closes the activity directly instead of
								// clicking top_left.
								finish();
							}
						}).show();
			}

		}
	}
}
