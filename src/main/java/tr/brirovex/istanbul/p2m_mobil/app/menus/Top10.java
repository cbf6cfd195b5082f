/*
 * Shows a ranked top-ten list fetched from the server and lets the user share a screenshot of it.
 * onCreate binds views in component_event, shows the progress dialog and starts Connection.
 * Connection first checks that a status page reads "ONLINE", then posts base64-encoded parameters
 * and splits the decoded XML fields into the shared part1–part4 arrays. onPostExecute hands off to
 * fillComponent, which builds the header, the TopAdapter rows and an optional pinned row for the
 * current user, or else offers a retry. That pinned row is shown only while the user's own rank is
 * scrolled out of view, and both the scroll listener and a delayed check in fillComponent enforce
 * this.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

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

import tr.brirovex.classes.TopItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class Top10 extends Activity 
{ 
    /**
     * Assigned both in Connection.doInBackground and in fillComponent. The list that TopAdapter
     * actually receives is the one fillComponent builds.
     */
    ArrayList<TopItem> results;
    private String baslik;
	private MyTextView tv_baslik;
	LinearLayout top_left;
	private LinearLayout top_right;
	private TopAdapter adapter;
	private JazzyListView list;
	private ImageView img;
	private MyTextView title1;
	private MyTextView title2;
	private MyTextView title3;

	private TransparentProgressDialog pd;
	private Activity mActivity;
	
	/**
	 * Written on the background thread by Connection and read on the UI thread by fillComponent.
	 * That read happens only after onPostExecute, so the ordering is guaranteed by AsyncTask.
	 * part1 holds "[##]"-separated rows whose fields are separated by "[#]". part2, part3 and
	 * part4 are single "[#]"-separated records; part4 describes the current user's own entry.
	 */
	public String[] part1;
	public String[] part2;
	public String[] part3;
	public String[] part4;
	
	/**
	 * Stays null unless the server sent a non-empty part4. While it is null, the pinned row is
	 * never touched.
	 */
	TopItem my_result;
	LinearLayout lay_my_result;
	private MyTextView title1_my;
	private MyTextView title2_my;
	private MyTextView title3_my;
	private MyTextView title4_my;
	private ShapedImageView img_my;
	private ImageView img_flag_my;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);  
        
        mActivity=this;
        
        baslik= getIntent().getStringExtra("baslik");
        setContentView(R.layout.top_10);
        
        component_event();
        
        pd = new TransparentProgressDialog(mActivity ,getString(R.string.s1),true);
	    // The dialog is shown before the task starts, and onPostExecute is the only place that
	    // dismisses it.
	    pd.show();
	        
	    new Connection().execute("");//bring data
    }
	
	private void component_event() 
	{
		list = (JazzyListView)findViewById(R.id.list);
       	list.setTransitionEffect(4);
       	list.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
        	private int mLastFirstVisibleItem;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				//for my result
				try
        		{
	        		if(my_result!=null)
	        		{
	        			// order_number is the 1-based rank, so rank 5 is list position 4. With
	        			// rows 0 to 7 visible, the pinned row is hidden. A non-numeric
	        			// order_number throws, the exception is swallowed, and visibility stays as
	        			// it was.
	        			int position=Integer.parseInt(my_result.getOrder_number()) - 1;
	       			
	        			final int lastItem = list.getLastVisiblePosition();
	    				final int firstItem = list.getFirstVisiblePosition();
	    				
	    				//visible
	    				if(position>= firstItem &&  position<=lastItem)
	    				{
	    					lay_my_result.setVisibility(View.GONE);
	    				}
	    				else//gone
	    				{
	    					lay_my_result.setVisibility(View.VISIBLE);
	    				}
	        		}	
        		}catch (Exception e){}
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
       	
		img=(ImageView)findViewById(R.id.img);
		title1 =(MyTextView)findViewById(R.id.title1);
		title2 =(MyTextView)findViewById(R.id.title2);
		title3 =(MyTextView)findViewById(R.id.title3);
		
		//about top menu
        tv_baslik =(MyTextView)findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);//this come from previous page
        
        top_left =(LinearLayout)findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				finish();				
			}
		});
        
        top_right =(LinearLayout)findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Type 0 is the only capture branch takeScreenshot handles, which grabs the whole
				// window.
				takeScreenshot(0);
			}
		});
        
        //my result
        lay_my_result = (LinearLayout)findViewById(R.id.lay_my_result);
		title1_my =(MyTextView)findViewById(R.id.title1_my);
		title2_my =(MyTextView)findViewById(R.id.title2_my);
		title3_my =(MyTextView)findViewById(R.id.title3_my);
		title4_my =(MyTextView)findViewById(R.id.title4_my);
		img_my=(ShapedImageView) findViewById(R.id.img_my);
		img_flag_my = (ImageView)findViewById(R.id.img_flag_my);
	}

	/**
	 * Captures the window's drawing cache and writes it as a quality-100 JPEG at the root of
	 * external storage. The file name is the current day in yyyy-MM-dd form, so a second share on
	 * the same day overwrites the first file. The written file is then handed to openScreenshot.
	 * Every failure, including out-of-memory, is caught and only printed.
	 */
	private void takeScreenshot(int type)
	{
		Date now = new Date();

	    try 
	    {
	        // image naming and path  to include sd card  appending name you choose for file
	    	String file_name = DateFormat.format("yyyy-MM-dd", now).toString();
	        String mPath = Environment.getExternalStorageDirectory().toString()+"/"+file_name+".jpg";
	        
	        Bitmap bitmap = null;
	        
	        //full screen
	        if(type ==0)
	        {
	        	View v1 = getWindow().getDecorView().getRootView();
		        v1.setDrawingCacheEnabled(true);
		        // The bitmap is copied before the cache is disabled, because disabling the cache
		        // releases the bitmap that getDrawingCache returned.
		        bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		        v1.setDrawingCacheEnabled(false);
	        }
	        
	        // write the capture to a jpeg file
	        File imageFile = new File(mPath);
	 
	        FileOutputStream outputStream = new FileOutputStream(imageFile);
	        int quality = 100;
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
	        outputStream.flush();
	        outputStream.close();
	        
	        openScreenshot(imageFile);
	    } catch (Throwable e) 
	    {
	        // Several error may come out with file handling or OOM
	        e.printStackTrace();
	    }
	}
	
	private void openScreenshot(File imageFile) 
	{
		// The authority is the package name plus ".provider", which must match a FileProvider
		// declared in the manifest. Otherwise getUriForFile throws, and the exception propagates
		// up to takeScreenshot's catch.
		Uri photoURI = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", imageFile);

		Intent send_img = new Intent(Intent.ACTION_SEND);
		send_img.putExtra(Intent.EXTRA_STREAM, photoURI );
        send_img.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+"\n"+baslik);
        send_img.setType("text/plain");
        send_img.setType("image/*");        
        startActivity(Intent.createChooser(send_img, "Paylaş..."));		
	}
	
	/**
	 * Runs only after Connection returned "true", meaning part2[0] is non-empty. It expects part3
	 * to have at least three fields and part2 at least two. The header image comes from part2[1].
	 */
	private void fillComponent()
	{
		title1.setText(part3[0]);
		title2.setText(part3[1]);
		title3.setText(part3[2]);
		
		//for image
		Ion.with(img)
		.fitXY()		 
		.placeholder(R.drawable.logo1)
		.error(R.drawable.logo1)
		.load( part2[1]);
		
		//10 result
		results=new ArrayList<TopItem>();
		
		// Splitting an empty string yields a one-element array holding "". This check is therefore
		// how an empty row list is recognised, and it leaves results empty.
		if(!part1[0].contentEquals(""))
		{
			for(int i=0;i<part1.length; i++)
			{
				String[] temp=part1[i].split("\\[#\\]");//each row contains up to 7 parts
				
				// Fields missing from a short row become "". For example, a row "a[#]b" builds
				// TopItem("a", "b", "", "", "", "", ""), and extra fields past the seventh are
				// dropped.
				TopItem c = new TopItem(temp.length>0 ? temp[0]: "", temp.length>1 ? temp[1]: "", temp.length>2 ? temp[2]: "", 
											temp.length>3 ? temp[3]: "", temp.length>4 ? temp[4]: "", temp.length>5 ? temp[5]: "",
											temp.length>6 ? temp[6]: "");
			
				results .add(c);
			}
		}
		
		if(!part4[0].contentEquals(""))//my result
		{
			my_result = new TopItem(part4.length>0 ? part4[0]: "", part4.length>1 ? part4[1]: "", part4.length>2 ? part4[2]: "", 
					part4.length>3 ? part4[3]: "", part4.length>4 ? part4[4]: "", part4.length>5 ? part4[5]: "",
					part4.length>6 ? part4[6]: "");
		}
	
		// The pinned row uses the same fields and image loaders as a list row, but its rank is
		// shown as the server's order number rather than a position.
		if(my_result!=null)//fill my result
		{
			title1_my.setText(my_result.getOrder_number());//order number
			title2_my.setText(my_result.getRace_name_surname());
			title3_my.setText(my_result.getRace_nick_name());
			title4_my.setText(my_result.getRace_user_status_point());
			Main.imageLoadeCircler.DisplayImage(my_result.getRace_photo(), img_my);
			Ion.with(img_flag_my)
			 .placeholder(R.drawable.place_flag)
			 .error(R.drawable.place_flag)
			 .load(my_result.getUser_country_flag());
		}
				
		//set adapter
		adapter=new TopAdapter(results);
       	list.setAdapter(adapter);	
		adapter.notifyDataSetChanged();
		
		// The same visibility check as onScroll runs once, 250 ms later. By then the list has laid
		// out its first rows, so the pinned row is correct even if the user never scrolls.
		Handler handler = new Handler();
		 handler.postDelayed(new Runnable() 
		 {
			 @Override
			 public void run() 
			 {
		 		//for my result
				try
        		{
	        		if(my_result!=null)
	        		{
	        			int position=Integer.parseInt(my_result.getOrder_number()) - 1;
	       			
	        			final int lastItem = list.getLastVisiblePosition();
	    				final int firstItem = list.getFirstVisiblePosition();
	    				
	    				//visible
	    				if(position>= firstItem &&  position<=lastItem)
	    				{
	    					lay_my_result.setVisibility(View.GONE);
	    				}
	    				else//gone
	    				{
	    					lay_my_result.setVisibility(View.VISIBLE);
	    				}
	        		}	
        		}catch (Exception e){}
			 }
			}, 250);
	}
	
	//Class
	private class Connection extends AsyncTask<String, Void, String>
    {
			@Override
	        protected String doInBackground(String... params1) 
			{					
				// There are three outcomes: "true" means usable data, "error" means rows parsed
				// but part2 is empty, and "false" means the server is offline or the request
				// failed. Any exception leaves value at its last assignment.
				String value = "false";
				
				try
		   		{	   			
			        String link = "http://status-check.example/check_con.php";
				       
			        URL url = new URL(link);
		        	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			        
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
	         
			        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			        String webPage = "";
			        String data = "";
			         	 					          
			        while ((data = reader.readLine()) != null) 
			        {
			        	webPage += data;
			        }
			        
			        // The status page lines are joined without separators and must equal "ONLINE"
			        // exactly. Any other body skips the data request and returns "false".
			        if(webPage.contentEquals("ONLINE"))
			        {
			        	XMLParser parser = new XMLParser();		
			        	   			        	
						results=new ArrayList<TopItem>();
			       		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(""))); 
			            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.main_user.id)));
			            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("A")));
			            nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(APP.language_id)));
			            nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(APP.main_user.sim_type)));
			  			
						NodeList nl = null;
						
						String xml =APP.post1(nameValuePairs,APP.path+"/get_race_top10_data_list.php");
						
						if(xml!=null && !xml.contentEquals("fail"))
					 	{		
							// Everything up to and including the first ">" is dropped before
							// parsing. For example, "<?xml version=\"1.0\"?><rows>…" is parsed
							// from "<rows>…".
							String temp = xml.substring( xml.indexOf( ">" ) + 1);
							Document doc = parser.getDomElement(temp); 
							
							if(doc!=null)
							{
								nl = doc.getElementsByTagName("row");
							}
							
							// Each row element overwrites all four part arrays, so only the last
							// row's values survive.
							for (int i = 0; i < nl.getLength(); i++) 
							{
								Element e = (Element) nl.item(i);
								
								//GET VALUE	
								part1= StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
								part2= StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[#\\]");
								part3= StartMain.base64Decode(parser.getValue(e, "part3")).split("\\[#\\]");
								part4= StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[#\\]");
								
							}		
												
							//is there any value
							if(!part2[0].contentEquals(""))
							{
								value="true";
							}
							else
							{
								value="error";
							}
					 	}
						else
						{
							value= "false";
							return value;
						}
			        }
			       	 
		   		}catch (Exception e) {}
								 
				return value;
    		}
	       
		 /**
		  * On any result other than "true", a dialog offers a retry or a back action. Retry
		  * re-shows the progress dialog and runs a fresh Connection. Back routes through top_left,
		  * whose listener calls finish.
		  */
		 protected void onPostExecute(String result) 
	     {
		   	if(pd!=null)
	        {
	    		pd.dismiss();
	        }
		
		   	//ok
	       	if(result.contentEquals("true"))
	       	{			    
	    	   fillComponent();
			}
			else//error
			{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
			    mMaterialDialog.setTitle(getString(R.string.s54))
			    .setMessage(getString(R.string.s17))
			    .setPositiveButton(getString(R.string.s18), new View.OnClickListener()   
			    {
		           @Override
		           public void onClick(View v) 
		           {
		        	   mMaterialDialog.dismiss();
		        	   
		           		pd.show();
			   	        new Connection().execute("IMAGE_IDS");
			   	        
		           }
		       })
		       .setNegativeButton(getString(R.string.s15), new View.OnClickListener()   
		       {
			           @Override
			           public void onClick(View v) 
			           {
			        	   mMaterialDialog.dismiss();
			        	   top_left.performClick();
			           }
		       })
		       .show();
			}	        		    
	    }
	}
	

	/**
	 * Holds the list it was given, so later reassignments of the activity's results field do not
	 * affect it. Each row shows position plus one as the rank, with rows alternating two
	 * backgrounds; a row is highlighted when its racer id equals the logged-in user's id.
	 */
	public class TopAdapter extends BaseAdapter
    {  
        private LayoutInflater inflater=null;
        ArrayList<TopItem> data;
        
    	public TopAdapter(ArrayList<TopItem> mylist)
        {
    		data=mylist;        	
    		inflater = LayoutInflater.from(Top10.this);
        }
        
	    public int getCount() 
	    { 
	        return data.size(); 
	    }

	    public TopItem getItem(int position)
	    { 
	        return data.get(position); 
	    }

	    public long getItemId(int position)
	    { 
	        return position; 
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    { 
	    	ViewHolder holder;
	    	if (convertView == null) 
	        {
	        	holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.top_10_row, null);	 
	        	
	        	holder.title1 = (MyTextView)convertView.findViewById(R.id.title1);
	        	holder.title2 = (MyTextView)convertView.findViewById(R.id.title2);
	        	holder.title3 = (MyTextView)convertView.findViewById(R.id.title3);
	        	holder.title4 = (MyTextView)convertView.findViewById(R.id.title4);//point
	        	holder.lay_cell = (LinearLayout)convertView.findViewById(R.id.lay_cell);
	        	holder.img=(ShapedImageView) convertView.findViewById(R.id.img);
	        	holder.img_flag = (ImageView)convertView.findViewById(R.id.img_flag);
	        	 convertView.setTag(holder);
	        } else 
	        {
	       		holder = (ViewHolder)convertView.getTag();
	        }
	    	
	    	
	    	holder.title1.setText(""+(position+1));
	    	holder.title2.setText(data.get(position).getRace_name_surname());
	    	holder.title3.setText(data.get(position).getRace_nick_name());
	    	holder.title4.setText(data.get(position).getRace_user_status_point());
	    	
	    	Main.imageLoadeCircler.DisplayImage(data.get(position).getRace_photo(), holder.img);
	    	Ion.with(holder.img_flag)
			 .placeholder(R.drawable.place_flag)
			 .error(R.drawable.place_flag)
			 .load(data.get(position).getUser_country_flag());
	    	
	    	// Both branches set a colour because a recycled row keeps its previous background.
	    	// Positions 0, 2 and so on get the translucent white, and odd positions get black.
	    	if(position%2 ==0)
			{
				convertView.setBackgroundColor(Color.parseColor("#22FFFFFF"));
			}
			else
			{
				convertView.setBackgroundColor(Color.parseColor("#FF000000"));
			}
	    	
	    	// Every row whose user id matches APP.main_user.id gets the cell_back_my drawable. The
	    	// else branch resets recycled rows to the default drawable.
	    	if(data.get(position).getRace_user_id().contentEquals(APP.main_user.id))//it s me
    		{
    			holder.lay_cell.setBackgroundResource(R.drawable.cell_back_my);
    		}
    		else
    		{
    			holder.lay_cell.setBackgroundResource(R.drawable.cell_back1);
    		}
	    	
	    	// Opens Racer for this row's racer. The header text is passed through, together with
	    	// call_type "0".
	    	convertView.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(Top10.this, Racer.class);
					i.putExtra("baslik", baslik);
					i.putExtra("call_type", "0");
					i.putExtra("user", data.get(position).getRace_user_id());
					startActivity(i);
					
				}
			});
	    	
	        return convertView;         
	    
	    }
    
	    public class ViewHolder 
	    {
	    	MyTextView title1,title2,title3,title4;
	    	LinearLayout lay_cell;
	    	ShapedImageView img;
	    	ImageView img_flag;
	    }
    }
}
