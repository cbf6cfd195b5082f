/*
 * Shows a racer's profile screen: it fetches the profile in the background, fills the header views
 * and a detail list, and can share a screenshot of the screen. onCreate reads the intent extras,
 * binds views in component_event, shows a progress dialog and starts Connection. Connection posts
 * base64-encoded parameters, decodes the returned XML into the part fields and the parallel detail
 * arrays, and onPostExecute then calls fillComponent or offers a retry dialog. The top-right
 * button runs a storage-permission check before takeScreenshot, which writes a JPEG and hands it
 * to openScreenshot for sharing.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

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

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;
import tr.brirovex.istanbul.p2m_mobil.app.profile.ProfilUpdate;

/**
 * The part fields and detail arrays are written on Connection's background thread and read on the
 * UI thread by fillComponent and DetailAdapter. Those reads only happen after onPostExecute has
 * seen the result "true".
 */
public class Racer extends Activity {
	private Activity mActivity;

	private ListView list;
	private LinearLayout top_left,top_right;
    private ShapedImageView img;
    private ImageView img_sim,img_flag,img_photo,img_helmet;
    private MyTextView tv_country,tv_name,tv_status,tv_status_text,tv_baslik;
	private TransparentProgressDialog pd;
	private DetailAdapter adapter;
	private String user,call_type,baslik;
	/**
	 * detail_titles and detail_values are parallel arrays with one entry per detail row.
	 * detail_titles stays null until a non-empty part7 is parsed, and DetailAdapter treats null as
	 * zero rows.
	 */
	public String part1,part2,part3,part4,part5,part6,part8,part9,detail_titles[],detail_values[],part7[];
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int REQUEST_WRITE_STORAGE = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = this;
		
		Intent intent = getIntent();
		this.call_type = intent.getStringExtra("call_type");
		this.user = intent.getStringExtra("user");
		this.baslik = intent.getStringExtra("baslik");

		// The layout must be set before component_event, because findViewById finds nothing until
		// it is inflated. baslik must be read first, since component_event writes it into
		// tv_baslik.
		this.setContentView(R.layout.racer_profile2);

		this.component_event();
		
