/*
 * Shows the user's sticker card: each time the screen resumes, it checks that a server answers a
 * status probe, then posts the user and device ids to fetch one row of base64 fields and fills a
 * grid with one cell per sticker. Connection does this fetch in the background, and fillComponent
 * copies its fields into the views. The scan button opens DecoderActivity for a result; the
 * scanned text is sent by Connectionqr, and when that succeeds Connection runs again so the card
 * refreshes. The part fields, sticker_count and height are shared state that the adapter reads
 * each time it draws a cell.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class PromosyonHome extends Activity {

    /**
     * Height of lay in pixels, recorded once after its first layout. Each grid cell is a square a
     * quarter of this size, so it stays 0 for any cell drawn before that layout.
     */
    int height;

    private LinearLayout lay;
    private GridView list;
    private Activity mActivity;
    private StickerAdapter adap;
    MyTextView tv_desc,tv_count;
    RelativeLayout tv_gift, tv_scan;
    LinearLayout top_left;
    private MyTextView tv_baslik;
    private String baslik;
    private TransparentProgressDialog pd;
    String URL = "/account_panel/get_points.php",URL_QR = "/account_panel/get_result_of_scanned_qr_code.php";
    /**
     * Decoded fields of the last row in the card reply. part1 is parsed as the sticker count, and
     * part2 is the image shown in every cell. part3 and part6 go to the two text views. part4
     * equal to "YES" opens the gift dialog, and part5 holds that dialog's texts.
     */
    public String part1, part2, part3, part4,part5, part6;
    /**
     * postPart1 holds the scan reply status, compared against "OK" and "FAIL"; postPart2 is the
     * message shown when that status is "FAIL".
     */
    public String postPart1, postPart2;
    /**
     * Read by the adapter's getCount; stays 0 until fillComponent parses part1.
     */
    int sticker_count = 0;
    protected static final int CHECK_REQUEST_CODE = 150;
    /**
     * Text returned by the scanner, sent as param2 by Connectionqr and resent unchanged on retry.
     */
    String returnCode = null;

    /**
     * Reloads the card whenever the screen returns to the front, including after PromosyonHome2 or
     * the scanner closes, so the counts shown stay current; the progress dialog is closed in
     * onPostExecute.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        pd.show();
        new Connection().execute("");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras holding "baslik"; when there are no extras,
        // getExtras returns null and this line throws.
        baslik = getIntent().getExtras().getString("baslik");

        mActivity = this;

        setContentView(R.layout.promotion);

        component_event();

        // Created here, after component_event, because onResume runs after onCreate and is the
        // first place that shows it.
        pd = new TransparentProgressDialog(mActivity, getString(R.string.s1),
                true);

    }

    private void component_event() {

        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);

        list = (GridView) findViewById(R.id.list);
        // While the grid has no adapter or a count of 0, empty_list_view is shown instead.
        list.setEmptyView(findViewById(R.id.empty_list_view));

        lay = (LinearLayout) findViewById(R.id.lay);
        ViewTreeObserver vto = lay.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = lay.getViewTreeObserver();

                // Removing the listener on its first call means height reflects only the first
                // layout; later size changes do not update it.
                obs.removeOnGlobalLayoutListener(this);

                // the grid cells are sized from this height
                height = (lay.getHeight());
            }
        });

        tv_count = (MyTextView) findViewById(R.id.tv_count);
        tv_desc = (MyTextView) findViewById(R.id.tv_desc);
        tv_gift = (RelativeLayout) findViewById(R.id.tv_gift);
        tv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PromosyonHome.this,PromosyonHome2.class);
                startActivity(in);
            }
        });
        tv_scan = (RelativeLayout) findViewById(R.id.tv_scan);
        tv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PromosyonHome.this, DecoderActivity.class);
                // The scanner's answer comes back through onActivityResult under
                // CHECK_REQUEST_CODE.
                startActivityForResult(in, CHECK_REQUEST_CODE);
            }
        });

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Loads the card in the background. It returns "true" only when the probe body equals "ONLINE"
     * exactly, the post reply is neither null nor "fail", and the reply holds at least one row.
     * Every other path, any exception included, returns "false".
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                String link = "http://promo-service.example/check_con.php";

                // Check Connection
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                String webPage = "";
                String data = "";
                // readLine strips line endings, so a body of "ONLINE" followed by a newline still
                // compares equal below.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                // Eğer sunucu online ise daha detaylı veriyi getir
                if ((webPage).contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();

                    Document doc = null;
                    String responseBody = null;
                    NodeList nl = null;

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Every value is base64 encoded through StartMain; param2 to param4 all carry
                    // the device id and param5 the fixed "A".
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id) ));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id) ));
                    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id) ));
                    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id) ));
                    nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode("A")));
                    nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(APP.language_id) ));
                    String xml = APP.post1(nameValuePairs,APP.path+"/account_panel/get_stickers_count.php");

                    if (xml != null) {
                        if(!xml.contentEquals("fail")){
                            // Drops everything up to and including the first ">" before parsing;
                            // when there is no ">", indexOf gives -1 and the whole string is kept.
                            responseBody = xml.substring(xml.indexOf(">") + 1);

                            doc = parser.getDomElement(responseBody);

                            nl = doc.getElementsByTagName("row");


                            // With several rows the last one wins; a reply without rows carries no
                            // card and fails.
                            if (nl.getLength() == 0)
                                return "false";
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                part1 = StartMain.base64Decode(parser.getValue(e, "part1") );
                                part2 = StartMain.base64Decode(parser.getValue(e, "part2") );
                                part3 = StartMain.base64Decode(parser.getValue(e, "part3") );
                                part4 = StartMain.base64Decode(parser.getValue(e, "part4") );
                                part5 = StartMain.base64Decode(parser.getValue(e, "part5") );
                                part6 = StartMain.base64Decode(parser.getValue(e, "part6") );
                            }

                            return "true";
                        }else return "false";

                    } else
                        return "false";

                } else {
                    return "false";
                    // Sunucu şuan up değil
                }

            } catch (Exception ex) {
                return "false";
            }

        }

        /**
         * Runs on the UI thread. On "true" it fills the views; otherwise it offers a retry, which
         * needs a new Connection, or a leave, which clicks top_left and so finishes the activity.
         */
        @Override
        protected void onPostExecute(String result) {



            if(pd != null)
                pd.dismiss();

            if (result.contentEquals("true")) {
                fillComponent();
            } else {
                final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();

                                // A new task object is created because an AsyncTask instance can
                                // execute only once.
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
     * Sends the scanned returnCode together with the user and device ids. It returns "true" when
     * the last row's part1 is "OK" and "error" when it is "FAIL". It returns an empty string for
     * any other reply, "hata" for a null reply, and "false" when the probe is not "ONLINE" or an
     * exception occurs.
     */
    private class Connectionqr extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                String link = "http://promo-service.example/check_con.php";

                // Check Connection
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                String webPage = "";
                String data = "";
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }

                // Eğer sunucu online ise daha detaylı veriyi getir
                if ((webPage).contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();

                    Document doc = null;
                    String responseBody = null;
                    NodeList nl = null;

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id) ));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(returnCode) ));
                    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id) ));
                    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id) ));
                    nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(StartMain.android_id)));
                    nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));
                    String xml = APP.post1(nameValuePairs,APP.path+"/account_panel/check_scanned_qrcode.php");

                    if (xml != null) {
                        responseBody = xml.substring(xml.indexOf(">") + 1);

                        doc = parser.getDomElement(responseBody);

                        nl = doc.getElementsByTagName("row");


                        // Cleared first so that a reply without rows gives the empty-string result
                        // instead of repeating an earlier scan's status.
                        postPart1 = "";
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            postPart1 = StartMain.base64Decode(parser.getValue(e, "part1") );
                            postPart2 = StartMain.base64Decode(parser.getValue(e, "part2") );
                        }

                        // "true" for OK, "error" for FAIL, an empty string for any other answer,
                        // a reply without rows among them.
                        return (postPart1.contentEquals("OK")) ? "true" : (postPart1.contentEquals("FAIL")) ? "error" : "";
                    } else
                        return "hata";

                } else {
                    return "false";
                    // Sunucu şuan up değil
                }

            } catch (Exception ex) {
                return "false";
            }

        }

        /**
         * On "true" it reloads the card through Connection so the new sticker appears. On "error"
         * it shows the server's own message, postPart2, with a single close button. An empty
         * string, "hata" and "false" all reach the retry dialog, which resends the same
         * returnCode.
         */
        @Override
        protected void onPostExecute(String result) {



            if(pd != null)
                pd.dismiss();

            if (result.contentEquals("true")) {

                pd.show();
                new Connection().execute("");

            } else if(result.contentEquals("error")) {

                final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(postPart2)
                        .setPositiveButton(getString(R.string.s15), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        }).show();
            } else {
                final MaterialDialog mMaterialDialog = new MaterialDialog(PromosyonHome.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();

                                new Connectionqr().execute("IMAGE_IDS");
                            }
                        })
                        .setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Called only after Connection reports "true", so the part fields come from the latest reply.
     * For example, part1 "7" gives seven cells numbered 1 to 7, while a non-numeric part1 such as
     * "" gives 0 cells and the empty view.
     */
    private void fillComponent() {
        tv_desc.setText(part3);
        tv_count.setText(part6);
        if (part4.contentEquals("YES"))
            gift();

        try {
            sticker_count = Integer.parseInt(part1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            sticker_count = 0;
        }
        // A fresh adapter is built on each refresh; the cell count is read through getCount
        // whenever the grid draws.
        adap = new StickerAdapter(this);
        list.setAdapter(adap);
            final Handler handler = new Handler();
            // Redrawing 250 ms later makes getView run again with whatever height holds by then,
            // so cells sized while height was still 0 get their real size.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adap.notifyDataSetChanged();
                }
            }, 250);

    }

    /**
     * Only CHECK_REQUEST_CODE is handled. RESULT_OK with non-empty text starts Connectionqr, and a
     * cancel clears returnCode. Any other result code shows the returned text in a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CHECK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                returnCode  = intent.getStringExtra("result");
                if (returnCode != null && !returnCode.contentEquals("")) {
                    pd.show();
                    new Connectionqr().execute("IMAGE_IDS");
                }
            } else if (resultCode == RESULT_CANCELED) {
                returnCode = "";
            } else{
                returnCode = intent.getStringExtra("result");
                Toast.makeText(this,returnCode,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a dialog that neither the back key nor an outside touch can close, so only its button
     * dismisses it. part5 must split into at least three pieces: "Title[-]Body[-]OK" gives the
     * title "Title", the description "Body" and the button text "OK".
     */
    private void gift(){
        final Dialog giftDialog = new Dialog(this);
        // The transparent window background lets only the layout's own shape show;
        // requestWindowFeature has to come before setContentView.
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setContentView(R.layout.dialog_gift_menu);
        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);

        // title, description and button text are separated by "[-]"
        String[] infos = part5.split("\\[-\\]") ;

        TextView gift_title = (TextView) giftDialog.findViewById(R.id.gift_title);
        TextView gift_desc = (TextView) giftDialog.findViewById(R.id.gift_desc);

        TextView gift_btn1 = (TextView) giftDialog.findViewById(R.id.gift_btn1);
        gift_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftDialog.dismiss();
            }
        });
        TextView gift_btn2 = (TextView) giftDialog.findViewById(R.id.gift_btn2);
        gift_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftDialog.dismiss();
            }
        });
        gift_title.setText(infos[0]);
        gift_desc.setText(infos[1]);
        gift_btn1.setText(infos[2]);
        // Only gift_btn1 is shown, so the dialog has a single button.
        gift_btn2.setVisibility(View.GONE);

        giftDialog.show();
    }

    /**
     * The cell count is sticker_count. Items carry no data, so getItem returns null and the id
     * equals the position. Every cell shows the same part2 image together with its own 1-based
     * number.
     */
    class StickerAdapter extends BaseAdapter {
        // Declare Variables
        Activity activity;
        private LayoutInflater mInflater;

        public StickerAdapter(Activity activity) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        public int getCount() {

            return sticker_count;
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.sticker_row, null);

            final ImageView img = (ImageView) convertView.findViewById(R.id.img);
            final MyTextView tv = (MyTextView) convertView.findViewById(R.id.tv);
            // Square cells a quarter of lay's height, using integer division; for example, a
            // height of 800 gives 200 by 200 pixel cells, and a height of 803 also gives 200.
            convertView.setLayoutParams(new AbsListView.LayoutParams(height / 4, height/4));
            tv.setText((position + 1) + "");

            // Ion loads part2 into this cell's image, showing logo1 while loading and when the
            // load fails; a reused view gets a new request.
            Ion.with(img).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(part2);

            return convertView;
        }
    }

}
