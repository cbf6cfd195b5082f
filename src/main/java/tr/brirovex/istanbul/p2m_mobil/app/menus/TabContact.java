/*
 * Shows a branch's contact card and map once the user's position is known. Each resume checks the
 * fine-location permission, reads a position from GPSTracker and starts BranchConnection.
 * BranchConnection first checks a status page, then posts the position and parses the reply into
 * the static branches list. Only a "true" result lets component() wire the buttons and place the
 * first branch on the map; any other result offers a retry or closes the screen. The call, mail,
 * route and detail actions all read branches.get(0), and the route action also relies on dlat and
 * dlon, which component() sets.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class TabContact extends FragmentActivity {
    private LinearLayout lay_close;
    private MyTextView tv_title, tv_adres;
    private GoogleMap googleHarita;
    public String[] part1;
    LatLng myLocation, dest;
    private MyTextView tv2;
    private String title;
    ImageView img_tel, img_path, img_mail, img_content;
    Marker marker;
    /**
     * Static, so the list built by the background task outlives this instance and is shared by
     * every TabContact. It stays null until the first parse starts, and the actions only read
     * index 0.
     */
    public static ArrayList<BranchItem> branches;
    /**
     * Destination coordinates of the first branch, parsed in component(). Both become NaN when the
     * branch's lat or lon text is not a number, and the route button checks for that.
     */
    public static double dlat, dlon;
    ArrayList<LatLng> markerPoints;
    /**
     * Last position read from GPSTracker, copied into myLocation before the request starts.
     */
    private static double lat, lon;
    Dialog callDialog, mailDialog;
    ArrayList<String> markerTitles, markerAddress;
    GPSTracker gps;
    TransparentProgressDialog pd;
    View dump;

    private MyTextView tv_more;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION = 10;

    @Override
    protected void onResume() {
        super.onResume();
        // Checked here rather than in onCreate so the lookup runs again when the user comes back
        // from the location settings screen that settingsAlert() opens.
        checkPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gps = new GPSTracker(this);
        markerPoints = new ArrayList<>();
        // The starting intent must carry extras with "title", or getExtras() gives null here.
        title = getIntent().getExtras().getString("title");
        setContentView(R.layout.contact);
        dump = findViewById(R.id.dump);
        // Stays hidden until the detail button shows it for the blur capture.
        dump.setVisibility(View.GONE);

        tv2 = (MyTextView) findViewById(R.id.tv2);
        tv2.setText(title);
        // Created once and reused: konumBul() shows it and onPostExecute dismisses it.
        pd = new TransparentProgressDialog(TabContact.this, getString(R.string.s1), true);
    }

    private void checkPermission() {
        // Runtime permission checks only exist from API 23; older versions grant the permission at
        // install, so the lookup runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(TabContact.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // True when the user has denied the permission before; a dialog explains first,
                // and its button asks again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(TabContact.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10)).setMessage(getResources().getString(R.string.s11)).setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            ActivityCompat.requestPermissions(TabContact.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(TabContact.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
            } else {
                konumBul();
            }
        } else {
            konumBul();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // An empty grantResults means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    konumBul();
                else {
                    // On denial the user may ask again or go on. Going on still calls konumBul(),
                    // which shows the settings dialog if GPSTracker cannot give a location.
                    final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10)).setMessage(getResources().getString(R.string.s11)).setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            ActivityCompat.requestPermissions(TabContact.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                        }
                    }).setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            konumBul();
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Reads one fix from GPSTracker and starts the branch request with it. myLocation must be set
     * before the task runs, because the task posts its latitude and longitude.
     */
    private void konumBul() {
        if (gps.canGetLocation()) {
            lat = gps.getLatitude();
            lon = gps.getLongitude();
            myLocation = new LatLng(lat, lon);
            markerPoints.add(myLocation);
            pd.show();
            // The network work runs off the main thread, and its result comes back to
            // onPostExecute on the main thread.
            new BranchConnection().execute("IMAGE_IDS");
        } else {
            pd.dismiss();
            settingsAlert();
        }
    }

    /**
     * Builds a custom dialog that offers to open the system location settings. Coming back from
     * there resumes the activity, which runs checkPermission() again.
     */
    private void settingsAlert() {
        final Dialog settingsDialog = new Dialog(TabContact.this);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.a_dialog_selection);
        settingsDialog.setCancelable(true);
        // Back closes the dialog, but a touch outside does not.
        settingsDialog.setCanceledOnTouchOutside(false);

        TextView tv_cancel = (TextView) settingsDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setText(getString(R.string.s15));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                settingsDialog.dismiss();
            }
        });

        TextView tv_call = (TextView) settingsDialog.findViewById(R.id.tv_call);
        tv_call.setText(getString(R.string.s208));
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                settingsDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        TextView txt_no = (TextView) settingsDialog.findViewById(R.id.txt_no);
        txt_no.setText(getString(R.string.s209));
        settingsDialog.show();

    }

    /**
     * Runs only after BranchConnection returned "true", and that only happens after at least one
     * branch was added, so every listener here reads index 0 without a size check.
     */
    private void component() {
        dump.setVisibility(View.GONE);
        img_tel = (ImageView) findViewById(R.id.img_tel);
        img_tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callDialog();
            }
        });

        img_path = (ImageView) findViewById(R.id.img_path);
        img_path.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A branch without coordinates has no route.
                if (Double.isNaN(dlat)) {
                    Toast.makeText(TabContact.this, getString(R.string.s_konum_yok), Toast.LENGTH_LONG).show();
                    return;
                }
                // Locale.ENGLISH keeps a dot as the decimal mark, so 41.0082 and 28.9784 give
                // "daddr=41.008200,28.978400 (name)". A locale that uses a comma would break the
                // coordinate pair.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dlat, dlon, branches.get(0).getName());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Aims at the Google Maps app first. If that app is missing, the same URI goes to
                // any app that can view it, and if there is none a toast is shown.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        Toast.makeText(TabContact.this, getString(R.string.s172), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        img_mail = (ImageView) findViewById(R.id.img_mail);
        img_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL takes an array, and here it holds only the branch's address.
                String[] emails = {branches.get(0).getMail()};

                Intent email = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with bare mailto: data limits the choice to mail apps; the address
                // and subject come from the extras.
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, emails);
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(TabContact.this, getString(R.string.s_eposta_yok), Toast.LENGTH_LONG).show();
                }


            }
        });
        img_content = (ImageView) findViewById(R.id.img_content);
        img_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Made visible before the delayed blur so that it is drawn when the screen is
                // captured.
                dump.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                // The 250 ms delay lets the layout show dump before BlurBehind takes its image.
                // When the blur is done, TabContactContent opens without animation and gets the
                // first branch as a Serializable extra.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            BlurBehind.getInstance().execute(TabContact.this, new OnBlurCompleteListener() {
                                @Override
                                public void onBlurComplete() {
                                    Intent i = new Intent(TabContact.this, TabContactContent.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    i.putExtra("item", branches.get(0));
                                    startActivity(i);
                                }
                            });
                        } catch (Exception ex) {
                        }
                    }
                }, 250);

            }
        });
        tv_more = (MyTextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(TabContact.this, TabContactSub.class);
                i.putExtra("baslik", getString(R.string.s210));
                startActivity(i);
            }
        });


        lay_close = (LinearLayout) findViewById(R.id.lay_close);
        lay_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (branches.size() > 0) {
            tv_title = (MyTextView) findViewById(R.id.tv_title);
            tv_title.setText(branches.get(0).getName());

            tv_adres = (MyTextView) findViewById(R.id.tv_adres);
            tv_adres.setText(branches.get(0).getAddress());

            try {
                // Coordinates arrive as text, so an empty field left by a short record throws
                // here.
                dlat = Double.parseDouble(branches.get(0).getLat());
                dlon = Double.parseDouble(branches.get(0).getLon());
            } catch (NumberFormatException ex) {
                // A branch without coordinates gets no marker, and the route tap says so.
                dlat = dlon = Double.NaN;
                return;
            }

            marker = null;
            // The map is fetched and the marker placed only while googleHarita is still null. If
            // getMap() returns null, nothing is drawn and dest stays unset.
            if (googleHarita == null) {
                googleHarita = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.haritafragment1)).getMap();
                if (googleHarita != null) {
                    googleHarita.setMyLocationEnabled(true);
                    googleHarita.getUiSettings().setZoomControlsEnabled(true);

                    dest = new LatLng(dlat, dlon);
                    markerPoints.add(dest);
                    marker = googleHarita.addMarker(new MarkerOptions().position(dest).title(branches.get(0).getName() + "\n" + branches.get(0).getAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.redmappin)));
                    // Zoom level 14 centres the camera on the branch.
                    googleHarita.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 14));

                }
            }
        }
    }

    /**
     * Builds the call confirmation dialog. Its button only opens the dialer with the number filled
     * in, and ACTION_DIAL needs no call permission.
     */
    public void callDialog() {
        callDialog = new Dialog(TabContact.this);
        callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callDialog.setContentView(R.layout.dialog_call2);
        callDialog.setCancelable(true);
        callDialog.setCanceledOnTouchOutside(false);

        TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callDialog.dismiss();
            }
        });
        TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);

        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Spaces are stripped, so "0212 555 12 34" becomes "tel:02125551234".
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + branches.get(0).getPhone().trim().replaceAll(" ", "")));
                startActivity(i);

                callDialog.dismiss();
            }
        });

        TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
        // The raw text, spaces included, is what the user sees.
        txt_no.setText(branches.get(0).getPhone());
        callDialog.show();


    }

    /**
     * Runs the network work off the main thread and returns a status string. Only "true" leads to
     * component(); "false", "hata" and "bos" all lead to the retry dialog.
     */
    private class BranchConnection extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            String s = "false";
            try {
                // A first GET to APP.online, whose whole body with line breaks dropped must be
                // exactly "ONLINE" before the branch request is sent.
                String link = APP.online;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Read limit of 10 s and connect limit of 15 s; a timeout throws and ends in
                // "false".
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();

                // Read the stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "", data = "";
                while ((data = reader.readLine()) != null) {
                    // readLine() strips line endings, so a body of "ONLINE\n" still matches.
                    webPage += data;
                }
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    // A fresh list replaces the static one before parsing, so earlier results are
                    // dropped even if this parse fails.
                    branches = new ArrayList<>();

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // Each value is base64-encoded through StartMain before sending. Numbers
                    // become text first, so a latitude of 41.0082 is sent as the encoding of
                    // "41.0082".
                    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(APP.main_user.id)));
                    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(myLocation.latitude + "")));
                    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(myLocation.longitude + "")));
                    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode("1000")));
                    nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.language_id)));
                    nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode("A")));

                    String xml = APP.post1(nameValuePairs, APP.path + "/get_branches_data_list.php");
                    if (xml != null) {
                        // Everything up to and including the first '>' is cut off, for example an
                        // XML declaration. With no '>' the index is -1, and substring(0) keeps the
                        // whole text.
                        int cut = xml.indexOf(">");
                        if (!xml.contentEquals("fail")) {
                            String responseBody = xml.substring(cut + 1);

                            Document doc = parser.getDomElement(responseBody);
                            NodeList nl = doc.getElementsByTagName("row");
                            if (nl != null) {

                                // A reply without rows reads as an empty one.
                                part1 = new String[] { "" };
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    // Each row overwrites part1, so only the last row is used.
                                    part1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                                }
                                // An empty decoded value splits into {""}, which is reported as a
                                // failure rather than as an empty list.
                                if (!part1[0].contentEquals("")) {

                                    // Records are split on "[##]" and fields on "[#]". A record
                                    // "A[#]B" gives temp {"A","B"}, so fields 2 to 9 of its
                                    // BranchItem are empty strings.
                                    for (int i = 0; i < part1.length; i++) {

                                        String[] temp = part1[i].split("\\[#\\]");

                                        BranchItem bi = new BranchItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "", temp.length > 8 ? temp[8] : "", temp.length > 9 ? temp[9] : "");
                                        branches.add(bi);
                                    }

                                    return "true";
                                } else {
                                    return "hata";
                                }
                            } else {
                                return "hata";
                            }
                        } else {
                            return "bos";
                        }

                    } else {
                        return "bos";
                    }
                } else {
                    return "hata";
                }
            } catch (Exception e) {
            }
            // Reached only when an exception was thrown, since every other path returns earlier;
            // "false" then goes to the retry dialog.
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first so that neither the dialog nor the filled layout is covered.
            if (pd != null) pd.dismiss();

            if (result.contentEquals("true")) {
                component();

            } else {
                final MaterialDialog mMaterialDialog = new MaterialDialog(TabContact.this);
                mMaterialDialog.setTitle(getString(R.string.s54)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Retry reuses the same progress dialog and myLocation, and starts a new
                        // task because an AsyncTask runs only once.
                        pd.show();
                        new BranchConnection().execute("IMAGE_IDS");
                    }
                }).setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        finish();
                    }
                }).show();


            }
        }
    }

}
