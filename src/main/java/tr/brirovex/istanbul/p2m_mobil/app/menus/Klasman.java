/*
 * Shows race results from the server, grouped into category tabs, and lets the user share a
 * screenshot of the screen. onCreate binds the views and starts a background Connection.
 * Connection checks that a status page reads ONLINE, then posts the selected category name, user
 * id, language and sim type, and parses the XML reply into the shared part1 to part4 arrays. On
 * success, onPostExecute calls fillComponent, which fills the header and calls fillTabs, and
 * fillTabs calls fillList to build the rows. Tapping a tab stores its index and name and fetches
 * again; tapping a row opens Racer for that row's user.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import tr.brirovex.classes.KlasmanItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Klasman extends Activity {
    private JazzyListView list;
    private KlasmanAdapter adapter;
    ArrayList<KlasmanItem> results;
    private ImageView img;
    private MyTextView tv_title1, tv_title2, tv_title3, tv_title4, tv_baslik;
    private LinearLayout top_right;
    LinearLayout top_left, lay_tab;
    private String baslik;
    private Activity mActivity;
    /**
     * Connection fills these from the server reply and the UI thread reads them after the task
     * ends. part1 holds list rows split on [##], part2 the four header texts, part3 header values
     * with the image source at index 1, and part4 the tab names.
     */
    public String[] part1, part2, part3, part4;
    private TransparentProgressDialog pd;
    /**
     * Index into part4 of the highlighted tab, starting at 0. Connection sends the tab's name, not
     * this index, to the server.
     */
    private int selected_category;
    protected String selected_category_name;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the first tab with a default name chosen by language id, because the first
        // request needs a category name before any tab list has arrived.
        selected_category = 0;
        if (APP.language_id.contentEquals("1")) {
            selected_category_name = "Genel";
        } else {
            selected_category_name = "General";
        }
        mActivity = this;
        baslik = getIntent().getStringExtra("baslik");
        setContentView(R.layout.klasman);
        // The views must be bound before the fetch starts, because onPostExecute writes into them.
        component_event();

        pd = new TransparentProgressDialog(mActivity, getString(R.string.s1),
                true);
        // The dialog stays up until onPostExecute dismisses it, whatever result comes back.
        pd.show();
        new Connection().execute("");
    }

    private void component_event() {
        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(4);
        img = (ImageView) findViewById(R.id.img);
        tv_title1 = (MyTextView) findViewById(R.id.tv_title1);
        tv_title2 = (MyTextView) findViewById(R.id.tv_title2);
        tv_title3 = (MyTextView) findViewById(R.id.tv_title3);
        tv_title4 = (MyTextView) findViewById(R.id.tv_title4);
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        lay_tab = (LinearLayout) findViewById(R.id.lay_tab);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                takeScreenshot(0);
            }
        });
    }

    /**
     * Captures the whole window through the decor view's drawing cache and writes it as a
     * full-quality JPEG to external storage, named after the current day. It then hands the file
     * to openScreenshot. A second capture on the same day overwrites the same file. Any failure,
     * such as missing storage access, is printed and dropped, so nothing is shared.
     */
    private void takeScreenshot(int type) {
        Date now = new Date();
        String file_name = android.text.format.DateFormat.format(
                "yyyy-MM-dd", now).toString();
        try {
            String mPath = Environment.getExternalStorageDirectory().toString()
                    + "/" + file_name + ".jpg";
            View v1 = getWindow().getDecorView()
                    .getRootView();
            v1.setDrawingCacheEnabled(true);

            // Copies the cache into a separate bitmap so the image stays usable after the cache is
            // turned off on the next line.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            openScreenshot(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the file through a FileProvider whose authority is the package name plus .provider.
     * A matching provider must be declared for the app, or getUriForFile throws. The chooser then
     * sends the image with the app name and screen title as text.
     */
    private void openScreenshot(File imageFile) {
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity
                .getApplicationContext().getPackageName() + ".provider",
                imageFile);
        Intent send_img = new Intent(Intent.ACTION_SEND);
        send_img.putExtra(Intent.EXTRA_STREAM, uri);
        send_img.putExtra(
                Intent.EXTRA_TEXT,
                ""
                        + getString(R.string.app_name)
                        + "\n" + baslik);
        send_img.setType("text/plain");
        send_img.setType("image/*");
        startActivity(Intent.createChooser(send_img, "Paylaş..."));
    }

    /**
     * Runs only after Connection reports true. It needs part2 to have at least four entries and
     * part3 at least two, or an index exception is thrown. Ion loads part3[1] into the header
     * asynchronously and shows logo1 while loading and on error.
     */
    private void fillComponent() {
        tv_title1.setText(part2[0]);
        tv_title2.setText(part2[1]);
        tv_title3.setText(part2[2]);
        tv_title4.setText(part2[3]);

        Ion.with(img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1).load(part3[1]);

        fillTabs();
    }

    /**
     * Rebuilds the tab strip from part4, shows the tab at selected_category in bold with a colored
     * indicator, then rebuilds the list. When part4 is a single empty string, no tabs are drawn
     * and fillList is not called from here.
     */
    private void fillTabs() {
        lay_tab.removeAllViews();
        if (!part4[0].contentEquals("")) {
            for (int i = 0; i < part4.length; i++) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.b_prom_tab_row, null);

                // The tab's index is stored as its tag so the listener can tell which tab was
                // tapped.
                v.setTag(i);
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View vi) {
                        // The tap redraws the tabs and list at once from the current arrays to
                        // show the new selection. It then fetches data for the new category name,
                        // and the arrays are replaced when that task finishes.
                        int pos = (Integer) vi.getTag();
                        selected_category = pos;
                        selected_category_name = part4[selected_category];
                        fillTabs();
                        fillList();
                        pd.show();
                        new Connection().execute("");
                    }
                });

                MyTextView title = (MyTextView) v.findViewById(R.id.tv_baslik);
                title.setText(part4[i]);

                View indicator = (View) v.findViewById(R.id.indicator);

                if (selected_category == i) {
                    title.setTypeface(null, Typeface.BOLD);
                    title.setSelected(true);
                    indicator.setBackgroundColor(getResources().getColor(
                            R.color.a_white11));
                } else {
                    title.setTypeface(null, Typeface.NORMAL);
                    title.setSelected(false);
                    indicator.setBackgroundColor(Color.TRANSPARENT);
                }

                lay_tab.addView(v);
            }

            fillList();
        }
    }

    /**
     * Each part1 entry is one row whose fields are separated by [#]. String.split drops trailing
     * empty fields, so the length checks fill missing fields with empty strings. For example,
     * a[#]b[#]c gives a, b, c, "", "". A part1 holding a single empty string gives an empty list.
     */
    protected void fillList() {
        results = new ArrayList<KlasmanItem>();
        if (!part1[0].contentEquals("")) {
            for (int i = 0; i < part1.length; i++) {
                String[] temp = part1[i].split("\\[#\\]");

                KlasmanItem c = new KlasmanItem(temp.length > 0 ? temp[0] : "",
                        temp.length > 1 ? temp[1] : "",
                        temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3]
                        : "", temp.length > 4 ? temp[4] : "");
                results.add(c);
            }
        }

        // A new adapter is built on every call instead of changing the old adapter's data.
        adapter = new KlasmanAdapter(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each KlasmanItem to a klasman_row view. A ViewHolder kept in the view's tag lets
     * recycled rows skip the findViewById lookups.
     */
    public class KlasmanAdapter extends BaseAdapter {
        ArrayList<KlasmanItem> data;
        private LayoutInflater inflater = null;

        public KlasmanAdapter(ArrayList<KlasmanItem> items) {
            data = items;
            inflater = LayoutInflater.from(mActivity);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public KlasmanItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            MyTextView tv_title1, tv_title2, tv_title3, tv_title4;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.klasman_row, null);
                holder.tv_title1 = (MyTextView) convertView
                        .findViewById(R.id.tv_title1);
                holder.tv_title2 = (MyTextView) convertView
                        .findViewById(R.id.tv_title2);
                holder.tv_title3 = (MyTextView) convertView
                        .findViewById(R.id.tv_title3);
                holder.tv_title4 = (MyTextView) convertView
                        .findViewById(R.id.tv_title4);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.tv_title1.setText(data.get(position).getRace_track_name());
            holder.tv_title2.setText(data.get(position).getRace_name_surname());
            holder.tv_title3.setText(data.get(position).getRace_time_stamp());
            holder.tv_title4.setText(data.get(position).getUser_best_lap());

            // Rows alternate background by whether the position is even or odd.
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.parseColor("#22FFFFFF"));
            else
                convertView.setBackgroundColor(Color.parseColor("#FF000000"));

            // The listener is replaced on every bind, so a recycled view opens the racer for its
            // current position.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    Intent i = new Intent(mActivity, Racer.class);
                    i.putExtra("baslik", baslik);
                    i.putExtra("call_type", "0");
                    i.putExtra("user", data.get(position).getRace_user_id());
                    startActivity(i);
                }
            });

            return convertView;
        }
    }

    /**
     * Returns "true" when data with tabs arrived. It returns "error" when the reply parsed but
     * part4's first entry is empty, and "false" when the status check or the post failed. Any
     * exception leaves the initial "false".
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String s = "false";
            try {
                String link = "http://status-host.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                String webPage = "", data = "";
                // Lines are joined with no separator, so the status body must read exactly ONLINE.
                // Any other text, including an empty body, gives "false".
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();

                    results = new ArrayList<KlasmanItem>();
                    NodeList nl = null;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // StartMain base64-encodes every parameter before posting; param1 carries the
                    // current tab's name.
                    nameValuePairs.add(new BasicNameValuePair("param1",
                            StartMain.base64Encode(selected_category_name)));
                    nameValuePairs.add(new BasicNameValuePair("param2",
                            StartMain.base64Encode(APP.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param3",
                            StartMain.base64Encode("A")));
                    nameValuePairs.add(new BasicNameValuePair("param4",
                            StartMain.base64Encode(APP.language_id)));
                    nameValuePairs.add(new BasicNameValuePair("param5",
                            StartMain.base64Encode(APP.main_user.sim_type)));

                    String xml = APP.post1(nameValuePairs, APP.path
                            + "/get_race_classman_list.php");

                    if (xml != null && !xml.contentEquals("fail")) {
                        // Drops everything up to and including the first > before parsing. If
                        // there is no >, indexOf returns -1 and the whole string is kept.
                        String responseBody = xml.substring(xml.indexOf(">") + 1);
                        Document doc = parser.getDomElement(responseBody);
                        // If parsing returns null, nl stays null and the loop below throws, which
                        // the outer catch turns into "false".
                        if (doc != null)
                            nl = doc.getElementsByTagName("row");

                        // Each row overwrites the arrays, so only the last row's values remain; a
                        // reply without rows reads as one without tabs.
                        part4 = new String[] { "" };
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            part1 = StartMain.base64Decode(
                                    parser.getValue(e, "part1")).split(
                                    "\\[##\\]");
                            // part2 is read from the part3 element and part3 from the part2
                            // element.
                            part2 = StartMain.base64Decode(
                                    parser.getValue(e, "part3")).split(
                                    "\\[#\\]");
                            part3 = StartMain.base64Decode(
                                    parser.getValue(e, "part2")).split(
                                    "\\[#\\]");
                            part4 = StartMain.base64Decode(
                                    parser.getValue(e, "part4")).split(
                                    "\\[#\\]");
                        }

                        if (!part4[0].contentEquals(""))
                            s = "true";
                        else
                            s = "error";
                    } else {
                        s = "false";
                    }
                } else {
                    s = "false";
                }
            } catch (Exception e) {
            }
            return s;
        }

        /**
         * Runs on the UI thread: hides the progress dialog, then either fills the screen or shows
         * a retry dialog. Retry shows the progress dialog again and starts a new Connection. The
         * other button clicks top_left, which finishes the activity.
         */
        @Override
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();
            if (result.contentEquals("true")) {
                fillComponent();
            } else {
                final MaterialDialog mMaterialDialog = new MaterialDialog(
                        mActivity);
                mMaterialDialog
                        .setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(
                                getString(R.string.s18),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        pd.show();
                                        new Connection()
                                                .execute("IMAGE_IDS");
                                    }
                                })
                        .setNegativeButton(getString(R.string.s15),
                                new OnClickListener() {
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
     * Draws the view into a new ARGB_8888 bitmap of the given size, painting the view's background
     * first, or white if it has none. Note that the height comes before the width in the
     * parameters.
     */
    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return returnedBitmap;
    }
}
