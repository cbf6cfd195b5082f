/*
 * Activity screen where the signed-in user edits name, surname, phone, country, city and profile
 * photo, then saves them to a backend and to local preferences. onCreate sizes fourteen layout
 * rows from the display height, fills the fields from APP.main_user and wires the click handlers.
 * The save button validates input, then runs UploadFileToServer followed by Connection when a new
 * cropped photo is pending, or Connection alone otherwise. A new photo passes from the gallery or
 * camera into the shared file mFileTemp, through CropImage, and back into the bitmap field.
 * Picking a country runs ConnectionCities, which replaces the cities array the city picker lists,
 * and the shared progress dialog pd is shown before each network task and dismissed in its
 * onPostExecute.
 */
package tr.brirovex.istanbul.p2m_mobil.app.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.AndroidMultiPartEntity;
import tr.brirovex.extras.AndroidMultiPartEntity.ProgressListener;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.InternalStorageContentProvider;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TouchImageView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.USER;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

@SuppressLint("NewApi")
public class ProfilUpdate extends Activity  {
    
	Bitmap bitmap;
	private Activity m_activity;
	ShapedImageView img;
    LinearLayout top_left;
    LinearLayout top_right;
    EditText et_name;
    EditText et_surname;
    EditText et_phone;
    TextView tv_country;
    TextView tv_city;
    MyTextView tv_login;
    ImageView img_photo;
    MyTextView tv_mail;
    private LinearLayout lay_city,lay_country;
    /**
     * Pixel heights for rows lay1..lay14, computed once in onCreate; the unnumbered height field
     * is not assigned in this class.
     */
    private int height,height1,height2,height3,height4,height5,height6,height7,height8,height9,height10,height11,height12,height13,height14;
    LinearLayout lay1,lay3,lay4,lay5,lay6,lay7,lay8,lay9,lay10,lay11,lay12,lay13,lay14;
    RelativeLayout lay2;
    private Typeface tf;
    GPSTracker gps;
	/**
	 * Coordinates start at zero and are not updated anywhere in this class.
	 */
	double lat = 0, lon =0;
	/**
	 * Read by the phone formatter to pick its trimming branch; the formatter resets it to 0 after
	 * trimming and nothing here sets it to another value.
	 */
	int keyDel;
	private TransparentProgressDialog pd;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private final int REQUEST_CAMERA = 500;

	/**
	 * checkValidation only ever sets these to true, so the save handler must clear them before
	 * each check or a field emptied after an earlier pass would still count as filled.
	 */
	boolean checkName=false,checkSurname=false,checkCity=false,checkCountry=false,checkMobil=false;
	
