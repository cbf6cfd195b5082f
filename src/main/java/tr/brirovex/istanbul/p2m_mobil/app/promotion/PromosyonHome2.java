/*
 * Loads the current user's promotions into a list and lets the user check a scanned QR code with
 * the server. Each onResume shows the progress dialog and starts a Connection task. That task
 * fetches a connectivity page and, only if it reads ONLINE, posts the user and device values and
 * parses the reply into HediyeItem objects. On the UI thread, onPostExecute stores them in result,
 * and fillComponent binds them through PromotionAdapter. Tapping a row renders its code as a QR
 * bitmap for ShowQRCode; the top-right button gets a scanned string from DecoderActivity, which
 * Connectionqr sends for checking and answers with a dialog.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.fenrilin.touchgallery.GalleryWidget.FileTouchImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

import tr.brirovex.classes.HediyeItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.QRCodeEncoder;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class PromosyonHome2 extends Activity {
	private ListView list;
	private Activity mActivity;
	private PromotionAdapter adap;
	private TransparentProgressDialog pd;
	/**
	 * Holds the QR bitmap built on the latest row tap; it is only read to compress it into the
	 * intent for ShowQRCode.
	 */
	private Bitmap bitmap;

	/**
	 * List read directly by PromotionAdapter; it is replaced by each successful Connection run
	 * before fillComponent binds it.
	 */
	ArrayList<HediyeItem> result;
	/**
	 * Promotion entries from the reply's part1 value, split on [##], one string per promotion.
	 */
	public String[] part1;
	/**
	 * part3 and part4 are decoded texts from the reply, shown in tv_count and tv_gift_point by
	 * fillComponent.
	 */
	public String part3;
	public String part4;

	LinearLayout top_left;
	LinearLayout top_right;
	MyTextView tv_count;
	MyTextView tv_gift_point;
	LinearLayout tv_store;
	/**
	 * Marks the DecoderActivity request so onActivityResult can recognise its answer.
	 */
	protected final static int CHECK_REQUEST_CODE = 150;
	/**
	 * postPart1 holds the check reply's status word (OK or FAIL), and postPart2 the message shown
	 * in the result dialog.
	 */
	public String postPart1;
	public String postPart2;
	/**
	 * Scanned text from DecoderActivity, read by Connectionqr on its background thread; it is set
	 * to "" when the scan is cancelled.
	 */
	String returnCode = null;

	/**
	 * Runs on first start and again after returning from ShowQRCode, Store or DecoderActivity, so
	 * the list is reloaded each time. Android delivers onActivityResult before onResume, so after
	 * a scan both Connectionqr and Connection can be started.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pd.show();
		new Connection().execute("");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		setContentView(R.layout.promotion2);

		component_event();

		// The dialog only has to exist before onResume, which Android runs after onCreate.
		pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
	}

	private void component_event() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// The row position indexes result, the same list the adapter draws, and 500 is the
				// bitmap size passed to the encoder.
				final QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(PromosyonHome2.this.result.get(position).getPromotion_code(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 500);
				try {
					PromosyonHome2.this.bitmap = qrCodeEncoder.encodeAsBitmap();

				} catch (final WriterException e) {

					e.printStackTrace();
				}
				final Intent intent = new Intent(PromosyonHome2.this, ShowQRCode.class);

				final ByteArrayOutputStream bs = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 50 has no effect on the bytes.
				PromosyonHome2.this.bitmap.compress(Bitmap.CompressFormat.PNG, 50, bs);
				// The key "byteArray" must match the one ShowQRCode reads.
				intent.putExtra("byteArray", bs.toByteArray());
				startActivity(intent);

			}
		});
		// The empty view replaces the list whenever the adapter reports zero items, e.g. when the
		// reply holds no promotions.
		list.setEmptyView(findViewById(R.id.empty_list_view));

		tv_count = (MyTextView) findViewById(R.id.tv_count);
		tv_gift_point = (MyTextView) findViewById(R.id.tv_gift_point);

		tv_store = (LinearLayout) findViewById(R.id.tv_store);

		tv_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				startActivity(new Intent(PromosyonHome2.this, Store.class));

			}
		});

		top_left = (LinearLayout) findViewById(R.id.top_left);

		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				PromosyonHome2.this.finish();
			}
		});

		top_right = (LinearLayout) findViewById(R.id.top_right);

		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Intent intent = new Intent(PromosyonHome2.this, DecoderActivity.class);
				// The scan result returns through onActivityResult under CHECK_REQUEST_CODE.
				startActivityForResult(intent, CHECK_REQUEST_CODE);

			}

		});

	}

	/**
	 * Called on the UI thread from Connection.onPostExecute after result is set, so getCount has a
	 * list to read; each load builds a new adapter.
	 */
	private void fillComponent() {

		tv_count.setText(this.part3);
		tv_gift_point.setText(this.part4);

		adap = new PromotionAdapter(this);
		list.setAdapter(adap);

		final Handler handler = new Handler();
		// Posts the refresh to the main thread 250 ms after the adapter is attached.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				adap.notifyDataSetChanged(); // this is your adapter that
												// extends BaseAdapter
			}

		}, 250);
	}

	/**
	 * Reads the outer result list on every call instead of keeping a copy, so its rows follow
	 * whatever list result currently holds.
	 */
	class PromotionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity activity;

		public PromotionAdapter(final Activity activity) {
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
		}

		public int getCount() {
			return result.size();
		}

		public HediyeItem getItem(final int position) {
			return result.get(position);
		}

		public long getItemId(final int position) {
			return position;
		}

		public class ViewHolder {

			FileTouchImageView qr;
			MyTextView tv_name;
			MyTextView tv_desc;
			MyTextView tv_qr;
			MyTextView tv_date;

		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; its ViewHolder is stored as
			// the tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.promotion_item, null);
				holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (MyTextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_qr = (MyTextView) convertView.findViewById(R.id.tv_qr);
				holder.tv_date = (MyTextView) convertView.findViewById(R.id.tv_date);
				holder.qr = (FileTouchImageView) convertView.findViewById(R.id.qr);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every text view and the image view show a field of the same HediyeItem at this
			// position.
			holder.tv_name.setText(PromosyonHome2.this.result.get(position).getPromotion_title());
			holder.tv_desc.setText(PromosyonHome2.this.result.get(position).getPromotion_detail());
			holder.tv_qr.setText(PromosyonHome2.this.result.get(position).getPromotion_code());
			holder.tv_date.setText(PromosyonHome2.this.result.get(position).getPromotion_date());
			holder.qr.setUrl(PromosyonHome2.this.result.get(position).getPromotion_code());
			return convertView;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (requestCode == CHECK_REQUEST_CODE) {
			if (resultCode == RESULT_OK)
			{

				this.returnCode = intent.getStringExtra("result");

				// A null or empty scan starts no server check.
				if ((this.returnCode != null) && !this.returnCode.contentEquals("")) {
					this.pd.show();
					new Connectionqr().execute("IMAGE_IDS");
				}

			} else if (resultCode == RESULT_CANCELED) {
				this.returnCode = "";
			} else {
				// Any result code other than OK or CANCELED shows the returned text as a toast.
				this.returnCode = intent.getStringExtra("result");
				Toast.makeText(PromosyonHome2.this, this.returnCode, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Downloads the promotion list off the UI thread and returns "true" or "false" as a string;
	 * items is built in the background and handed to result only in onPostExecute.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		ArrayList<HediyeItem> items;

		@Override
		protected String doInBackground(final String... args) {
			// Stays "false" and is returned if any step throws, since the catch block is empty.
			String status = "false";

			try {
				final String link = "http://connectivity.example/check_con.php";

				final HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				final InputStream is = conn.getInputStream();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				// Lines are joined without separators, so the page must consist of exactly ONLINE
				// to count as connected; any other text returns "false".
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {

					final XMLParser parser = new XMLParser();

					NodeList nl = null;
					String responseBody = null;
					Document doc;
					this.items = new ArrayList<HediyeItem>();

					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Every value is base64-encoded by StartMain; param2 to param4 all carry the
					// same device id and param5 is the fixed letter A.
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(APP.language_id)));

					final String xml = APP.post1(nameValuePairs, APP.path + "/account_panel/get_gifts_or_promotions.php");
					// A null reply or the literal reply "fail" returns "false", which leads to the
					// retry dialog.
					if ((xml != null) && !xml.contentEquals("fail")) {
						// Drops everything up to the first '>' so a leading declaration is cut
						// off: "<?xml version="1.0"?><rows>…" becomes "<rows>…". With no '>' at
						// all, indexOf gives -1, the start is 0 and the whole string is kept.
						responseBody = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(responseBody);

						if (doc != null) {
							nl = doc.getElementsByTagName("row");

						}

						// Each row overwrites part1, part3 and part4, so with several rows only
						// the last one counts; a reply without rows lists no promotions.
						PromosyonHome2.this.part1 = new String[]{""};
						PromosyonHome2.this.part3 = PromosyonHome2.this.part4 = "";
						for (int i = 0; i < nl.getLength(); i++) {

							final Element e = (Element) nl.item(i);

							// The brackets are escaped because split takes a regular expression.
							PromosyonHome2.this.part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							PromosyonHome2.this.part3 = StartMain.base64Decode(parser.getValue(e, "part3"));
							PromosyonHome2.this.part4 = StartMain.base64Decode(parser.getValue(e, "part4"));

						}

						// An empty first entry means no promotions, for example when part1 decodes
						// to "" and split returns [""]; items stays empty but "true" is still
						// returned so the empty view shows.
						if (!PromosyonHome2.this.part1[0].contentEquals("")) {

							for (int i = 0; i < PromosyonHome2.this.part1.length; i++) {
								// each entry holds up to seven fields separated by [#]
								final String[] fields = PromosyonHome2.this.part1[i].split("\\[#\\]");
								// Missing fields become "". String.split also drops trailing empty
								// strings, so "t[#]d[#][#]" yields ["t","d"] and the item gets
								// "t", "d" and five empty fields.
								final HediyeItem hi = new HediyeItem((fields.length > 0) ? fields[0] : "", (fields.length > 1) ? fields[1] : "", (fields.length > 2) ? fields[2] : "", (fields.length > 3) ? fields[3] : "",
										(fields.length > 4) ? fields[4] : "", (fields.length > 5) ? fields[5] : "", (fields.length > 6) ? fields[6] : "");
								this.items.add(hi);

							}
							return "true";

						} else {

							return "true";
						}

					} else {

						return "false";
					}
				}
				return "false";
			} catch (final Exception e) {
			}
			return status;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (PromosyonHome2.this.pd != null) {
				PromosyonHome2.this.pd.dismiss();
			}

			// Only "true" replaces the list; "false" keeps the previous list and asks whether to
			// retry.
			if (result.contentEquals("true")) {
				PromosyonHome2.this.result = this.items;
				fillComponent();

			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome2.this.mActivity);
				// The positive button reruns Connection, whose doInBackground ignores its
				// argument; the negative button closes the screen through top_left, whose click
				// calls finish.
				mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
								PromosyonHome2.this.pd.show();
								new Connection().execute("IMAGE_IDS");
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
								PromosyonHome2.this.top_left.performClick();
							}
						}).show();

			}

		}

	}

	/**
	 * Sends returnCode to the check endpoint and reduces the reply to "true", "error", "", "hata"
	 * or "false" for onPostExecute.
	 */
	private class Connectionqr extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... args) {
			String status = "false";

			try {
				final String link = "http://connectivity.example/check_con.php";

				final URL url = new URL(link);
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				final InputStream is = conn.getInputStream();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {

					final XMLParser parser = new XMLParser();

					Document doc;

					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					// Unlike Connection, param2 carries the scanned code and the three device ids
					// and the letter A shift one place down.
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(PromosyonHome2.this.returnCode)));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(StartMain.android_id)));
					nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));

					final String xml = APP.post1(nameValuePairs, APP.path + "/account_panel/check_scanned_qrcode.php");

					if (xml != null) {

						// Cuts the reply at its first '>' in the same way as Connection.
						final String responseBody = xml.substring(xml.indexOf(">") + 1);

						doc = parser.getDomElement(responseBody);

						final NodeList nl = doc.getElementsByTagName("row");

						// Cleared first so a reply without rows ends as "" and maps to the retry
						// dialog; with several rows the last one wins.
						PromosyonHome2.this.postPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {

							final Element e = (Element) nl.item(i);

							PromosyonHome2.this.postPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							PromosyonHome2.this.postPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));

						}

						// OK maps to "true" and FAIL to "error"; any other status gives "", which
						// onPostExecute treats like "hata", "false" or an exception.
						return PromosyonHome2.this.postPart1.contentEquals("OK") ? "true" : PromosyonHome2.this.postPart1.contentEquals("FAIL") ? "error" : "";

					} else {

						return "hata";
					}
				}
				return "false";
			} catch (final Exception e) {
			}
			return status;

		}

		/**
		 * "true" and "error" show the server's message from postPart2 with a single close button;
		 * every other value offers a retry.
		 */
		protected void onPostExecute(final String result) {
			if (PromosyonHome2.this.pd != null) {
				PromosyonHome2.this.pd.dismiss();
			}

			if (result.contentEquals("true")) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome2.this.mActivity);

				// Success dialog showing the message the server sent in part2.
				mMaterialDialog.setTitle(getString(R.string.s96)).setMessage(PromosyonHome2.this.postPart2)
						.setPositiveButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
							}
						}).show();

			} else if (result.contentEquals("error")) {

				final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome2.this.mActivity);

				// Rejection dialog showing the server's reason from postPart2; it has no retry,
				// since resending the same code would give the same answer.
				mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(PromosyonHome2.this.postPart2)
						.setPositiveButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
							}
						}).show();

			} else {

				// Connection or reply problems: retry reruns Connectionqr with the same
				// returnCode, and the negative button only closes the dialog.
				final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome2.this.mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(getString(R.string.s17))
						.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
								PromosyonHome2.this.pd.show();
								new Connectionqr().execute("IMAGE_IDS");
							}
						}).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								mMaterialDialog.dismiss();
							}
						}).show();

			}

		}
	}

}
