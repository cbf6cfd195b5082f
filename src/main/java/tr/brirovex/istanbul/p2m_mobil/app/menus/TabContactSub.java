/*
 * Shows the branch list held in TabContact.branches, with buttons on each row to dial, route,
 * e-mail or open details for that branch. onCreate reads the header text from the launching
 * intent, wires the back button and attaches a BranchAdapter. BranchAdapter reads the shared
 * static list on every call instead of keeping a copy, and its row listeners call back into the
 * activity. The phone button goes through callDialog. The detail button blurs the current screen
 * before TabContactContent starts.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.koushikdutta.ion.Ion;
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.Locale;

import tr.brirovex.classes.BranchItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.p2m_mobil.R;

public class TabContactSub extends Activity 
{
	private String baslik;
	private MyTextView tv_baslik;
	private LinearLayout top_left;
	private BranchAdapter adapter;
	JazzyListView list;
	
	private TransparentProgressDialog pd;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);  
        
        // The caller supplies "baslik" as an intent extra. It is null if the launching intent did
        // not set it, and it is only ever shown in the header.
        baslik= getIntent().getStringExtra("baslik");
        setContentView(R.layout.list_layout);
        
        pd = new TransparentProgressDialog(TabContactSub.this,getString(R.string.s1),true);
		
        list = (JazzyListView)findViewById(R.id.list);
       	list.setTransitionEffect(4);
       				
        //about top menu
        tv_baslik =(MyTextView)findViewById(R.id.tv_baslik);
        tv_baslik.setText(baslik);//this come from previous page
        
        top_left =(LinearLayout)findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Finishing pops this activity, so the user returns to whichever screen started
				// it.
				finish();				
			}
		});
       
        //set adapter
       	adapter=new BranchAdapter();
       	list.setAdapter(adapter);	
		adapter.notifyDataSetChanged();     
    }
	
	/**
	 * Builds a one-off dialog that shows the branch phone number and offers Cancel or Call. Back
	 * dismisses it, but a touch outside does not. Call uses ACTION_DIAL, which only pre-fills the
	 * dialer, so no call permission is involved.
	 */
	public void callDialog(final BranchItem item)
	{
		final Dialog callDialog = new Dialog(TabContactSub.this);
		
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Android requires requestWindowFeature before setContentView, so these two lines must
		// stay in this order.
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		callDialog.setCancelable(true);
		callDialog.setCanceledOnTouchOutside(false);
		TextView tv_cancel = (TextView)callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{					
				callDialog.dismiss();
			}

		});	
		
		TextView tv_call = (TextView)callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// trim only strips the ends, so the replaceAll is what removes inner spaces. For
				// example, " 0212 555 12 " becomes "tel:021255512". Dashes and brackets are kept
				// as they are.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ item.getPhone().trim().replaceAll(" ", "")));
				startActivity(i);
				
				callDialog.dismiss();
			}

		});	
		
		TextView txt_no= (TextView)callDialog.findViewById(R.id.txt_no);
		txt_no.setText(item.getPhone());
			
		callDialog.show();
	}
	
	/**
	 * Count and items come straight from the static TabContact.branches list. Any change to that
	 * list has to be followed by notifyDataSetChanged, or the list view will index stale
	 * positions.
	 */
	public class BranchAdapter extends BaseAdapter
    {  
        private LayoutInflater inflater=null;
        private Activity activity;
        
    	public BranchAdapter()
        {
        	inflater = LayoutInflater.from(TabContactSub.this);
        }
        
	    public int getCount() 
	    { 
	        return TabContact.branches.size(); 
	    }

	    public BranchItem getItem(int position)
	    { 
	        return TabContact.branches.get(position); 
	    }

	    public long getItemId(int position)
	    { 
	        // Row ids are just positions, so they are not stable if the shared list is reordered.
	        return position; 
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    { 
	    	// The item is captured as final so that each listener below acts on this row's branch.
	    	final BranchItem item=TabContact.branches.get(position);
	    	
	    	ViewHolder holder;
	    	// Standard view-holder recycling: child views are looked up once per inflated row and
	    	// then reused through the tag.
	    	if (convertView == null) 
	        {
	        	holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.salon_row2, null);	 
	        	
	        	holder.title = (MyTextView)convertView.findViewById(R.id.title);
	        	holder.address = (MyTextView)convertView.findViewById(R.id.address);
	        	holder.img = (ImageView)convertView.findViewById(R.id.img);
	        	holder.img_tel = (ImageView)convertView.findViewById(R.id.img_tel);
	        	holder.img_path = (ImageView)convertView.findViewById(R.id.img_path);//harita
	        	holder.img_mail = (ImageView)convertView.findViewById(R.id.img_mail);
	        	holder.img_content = (ImageView)convertView.findViewById(R.id.img_content);
	        	 convertView.setTag(holder);
	        } else 
	        {
	       		holder = (ViewHolder)convertView.getTag();
	        }
	    	
	    	// Listeners are reassigned on every bind because a recycled row still carries
	    	// listeners for the branch it showed before.
	    	holder.img_tel.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View arg0) 
				{
					//tel
        			callDialog(item);
				}
			});
	    	
	    	holder.img_path.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View arg0) 
				{
        			// Locale.ENGLISH keeps a dot as the decimal separator, so 41.5 becomes
        			// "41.500000"; a comma-decimal locale would split the coordinate pair. A
        			// branch without a numeric lat or lon has no route.
        			String uri;
        			try
        			{
        				uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", Double.parseDouble(item.getLat()) , Double.parseDouble(item.getLon()) , item.getName()) ;
        			} catch (NumberFormatException ex)
        			{
        				Toast.makeText(TabContactSub.this, getString(R.string.s_konum_yok), Toast.LENGTH_LONG).show();
        				return;
        			}
        	        // setClassName pins the intent to a single maps activity. If that activity is
        	        // absent, startActivity throws ActivityNotFoundException, which the nested
        	        // catch handles.
        	        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)) ;
        	        i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity" ) ;

        	       //1. IF GOOGLE MAP IS NOT EXİST
        	        try 
        	        {
        	        	startActivity(i);
        	        }catch(ActivityNotFoundException ex )
        	        {
						try 
            			{
							// The fallback drops the pinned class, so any app that can view the
							// http link, such as a browser, may open it. Only when nothing can
							// open it does the toast appear.
							Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)) ;
							startActivity(unrestrictedIntent);
						} catch (ActivityNotFoundException innerEx) 
						{
							Toast.makeText(TabContactSub.this, getString(R.string.s172), Toast.LENGTH_LONG).show();   	
						}

        	        }
				}
			});
	    	
	    	holder.img_mail.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View arg0) 
				{
					//mail
        			String[] emails = {item.getMail()};
        			// ACTION_SENDTO with a bare "mailto:" limits choices to mail apps. The
        			// recipient goes in EXTRA_EMAIL as a one-element array, and the subject is the
        			// app name.
        			Intent intent = new Intent(Intent.ACTION_SENDTO);
        			intent.setData(Uri.parse("mailto:"));
        			intent.putExtra(Intent.EXTRA_EMAIL, emails);
        			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        			try
        			{
        				startActivity(intent);
        			} catch (ActivityNotFoundException ex)
        			{
        				Toast.makeText(TabContactSub.this, getString(R.string.s_eposta_yok), Toast.LENGTH_LONG).show();
        			}
				}
			});
	    	
	    	holder.img_content.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View arg0) 
				{
					//content
					Handler handler = new Handler();
					// The work is posted 250 ms later on the main thread. BlurBehind then captures
					// this activity, and only its completion callback starts TabContactContent.
					// This ordering makes the blurred image exist before the next screen appears,
					// and FLAG_ACTIVITY_NO_ANIMATION suppresses the transition.
					handler.postDelayed(new Runnable() 
					{
		 				@Override
		 				public void run() 
		 				{
							try 
			    			{				
			    				BlurBehind.getInstance().execute(TabContactSub.this, new OnBlurCompleteListener() 
			    				{
									@Override
									public void onBlurComplete() 
									{
										Intent i = new Intent(TabContactSub.this, TabContactContent.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										i.putExtra("item", item);
										startActivity(i);
									}
								});
			    			} catch (Exception e) {}
		 				}
		 			}, 250);
				}
			});

	    	holder.address.setText(item.getAddress());
	    	holder.title.setText(item.getName());
	    
	    	//for image
			Ion.with(holder.img)
			.fitCenter()		 
			.placeholder(R.drawable.logo1)
			.error(R.drawable.logo1)
			.load(item.getImage());
	    	
	        return convertView;         
	    
	    }
    
	    public class ViewHolder 
	    {
	    	MyTextView title,address;
	    	ImageView img,img_tel,img_path,img_mail,img_content;
	    }
    }
}