	@Override
	protected void onResume()
	{
		super.onResume();	
	}
	/**
	 * One file shared by every photo step: the gallery copy, the camera output, the crop input and
	 * output, and the JPEG that gets uploaded. Each step overwrites it.
	 */
	File mFileTemp;
	/**
	 * Items for the city popup; starts as Main.respart6 and is replaced by ConnectionCities after
	 * a country is picked.
	 */
	String[] cities;
	/**
	 * Snapshot of the form taken when the save button is clicked; Connection reads these fields on
	 * its background thread, including on a retry from its error dialog.
	 */
	protected String user_name;
	protected String user_surname;
	protected String user_phone;
	protected String user_country;
	protected String user_city;
	private String city = "",sub_city="";
	/**
	 * True only after a crop has finished and been decoded into bitmap; the save handler uses it
	 * to decide whether to upload the photo before saving the text fields.
	 */
	boolean is_new_image = false;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera, crop and upload
	 * results apart.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2500;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	public static final int REQUEST_UPLOAD_IMAGE   = 0x4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);	
        m_activity = this;
        // Font asset applied to the country and city labels below.
        tf = Typeface.createFromAsset(m_activity.getAssets(),"Fonts/LatoTR-Regular.ttf");
        pd = new TransparentProgressDialog(m_activity, getString(R.string.s1),true);  
        is_new_image = false;
        
    	String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
			// With external storage mounted the temp photo lives there; otherwise it falls back to
			// app-private storage. openCamera repeats the same state check to choose the matching
			// URI.
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		}
	    else 
	    {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	    
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
        display.getSize(size);
        int total_height = size.y;
        // Rows share 97% of the display height; for a 1920 px display, total_height is 1862 and
        // lay2 gets 0.27 of that, 502 px.
        total_height = (int) (total_height * 0.97f);
		
		// The fourteen fractions add up to exactly 1.00 (0.08+0.27+0.02+0.03 plus five pairs of
		// 0.09+0.03), so the rows fill the whole 97% budget.
		height1 =  (int) (total_height*0.08f);
		height2 =  (int) (total_height*0.27f);
		height3 =  (int) (total_height*0.02f);
		height4 =  (int) (total_height*0.03f);
		height5 =  (int) (total_height*0.09f);
		height6 =  (int) (total_height*0.03f);
		height7 =  (int) (total_height*0.09f);
		height8 =  (int) (total_height*0.03f);
		height9 =  (int) (total_height*0.09f);
		height10 =  (int) (total_height*0.03f);
		height11 =  (int) (total_height*0.09f);
		height12 =  (int) (total_height*0.03f);
		height13 =  (int) (total_height*0.09f);
		height14 =  (int) (total_height*0.03f);

        setContentView(R.layout.change_profil_info);
        
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (RelativeLayout) findViewById(R.id.lay2);
        lay3 = (LinearLayout) findViewById(R.id.lay3);
        lay4 = (LinearLayout) findViewById(R.id.lay4);
        lay5 = (LinearLayout) findViewById(R.id.lay5);
        lay6= (LinearLayout) findViewById(R.id.lay6);
        lay7 = (LinearLayout) findViewById(R.id.lay7);
        lay8 = (LinearLayout) findViewById(R.id.lay8);
        lay9= (LinearLayout) findViewById(R.id.lay9);
        lay10 = (LinearLayout) findViewById(R.id.lay10);
        lay11 = (LinearLayout) findViewById(R.id.lay11);
        lay12= (LinearLayout) findViewById(R.id.lay12);
        lay13 = (LinearLayout) findViewById(R.id.lay13);
        lay14 = (LinearLayout) findViewById(R.id.lay14);
        
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height1);
		lay1.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height2);
		lay2.setLayoutParams(lp2);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height3);
		lay3.setLayoutParams(lp3);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height4);
		lay4.setLayoutParams(lp4);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height5);
		lay5.setLayoutParams(lp5);
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height6);
		lay6.setLayoutParams(lp6);
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height7);
		lay7.setLayoutParams(lp7);
		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height8);
		lay8.setLayoutParams(lp8);
		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height9);
		lay9.setLayoutParams(lp9);
		LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height10);
		lay10.setLayoutParams(lp10);
		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height11);
		lay11.setLayoutParams(lp11);
		LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height12);
		lay12.setLayoutParams(lp12);
		LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height13);
		lay13.setLayoutParams(lp13);
		LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,height14);
		lay14.setLayoutParams(lp14);
		
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back button: closes the screen without saving anything.
				finish();
			}
        });
        
        top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// Clear the flags first, because checkValidation can set them but never unset
				// them.
				checkName = false;
				checkSurname = false;
				checkMobil = false;
				checkCity = false;
				checkCountry = false;
				
				// Copy the visible values into the user_ fields, which the background save task
				// sends.
				user_phone = et_phone.getText().toString();
				user_name = et_name.getText().toString();
				user_surname = et_surname.getText().toString();
				user_city = tv_city.getText().toString();
				user_country = tv_country.getText().toString();
					
				
				// Checks run in order (all fields filled, name letters, surname letters, phone
				// valid), and only the first failure shows its dialog.
				if(checkValidation())
				{
					// One or more Unicode letters or whitespace, so "Anna Maria" passes while
					// "Anna2" or "O'Neil" fails.
					Pattern p = Pattern.compile("[\\p{L}\\s]+");
				    Matcher m = p.matcher(user_name);
				    if(m.matches())
				    {	    	
				        p = Pattern.compile("[\\p{L}\\s]+");
					    m = p.matcher(user_surname);
					    if(m.matches())
					    {
					    	if(APP.isPhoneNumberValid(user_phone))
					    	{
						        // The progress dialog stays up until the last task in the chain
						        // dismisses it in onPostExecute.
						        pd.show();
								if(is_new_image)
								{
									// Photo path: re-encode and upload first; the upload's
									// onPostExecute then starts Connection for the text fields.
									sendImages();
								}
								else
								{
									// No new photo: save the text fields directly.
									new Connection().execute("IMAGE_IDS");
								}
					    	}
					    	else
					    	{
								final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
								mMaterialDialog
								.setTitle(getResources().getString(R.string.s49))
								.setMessage(getResources().getString(R.string.s_numara_hata))
								
								.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.show();	
					    	}
					    }
					    else
					    {
							final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
							mMaterialDialog
									.setTitle(getResources().getString(R.string.s49))
									.setMessage(getResources().getString(R.string.s_soyad_hata))

									.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.show();	
					    }	    	
				    }
					else
					{
						final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
						mMaterialDialog
								.setTitle(getResources().getString(R.string.s49))
								.setMessage(getResources().getString(R.string.s_ad_hata))

								.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.show();	
					}
				}
				else
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s49))
							.setMessage(getResources().getString(R.string.s_form_hata))
							
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.show();
				}				
			}
        });
    
        tv_login = (MyTextView)findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(ProfilUpdate.this, PasswordChange.class);
				// Opens the password screen inside ParentProfil.group's activity manager under the
				// id "Screen1b", swaps its decor view into the group, then finishes this screen.
				Window w = ParentProfil.group.getLocalActivityManager().startActivity("Screen1b",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View wd = w.getDecorView();
				ParentProfil.group.replaceView(wd);
				finish();
			}
        });
        
        img = (ShapedImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				// Tapping the round avatar opens the full-screen zoom dialog.
				zoom();
			}
		});

		// Shows the stored photo URL in the circular view through Main's image loader.
		Main.imageLoadeCircler.DisplayImage(APP.main_user.photo, img);

        img_photo= (ImageView) findViewById(R.id.img_photo);
		img_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				// The camera icon opens the system gallery picker; the chosen image comes back in
				// onActivityResult under REQUEST_CODE_GALLERY.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
			}
		});
        
        
        tv_mail = (MyTextView) findViewById(R.id.tv_mail);
		tv_mail.setText(APP.main_user.email);

		lay_city = (LinearLayout) findViewById(R.id.lay_city);
		lay_country = (LinearLayout) findViewById(R.id.lay_country);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_country.setText(APP.main_user.country);
		tv_country.setTypeface(tf);
		lay_country.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{  
				 final ListPopupWindow popup = new ListPopupWindow(m_activity);
				 // Both pickers anchor their list under row lay7.
				 popup.setAnchorView(lay7);
				 popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				 popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
				 popup.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				 {
				 @Override
					public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) 
				 	{
						// Positions index straight into Main.respart11, the array the adapter
						// below was built from.
						user_country = Main.respart11[position];
						tv_country.setText(user_country);
						popup.dismiss();
						
						pd.show();
						// Choosing a country refetches that country's cities; the city label is
						// cleared only if the fetch succeeds.
						new ConnectionCities().execute("");
				 	}
				 });

				 // The same adapter field is reused by the country and city popups; each click
				 // builds a new adapter over its own array.
				 adapter_filtre_city = new PlaceAdapter(Main.respart11);
				 popup.setAdapter(adapter_filtre_city);
				 popup.show();
			 }

			
		});
		
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(APP.main_user.city);
		tv_city.setTypeface(tf);
			lay_city.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{  
					 final ListPopupWindow popup = new ListPopupWindow(m_activity);
					 popup.setAnchorView(lay7);
					 popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					 popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
					 popup.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					 {
					 @Override
						public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) 
					 	{
							
							
							// Reads cities at click time, so it reflects the latest
							// ConnectionCities result.
							user_city = cities[position];
							tv_city.setText(user_city);
							popup.dismiss();
					 	}
					 });

					 adapter_filtre_city = new PlaceAdapter(cities);
					 popup.setAdapter(adapter_filtre_city);
					 popup.show();
				 }
			});
		
		
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(APP.main_user.name);

		et_surname = (EditText) findViewById(R.id.et_surname);
		et_surname.setText(APP.main_user.surname);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(APP.main_user.phone);
		// Formats the number as "(xxx) xxx-..." while typing and undoes the separators on delete
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
				
				// Inserting a digit at length 1 gives "(5", at length 4 "(532) " and at length 9
				// "(532) 123-". Each setText re-enters this callback with start 0, and the new
				// lengths 2, 6 and 10 match no rule on that path, so the recursion stops.
				if( keyDel == 0 &&  start != 9  && start != 4 && start != 1)
				{
				       if(et_phone.getText().length()==1){et_phone.setText("("+et_phone.getText()); et_phone.setSelection(et_phone.getText().length());}
				       if(et_phone.getText().length()==4){et_phone.setText(et_phone.getText()+") "); et_phone.setSelection(et_phone.getText().length());}
				       if(et_phone.getText().length()==9){et_phone.setText(et_phone.getText()+"-"); et_phone.setSelection(et_phone.getText().length());}}
				else{
				        { if(et_phone.getText().length()==1){et_phone.setText(""); et_phone.setSelection(et_phone.getText().length());}
				            if(et_phone.getText().length()== 6){et_phone.setText(et_phone.getText().subSequence(0, et_phone.getText().length()-2)); et_phone.setSelection(et_phone.getText().length());}
				            if(et_phone.getText().length()== 10){et_phone.setText(et_phone.getText().subSequence(0, et_phone.getText().length()-1)); et_phone.setSelection(et_phone.getText().length());}
				            keyDel=0;} }}		
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
			
		// Location tracker created with this activity; no code here reads lat or lon from it.
		gps = new GPSTracker(m_activity);
		
		// Default city list comes from Main until a country is chosen.
		cities = Main.respart6;
	}
 
    /**
     * Full-screen, cancelable dialog showing the current photo in a pinch-zoom view with the
     * user's full name; the image loads asynchronously through Ion after the dialog is built.
     */
    private void zoom() {
        final Dialog code_dialog = new Dialog(m_activity,android.R.style.Theme_Black_NoTitleBar);
		code_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		code_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		code_dialog.setContentView(R.layout.activity_single_touchimageview2);
		code_dialog.setCancelable(true); 
		code_dialog.setCanceledOnTouchOutside(true); 
		final TouchImageView image = (TouchImageView) code_dialog.findViewById(R.id.img);

		Ion.with(m_activity).load(APP.main_user.getPhoto()).withBitmap().asBitmap().
			setCallback(new FutureCallback<Bitmap>() {
				@Override
				public void onCompleted( Exception e, Bitmap result ) 
				{
	
					// A failed load (null result) falls back to the placeholder drawable instead
					// of leaving the view blank.
					if( result != null )
					{
						image.setImageBitmap(result);
					}
					else
					{
						image.setImageResource(R.drawable.profil_place);
					}
				}
		});
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			@Override
			public void onMove() 
			{
				@SuppressWarnings("unused")
				PointF point = image.getScrollPosition();
				@SuppressWarnings("unused")
				RectF rect = image.getZoomedRect();
				@SuppressWarnings("unused")
				float currentZoom = image.getCurrentZoom();
				@SuppressWarnings("unused")
				boolean isZoomed = image.isZoomed();
			}
		});  
		MyTextView tvName = (MyTextView) code_dialog.findViewById(R.id.name);
		LinearLayout lyt_close = (LinearLayout)code_dialog.findViewById(R.id.lyt_close);
		lyt_close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				code_dialog.dismiss();
			}
		});
		// Name label is built from the stored user, not from the edit fields, so unsaved edits do
		// not appear here.
		tvName.setText(APP.main_user.name + " " + APP.main_user.surname);
		code_dialog.show();
	}
	
	
	/**
	 * Returns true only when name, surname and phone are non-empty and the city and country labels
	 * are not "". It sets the matching flags as a side effect, and the caller must reset them
	 * beforehand.
	 */
	public boolean checkValidation() {
		boolean ret = true;

		if (et_name.getText().toString().length() > 0)
			checkName = true;
		if (et_surname.getText().toString().length() > 0)
			checkSurname = true;
		if (et_phone.getText().toString().length() > 0)
			checkMobil = true;
		if (!tv_city.getText().toString().contentEquals("")  )
			checkCity = true;
		if (!tv_country.getText().toString().contentEquals(""))
			checkCountry = true;
		
		// A single missing field makes the whole form invalid.
		if (!checkMobil || !checkName || !checkSurname ||  !checkCity ||  !checkCountry)
			ret = false;
		return ret;
	}
    
	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * Bottom-sheet style chooser: opt1 goes through the camera permission check, opt2 opens the
	 * gallery, and tapping the background or the close text dismisses it.
	 */
	private void menuDialog() 
	{
		final Dialog cardDialog = new Dialog(m_activity,android.R.style.Theme_Black_NoTitleBar);
		cardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cardDialog.setContentView(R.layout.a_action_curier);
		cardDialog.setCancelable(true); 
		// Outside touches do not cancel, but ll_main fills the dialog and its click listener
		// dismisses it anyway.
		cardDialog.setCanceledOnTouchOutside(false); 
		final LinearLayout ll_main  = (LinearLayout) cardDialog.findViewById(R.id.ll_main);
		ll_main.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				cardDialog.dismiss();
			}
		});
        
		
        MyTextView op_close  = (MyTextView) cardDialog.findViewById(R.id.op_close);
        op_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDialog.dismiss();
			}
		});

        MyTextView opt1  = (MyTextView) cardDialog.findViewById(R.id.opt1);
        opt1.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) 
			{
				// Permission handling may open the camera directly or defer to
				// onRequestPermissionsResult.
				checkPermission();
				cardDialog.dismiss();
			}
		});
        
        MyTextView opt2  = (MyTextView) cardDialog.findViewById(R.id.opt2);
        opt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				cardDialog.dismiss();
				
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
			}
		});
        
        cardDialog.show();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
            	if( data != null )
            	{
	            try {
	                // The picked content URI is copied byte-for-byte into mFileTemp so the crop
	                // screen can work on a file path.
	                InputStream inputStream = getContentResolver().openInputStream(data.getData());
	                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
	                copyStream(inputStream, fileOutputStream);
	                fileOutputStream.close();
	                inputStream.close();

	                // Cropping starts only after both streams are closed, so the file is complete.
	                startCropImage();

	            } catch (Exception e) {
	            	Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
	            	is_new_image = false;
	            }
            	}
            	else
            	{
            		is_new_image = false;
            		Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
            	}
            }
            else if( resultCode == Activity.RESULT_CANCELED)
            {
            	is_new_image = false;
            	Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == REQUEST_CODE_TAKE_PICTURE)
	    {	   		
	    	if( resultCode == Activity.RESULT_OK)
	    	{
	    		// The camera already wrote into mFileTemp through EXTRA_OUTPUT, so cropping starts
	    		// straight away.
	    		startCropImage();
	    	}
	    	else if( resultCode == Activity.RESULT_CANCELED)
	    	{
	    		is_new_image = false;
            	Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		is_new_image = false;
            	Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
            }	    	
	   }
	   else if(requestCode == REQUEST_CODE_CROP_IMAGE)
	   {	   		
	    	if( resultCode == Activity.RESULT_OK)
	    	{
	    		// A null IMAGE_PATH extra is treated as no new image.
	    		String path = data.getStringExtra(CropImage.IMAGE_PATH);
	            if (path == null)
	            {
	    			is_new_image = false;                
	            }
	            else
	            {
	            	// The cropped result is read back from mFileTemp, the path handed to the crop
	            	// screen.
	            	bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
		     		img.setImageBitmap(bitmap);
		     		is_new_image = true;
	            }
	    	}
	    	else if( resultCode == Activity.RESULT_CANCELED)
	    	{
	    		is_new_image = false;
            	Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		is_new_image = false;
            	Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
            }	    	
	   }
		else if(requestCode == REQUEST_UPLOAD_IMAGE)
		{	   		
		  if( resultCode == Activity.RESULT_OK)
		  {
			// The upload request code only clears the pending-image flag; ans is read but not used
			// further.
			String ans = data.getStringExtra("ans");
			is_new_image = false;
		  }
		}
	}

	/**
	 * Copies until read returns -1, using a 1 KB buffer. It does not close either stream; the
	 * caller owns and closes them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
	
    /**
     * Opens the crop screen on mFileTemp with scaling on and a 2:2 aspect, which keeps the crop
     * square.
     */
    private void startCropImage() 
    {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);

        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    
	public void sendImages()
	{
			// Delegates with current_pos, which keeps its default value of 0 because nothing in
			// this class assigns it.
			writeImageAndUpload(current_pos);
	}
	
	int current_pos;
	/**
	 * Re-encodes the cropped bitmap into mFileTemp, then starts the upload. The file is flushed
	 * and closed before the task starts, so the multipart body reads a complete JPEG.
	 */
	private void writeImageAndUpload(int position)
	{
		FileOutputStream fOut = null;
		try {
		    fOut = new FileOutputStream(mFileTemp);
		} 
		catch (FileNotFoundException e){e.printStackTrace();}
		// JPEG at quality 85, overwriting whatever the crop left in the file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
		try 
		{
		    fOut.flush();
		    fOut.close();
		    pd.show();
		    new UploadFileToServer().execute();
		} 
		catch (IOException e){e.printStackTrace();}		
	}
	
	/**
	 * From API 23 (M) the camera permission must be granted at runtime: grant opens the camera, a
	 * needed rationale shows a dialog before asking, and otherwise it asks directly. Older
	 * versions open the camera at once.
	 */
	private void checkPermission() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) 
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) 
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(ProfilUpdate.this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
								}
							})
							.show();	
				} 
				else 
				{
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
				}
			} 
			else 
			{
				openCamera();
			}
		} 
		else 
		{
			openCamera();
		}
	}
	
	/**
	 * Launches the capture intent with an output URI, so the photo lands in mFileTemp or the
	 * internal provider rather than coming back as a thumbnail.
	 */
	private void openCamera() 
	{
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try 
		{
	        Uri mImageCaptureUri = null;
	        String state = Environment.getExternalStorageState();
	        if (Environment.MEDIA_MOUNTED.equals(state)) 
	        {
	        	// The authority is the package name plus ".provider" and must match the
	        	// FileProvider declared for the app, or getUriForFile throws.
	        	mImageCaptureUri = FileProvider.getUriForFile(m_activity,m_activity.getApplicationContext().getPackageName() + ".provider",mFileTemp);
	        	
	        } 
	        else 
	        {
	            mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
	        }
	        // A missing camera app throws ActivityNotFoundException from startActivityForResult,
	        // which the catch turns into a toast.
	        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}catch (ActivityNotFoundException ex){Toast.makeText(getApplicationContext(),"Kamera hatası...", Toast.LENGTH_SHORT).show();}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) 
	{
	    switch (requestCode) 
	    {
	        case REQUEST_CAMERA: 
	        {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                openCamera();
	            } else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(ProfilUpdate.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CAMERA);
								}
							})
							.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									openCamera();
								}
							})
							.show();
	            }
	            return;
	        }
	    }
	}	
	 
    /**
     * Background multipart POST of mFileTemp with the user id. On completion it parses the XML
     * reply, stores the new photo URL when the status is OK, and then always starts Connection to
     * save the text fields.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://backend.example/AMG/mobil/account_panel/change_pofile_image.php");

            try {
                
            	// Progress callback left empty, so no upload progress is shown.
            	AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                       
                    }
                });

                File sourceFile = mFileTemp;

               
                entity.addPart("image", new FileBody(sourceFile));
               
                entity.addPart("userId",new StringBody(APP.main_user.id));
                
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the body; other codes and I/O errors become plain text,
                // which the XML step will not read as an OK row.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String response) {         
        	super.onPostExecute(response);
        	if(pd != null) pd.dismiss(); 
            
            XMLParser parser = new XMLParser();
    		// Drops everything through the first '>' (for example an XML declaration). With no '>'
    		// indexOf gives -1, so +1 keeps the whole string.
    		String responseBody = response.substring(response.indexOf(">")+1);
    		Document doc = parser.getDomElement(responseBody); // getting DOM element
    		NodeList nl = doc.getElementsByTagName("row"); 
    		// With several row elements, the last row's values win.
    		for (int i = 0; i < nl.getLength(); i++) {
    			HashMap<String, String> map = new HashMap<String, String>();
    			Element e = (Element) nl.item(i);
    			respPart1 = parser.getValue(e, "part1");
    			respPart2 = parser.getValue(e, "part2");
    			respPart3 = parser.getValue(e, "part3");    			
    		}
    		
    		// part1 "OK" means part3 carries the new photo URL, which is written to the shared
    		// user before Connection copies main_user.photo into the rebuilt USER.
    		if(respPart1.contentEquals("OK"))
    		{
    			USER user = new USER();
    			APP.main_user.setPhoto(respPart3);
    			// The global user object itself is serialized to JSON and committed under the
    			// "USER" key, so the stored copy matches memory.
    			user = APP.main_user;
    			
        		Gson gson = new Gson();
        		String json = gson.toJson(user);
        		StartMain.e.putString("USER", json);
        		StartMain.e.commit();        		
    		}
    		
    		// Runs whether or not the upload succeeded, so the text fields are saved either way.
    		new Connection().execute("IMAGE_IDS");
    		
        }     
    }
    

    
    /**
     * Saves the text fields: it checks that APP.online answers "ONLINE", posts the Base64-encoded
     * form, and on an "OK" row replaces APP.main_user and persists it. It returns "true", "error"
     * (the server replied but not OK) or "false" (offline, network failure, or any exception).
     */
    private class Connection extends AsyncTask<String, Void, String> {
    	@Override
    	protected String doInBackground(String... name) 
    	{
    		String res1 = "false";
    		try 
    		{
    			String link = APP.online;
    			URL url = new URL(link);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			// Timeouts: 15 s to connect and 10 s per read.
    			conn.setReadTimeout(10000 /* milliseconds */);
    			conn.setConnectTimeout(15000 /* milliseconds */);
    			conn.setRequestMethod("GET");
    			conn.setDoInput(true);
    			// Starts the query
    			conn.connect();
    			InputStream is = conn.getInputStream();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    			String data;
    			String res = "";
    			while ((data = reader.readLine()) != null) {
    				res += data;
    			}
    			// Lines are joined without separators, so the whole body must equal "ONLINE".
    			if (res.contentEquals("ONLINE")) 
    			{
    				XMLParser parser = new XMLParser();
    				String xml = "";
    				Document doc = null;
    				NodeList nl = null;
    				String responseBody;
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    				// Each value is Base64-encoded by StartMain before posting; param3 and param7
    				// come from the stored user, not from the form.
    				nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(user_name)));
    				nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode(user_surname)));
    				nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(APP.main_user.email)));
    				nameValuePairs.add(new BasicNameValuePair("param4",StartMain.base64Encode(user_phone)));
    				nameValuePairs.add(new BasicNameValuePair("param5",StartMain.base64Encode(user_country)));
    				nameValuePairs.add(new BasicNameValuePair("param6",StartMain.base64Encode(user_city)));
    				nameValuePairs.add(new BasicNameValuePair("param7",StartMain.base64Encode(APP.main_user.id)));
    				nameValuePairs.add(new BasicNameValuePair("param8",StartMain.base64Encode("A")));
    				nameValuePairs.add(new BasicNameValuePair("param9",StartMain.base64Encode(APP.language_id)));
    				xml = APP.post1(nameValuePairs, APP.path+ "/account_panel/change_account_settings.php");
    				if (xml == null || xml.contentEquals("fail")) {
    					res1 = "false";
    				} else {
    					// Same header stripping as the upload reply.
    					responseBody = xml.substring(xml.indexOf(">")+1);
    					doc = parser.getDomElement(responseBody); // getting DOM element
    					if(doc != null) nl = doc.getElementsByTagName("row");
    					// If parsing gave no document, nl stays null and this loop throws into the
    					// catch, leaving res1 "false".
    					for (int i = 0; i < nl.getLength(); i++) {
    						Element e = (Element) nl.item(i);
    						sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
    						sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
    					}
    					// sendPart2 is kept for onPostExecute, which shows it as the server's
    					// message.
    					if (sendPart1.contentEquals("OK")) 
    					{
    						// Rebuilt user: id, email, pass, photo, gender, nick and SIM fields
    						// carry over; name, surname, phone, city and country come from the
    						// form snapshot.
    						USER user = new USER(APP.main_user.id,user_name,user_surname,APP.main_user.email,user_phone,APP.main_user.pass,user_city,APP.main_user.photo,APP.main_user.gender,user_country,APP.main_user.nick,APP.main_user.sim_type,APP.main_user.sim_name);
    						APP.main_user = user;
    						
    						Gson gson = new Gson();
    						String json = gson.toJson(user);
    						StartMain.e.putString("USER", json);
    						StartMain.e.commit();								
    						res1 = "true";
    					} 
    					else 
    					{
    						res1 = "error";
    					}
    				}
    			} 
    			else 
    			{
    				res1 = "false";
    			}
    		} 
    		catch (Exception e) {}
    		// Any exception, including a bad URL or a parse failure, is swallowed and returns
    		// whatever res1 held, usually "false".
    		return res1;
    	}
    	@Override
    	protected void onPostExecute(String data) {
    		if (pd != null) pd.dismiss();
    		// "true": show the server message; confirming closes the screen.
    		if (data.contentEquals("true"))
    		{
    			final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
    			mMaterialDialog
    					.setTitle(getResources().getString(R.string.s96))
    					.setMessage(sendPart2)
        				
    					.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							finish();
    						}
    					})
    					.show();	
    		}
    		else if (data.contentEquals("error")) 

    		{
    			final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
    			mMaterialDialog
    					.setTitle(getResources().getString(R.string.s54))
    					.setMessage(sendPart2)
        				
    					.setPositiveButton(getResources().getString(R.string.s18), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							// Retry re-sends the same user_ snapshot; editing the form in
    							// between has no effect until save is pressed again.
    							pd.show();
    	   					    new Connection().execute("IMAGE_IDS");
    						}
    					})
    					
    					.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    						}
    					})
    					.show();	
    		}
    		else
    		{
    			final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
    			mMaterialDialog
    					.setTitle(getResources().getString(R.string.s16))
    					.setMessage(getResources().getString(R.string.s17))
        				
    					.setPositiveButton(getResources().getString(R.string.s18), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							pd.show();
    	   					    new Connection().execute("IMAGE_IDS");
    						}
    					})
    					
    					.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    						}
    					})
    					.show();	
    		}
    	}  

    }
    
    /**
     * Written by Connection on its background thread and read in its onPostExecute.
     */
    public String sendPart1,sendPart2;
    /**
     * Reply fields from the photo upload; part3 holds the photo URL when part1 is "OK".
     */
    public String respPart1;
    public String respPart2;
    public String respPart3;
    
    /**
     * Fetches the cities for user_country and replaces the cities array. It returns "true" when
     * the first city is non-empty, "error" when it is empty, and "false" when offline, on failure
     * or on exception.
     */
    private class ConnectionCities extends AsyncTask<String, Void, String> {
    	@Override
    	protected String doInBackground(String... name) {
    		String res1 = "false";
    		try {
    			String link = APP.online;
    			URL url = new URL(link);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			conn.setReadTimeout(10000 /* milliseconds */);
    			conn.setConnectTimeout(15000 /* milliseconds */);
    			conn.setRequestMethod("GET");
    			conn.setDoInput(true);
    			// Starts the query
    			conn.connect();
    			InputStream is = conn.getInputStream();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    			String data;
    			String res = "";
    			while ((data = reader.readLine()) != null) {
    				res += data;
    			}
    			if (res.contentEquals("ONLINE")) {
    				XMLParser parser = new XMLParser();
    				String xml = "";
    				Document doc = null;
    				NodeList nl = null;
    				String responseBody;
    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    				nameValuePairs.add(new BasicNameValuePair("param1",StartMain.base64Encode(user_country)));
    				nameValuePairs.add(new BasicNameValuePair("param2",StartMain.base64Encode("A")));
    				nameValuePairs.add(new BasicNameValuePair("param3",StartMain.base64Encode(APP.language_id)));
    				xml = APP.post1(nameValuePairs,APP.path+ "/get_cities_list_via_country_name.php");
    				// Reset before parsing, so a failed fetch leaves an empty list rather than the
    				// previous country's cities.
    				cities = new String[0];
    				if (xml == null || xml.contentEquals("fail")) {
    					res1 = "false";
    					
    				} else {
    					responseBody = xml.substring(xml.indexOf(">")+1);
    					doc = parser.getDomElement(responseBody); // getting DOM element
    					if(doc != null) nl = doc.getElementsByTagName("row");
    					for (int i = 0; i < nl.getLength(); i++) {
    						Element e = (Element) nl.item(i);
    						// part1 decodes to one string joined by the literal "[#]": "A[#]B"
    						// splits to {"A","B"}. Each row overwrites the array, so the last row
    						// wins.
    						cities = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[#\\]");
    					}						
    					// An empty decoded string splits to {""} and gives "error". With no rows
    					// the array stays empty, cities[0] throws into the catch, and the result
    					// stays "false".
    					if (!cities[0].contentEquals("")) 
    					{
    						res1 = "true";
    					} 
    					else 
    					{
    						res1 = "error";
    					}
    				}
    			} 
    			else 
    			{
    				res1 = "false";
    			}
    		} catch (Exception e) 
    		{
    		}
    		return res1;
    	}

    	@Override
    	protected void onPostExecute(String data) {
    		
    		if (pd != null)
    			pd.dismiss();
    		
    		if (data.contentEquals("true")) 
    		{
    			// Success clears the old city and shows the hint, so the user must pick a city
    			// that belongs to the new country.
    			tv_city.setText("");
    			tv_city.setHint(getString(R.string.s26));
    		}
    		else
    		{
    			// "error" and "false" both get this generic dialog with a retry.
    			final MaterialDialog mMaterialDialog = new MaterialDialog(ProfilUpdate.this);
    			mMaterialDialog
    					.setTitle(getResources().getString(R.string.s16))
    					.setMessage(getResources().getString(R.string.s17))
        				
    					.setPositiveButton(getResources().getString(R.string.s18), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    							pd.show();
    	   					    new ConnectionCities().execute("IMAGE_IDS");
    						}
    					})
    					.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() 
    					{
    						@Override
    						public void onClick(View v) {
    							mMaterialDialog.dismiss();
    						}
    					})
    					.show();	
    		}
    	} 	
    }
    
	/**
	 * Shared adapter field, replaced on every country or city popup click.
	 */
	protected PlaceAdapter adapter_filtre_city;
  	/**
  	 * Read-only list adapter over a String array for the picker popups; the item id is the
  	 * position and each row shows one string.
  	 */
  	public class PlaceAdapter extends BaseAdapter
  	{		 
  	    	 private LayoutInflater inflater=null;
  	    	 String[] data;
  	    	 
  	         public PlaceAdapter(String[] items) 
  	         {
  	        	 inflater = LayoutInflater.from(m_activity);
  	        	 data = items;
  	        }

  	    	public int getCount() {
  	    		return data.length;
  	    	}

  	    	public Object getItem(int position) {
  	    		return data[position];
  	    	}

  	    	public long getItemId(int position) {
  	            return position;
  	        }
  	       
  	    	public  class ViewHolder {
  	            public MyTextView title;
  	    	}	       
  	       

  	        /**
  	         * Recycles rows: a new row is inflated only when vi is null, with its title view
  	         * cached in the tag's ViewHolder and reused on later calls.
  	         */
  	        public View getView(int position, View vi, ViewGroup parent) {
  	        	ViewHolder holder;
  	    		
   	        if (vi == null){
   	            holder = new ViewHolder();
   	        	vi = inflater.inflate(R.layout.a_friend_filter_row2, null);
   	        	holder.title = (MyTextView) vi.findViewById(R.id.title);
   	            vi.setTag(holder);  	        
            } else {
           	 holder = (ViewHolder) vi.getTag();
            }   	         
  	         holder.title.setText(data[position]);
  			  	        return vi;  	        
  	         
  	        }
  	         
  	    }
   	
}