		this.pd = new TransparentProgressDialog(this.mActivity,this.getString(R.string.s1), true);
		this.pd.show();
		// The progress dialog shown above stays up until Connection's onPostExecute dismisses it.
		new Connection().execute("");
	}
	
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE:{
				// An empty grantResults array is treated the same as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.takeScreenshot();
				}
				else{
					// On denial the positive button asks again, which returns here, so repeated
					// denials come back to this dialog. The negative button goes on to
					// takeScreenshot without the permission.
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog.setTitle(this.getResources().getString(R.string.s10))
							.setMessage(this.getResources().getString(R.string.s11))
							.setPositiveButton(this.getResources().getString(R.string.s12), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(Racer.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
								}
							})
							.setNegativeButton(this.getResources().getString(R.string.s15), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									Racer.this.takeScreenshot();
								}
							}).show();
				}

				return;
			}
		}
	}

	private void component_event() {

        this.img = (ShapedImageView) findViewById(R.id.img);
        this.img_sim = (ImageView) findViewById(R.id.img_sim);
        this.img_flag = (ImageView) findViewById(R.id.img_flag);
        this.img_photo = (ImageView) findViewById(R.id.img_photo);
        // Tapping the photo opens ProfilUpdate on top of this screen.
        this.img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent h = new Intent(Racer.this,ProfilUpdate.class);
                Racer.this.startActivity(h);
            }
        });

        this.img_helmet = (ImageView) findViewById(R.id.img_helmet);
		this.tv_country = (MyTextView) findViewById(R.id.tv_country);
        this.tv_name = (MyTextView) findViewById(R.id.tv_name);
        this.tv_status = (MyTextView) findViewById(R.id.tv_status);
		this.tv_status_text = (MyTextView) findViewById(R.id.tv_status_text);
		this.tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        this.tv_baslik.setText(this.baslik);

		this.list = (ListView) findViewById(R.id.list);
		this.top_left = (LinearLayout) findViewById(R.id.top_left);
        this.top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Racer.this.finish();
            }
        });
		this.top_right = (LinearLayout) findViewById(R.id.top_right);
		this.top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Below Android M the permission is granted at install time, so the screenshot is
                // taken at once. On M and above a missing permission is requested, and the answer
                // arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(Racer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// The rationale dialog has only a positive button, and that button leads
						// to the same permission request as the else branch.
						if (ActivityCompat.shouldShowRequestPermissionRationale(Racer.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final MaterialDialog mMaterialDialog = new MaterialDialog(Racer.this);
							mMaterialDialog.setTitle(Racer.this.getResources().getString(R.string.s10))
									.setMessage(Racer.this.getResources().getString(R.string.s11))
									.setPositiveButton(Racer.this.getResources().getString(R.string.s12), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
											ActivityCompat.requestPermissions(Racer.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
										}
									})
									.show();
						}
						else{
							ActivityCompat.requestPermissions(Racer.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
						}
					}
					else {
						Racer.this.takeScreenshot();
					}
                }
                else{
                    Racer.this.takeScreenshot();
                }

            }
        });
	}
	
	/**
	 * Called only after a "true" result, so the part fields are already filled. part4 goes through
	 * the shared circular image loader. part9, part5 and part6 load through Ion and fall back to
	 * logo1 while loading or on error.
	 */
	private void fillComponent() {
		Main.imageLoadeCircler.DisplayImage(this.part4, this.img);
        Ion.with(this.img_sim)
                .placeholder(R.drawable.logo1)
                .error(R.drawable.logo1)
                .load(this.part9);
        Ion.with(this.img_flag)
                .placeholder(R.drawable.logo1)
                .error(R.drawable.logo1)
                .load(this.part5);
        Ion.with(this.img_helmet)
                .placeholder(R.drawable.logo1)
                .error(R.drawable.logo1)
                .load(this.part6);
        this.tv_country.setText(this.part2);
        this.tv_name.setText(this.part1);
        this.tv_status.setText(this.part3);
		this.tv_status_text.setText(this.part8);

		// A fresh adapter is created on each call. It reads the detail arrays straight from this
		// activity, so they must be set before the list asks for rows.
		this.adapter=new DetailAdapter(this);
		this.list.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
		
	}

	/**
	 * The file name holds only the day's date, so two screenshots taken on the same day write to
	 * the same path and the later one replaces the earlier. Any Throwable is printed, and then no
	 * share chooser opens.
	 */
	private void takeScreenshot() {
        Date now = new Date();
        String file_name = DateFormat.format("yyyy-MM-dd", now).toString();
        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + file_name + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is switched on only long enough to copy it. createBitmap makes a
            // separate bitmap, so the copy stays usable after the cache is disabled.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the top of the 0–100 JPEG scale. The stream is flushed and closed
            // before sharing so that the receiving app reads a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            openScreenshot(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling
            e.printStackTrace();
        }
    }
	
	private void openScreenshot(File imageFile) {
	      // The authority is the package name plus ".provider" and has to match the FileProvider
	      // declared for the app. The resulting content URI lets the chosen app read the file.
	      Uri uri = FileProvider.getUriForFile(mActivity,mActivity.getApplicationContext().getPackageName() + ".provider",imageFile);
	      Intent send_img = new Intent(Intent.ACTION_SEND);
	      send_img.putExtra(Intent.EXTRA_STREAM, uri);
	      send_img.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_name) + "\n" + this.baslik);
	      send_img.setType("text/plain");
	      send_img.setType("image/*");
	      startActivity(Intent.createChooser(send_img, "Paylaş..."));
	}
	
	/**
	 * The task returns one of three strings, and onPostExecute fills the views only for "true".
	 * "false" covers a status page other than "ONLINE", a null or "fail" response, and any
	 * exception. "error" means the profile came back with an empty part1.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
            String result = "false";
			try {
               String link = "http://status-check.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "", data = "";
                // Lines are joined without separators, so the page must consist exactly of
                // "ONLINE" (split lines join back together). Any other text sends the task to
                // "false".
                while ((data = reader.readLine()) != null){
                    webPage += data;
                }
                
                if(webPage.contentEquals("ONLINE")){
                	XMLParser parser = new XMLParser();
                    NodeList nl = null;
                    Element e = null;
                	
                	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                // Each parameter is base64-encoded through StartMain. param2 is always the
	                // literal "A".
	                nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(Racer.this.user)));
	                nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
	                nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(APP.language_id)));
                    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.main_user.sim_type)));
	                
	                String xml = APP.post1(nameValuePairs, APP.path + "/get_user_profile_details.php");
	                // APP.post1 signals failure with either null or the string "fail".
	                if(xml != null && !xml.contentEquals("fail")){
	                    // Everything up to and including the first '>' is dropped before parsing.
	                    // If there is no '>', indexOf returns -1 and substring(0) keeps the whole
	                    // string.
	                    xml = xml.substring(xml.indexOf(">") + 1);
	                    Document doc = parser.getDomElement(xml);
	                    if(doc != null)
	                        nl = doc.getElementsByTagName("row");
	                    // Each row overwrites the same fields, so with several rows the last one
	                    // wins.
	                    for(int i = 0 ; i < nl.getLength(); i++){
	                        e = (Element) nl.item(i);
	                        Racer.this.part1 = StartMain.base64Decode(parser.getValue(e, "part1"));
	                        Racer.this.part2 = StartMain.base64Decode(parser.getValue(e, "part2"));
	                        Racer.this.part3 = StartMain.base64Decode(parser.getValue(e, "part3"));
	                        Racer.this.part4 = StartMain.base64Decode(parser.getValue(e, "part4"));
	                        Racer.this.part5 = StartMain.base64Decode(parser.getValue(e, "part5"));
	                        Racer.this.part6 = StartMain.base64Decode(parser.getValue(e, "part6"));
	                        // The separator is written with escaped brackets because split takes a
	                        // regex. For example, "A[#]1[##]B[#]2" splits into the rows "A[#]1"
	                        // and "B[#]2".
	                        Racer.this.part7 = StartMain.base64Decode(parser.getValue(e, "part7")).split("\\[##\\]");
	                        Racer.this.part8 = StartMain.base64Decode(parser.getValue(e, "part8"));
	                        Racer.this.part9 = StartMain.base64Decode(parser.getValue(e, "part9"));
	                    }
	                    // An empty part1 means no usable profile; that case returns "error" and
	                    // the retry dialog appears.
	                    if(!Racer.this.part1.contentEquals("")){
	                    	// detail rows are separated by [##], each row holds title and value separated by [#]
	                    	if(!Racer.this.part7[0].contentEquals("")){
					            // Splitting an empty part7 string yields the single element "".
					            // The part7[0] check above therefore skips this block when there
					            // are no details, leaving detail_titles null.
					            Racer.this.detail_titles = new String[Racer.this.part7.length];
					            Racer.this.detail_values = new String[Racer.this.part7.length];
					            for(int i = 0; i < Racer.this.part7.length; i++){
					                String temp[] = Racer.this.part7[i].split("\\[#\\]");
					            	// A row without "[#]", such as "A", gives the title "A" and an
					            	// empty value. Continuing the earlier example, "B[#]2" gives
					            	// the title "B" and the value "2".
					            	Racer.this.detail_titles[i] = (temp.length > 0) ? temp[0] : "";
					            	Racer.this.detail_values[i] = (temp.length > 1) ? temp[1] : "";
					            }
	                    	}
	                        result = "true";
	                    }
	                    else
	                        result = "error";
                	}
	                else
	                    result = "false";
                }
                else
                	result = "false"; 
                
            } catch (Exception ex) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed on every result before the branch runs.
			if(Racer.this.pd != null)
				Racer.this.pd.dismiss();
			if(result.contentEquals("true")){
				Racer.this.fillComponent();
			}
			else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(Racer.this.mActivity);
	            // The positive button shows the progress dialog again and starts a new Connection,
	            // since one AsyncTask instance can run only once. The negative button simulates
	            // the back area's click, which finishes the activity.
	            mMaterialDialog.setTitle(Racer.this.getString(R.string.s54)).setMessage(Racer.this.getString(R.string.s17)).setPositiveButton(Racer.this.getString(R.string.s18), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						Racer.this.pd.show();
						new Connection().execute("IMAGE_IDS");
					}}).setNegativeButton(Racer.this.getString(R.string.s15), new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    mMaterialDialog.dismiss();
	                    Racer.this.top_left.performClick();
	                }
	            }).show();
			}
		}
	}
	
	/**
	 * Rows are read by position from the activity's parallel arrays, and there is no copy inside
	 * the adapter.
	 */
	class DetailAdapter extends BaseAdapter {
	    private LayoutInflater mInflater; 
	    
	    public DetailAdapter(Activity act) {
	    	this.mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    @Override
	    public int getCount() {
	        return Racer.this.detail_titles == null ? 0 : Racer.this.detail_titles.length;
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        // Only the title is returned as the item; the value is read separately in getView.
	        return Racer.this.detail_titles[position];
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public class ViewHolder {
	    	public  MyTextView det_title, det_value;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	View vi=convertView;
	    	ViewHolder holder;
	    	// A holder is created once per inflated row and stored as the view's tag so that
	    	// recycled rows can get it back. The two text views are still looked up again on every
	    	// call.
	    	if(convertView==null){
	    		// The row is inflated with no parent, so it is not attached to the list here.
	    		vi = mInflater.inflate(R.layout.detail_row, null);
	    		holder = new ViewHolder();
	    		vi.setTag(holder);
	    	}
	    	else
	    		holder=(ViewHolder)vi.getTag();
	    	
	    	holder.det_title = (MyTextView) vi.findViewById(R.id.det_title);
			holder.det_value=(MyTextView)vi.findViewById(R.id.det_value);
			holder.det_value.setText(Racer.this.detail_values[position]);
			holder.det_title.setText(Racer.this.detail_titles[position]);
	    	return vi;
	    }
	}
}
