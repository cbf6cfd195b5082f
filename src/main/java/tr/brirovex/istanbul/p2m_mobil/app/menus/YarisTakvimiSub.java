/*
 * Shows one race calendar entry passed in through the launching intent, loads its participant
 * counts and the user's current choice from the server, and lets the user join or leave as racer
 * or spectator. onCreate binds the views and starts ParticipantsConnection. That task fills users
 * and the userPart fields on a background thread, and its onPostExecute calls fillComponents,
 * which reads userPart4 into race_type and styles the two panels. Tapping a panel confirms through
 * a dialog, sets race_type and runs ParticipationConnection, which posts race_type and finishes
 * the activity once the user acknowledges a success reply. The participant list dialog built by
 * detay reads the same users field.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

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

import tr.brirovex.classes.KatilimciItem;
import tr.brirovex.classes.TakvimItem;
import tr.brirovex.extras.MyAlertDialog;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class YarisTakvimiSub extends Activity {

	/**
	 * Shared by both tasks: shown before every execute call and dismissed at the start of each
	 * onPostExecute.
	 */
	private TransparentProgressDialog pd;
	private Activity mActivity;
	private MyTextView start,
	title,
	place,
	race_action,
	spec_action,
	racer_count,
	spec_count,
	multiplication,
	race_list;
	/**
	 * Comes from the intent extra "item"; every label and every request parameter about the race
	 * reads from it.
	 */
	TakvimItem item;
	/**
	 * Null until ParticipantsConnection's background step runs; each run replaces it with a new
	 * list, so the adapter sees whatever that run last stored.
	 */
	ArrayList<KatilimciItem> users;
	private ImageView img_status;

	protected int selected_row;

	ImageView img;

	private LinearLayout lay_spec;
	private View lay_race;
	private WebView webview;

	protected int current_pos;

	/**
	 * 0 means neither panel is chosen, 1 pairs with lay_race and 2 with lay_spec; fillComponents
	 * overwrites it from the server, and ParticipationConnection sends it as param3.
	 */
	int race_type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		// Requires the extra "item" to hold a serializable TakvimItem; the cast fails on any other
		// type.
		item=(TakvimItem)getIntent().getExtras().getSerializable("item");
		// Must come before component_event, because findViewById only finds views once this layout
		// is set.
		setContentView(R.layout.yaris_takvimi_sub);

		component_event();

		// The dialog is shown here and dismissed in ParticipantsConnection.onPostExecute.
		pd=new TransparentProgressDialog(mActivity,getString(R.string.s1),true);
		pd.show();
		new ParticipantsConnection().execute("");

	}
	LinearLayout top_left;

	private void component_event() {
		webview=(WebView) findViewById(R.id.webview);
		start=(MyTextView) findViewById(R.id.start);
		title=(MyTextView) findViewById(R.id.title);
		place=(MyTextView) findViewById(R.id.place);
		race_action=(MyTextView) findViewById(R.id.race_action);
		spec_action=(MyTextView) findViewById(R.id.spec_action);
		racer_count=(MyTextView) findViewById(R.id.racer_count);
		spec_count=(MyTextView) findViewById(R.id.spec_count);
		multiplication=(MyTextView) findViewById(R.id.multiplication);
		race_list=(MyTextView) findViewById(R.id.race_list);
		race_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detay();
			}
		});

		title.setText(item.getRace_title());
		start.setText(item.getRace_datetime());
		place.setText(item.getRace_place());
		multiplication.setText(item.getRace_point_multiplication());
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Wraps the details HTML in a white font tag so the text is readable over the transparent
		// WebView background.
		webview.loadDataWithBaseURL("",
                "<font color='white'>"+item.getRace_details()+"</font>",
                "text/html",
                "UTF-8",
                "");

		lay_race=(LinearLayout) findViewById(R.id.lay_race);
		lay_race.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When race_type is already 1, the dialog offers to reset it to 0; otherwise it
				// offers to set 1. race_type changes before the task starts, because
				// doInBackground reads it for param3.
				if(race_type==1){

					final MyAlertDialog alert = 
							new MyAlertDialog(mActivity, R.drawable.ic_racer2, 
									getString(R.string.s232),
									getString(R.string.s233),
									getString(R.string.s232),
									getString(R.string.s15)
									, true);
					alert.setNegativeClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setPositiveClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							race_type=0;
							pd.show();
							new ParticipationConnection().execute("");
						}
					});
					alert.show();
				}else{

					final MyAlertDialog alert = 
							new MyAlertDialog(mActivity, R.drawable.ic_racer2, 
									getString(R.string.s230),
									getString(R.string.s231),
									getString(R.string.s230),
									getString(R.string.s15)
									, true);
					alert.setNegativeClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setPositiveClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							race_type=1;
							pd.show();
							new ParticipationConnection().execute("");
						}
					});
					alert.show();
				}
			}
		});

		lay_spec=(LinearLayout) findViewById(R.id.lay_spec);
		lay_spec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirrors the lay_race handler with value 2. Confirming here while race_type is 1
				// also switches it to 2.
				if(race_type==2){
					final MyAlertDialog alert = 
							new MyAlertDialog(mActivity, R.drawable.ic_audience2, 
									getString(R.string.s232),
									getString(R.string.s233),
									getString(R.string.s232),
									getString(R.string.s15)
									, true);
					alert.setNegativeClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setPositiveClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							race_type=0;
							pd.show();
							new ParticipationConnection().execute("");
						}
					});
					alert.show();
				}else{

					final MyAlertDialog alert = 
							new MyAlertDialog(mActivity, R.drawable.ic_audience2, 
									getString(R.string.s234),
									getString(R.string.s235),
									getString(R.string.s234),
									getString(R.string.s15)
									, true);
					alert.setNegativeClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setPositiveClicl(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							race_type=2;
							pd.show();
							new ParticipationConnection().execute("");
						}
					});
					alert.show();
				}
			}
		});


		top_left=(LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		img=(ImageView) findViewById(R.id.img);
		img_status=(ImageView) findViewById(R.id.img_status);
		// Ion loads the images asynchronously, so onCreate does not wait for them.
		Ion.with(img)
		.load(item.getRace_car_ablem());
		Ion.with(img_status)
		.load(item.getRace_status());
	}

	/**
	 * Builds a full-screen, cancelable dialog listing the participants. The adapter reads the
	 * outer users field directly, so opening it before the first request finishes shows an empty
	 * list, since getCount returns 0 while users is null.
	 */
	protected void detay() {
		final Dialog participantsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
		participantsDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		participantsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		participantsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		participantsDialog.setContentView(R.layout.katilimci);
		participantsDialog.setCancelable(true);
		participantsDialog.setCanceledOnTouchOutside(true);

		LinearLayout top_left=(LinearLayout) participantsDialog.findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				participantsDialog.dismiss();
			}
		});

		MyTextView title=(MyTextView) participantsDialog.findViewById(R.id.title);
		title.setText(item.getRace_title());

		ImageView img_status=(ImageView) participantsDialog.findViewById(R.id.img_status);
		Ion.with(img_status)
		.load(item.getRace_status());

		JazzyListView list=(JazzyListView) participantsDialog.findViewById(R.id.list);
		list.setTransitionEffect(4);
		// The empty view is looked up in the activity's layout, not in the dialog's.
		list.setEmptyView(findViewById(android.R.id.empty));

		KatilimciAdapter adapter=new KatilimciAdapter(mActivity);
		list.setAdapter(adapter);

		participantsDialog.show();
	}



	/**
	 * Adapts the outer users list as it stands, without copying it; every getView call reads users
	 * again.
	 */
	class KatilimciAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity a;

		public KatilimciAdapter(Activity activity) {
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			a=activity;
		}

		public int getCount() {
			// the participant list is only filled once the first request has succeeded
			return users == null ? 0 : users.size();
		}

		public KatilimciItem getItem(int position) {
			return users.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Row views are recycled through a ViewHolder kept in the view's tag, so inflation and
		 * findViewById run only for new rows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.katilimci_row, null);

				holder.title1 = (MyTextView) convertView.findViewById(R.id.title1);
				holder.title2 = (MyTextView) convertView.findViewById(R.id.title2);
				holder.title3 = (MyTextView) convertView.findViewById(R.id.title3);
				holder.title4 = (MyTextView) convertView.findViewById(R.id.title4);
				holder.lay_cell = (LinearLayout) convertView.findViewById(R.id.lay_cell);
				holder.img = (ShapedImageView) convertView.findViewById(R.id.img);
				holder.img_flag = (ImageView) convertView.findViewById(R.id.img_flag);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rank is the 1-based position: position 0 shows "1" and position 4 shows "5".
			holder.title1.setText(""+(position+1));
			holder.title2.setText(users.get(position).getName());
			holder.title3.setText(users.get(position).getStatus());
			holder.title4.setText(users.get(position).getPoint());

			Main.imageLoadeCircler.DisplayImage(users.get(position).getPhoto(), holder.img);
			Ion.with(holder.img_flag).placeholder(R.drawable.place_flag).error(R.drawable.place_flag).load(users.get(position).getFlag());

			return convertView;
		}
		public class ViewHolder {
			MyTextView title1,title2,title3,title4;
			LinearLayout lay_cell;
			ShapedImageView img;
			ImageView img_flag;
		}
	}

	/**
	 * Decoded fields of the participants reply. userPart1 holds the participant entries split on
	 * "[##]", and userPart2 to userPart4 hold the racer count, the spectator count and the choice
	 * code read by fillComponents. They are written on the background thread and read on the UI
	 * thread after onPostExecute.
	 */
	public String[] userPart1;
	public String userPart2,userPart3,userPart4;
	private class ParticipantsConnection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// The task reports "true" or "false" as a string, which onPostExecute compares with
			// contentEquals.
			String result="false";
			try{

				// connectivity check before the actual request
				String link="http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				// Read timeout 10 s, connect timeout 15 s; a timeout throws and ends in the catch
				// below.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000 );
				conn.setRequestMethod("GET");
				conn.setDoInput(true); 
				conn.connect();

				InputStream is=conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				// Lines are joined without separators, so the body must be exactly "ONLINE", with
				// nothing before or after it, for the request to go ahead.
				while ((data = reader.readLine()) != null){
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){

					XMLParser parser = new XMLParser();
					NodeList nl=null;
					// The list is replaced before the request, so the previous contents are gone
					// even if this run later fails.
					users=new ArrayList<KatilimciItem>();

					// Every value is encoded with StartMain.base64Encode; param3 is always "A".
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1",
							StartMain.base64Encode(item.getRace_id())));
					nameValuePairs.add(new BasicNameValuePair("param2",
							StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3",
							StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param4",
							StartMain.base64Encode(APP.language_id)));
					nameValuePairs.add(new BasicNameValuePair("param5",
							StartMain.base64Encode(APP.main_user.sim_type)));

					String xml=APP.post1(nameValuePairs,APP.path+"/get_race_deadline_participants.php");

					if(xml!=null && !xml.contentEquals("fail")){
						// Drops everything up to and including the first '>'; for example, "<?xml
						// version='1.0'?><rows>…" becomes "<rows>…". With no '>', indexOf gives -1
						// and substring(0) keeps the whole string.
						String responseBody=xml.substring(xml.indexOf(">")+1);

						Document doc = parser.getDomElement(responseBody);
						if(doc!=null){
							nl = doc.getElementsByTagName("row");
						}

						// Each row overwrites the userPart fields, so with several rows only the
						// last one's values remain.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							userPart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
							userPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							userPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
							userPart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
						}
						// Splitting an empty decoded string yields [""], so an empty first entry
						// means there are no participants to add.
						if(!userPart1[0].contentEquals("")){
							for (int i = 0; i < userPart1.length; i++) {
								// Each entry splits on "[#]" into up to seven fields, and missing
								// ones become "". For example, "a[#]b" gives a length of 2 and
								// KatilimciItem("a","b","","","","","").
								String[] temp=userPart1[i].split("\\[#\\]");
								KatilimciItem hi=new KatilimciItem(
										temp.length>0?temp[0]:"", 
												temp.length>1?temp[1]:"", 
														temp.length>2?temp[2]:"", 
																temp.length>3?temp[3]:"", 
																		temp.length>4?temp[4]:"", 
																				temp.length>5?temp[5]:"", 
																						temp.length>6?temp[6]:"");
								users.add(hi);
							}
						}
						result="true";
					}else
						result="false";

				}else
					result="false";

			} 
			catch (Exception e) {
				// Any exception, from the network, the parser or the indexing above, is reported
				// the same way as a failed check.
				result="false";
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(pd!=null)
				pd.dismiss();
			// On failure the retry button starts a new task instance, because an AsyncTask can be
			// executed only once.
			if(result.contentEquals("true")){
				fillComponents();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ParticipantsConnection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
		}
	}

	public void fillComponents() {
		try{
			// If userPart4 is not an integer, race_type keeps its previous value; "2", for
			// example, selects the spectator styling below.
			race_type=Integer.parseInt(userPart4);
		}catch(Exception e){}

		racer_count.setText(userPart2);
		spec_count.setText(userPart3);
		// The chosen panel gets the green background and stays enabled, while the other is
		// disabled at half opacity; the labels change to match the current state.
		if(race_type==1){
			lay_race.setBackgroundResource(R.drawable.rnd_tra_str_green);
			lay_race.setEnabled(true);
			lay_race.setAlpha((float) 1.0);

			lay_spec.setBackgroundResource(R.drawable.rnd_tra_str_white);
			lay_spec.setEnabled(false);
			lay_spec.setAlpha((float) 0.5);

			race_action.setText(getString(R.string.s232));
			spec_action.setText(getString(R.string.s234));
		}else if(race_type==2){
			lay_race.setBackgroundResource(R.drawable.rnd_tra_str_white);
			lay_race.setEnabled(false);
			lay_race.setAlpha((float) 0.5);

			lay_spec.setBackgroundResource(R.drawable.rnd_tra_str_green);
			lay_spec.setEnabled(true);
			lay_spec.setAlpha((float) 1.0);

			race_action.setText(getString(R.string.s230));
			spec_action.setText(getString(R.string.s232));
		}else {
			lay_race.setBackgroundResource(R.drawable.rnd_tra_str_white);
			lay_race.setEnabled(true);
			lay_race.setAlpha((float) 1.0);

			lay_spec.setBackgroundResource(R.drawable.rnd_tra_str_white);
			lay_spec.setEnabled(true);
			lay_spec.setAlpha((float) 1.0);

			race_action.setText(getString(R.string.s230));
			spec_action.setText(getString(R.string.s234));
		}
	}


	/**
	 * addPart1 is the status checked against "OK", and addPart2 is the server message shown in
	 * either result dialog.
	 */
	public String addPart1,addPart2;
	private class ParticipationConnection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result="false";
			try{

				// connectivity check before the actual request
				String link="http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000 );
				conn.setRequestMethod("GET");
				conn.setDoInput(true); 
				conn.connect();

				InputStream is=conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				while ((data = reader.readLine()) != null){
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){

					XMLParser parser = new XMLParser();
					NodeList nl=null;

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("param1",
							StartMain.base64Encode(item.getRace_id())));
					nameValuePairs.add(new BasicNameValuePair("param2",
							StartMain.base64Encode(APP.main_user.id)));
					nameValuePairs.add(new BasicNameValuePair("param3",
							StartMain.base64Encode(race_type+"")));
					nameValuePairs.add(new BasicNameValuePair("param4",
							StartMain.base64Encode("A")));
					nameValuePairs.add(new BasicNameValuePair("param5",
							StartMain.base64Encode(APP.language_id)));
					nameValuePairs.add(new BasicNameValuePair("param6",
							StartMain.base64Encode(APP.main_user.sim_type)));

					String xml=APP.post1(nameValuePairs,APP.path+"/add_participant_to_race.php");

					if(xml!=null && !xml.contentEquals("fail")){
						String responseBody=xml.substring(xml.indexOf(">")+1);

						Document doc = parser.getDomElement(responseBody);
						if(doc!=null){
							nl = doc.getElementsByTagName("row");
						}

						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							addPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							addPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
						}
						
						// Only an exact "OK" counts as success; any other status becomes "error",
						// so the server's message is shown with a retry option.
						if(addPart1.contentEquals("OK"))
							result="true";
						else
							result="error";
					}else
						result="false";

				}else
					result="false";

			} 
			catch (Exception e) {
				result="false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd!=null)
				pd.dismiss();
			// Success shows the server message and finishes the activity when confirmed. "error"
			// shows the server message with a retry. "false" shows the generic connection error
			// with a retry.
			if(result.contentEquals("true")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s96))
				.setMessage(addPart2)
				.setPositiveButton(getString(R.string.s6), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.show();
			}else if(result.contentEquals("error")){
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s96))
				.setMessage(addPart2)
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						// The retry reuses the current race_type, so it sends the same choice
						// again.
						new ParticipationConnection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
				mMaterialDialog.setTitle(getString(R.string.s54))
				.setMessage(getString(R.string.s17))
				.setPositiveButton(getString(R.string.s18), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						pd.show();
						new ParticipationConnection().execute("IMAGE_IDS");
					}
				})
				.setNegativeButton(getString(R.string.s15), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.show();
			}
		}
	}
}
