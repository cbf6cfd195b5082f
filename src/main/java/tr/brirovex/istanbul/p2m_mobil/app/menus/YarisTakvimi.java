/*
 * Loads a list of items from a server each time the activity resumes and shows them in a
 * horizontal list under a header image. A background task first reads a status page and continues
 * only if its whole body equals "ONLINE". It then posts five base64-encoded parameters and parses
 * the XML reply into TakvimItem objects and the part1/part2 arrays. On success the UI thread
 * publishes the items to the shared result field and builds the header image and adapter from it.
 * On failure a dialog offers to start the load again or to close the activity.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import tr.brirovex.classes.KatilimciItem;
import tr.brirovex.classes.TakvimItem;
import tr.brirovex.extras.HorizontalListView;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class YarisTakvimi extends Activity {

    private Activity mActivity;
    private int selected_race;
    private TransparentProgressDialog pd;
    protected int current_pos;
    protected int selected_row;
    private String baslik;
    MyTextView tv_baslik;
    ImageView img;

    /**
     * part1 holds the records split on "[##]" and part2 the fields split on "[#]", both taken from
     * the last XML row; fillComponent reads part2[1] as the header image source, so part2 needs at
     * least two entries.
     */
    public String[] part1, part2;
    public String userPart1[], userPart2, userPart3, userPart4, addPart1, addPart2;
    ArrayList<KatilimciItem> users;
    /**
     * Shared by the click listener and TakvimAdapter, which both index into it; it is assigned
     * only in onPostExecute after a successful load and stays null before that.
     */
    ArrayList<TakvimItem> result;
    LinearLayout top_left;
    private HorizontalListView list;
    private TakvimAdapter adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        // Read before component_event, which writes it into tv_baslik; a missing extra leaves it
        // null.
        baslik = getIntent().getStringExtra("baslik");
        setContentView(R.layout.yaris_takvimi);
        component_event();

        // Created after component_event; onResume shows it and onPostExecute dismisses it.
        pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from YarisTakvimiSub reloads the list; a new
        // Connection is built each time because an AsyncTask instance can execute only once.
        pd.show();
        new Connection().execute("");
    }

    private void component_event() {
        list = (HorizontalListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the clicked TakvimItem itself as the extra, which putExtra accepts only
                // if the class is Serializable or Parcelable; position indexes result, the same
                // list the adapter shows.
                startActivity(new Intent(mActivity, YarisTakvimiSub.class).putExtra("item", result.get(position)));
            }
        });
        // AdapterView shows this view while no adapter is set or the adapter reports zero items,
        // which covers both the loading phase and an empty successful reply.
        list.setEmptyView(findViewById(R.id.empty_list_view));

        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure dialog's negative button also ends up here through performClick.
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.img);
    }

    /**
     * Called only after a successful load; each call builds a new adapter over the list result
     * currently points to.
     */
    private void fillComponent() {
        // Ion loads the image asynchronously into img, stretched to the view's bounds by fitXY.
        Ion.with(img)
                .fitXY()
                .load(part2[1]);

        adap = new TakvimAdapter(this);
        list.setAdapter(adap);
    }

    /**
     * Returns the strings "true" or "false"; items is filled on the background thread and handed
     * to the activity only in onPostExecute, on the UI thread.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        ArrayList<TakvimItem> items;

        @Override
        protected String doInBackground(String... params) {
            // Returned only when an exception skips every explicit return inside the try block.
            String result = "false";
            XMLParser parser;
            Document doc;

            try {
                boolean is_online = false;
                String link = "http://status-check.example/check_con.php";
                HttpURLConnection conn = (HttpURLConnection) new URL(link).
                        openConnection();
                // Reads time out after 10 s and connecting after 15 s; either timeout throws and
                // lands in the catch.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                String data = null;
                String webPage = "";

                // Lines are joined without separators, so a body of "ONLINE" followed by a newline
                // still matches, while any other text around the word does not.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                if (webPage.contentEquals("ONLINE")) {
                    is_online = true;
                }

                if (is_online) {

                    NodeList nl = null;
                    parser = new XMLParser();

                    items = new ArrayList<TakvimItem>();

                    // The capacity of 1 is only a starting size; the list grows to hold all five
                    // parameters.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode("")));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
                    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.language_id)));
                    nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.main_user.sim_type)));

                    // A null reply or the exact text "fail" counts as a failed load.
                    String resp = APP.post1(nameValuePairs, APP.path + "/get_race_calendar_data_list.php");

                    if (resp == null)
                        return "false";
                    else if (resp.contentEquals("fail")) {
                        return "false";
                    } else {
                        // Drops everything up to and including the first '>', so a reply beginning
                        // with an XML declaration such as "<?xml version=\"1.0\"?><rows>" keeps
                        // only "<rows>..."; with no '>' at all, indexOf gives -1 and the whole
                        // string is kept.
                        String xml = resp.substring(resp.indexOf(">") + 1);

                        // get XML values
                        doc = parser.getDomElement(xml);
                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");
                        }

                        // If doc is null, nl stays null, this throws, and the catch turns the load
                        // into "false". A reply without rows, which has no header either, fails
                        // too. Each row overwrites part1 and part2, so only the last row's values
                        // are used.
                        if (nl.getLength() == 0)
                            return "false";
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            // The brackets are escaped because split takes a regex; a decoded
                            // part1 of "A[#]B[##]C[#]D" gives the records "A[#]B" and "C[#]D".
                            part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                            part2 = StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[#\\]");
                        }

                        // Splitting an empty string yields one empty element, so an empty first
                        // entry means there are no records; the load still succeeds with an empty
                        // list, and the empty view is shown.
                        if (!part1[0].contentEquals("")) {          // race var
                            for (int l = 0; l < part1.length; l++) {
                                // split drops trailing empty strings, so a record such as
                                // "T[#]P[#][#]" yields only two fields; the length guards below
                                // fill the missing ones with "" and ignore any fields past the
                                // eighth.
                                String temp[] = part1[l].split("\\[#\\]");

                                TakvimItem race = new TakvimItem(
                                        temp.length > 0 ? temp[0] : "",
                                        temp.length > 1 ? temp[1] : "",
                                        temp.length > 2 ? temp[2] : "",
                                        temp.length > 3 ? temp[3] : "",
                                        temp.length > 4 ? temp[4] : "",
                                        temp.length > 5 ? temp[5] : "",
                                        temp.length > 6 ? temp[6] : "",
                                        temp.length > 7 ? temp[7] : ""
                                );

                                items.add(race);
                            }
                            return "true";

                        } else {
                            return "true";
                        }
                    }

                } else {
                    return "false";
                }

            } catch (

                    Exception ex

                    )

            {
                // connection or parse failure: report "false"
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before either branch runs, so the failure dialog and a later
            // pd.show() never overlap with it.
            if (pd != null) {
                pd.dismiss();
            }

            if (result.contentEquals("true")) {
                // Replaces the shared list only on success; after a failure the previous list, if
                // any, stays in place.
                YarisTakvimi.this.result = items;
                fillComponent();
            } else {

                final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
                mMaterialDialog
                        .setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();

                                // Shows the progress dialog again and starts a fresh task, which
                                // reports back to this same onPostExecute logic.
                                pd.show();
                                new Connection().execute("IMAGE_IDS");
                            }
                        })
                        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                // Goes through the back control's listener, which finishes the
                                // activity.
                                top_left.performClick();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Holds no copy of the data: count, items and rows are read from the outer result field at
     * call time.
     */
    class TakvimAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Activity activity;

        public TakvimAdapter(Activity activity) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public TakvimItem getItem(int position) {
            return result.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated and their child views looked up only when there is no recycled
            // view; the holder stored in the tag lets recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.yaris_takvimi_row, null);

                holder.title = (MyTextView) convertView.findViewById(R.id.title);
                holder.place = (MyTextView) convertView.findViewById(R.id.place);
                holder.start = (MyTextView) convertView.findViewById(R.id.start);
                holder.multiplication = (MyTextView) convertView.findViewById(R.id.multiplication);
                holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
                holder.img = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(result.get(position).getRace_title());
            holder.place.setText(result.get(position).getRace_place());
            holder.start.setText(result.get(position).getRace_datetime());
            holder.multiplication.setText(result.get(position).getRace_point_multiplication());

            // Each bind starts a new Ion load into the reused ImageViews, using the item's
            // getRace_car_ablem and getRace_status values as image sources.
            Ion.with(holder.img).load(result.get(position).getRace_car_ablem());
            Ion.with(holder.img_status).load(result.get(position).getRace_status());
            return convertView;
        }

        public class ViewHolder {
            MyTextView title, place, start, multiplication;
            ImageView img, img_status;
        }

    }
}
