/*
 * Loads help entries from the server each time the screen resumes and lists their titles; tapping
 * a row opens a dialog with that entry. onResume shows a progress dialog and starts
 * ConnectionHelp. That task reads a status page and, only on an exact ONLINE reply, posts the user
 * id, a fixed flag and the language id. It parses the XML reply and splits the text into titles
 * and descriptions. onPostExecute copies those lists into title and desc and only then calls
 * componenets, which sets the layout and attaches HelpAdapter, so the adapter never reads a null
 * title.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Yardim extends Activity
{

	private LinearLayout top_left;
	private HelpAdapter adapter;
	private ListView list;
	private TransparentProgressDialog pd;
	public String respPart1;
	/**
	 * Parallel lists: desc.get(i) is the description for title.get(i); both stay null until a load
	 * ends in "true" or "bos".
	 */
	List<String> title, desc;
	/**
	 * Index of the tapped row, written by the row click handler just before show() reads it.
	 */
	int selected_pos;

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true for the back key marks it handled, so the default back handling does not
		// also run.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The progress dialog is built once and reused across resumes and retries.
		if (pd == null)
		{
			pd = new TransparentProgressDialog(this, getString(R.string.s1), true);
		}
		pd.show();
		// The load restarts on every resume, so coming back to the screen fetches the list again
		// and sets the layout anew when it finishes.
		new ConnectionHelp().execute("");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No layout is set here; until componenets runs after a load, only the progress dialog is
		// visible.
		super.onCreate(savedInstanceState);
	}

	private void componenets()
	{
		setContentView(R.layout.yardim);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		// With zero entries (the "bos" result) the list shows this empty view instead of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));

		adapter = new HelpAdapter(Yardim.this);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void show()
	{
		// A full-screen no-title theme with a transparent window background lets the yardim_single
		// layout draw its own frame.
		final Dialog dialog_grid = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		dialog_grid.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		dialog_grid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_grid.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_grid.setContentView(R.layout.yardim_single);
		dialog_grid.setCancelable(true);
		dialog_grid.setCanceledOnTouchOutside(true);

		TextView tv_close = (TextView) dialog_grid.findViewById(R.id.tv_close);
		tv_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog_grid.dismiss();
			}
		});

		TextView tv_exp = (TextView) dialog_grid.findViewById(R.id.tv_exp);
		// selected_pos comes from a row position below title.size(), and desc always has the same
		// size, so both lookups are in range.
		tv_exp.setText(desc.get(selected_pos));

		TextView tv_title = (TextView) dialog_grid.findViewById(R.id.tv_title);
		tv_title.setText(title.get(selected_pos));

		dialog_grid.show();
	}

	private class ConnectionHelp extends AsyncTask<String, Void, String>
	{
		List<String> titles, descs;

		@Override
		protected String doInBackground(String... args)
		{
			String data = "";
			InputStream is = null;
			// Result codes read by onPostExecute: "true" for loaded entries, "bos" for an empty
			// reply, "hata" for a failed request, and the default "false" for a non-ONLINE status
			// or any exception.
			String s = "false";

			try
			{
				String link = APP.online;
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A connect over 15 s or a read stall over 10 s throws, and the catch turns that
				// into "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";

				// readLine drops line breaks, so a status page of "ONLINE" plus a newline still
				// joins to exactly "ONLINE".
				while ((data = reader.readLine()) != null)
					webPage += data;

				// the help list is only requested when the status page reports ONLINE
				if (webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					// The task fills lists of its own; onPostExecute makes them the lists the
					// adapter reads, so a list on screen never changes while it is drawn.
					titles = new ArrayList<String>();
					descs = new ArrayList<String>();

					NodeList nl = null;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Each value is base64-encoded before posting; param2 is always "A".
					nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(APP.language_id)));
					String resp = APP.post1(nameValuePairs, APP.path + "/get_help_list.php");
					if (resp == null || resp.contentEquals("fail"))
						return "hata";
					// Drops everything up to and including the first '>'; with no '>', indexOf
					// gives -1, the substring starts at 0 and the whole reply is kept.
					String responseBody = resp.substring(resp.indexOf(">") + 1);
					Document doc = parser.getDomElement(responseBody);

					if (doc != null)
						nl = doc.getElementsByTagName("row");
					// If doc is null, nl stays null and this loop throws; the catch then returns
					// "false". A reply without rows reads as an empty one.
					respPart1 = "";
					// Each row overwrites respPart1, so only the last row's decoded part1 is used.
					for (int i = 0; i < nl.getLength(); i++)
					{
						Element e = (Element) nl.item(i);
						respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
					}

					// Null or empty text gives "bos", which still builds the screen, with empty
					// lists.
					if (respPart1 == null || respPart1.contentEquals(""))
						return "bos";

					// entries are separated by [##], title and description by [#]
					String[] info = respPart1.split(Pattern.quote("[##]"));
					// Example: "Q1[#]A1[##]Q2" splits into "Q1[#]A1" and "Q2", giving titles [Q1,
					// Q2] and descs [A1, ""].
					for (int i = 0; i < info.length; i++)
					{
						String[] temp = info[i].split(Pattern.quote("[#]"));
						titles.add(temp[0]);
						// An entry with no [#] gets an empty description, so both lists keep equal
						// length and matching indices.
						descs.add(temp.length > 1 ? temp[1] : "");
					}

					s = "true";
				} else
					return s;
			} catch (Exception e1)
			{
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (pd != null)
				pd.dismiss();

			// "true" and "bos" build the screen; "false" and "hata" offer a retry or leaving.
			if (result.contentEquals("true") || result.contentEquals("bos"))
			{
				title = titles;
				desc = descs;
				componenets();
			} else
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(Yardim.this);
				mMaterialDialog
						.setTitle(getString(R.string.s16))
						.setMessage(getString(R.string.s17))

						.setPositiveButton(getString(R.string.s18), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mMaterialDialog.dismiss();
								pd.show();
								// A new task instance is needed because an AsyncTask can be
								// executed only once.
								new ConnectionHelp().execute("IMAGE_IDS");
							}
						})
						.setNegativeButton(getString(R.string.s15), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mMaterialDialog.dismiss();
								finish();
							}
						})
						.show();
			}

		}

	}

	public class HelpAdapter extends BaseAdapter
	{
		@SuppressWarnings("unused")
		private Activity activity;
		private LayoutInflater inflater = null;
		Context mContext;

		public HelpAdapter(Context c)
		{
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			// Reads the activity's title field, which onPostExecute sets before componenets
			// creates this adapter.
			return title.size();
		}

		public String getItem(int position)
		{
			return title.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// A recycled convertView keeps its ViewHolder in the tag, so inflating and
			// findViewById happen only for new rows.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.yardim_row, null);

				holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(title.get(position));

			// The listener is set on every bind, so a recycled view opens the entry for its
			// current position, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					selected_pos = position;
					show();
				}
			});

			return convertView;
		}

		public class ViewHolder
		{
			MyTextView tv_name;
		}
	}

}
