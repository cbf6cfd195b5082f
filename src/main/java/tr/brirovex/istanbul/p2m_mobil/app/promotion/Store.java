/*
 * Loads the store catalogue for the current user and shows it as a grid under a header card.
 * onCreate shows a progress dialog and starts the Connection task. The task checks connectivity,
 * then posts the user id, a fixed "A" and the language id. It parses the XML reply into first_item
 * and the result list, and stores the row's part2 and part3 in static fields. On success
 * onPostExecute calls fillComponent, which binds those fields to the views and attaches
 * StoreAdapter; on failure a dialog offers a retry or closes the screen. Tapping the header or a
 * grid cell opens StoreSub with that StoreItem.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import tr.brirovex.classes.StoreItem;
import tr.brirovex.extras.GridViewWithHeaderAndFooter;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Store extends Activity {

    /**
     * Shown in onCreate and again before each retry, and dismissed in onPostExecute whatever the
     * outcome.
     */
    private TransparentProgressDialog pd;
    private Activity mActivity;

    /**
     * First parsed product, shown as the inflated header rather than in the grid; null when the
     * reply held no products.
     */
    StoreItem first_item;
    MyTextView tv_baslik;

    /**
     * Static so StoreSub can show the same values; they hold the last row's text from the latest
     * load that reached parsing.
     */
    public static String part2;
    public static String part3;
    /**
     * Product entries of the last parsed row, split on the literal "[##]"; each entry is later
     * split on "[#]" into StoreItem fields.
     */
    public String[] part1;

    //Componentler
    LinearLayout top_left;
    private StoreAdapter adap;
    MyTextView tv_count;
    MyTextView tv_gift_point;
    /**
     * Products after the first, read by StoreAdapter; replaced with a new empty list at the start
     * of every load.
     */
    ArrayList<StoreItem> result;
    private GridViewWithHeaderAndFooter list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store);
        mActivity = this;
        pd = new TransparentProgressDialog(mActivity, getString(R.string.s1), true);
        pd.show();
        // Everything else waits for this task; fillComponent runs only after it reports "true".
        new Connection().execute("");
    }

    /**
     * Reads first_item, result, part2 and part3, so it must run only after Connection has filled
     * them.
     */
    private void fillComponent() {

        //Ust isimler
        tv_count = (MyTextView) findViewById(R.id.tv_count);
        tv_count.setText(part2);
        tv_gift_point = (MyTextView) findViewById(R.id.tv_gift_point);
        tv_gift_point.setText(part3);
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //Listview
        list = (GridViewWithHeaderAndFooter) findViewById(R.id.list);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (position != -1) {
                    // The StoreItem travels as the "item" extra, which StoreSub reads back with
                    // getSerializable.
                    startActivity(new Intent(mActivity, StoreSub.class).putExtra("item", result.get(position)));
                }
            }
        });

        list.setEmptyView(findViewById(R.id.empty_list_view));
        // A store without products has no header, and the grid shows its empty view.
        if (first_item != null) {
            View top = LayoutInflater.from(this).inflate(R.layout.store_row_first, null);
            ImageView img = (ImageView) top.findViewById(R.id.img);
            ImageView banner1 = (ImageView) top.findViewById(R.id.banner1);
            ImageView banner2 = (ImageView) top.findViewById(R.id.banner2);
            MyTextView tv_name = (MyTextView) top.findViewById(R.id.tv_name);
            tv_name.setText(first_item.getProduct_name());
            Ion.with(img).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(first_item.getProduct_image());
            Ion.with(banner1).load(first_item.getProduct_banner1());
            Ion.with(banner2).load(first_item.getProduct_banner2());
            top.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, StoreSub.class).putExtra("item", first_item));
                }
            });
            list.addHeaderView(top);
        }
        adap = new StoreAdapter(Store.this);
        list.setAdapter(adap);

        // Posts a refresh of the adapter 250 ms after it is attached, making the grid re-read
        // result and redraw its cells.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                adap.notifyDataSetChanged();
            }
        }, 250);
    }



    /**
     * Runs the network check, the request and the parsing off the main thread, and reports the
     * outcome as the string "true" or "false". Each attempt needs a fresh instance because an
     * AsyncTask runs only once.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // The store request is sent only when this page's body, with its line breaks
                // dropped, equals exactly "ONLINE".
                String link = "http://connection-check.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = null;
                String webPage = "";
                // readLine strips line endings, so a reply of "ONLINE\n" still compares equal
                // below.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    Document doc = null;
                    NodeList nl = null;

                    // Reset before parsing so a retry does not add to products from an earlier
                    // attempt.
                    result = new ArrayList<StoreItem>();
                    first_item = null;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // All three parameters go through StartMain.base64Encode, and the reply's
                    // fields are read back with StartMain.base64Decode.
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
                    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(APP.language_id)));
                    String xml = APP.post1(nameValuePairs, APP.path + "/get_online_store_data_list.php");
                    // A null reply or the literal "fail" counts as a failed load.
                    if (xml != null && !xml.contentEquals("fail")) {
                        // Drops everything up to and including the first '>', such as a leading
                        // declaration. With no '>', indexOf gives -1 and substring(0) keeps the
                        // whole text.
                        xml = xml.substring(xml.indexOf(">") + 1);
                        doc = parser.getDomElement(xml);
                        if (doc != null) {
                            nl = doc.getElementsByTagName("row");
                        }
                        // Each row overwrites part1, part2 and part3, so with several rows only
                        // the last one's values remain.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                            part2 = StartMain.base64Decode(parser.getValue(e, "part2"));
                            part3 = StartMain.base64Decode(parser.getValue(e, "part3"));
                        }
                        // Splitting an empty string yields one empty element, so an empty part1
                        // means no products. The task still returns "true", and the screen shows
                        // the counts with an empty grid.
                        if (!part1[0].contentEquals("")) {
                            for (int i = 0; i < part1.length; i++) {
                                String fields[] = part1[i].split("\\[#\\]");
                                // Missing trailing fields become "": "a[#]b" gives fields a and b
                                // plus six empty strings. split also drops trailing empty entries,
                                // so "a[#][#]" yields only one field.
                                StoreItem hi = new StoreItem(fields.length > 0 ? fields[0] : "", fields.length > 1 ? fields[1] : "", fields.length > 2 ? fields[2] : "", fields.length > 3 ? fields[3] : "", fields.length > 4 ? fields[4] : "", fields.length > 5 ? fields[5] : "", fields.length > 6 ? fields[6] : "", fields.length > 7 ? fields[7] : "");
                                // The first entry becomes the header card; three entries give
                                // first_item plus two grid cells.
                                if (i == 0) {
                                    first_item = hi;
                                } else {
                                    result.add(hi);
                                }
                            }
                            return "true";
                        } else {
                            return "true";
                        }
                    } else {
                        return "false";
                    }
                } else {
                    return "false";
                }
            } catch (Exception e) {
                // Any exception during the check, request or parsing turns into "false", which
                // brings up the retry dialog.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                fillComponent();
            } else {

                //Baglanti hatasi
                final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
                // The positive button shows the progress dialog again and retries with a new
                // Connection; the negative button closes the store.
                mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        pd.show();
                        new Connection().execute("IMAGE_IDS");
                    }
                }).setNegativeButton(getString(R.string.s15), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        Store.this.finish();
                    }
                }).show();
            }
        }
    }

    /**
     * Adapter over the result list only; the header item is not part of it, so counts and
     * positions cover just the products after the first.
     */
    class StoreAdapter extends BaseAdapter {

        Activity activity;
        private LayoutInflater mInflater;

        public StoreAdapter(Activity activity) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        public int getCount() {
            return result.size();
        }

        public StoreItem getItem(int position) {
            return result.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached in the convertView tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            MyTextView tv_name;
            ImageView img;
            ImageView banner1;
            ImageView banner2;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.store_row, null);
                holder.tv_name = (MyTextView) convertView.findViewById(R.id.tv_name);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.banner1 = (ImageView) convertView.findViewById(R.id.banner1);
                holder.banner2 = (ImageView) convertView.findViewById(R.id.banner2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Ion.with(holder.banner1).load(result.get(position).getProduct_banner1());

            // Both branches are needed because a recycled row may still have banner2 hidden from
            // an earlier item without a second banner.
            if (!result.get(position).getProduct_banner2().contentEquals("")) {
                holder.banner2.setVisibility(View.VISIBLE);
                Ion.with(holder.banner2).load(result.get(position).getProduct_banner2());
            } else {
                holder.banner2.setVisibility(View.GONE);
            }

            holder.tv_name.setText(result.get(position).getProduct_name());

            // logo1 is shown while the image loads and if the load fails.
            Ion.with(holder.img).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(result.get(position).getProduct_image());

            return convertView;
        }
    }
}
