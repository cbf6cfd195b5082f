/*
 * Fetches a list of news entries from the server, shows them in a list and opens a detail dialog
 * for the tapped entry. onCreate wires the list and the back area, shows a progress dialog and
 * starts Connection. Connection checks connectivity, posts the user id and parses the XML reply
 * into the shared result list. On success onPostExecute installs NewsAdapter over that list. The
 * adapter and detay both read result by position, so they rely on a successful Connection run
 * having filled it. On failure a dialog offers a retry, which starts a fresh Connection, or leaves
 * the activity.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;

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

import tr.brirovex.classes.NewsItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class News extends Activity {

	private ListView list;
	private NewsAdapter adap;

	/**
	 * Holds the records from the last row's decoded part1 field, split on [##]; it is reassigned
	 * on every fetch.
	 */
	public String[] part1;

	LinearLayout top_left;

	private TransparentProgressDialog pd;
	private Activity mActivity;

	/**
	 * Built on the background thread in doInBackground and read on the UI thread by the adapter
	 * and detay; each Connection run replaces it with a new list.
	 */
	ArrayList<NewsItem> result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.news);
		component_event();
		// onPostExecute dismisses this dialog, and the retry button shows the same instance again.
		pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
		pd.show();
		new Connection().execute("");
	}

	private void component_event() {
		
		list = (ListView) findViewById(R.id.list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				detay(position);
			}
		});
		
		// ListView shows this view while it has no adapter or zero items, so it covers both the
		// loading period and an empty reply.
		list.setEmptyView(findViewById(R.id.empty_list_view));

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				News.this.finish();
			}
		});
	}
	
	protected void detay(int position) {
		// A new full-screen dialog is built on every tap; position indexes result directly, in the
		// same order the adapter uses.
		final Dialog detailDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		detailDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.news_detay);
		detailDialog.setCancelable(true);
		detailDialog.setCanceledOnTouchOutside(true);
		
		LinearLayout top_left = (LinearLayout) detailDialog.findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailDialog.dismiss();
			}
		});
		
		ImageView img = (ImageView)detailDialog.findViewById(R.id.img);
		ImageView img_banner = (ImageView)detailDialog.findViewById(R.id.img_banner);
		MyTextView tv_name = (MyTextView)detailDialog.findViewById(R.id.tv_name);
		MyTextView tv_date = (MyTextView)detailDialog.findViewById(R.id.tv_date);
		MyTextView tv_desc = (MyTextView)detailDialog.findViewById(R.id.tv_desc);
		
		tv_name.setText(result.get(position).getSub_head());
		tv_date.setText(result.get(position).getAdded_date());
		// The description is passed through Html.fromHtml, so markup in the field is rendered
		// rather than shown as tags.
		tv_desc.setText(Html.fromHtml(result.get(position).getDescriptions()));
		// Ion loads the image asynchronously; logo1 appears while loading and stays if the load
		// fails.
		Ion.with(img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1)
		.load(result.get(position).getImage());
		
		Ion.with(img_banner).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1)
		.load(result.get(position).getBanner_image());
		
		detailDialog.show();
	}

	private void fillComponent() {
		adap = new NewsAdapter(News.this);
		list.setAdapter(adap);
	}

	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Becomes "true" only as the last step of the success path, so any exception caught
			// below leaves "false" and triggers the retry dialog.
			String outcome = "false";
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				// readLine strips line terminators, so a reply of "ONLINE" plus a newline still
				// concatenates to exactly "ONLINE".
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();

					NodeList nl = null;

					result = new ArrayList<NewsItem>();
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Both parameters are base64-encoded before posting; the second is always "A".
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));

					String responseBody = APP.post1(nameValuePairs, APP.path + "/get_race_news_data_list.php");
					// A null reply or the literal "fail" counts as a failed request.
					if (responseBody != null && !responseBody.contentEquals("fail")) {
						// Drops everything up to and including the first '>' before parsing. If
						// there is no '>', indexOf returns -1 and substring(0) keeps the whole
						// string.
						responseBody = responseBody.substring(responseBody.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						// A reply without rows reads as an empty list.
						part1 = new String[] { "" };
						// Records are separated by [##], fields within a record by [#]
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							// Each row overwrites part1, so only the last row's records are kept.
							part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
						}
						// With no rows or an empty decoded field, part1[0] is "". In that case
						// result stays empty but outcome is still "true", so the list shows its
						// empty view.
						if (!part1[0].contentEquals("")) {
							for (int i = 0; i < part1.length; i++) {
								String[] temp = part1[i].split("\\[#\\]");
								// Missing trailing fields default to "": for example, "A[#]B[#]C"
								// splits into three pieces, so the fourth to sixth constructor
								// arguments are "".
								NewsItem hi= new NewsItem((temp.length>0?temp[0]:""), (temp.length>1?temp[1]:""), (temp.length>2?temp[2]:""), (temp.length>3?temp[3]:""), (temp.length>4?temp[4]:""), (temp.length>5?temp[5]:""));
								result.add(hi);
							}
						}

						outcome = "true";

					} else {

						outcome = "false";

					}
				} else {
					outcome = "false";
				}
			} catch (Exception e) {

			}

			return outcome;
		}

		@Override
		protected void onPostExecute(final String outcome) {
			if (pd != null) {
				pd.dismiss();
			}
			if (outcome.contentEquals("true")) {
				fillComponent();
			} else {

				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Retry reuses the progress dialog and runs a new task, because an
								// AsyncTask instance can execute only once.
								pd.show();
								new Connection().execute("IMAGE_IDS");
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								// Clicking the back area programmatically runs its listener, which
								// finishes the activity.
								top_left.performClick();
							}
						})

						.show();

			}
		}

	}

	/**
	 * Reads the outer result list directly rather than keeping its own copy; it is created only
	 * after a successful fetch.
	 */
	class NewsAdapter extends BaseAdapter {

		Activity activity;

		private LayoutInflater mInflater;

		public NewsAdapter(Activity activity) {
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public NewsItem getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, matching how detay indexes result.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; otherwise the cached holder
			// avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_item, null);
				holder.tv_name = (MyTextView)convertView.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView)convertView.findViewById(R.id.tv_date);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.img_banner = (ImageView)convertView.findViewById(R.id.img_banner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_name.setText(result.get(position).getSub_head());
			holder.tv_date.setText(result.get(position).getAdded_date());
			// A recycled row starts new Ion loads for its current position.
			Ion.with(holder.img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1)
			.load(result.get(position).getImage());
			
			Ion.with(holder.img_banner).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1)
			.load(result.get(position).getBanner_image());

			return convertView;
		}

		public class ViewHolder {

			MyTextView tv_name;
			MyTextView tv_date;
			ImageView img;
			ImageView img_banner;
		}

	}

}
