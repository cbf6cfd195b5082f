/*
 * Shows the app's home screen: a muted looping background video, a grid of menu tiles and an
 * auto-scrolling slider, all filled from data fetched from the server. Setup runs onCreate →
 * MainStart → components, then starts the Connection task, which checks an online flag, posts the
 * user's parameters and parses one XML reply into the respart fields, menuItems, slider and
 * side_menus. onPostExecute then chooses what comes next: the SelfAd activity (request code 6),
 * the gift dialog, or setMain directly, and each of these paths can end in setMain. The grid and
 * slider adapters read menuItems and slider directly, so setMain must run only after a successful
 * fetch.
 */
package tr.brirovex.istanbul.p2m_mobil.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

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

import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.classes.SliderItem;
import tr.brirovex.extras.AutoScrollViewPager;
import tr.brirovex.extras.ImageLoaderCircle;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.Register;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Klasman;
import tr.brirovex.istanbul.p2m_mobil.app.menus.News;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Racer;
import tr.brirovex.istanbul.p2m_mobil.app.menus.SimType;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Simulators;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Statics;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Top10;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Web;
import tr.brirovex.istanbul.p2m_mobil.app.menus.YarisTakvimi;
import tr.brirovex.istanbul.p2m_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.p2m_mobil.app.profile.QrKodumCustomer;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.PromosyonHome;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.Store;

public class Main extends Activity {

    /**
     * Created in setMain each time it runs; the delayed refresh there calls notifyDataSetChanged
     * on it.
     */
    private MenuAdapter adap;
    GridView list;

    /**
     * Rebuilt on each successful fetch and null before the first one; read by MenuAdapter and by
     * the grid click listener, which looks up the tapped position here.
     */
    public ArrayList<MainMenuItem> menuItems;
    /**
     * Slider records built from part9, each with three fields; SliderAdapter takes its page count
     * and contents from this list.
     */
    public ArrayList<SliderItem> slider;

    /**
     * respart4 is split on "[#]"; a non-empty first element makes onPostExecute open SelfAd and
     * pass the whole array. respart5 holds the main menu records split on "[##]".
     */
    public String[] respart4, respart5;
    public String respart8;
    /**
     * respart10 holds social links split on "[#]": index 0 opens Facebook, 1 Twitter and 2
     * Instagram. respart12 holds the side menu records in the same "[##]"/"[#]" format as
     * respart5.
     */
    public String[] respart10, respart12;
    public String[] hakkimizdaPart1;
    public String respart14;
    public String[] self_ad_info;
    public boolean self, gift;
    public String show_type;
    public String self_date;
    LinearLayout top_left;
    private ImageView img_face, img_inst, img_twit;
    /**
     * Raw slider records from part9, split on "[##]" and then split again per record in
     * doInBackground.
     */
    public String[] respart9;
    private AutoScrollViewPager pager;
    /**
     * Gift dialog texts split on "[-]": title, description and two button labels at indices 0 to
     * 3. An empty first element means no gift is shown.
     */
    public String[] respart2;
    private TransparentProgressDialog pd;
    private VideoView mTextureVideoView;
    /**
     * Screen size in pixels, read in MainStart before any grid cell is built; width sets the cell
     * height in MenuAdapter.
     */
    private int height, width;
    private LinearLayout top_right;
    /**
     * Static, so it outlives this activity instance; it is replaced each time MainStart runs.
     */
    public static ImageLoaderCircle imageLoadeCircler;
    /**
     * Static arrays split on "[#]" from part6 and part11; in this class they are only assigned,
     * never read.
     */
    public static String[] respart6, respart11;
    public static String respart7;
    /**
     * Side menu records parsed from part12, static so they can be reached without a Main instance.
     */
    public static ArrayList<MainMenuItem> side_menus;
    private MyTextView tv_baslik;

