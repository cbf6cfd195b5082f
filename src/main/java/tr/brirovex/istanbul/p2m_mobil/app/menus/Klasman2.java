/*
 * Shows a ranked list of racers with photos and status points from the server, under a header
 * image. onCreate binds the views and starts Connection. Connection checks the status page, posts
 * an empty category name with the user id and language, and keeps part1 and part2 from the last
 * row of the reply. On success, fillComponent loads the header image and turns each part1 entry
 * into a TopItem for TopAdapter, and tapping a row opens Racer for that user. On failure, a dialog
 * offers to retry or close the screen.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import tr.brirovex.classes.TopItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Klasman2 extends Activity {
    private JazzyListView list;
    private TopAdapter adapter;
    ArrayList<TopItem> results;
    private ImageView img;
    private MyTextView tv_baslik;
    LinearLayout top_left;
    private String baslik;
    private Activity mActivity;
    /**
     * Connection fills these: part1 with rows split on [##], and part2 with header values split on
     * [#], whose index 1 is the image source.
     */
    public String[] part1, part2;
    private TransparentProgressDialog pd;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        baslik = getIntent().getStringExtra("baslik");
        setContentView(R.layout.top_10);
        component_event();

        // The progress dialog stays up until onPostExecute dismisses it.
        pd = new TransparentProgressDialog(mActivity, getString(R.string.s1),
                true);
        pd.show();
        new Connection().execute("");
    }

    private void component_event() {
        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(4);
        img = (ImageView) findViewById(R.id.img);
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Split fields reach TopItem in a different order. Field 2 becomes the sixth argument, the
     * third argument is always empty, and fields 3, 4 and 5 fill the fourth, fifth and seventh.
     * For example, a[#]b[#]c[#]d gives a, b, "", d, "", c, "". Missing fields become empty
     * strings, because split drops trailing empty ones.
     */
    private void fillComponent() {
        Ion.with(img).fitXY().placeholder(R.drawable.logo1).error(R.drawable.logo1).load(part2[1]);

        results = new ArrayList<TopItem>();
        if (!part1[0].contentEquals("")) {
            for (int i = 0; i < part1.length; i++) {
                String[] temp = part1[i].split("\\[#\\]");

                TopItem c = new TopItem(temp.length > 0 ? temp[0] : "",
                        temp.length > 1 ? temp[1] : "", "",
                        temp.length > 3 ? temp[3] : "",
                        temp.length > 4 ? temp[4] : "",
                        temp.length > 2 ? temp[2] : "",
                        temp.length > 5 ? temp[5] : "");
                results.add(c);
            }
        }

        // A new adapter is set on every successful load.
        adapter = new TopAdapter(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each TopItem to a klasman_row view, with a ViewHolder in the tag so recycled rows keep
     * their looked-up views.
     */
    public class TopAdapter extends BaseAdapter {
        ArrayList<TopItem> data;
        private LayoutInflater inflater = null;

        public TopAdapter(ArrayList<TopItem> items) {
            data = items;
            inflater = LayoutInflater.from(Klasman2.this);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public TopItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            MyTextView title1, title2, title4;
            ImageView img;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.klasman_row, null);

                holder.title1 = (MyTextView) convertView
                        .findViewById(R.id.title1);
                holder.title2 = (MyTextView) convertView
                        .findViewById(R.id.title2);
                holder.title4 = (MyTextView) convertView
                        .findViewById(R.id.title4);
                holder.img = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // The rank shown is the position plus one, so the order the server sends decides the
            // ranking.
            holder.title1.setText("" + (position + 1));
            holder.title2.setText(data.get(position).getRace_name_surname());
            holder.title4.setText(data.get(position)
                    .getRace_user_status_point());

            // Ion loads each row's photo asynchronously and shows profil_place while loading and
            // on error. A recycled row's image view is requested again for its new position.
            Ion.with(holder.img)
                    .placeholder(R.drawable.profil_place)
                    .error(R.drawable.profil_place)
                    .load(data.get(position).getRace_photo());

            // Rows alternate background by whether the position is even or odd.
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.parseColor("#22FFFFFF"));
            else
                convertView.setBackgroundColor(Color.parseColor("#FF000000"));

            // The listener is set again on every bind so a recycled row opens the user at its
            // current position.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    Intent i = new Intent(Klasman2.this, Racer.class);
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
     * Follows the same flow as the category screen, but param1 is an empty string, no param5 is
     * sent, and success depends on part2's first entry.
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
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();

                    results = new ArrayList<TopItem>();
                    NodeList nl = null;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("param1",
                            StartMain.base64Encode("")));
                    nameValuePairs.add(new BasicNameValuePair("param2",
                            StartMain.base64Encode(APP.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param3",
                            StartMain.base64Encode("A")));
                    nameValuePairs.add(new BasicNameValuePair("param4",
                            StartMain.base64Encode(APP.language_id)));

                    String xml = APP.post1(nameValuePairs, APP.path
                            + "/get_race_classman_list.php");

                    if (xml != null && !xml.contentEquals("fail")) {
                        String responseBody = xml.substring(xml.indexOf(">") + 1);
                        Document doc = parser.getDomElement(responseBody);
                        if (doc != null)
                            nl = doc.getElementsByTagName("row");

                        // Each row overwrites part1 and part2, so only the last row is kept. With
                        // no rows and no earlier load, part2 stays null, the check below throws,
                        // and the result stays "false".
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            part1 = StartMain.base64Decode(
                                    parser.getValue(e, "part1")).split(
                                    "\\[##\\]");
                            part2 = StartMain.base64Decode(
                                    parser.getValue(e, "part2")).split(
                                    "\\[#\\]");
                        }
                        if (!part2[0].contentEquals(""))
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
         * Runs on the UI thread. It hides the progress dialog, then either fills the list or
         * offers a retry that starts a new Connection. Declining clicks top_left, which finishes
         * the activity.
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
}