    /**
     * All setup is delegated to MainStart; savedInstanceState is not read, so a recreated activity
     * fetches everything again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainStart();

    }

    /**
     * The order matters: the screen width must be stored before MenuAdapter sizes cells, and
     * components must set the content view before the task's results touch any views.
     */
    private void MainStart() {

        //############ circle image loader start
        imageLoadeCircler = new ImageLoaderCircle(getApplicationContext());
        //########## circle image loader end

        //###########display height screen resolutions start
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // Only width is used below; on a 1080 px wide screen each grid row becomes 360 px tall.
        width = displaymetrics.widthPixels;
        //########display height screen resolutions end

        components();

        //#######query process for slider images, main list, hakkimizda, socials, side menu...for main menu start
        pd = new TransparentProgressDialog(Main.this, getString(R.string.s1), true);
        // Stays visible until onPostExecute dismisses it, covering the whole network round trip.
        pd.show();
        // A fresh task instance is needed for every run; the retry buttons in onPostExecute follow
        // the same pattern.
        new Connection().execute("IMAGE_IDS");
        //#######query process for slider images, main list, hakkimizda, socials, side menu...for main menu end

    }

    /**
     * Runs after onCreate and again each time the activity comes back to the front, so the title
     * tracks changes to APP.main_user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tv_baslik != null) {
            tv_baslik.setText(APP.main_user.getSim_name());
        }
        // While the user's sim type is the string "0", SimType is opened again on every resume.
        if (APP.main_user.getSim_type().contentEquals("0")) {
            startActivity(new Intent(Main.this, SimType.class));
        }
    }

    /**
     * Starts Register, inflates the layout and wires the listeners. The grid gets no adapter here,
     * so it stays empty until setMain runs.
     */
    public void components() {

        // Register is launched before the layout is even set, and Main keeps running underneath
        // it.
        startActivity( new Intent( Main.this, Register.class ) );

        setContentView(R.layout.main);

        //########### top title start
        tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        //############ top title end

        //################ video player start
        mTextureVideoView = (VideoView) findViewById(R.id.cropTextureView);
        // Copies the current params, then pins the video to all four edges of its RelativeLayout
        // parent so it stretches over the whole area.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mTextureVideoView.getLayoutParams());
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTextureVideoView.setLayoutParams(p);

        // When playback ends, the same raw resource is set again and started, which makes the
        // video loop.
        mTextureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                String SrcPath = "android.resource://" + APP.package_name + "/" + R.raw.video;
                mTextureVideoView.setVideoURI(Uri.parse(SrcPath));
                mTextureVideoView.start();
            }
        });

        mTextureVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mTextureVideoView.start();
                // Both channel volumes are set to zero, so the background video plays silently.
                mp.setVolume(0, 0);
            }
        });

        mTextureVideoView.requestFocus();
        String SrcPath = "android.resource://" + APP.package_name + "/" + R.raw.video;
        // Setting the URI starts preparation; the prepared listener above then starts playback.
        mTextureVideoView.setVideoURI(Uri.parse(SrcPath));
        //################## video player end

        //########################## right and left click
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_right = (LinearLayout) findViewById(R.id.top_right);
       //########################### right and left click

        //######################## main list menu listener start
        list = (GridView) findViewById(R.id.list);
        // Tiles are routed by substring tests on the item's pref, in this order. The first match
        // wins, so a pref containing two markers goes to the earlier branch, and a pref with none
        // does nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (menuItems.get(position).getPref().contains("SEGUEFOROURQRCODE")) {
                    //############### Qr Kodum start
                    Intent i = new Intent(Main.this, QrKodumCustomer.class);
                    i.putExtra("call_type", "0");
                    startActivity(i);
                    //################ Qr kodum end
                } else if (menuItems.get(position).getPref().contains("SEGUEFORSIMULATORSANDGAMES")) {
                    //############### Simulators start
                    Intent i = new Intent(Main.this, Simulators.class);
                    // The item id is joined with "" to pass it as a String extra, unlike the
                    // literal "0" used by the other branches.
                    i.putExtra("call_type", menuItems.get(position).getId() + "");
                    startActivity(i);
                    //################ Simulators end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORGIFTSANDPROMOTIONS")) {
                    //############### Hediyeler ve promosyonlar start
                    Intent i = new Intent(Main.this, PromosyonHome.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    i.putExtra("call_type", "0");
                    startActivity(i);
                    //############### Hediyeler ve promosyonlar end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORP2MSTORES")) {
                    //############### P2m mağazaları start
                    startActivity(new Intent(Main.this, Store.class));
                    //################ P2m mağazaları end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORUSERPROFILEDETAILS")) {
                    //############### racer profile start
                    Intent i = new Intent(Main.this, Racer.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    i.putExtra("call_type", "0");
                    // Passes the logged-in user's id, so Racer opens on the user's own profile.
                    i.putExtra("user", APP.main_user.id);
                    startActivity(i);
                    //############### racer profile end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORRACESLIST")) {
                    //############### İstatistikler start
                    Intent i = new Intent(Main.this, Statics.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    startActivity(i);
                    //############### İstatistikler end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORRACEDEADLINES")) {
                    //############### Yarış takvimi start
                    Intent i = new Intent(Main.this, YarisTakvimi.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    startActivity(i);
                    //############### Yarış takvimi end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORTOP10LIST")) {
                    //############### Top 10 listesi start
                    Intent i = new Intent(Main.this, Top10.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    startActivity(i);
                    //############### Top 10 listesi end

                } else if (menuItems.get(position).getPref().contains("SEGUEFORCLASSMANS")) {
                    //################ klasman start
                    Intent i = new Intent(Main.this, Klasman.class);
                    i.putExtra("baslik", menuItems.get(position).getTitle());
                    startActivity(i);
                    //################ klasman end
                }
            }
        });
        // The empty view is shown while the grid has no adapter or zero items, for example before
        // the fetch finishes.
        list.setEmptyView(findViewById(android.R.id.empty));
        //######################## main list menu listener end

        //################ profile page start
        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                //########################## profil sayfası start
                Intent intent = new Intent(Main.this, ParentProfil.class);
                // Request code 5000 is handled in onActivityResult: RESULT_OK from the profile
                // screen closes Main.
                startActivityForResult(intent, 5000);
                //########################## profil sayfası end

            }
        });
        //################ profile page end

        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                //########################## sim type selection start
                startActivity(new Intent(Main.this, SimType.class));
                //########################## sim type selection end

            }
        });


        //########################### facebook socioal start
        img_face = (ImageView) findViewById(R.id.img_face);
        // The Facebook, Twitter and Instagram buttons all open Web with a fixed title and one
        // entry of respart10, which is filled only by a successful fetch.
        img_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                //########################## social start
                Intent i = new Intent(Main.this, Web.class);
                i.putExtra("baslik", "Facebook");
                i.putExtra("link", respart10[0]);
                startActivity(i);
                //########################## social end

            }
        });
        //############# facebook social end

        //########################### twitter socioal start
        img_twit = (ImageView) findViewById(R.id.img_twit);
        img_twit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                //########################## social start
                Intent i = new Intent(Main.this, Web.class);
                i.putExtra("baslik", "Twitter");
                i.putExtra("link", respart10[1]);
                startActivity(i);
                //########################## social end

            }
        });
        //############# twitter social end

        //########################### instagram socioal start
        img_inst = (ImageView) findViewById(R.id.img_inst);
        img_inst.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                //########################## social start
                Intent i = new Intent(Main.this, Web.class);
                i.putExtra("baslik", "Instagram");
                i.putExtra("link", respart10[2]);
                startActivity(i);
                //########################## social end

            }
        });
        //############# instagram social end

    }

    /**
     * Handles three request codes. 5: OK builds the main screen and CANCELED closes Main. 6: the
     * SelfAd screen returned, and OK continues to the gift check. 5000: OK from the profile screen
     * closes Main. Any other result for code 6 leaves the grid without an adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {

                setMain();

            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }


        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // Repeats the gift check from onPostExecute, so the welcome ad is followed by the
                // gift dialog when part2 has one.
                if (respart2[0].contentEquals("")) {

                    // The dialog was already dismissed in onPostExecute before SelfAd started; the
                    // isShowing check avoids a second dismiss.
                    if (pd.isShowing())
                        pd.dismiss();

                    setMain();

                } else {
                    gift();
                }
            }
        }

        if (requestCode == 5000) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }

    }

    /**
     * Attaches adapters that read menuItems and slider, so it requires a successful fetch first.
     * It can run again from several paths, each time creating a new adapter.
     */
    private void setMain() {
        //#### set main menu adapter start
        adap = new MenuAdapter(Main.this);
        list.setAdapter(adap);
        //#### set main menu adapter end

        //##### set handler for redraw main menu start
        final Handler handler = new Handler();
        // The Handler posts to the UI thread that created it; 500 ms later it forces the grid to
        // redraw with the same data.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adap.notifyDataSetChanged();
            }
        }, 500);
        //##### set handler for redraw main menu end

        pager = (AutoScrollViewPager) findViewById(R.id.pager);
        // Auto-scroll settings are applied before the adapter is attached; the page count then
        // comes from SliderAdapter.getCount.
        pager.startAutoScroll(5000);
        pager.setScrollDurationFactor(5);
        pager.setInterval(5000);

        //######### set scroll adapter start
        pager.setAdapter(new SliderAdapter());
        //######### set scroll adapter end
    }

    /**
     * Shows a dialog that cannot be cancelled, with texts from respart2. Either button dismisses
     * the dialog and the progress dialog and then calls setMain, so the menu appears whichever is
     * pressed. respart2 needs at least four elements.
     */
    private void gift() {
        // Hediye start //
        final Dialog giftDialog = new Dialog(Main.this);
        // requestWindowFeature must be called before setContentView, which the order here keeps;
        // the transparent background lets the layout draw its own frame.
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setContentView(R.layout.dialog_gift_menu);
        // With back-press and outside touches both ignored, one of the two buttons must be pressed
        // to close the dialog.
        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);

        TextView gift_title = (TextView) giftDialog.findViewById(R.id.gift_title);
        TextView gift_desc = (TextView) giftDialog.findViewById(R.id.gift_desc);
        final TextView gift_btn1 = (TextView) giftDialog.findViewById(R.id.gift_btn1);
        final TextView gift_btn2 = (TextView) giftDialog.findViewById(R.id.gift_btn2);

        gift_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pd != null) {
                    pd.dismiss();
                }
                giftDialog.dismiss();
                setMain();
            }
        });
        gift_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //####################### dialog start
                giftDialog.dismiss();
                //####################### dialog end

                pd.dismiss();
                setMain();

            }
        });

        // For a decoded part2 of "T[-]D[-]Yes[-]No", the title is "T", the description "D", and
        // the buttons read "Yes" and "No".
        gift_title.setText(respart2[0]);
        gift_desc.setText(respart2[1]);
        gift_btn1.setText(respart2[2]);
        gift_btn2.setText(respart2[3]);

        giftDialog.show();
        //############################ Hediye end //
    }

    /**
     * Returns "true" on success. It returns "hata" when the app's isOnline check fails or the POST
     * gives null or "fail", and "false" when the status body is not "ONLINE". The catch leaves any
     * exception as "false", because "true" is set only at the very end.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... args) {
            String result = "false";

            try {
                String link = APP.online;
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A read stall longer than 10 s or a connect time over 15 s throws, which the
                // catch turns into "false".
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                InputStream is = conn.getInputStream();

                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line = "";
                String finalResult = "";
                // Lines are joined without separators, so a body of "ONLINE" followed by a newline
                // still matches, while one with a trailing space does not.
                while ((line = rd.readLine()) != null) {
                    finalResult += line;
                }

                if (finalResult.contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();
                    String xml = "";

                    if (XMLParser.isOnline() == true) {

                        //############# define values start
                        String url1 = APP.path + "/init_scr.php";
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        // Every value is base64-encoded. param2, param3 and param4 all carry the
                        // same device id, and param7 is the literal "A".
                        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
                        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
                        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.android_id)));
                        nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
                        nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(APP.main_user.country)));
                        nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode("A")));
                        nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(APP.language_id)));
                        //######## define values end

                        //######### POST request for main screen data start
                        xml = APP.post1(nameValuePairs, url1);
                        //########## POST request for main screen data end

                        if (xml != null) {
                            // The server's literal "fail" reply is treated like a null reply and
                            // returned as "hata".
                            if (!xml.contentEquals("fail")) {

                                menuItems = new ArrayList<MainMenuItem>();
                                slider = new ArrayList<SliderItem>();
                                side_menus = new ArrayList<MainMenuItem>();

                                // Drops everything up to and including the first '>', which strips
                                // a leading XML declaration. If the reply has no '>', indexOf
                                // gives -1 and substring(0) keeps the whole string.
                                String responseBody = xml.substring(xml.indexOf(">") + 1);

                                Document doc = parser.getDomElement(responseBody);
                                // Each row overwrites the same fields, so with several rows only
                                // the last one's values survive; with no rows, the arrays keep
                                // their earlier values.
                                NodeList nl = doc.getElementsByTagName("row");
                                //############ parse start
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    // The regexes escape the brackets, so "[-]", "[#]" and "[##]"
                                    // match literally. An empty decoded string still splits into
                                    // one empty element, which the later checks on index 0 rely
                                    // on.
                                    respart2 = StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[-\\]");
                                    respart4 = StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[#\\]");
                                    respart5 = StartMain.base64Decode(parser.getValue(e, "part5")).split("\\[##\\]");
                                    respart6 = StartMain.base64Decode(parser.getValue(e, "part6")).split("\\[#\\]");
                                    respart7 = StartMain.base64Decode(parser.getValue(e, "part7"));
                                    respart8 = StartMain.base64Decode(parser.getValue(e, "part8"));
                                    respart9 = StartMain.base64Decode(parser.getValue(e, "part9")).split("\\[##\\]");
                                    respart10 = StartMain.base64Decode(parser.getValue(e, "part10")).split("\\[#\\]");
                                    respart11 = StartMain.base64Decode(parser.getValue(e, "part11")).split("\\[#\\]");
                                    respart12 = StartMain.base64Decode(parser.getValue(e, "part12")).split("\\[##\\]");
                                    respart14 = StartMain.base64Decode(parser.getValue(e, "part14"));
                                }
                                //##################### parse end

                                //############## define main menu start
                                if (!respart5[0].contentEquals("")) {
                                    for (int i = 0; i < respart5.length; i++) {
                                        // Records are split on "[##]" first and then fields on
                                        // "[#]"; "[#]" does not match inside "[##]". Example:
                                        // "A[#]B[##]C" gives records "A[#]B" and "C", and then
                                        // fields ["A","B"] and ["C"].
                                        String temp[] = respart5[i].split("\\[#\\]");

                                        // Missing trailing fields become "": a three-field record
                                        // such as "1[#]T[#]img" gets "" for its fourth and fifth
                                        // values.
                                        MainMenuItem ml = new MainMenuItem(temp.length > 0 ? temp[0] : "",
                                                temp.length > 1 ? temp[1] : "",
                                                temp.length > 2 ? temp[2] : "",
                                                temp.length > 3 ? temp[3] : "",
                                                temp.length > 4 ? temp[4] : "");

                                        menuItems.add(ml);
                                    }
                                }
                                //################## define main menu end

                                //############## define slider items start
                                if (!respart9[0].contentEquals("")) {
                                    for (int i = 0; i < respart9.length; i++) {
                                        String temp[] = respart9[i].split("\\[#\\]");

                                        // Slider records use up to three fields, with missing ones
                                        // defaulting to "".
                                        SliderItem ml = new SliderItem(temp.length > 0 ? temp[0] : "",
                                                temp.length > 1 ? temp[1] : "",
                                                temp.length > 2 ? temp[2] : "");

                                        slider.add(ml);
                                    }
                                }
                                //################## define slider items end


                                //############## define side menu start
                                if (!respart12[0].contentEquals("")) {
                                    for (int i = 0; i < respart12.length; i++) {
                                        String temp[] = respart12[i].split("\\[#\\]");

                                        // Side menu records are parsed exactly like main menu
                                        // records and stored in the static side_menus.
                                        MainMenuItem ml = new MainMenuItem(temp.length > 0 ? temp[0] : "",
                                                temp.length > 1 ? temp[1] : "",
                                                temp.length > 2 ? temp[2] : "",
                                                temp.length > 3 ? temp[3] : "",
                                                temp.length > 4 ? temp[4] : "");

                                        side_menus.add(ml);
                                    }
                                }
                                //################## define side menu end

                                result = "true";

                            } else
                                result = "hata";

                        } else
                            result = "hata";

                    } else
                        result = "hata";

                } else
                    result = "false";

            } catch (Exception ex) {
            }
            return result;
        }

        /**
         * Runs on the UI thread and dismisses the progress dialog first. On "true" it opens SelfAd
         * when respart4[0] is non-empty, otherwise the gift dialog or setMain. Any other result
         * shows a retry dialog whose title depends on whether it was "hata".
         */
        protected void onPostExecute(String result) {

            if (pd != null) {
                pd.dismiss();
            }

            if (result.contentEquals("true")) {

                //####### check self ad start
                if (respart4[0].contentEquals("")) {
                    //####### check getting gift advertisement start
                    if (respart2[0].contentEquals("")) {
                        pd.dismiss();
                        setMain();
                    } else {
                        gift();
                    }
                    //######## check getting gift advertisement end
                } else {
                    //########### welcome ad start
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Intent i = new Intent(Main.this, SelfAd.class);
                    // The whole respart4 array goes as the "onemli" extra; the result returns
                    // under code 6 to onActivityResult.
                    i.putExtra("onemli", respart4);
                    startActivityForResult(i, 6);
                    //########### welcome ad end
                }
                //####### check self ad end

            } else if (result.contentEquals("hata")) {
                //############ alret dialog start
                final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
                mMaterialDialog.setTitle(getString(R.string.s54))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                // Retry re-shows the progress dialog and runs a new task, because
                                // an AsyncTask instance executes only once.
                                new Connection().execute("IMAGE_IDS");
                            }
                        }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).show();
                //############ alret dialog end
            } else {

                //############ alret dialog start
                final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
                // The "false" path, which also covers any exception, uses a different title string
                // but the same retry and close buttons.
                mMaterialDialog.setTitle(getString(R.string.s16))
                        .setMessage(getString(R.string.s17))
                        .setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                pd.show();
                                new Connection().execute("IMAGE_IDS");
                            }
                        }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).show();
                //############ alret dialog end

            }
        }
    }

    /**
     * Reads the activity's menuItems field directly rather than a copy, so a refresh shows
     * whatever the list holds at that moment.
     */
    class MenuAdapter extends BaseAdapter {

        Activity activity;
        private LayoutInflater mInflater;

        public MenuAdapter(Activity a) {
            mInflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            activity = a;
        }

        public int getCount() {
            return menuItems.size();
        }

        public MainMenuItem getItem(int position) {
            return menuItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public MyTextView menu_title;
            ImageView menu_logo;
        }

        /**
         * Reuses convertView and keeps a ViewHolder in its tag, but still looks both views up on
         * every call. Each cell is width/3 tall.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View vi = convertView;
            if (convertView == null) {
                LayoutInflater vi1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated with no parent, so it gets no layout params from the XML;
                // the next lines set them explicitly.
                vi = vi1.inflate(R.layout.main_row2, null);
                holder = new ViewHolder();
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            AbsListView.LayoutParams params;
            // On a 720 px wide screen each cell is 240 px tall and fills its column's width.
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / 3);
            vi.setLayoutParams(params);

            holder.menu_title = (MyTextView) vi.findViewById(R.id.menu_title);
            holder.menu_title.setText(menuItems.get(position).getTitle());

            holder.menu_logo = (ImageView) vi.findViewById(R.id.menu_logo);
            // Ion loads the item's image URL into the tile, showing logo1 while loading and if the
            // load fails.
            Ion.with(holder.menu_logo).placeholder(R.drawable.logo1)
                    .error(R.drawable.logo1).load(menuItems.get(position).getImage());

            return vi;
        }

    }

    /**
     * Builds each slider page fresh, adds it to the container and returns the view itself as the
     * page key, which isViewFromObject then checks by identity. A tap on any page opens News,
     * whatever its position.
     */
    private class SliderAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) Main.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.slider_item, null);

            ImageView iv = (ImageView) vi.findViewById(R.id.img);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            MyTextView desc = (MyTextView) vi.findViewById(R.id.desc);

            title.setText(slider.get(position).getName());
            desc.setText(slider.get(position).getDesc());

            // fitXY stretches the photo to the ImageView's bounds; logo1 is shown while loading
            // and if the load fails.
            Ion.with(iv).error(R.drawable.logo1).fitXY().placeholder(R.drawable.logo1).load(slider.get(position).getPhoto());

            container.addView(vi);

            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    //############### news page start
                    Intent i = new Intent(Main.this, News.class);
                    startActivity(i);
                    //############### news page end

                }
            });

            return vi;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Casts the page back to LinearLayout, so the root of slider_item has to be a
            // LinearLayout or paging away from a page throws.
            container.removeView((LinearLayout) obj);
        }

        @Override
        public int getCount() {
            // Read when the adapter is attached in setMain, so slider must already be filled by a
            // successful fetch.
            return slider.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
