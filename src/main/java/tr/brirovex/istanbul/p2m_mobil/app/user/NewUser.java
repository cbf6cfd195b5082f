/*
 * Collects sign-up details across a paged wizard and registers them with a remote service in three
 * background steps. Submitting the contact page runs Connection, which checks the mail address and
 * on success moves to the country page. Tapping a country runs Connection2, which loads that
 * country's cities into the city page, and tapping a city moves to the final page, whose complete
 * button runs CreateAccount. Each task first fetches APP.online and needs the body "ONLINE", then
 * posts base64-encoded values through APP.post1 and reads "row" elements from the XML reply. The
 * progress dialog pd is shown before every task starts and dismissed in its onPostExecute.
 */
package tr.brirovex.istanbul.p2m_mobil.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.UlkeItem;
import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.istanbul.p2m_mobil.APP;
import tr.brirovex.istanbul.p2m_mobil.R;
import tr.brirovex.istanbul.p2m_mobil.USER;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

/**
 * Six-page sign-up wizard: 0 agreement, 1 name/surname/nickname, 2 mail/phone/password, 3 country
 * list, 4 city list, 5 final step. Pages change only through setCurrentItem calls in this class,
 * and the collected values sit in the fields below until CreateAccount posts them.
 */
public class NewUser extends Activity{

	MyTextView tv_name,tv_surname,tv_tel,tv_mail,tv_sifre,tv_city,tv_sex;
	private LinearLayout top_left;
	private MyTextView tv_title;
	/**
	 * Set to 1 by the password field's key listener when DEL goes down; the phone formatter reads
	 * it to pick its trimming branch and sets it back to 0.
	 */
	int keyDel;
	/**
	 * One title per page, indexed by pager position, so its length has to stay equal to getCount
	 * (6).
	 */
	int[] titles = { R.string.s20,R.string.s21,R.string.s23,R.string.s22,R.string.s24,R.string.s25};
	private TransparentProgressDialog pd;
	private CustomViewPager mJazzy;
	/**
	 * Mirrors the pager's current item, kept up to date by onPageSelected, so the back button
	 * knows which page to step back from.
	 */
	int selected_page=0;
	CountryAdapter adapter;
	public CityAdapter adapter_city;
	ClearableEditText et_ara,et_ara_city;
    /**
     * The city page's list, assigned when page 4 is built; Connection2 later gives it a new
     * adapter. The country page uses a local ListView of the same name instead.
     */
    ListView list;
    XMLParser parser;
    String city;
    /**
     * Copied from pages 1 and 2 only after every check on that page has passed; CreateAccount
     * sends them.
     */
    String name,surname,mail,tel,pass;
    protected String nickname;
    /**
     * Values from the last row of the mail check reply; part1 equal to "OK" is what lets the
     * wizard continue.
     */
    public String part1,part2;
    /**
     * Decoded city names from Connection2, split on "[#]".
     */
    public String[] cityPart1;
    /**
     * Filled from CreateAccount's reply: loginPart1 "OK" marks success, loginPart2 is returned as
     * the "mes" extra and loginPart4 supplies the USER fields.
     */
    public String loginPart1,loginPart2,loginPart3;
    public String[] loginPart4;
    /**
     * countires is rebuilt each time page 3 is built, and CountryAdapter's filter edits it in
     * place.
     */
    public ArrayList<UlkeItem> countires = new ArrayList<UlkeItem>();
    public ArrayList<UlkeItem> cities = new ArrayList<UlkeItem>();
    /**
     * Both set by a tap on a country row; the id is posted by Connection2 and the name by
     * CreateAccount.
     */
    String country,selected_country_id;
	/**
	 * The field only supplies its window token, so the keyboard is hidden for that whole window.
	 */
	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Has to run before the listener below is attached, because components assigns mJazzy,
		// tv_title and top_left.
		components();
		
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
			
				// The header follows the page through titles, and selected_page is kept in step
				// for the back button.
				tv_title.setText(titles[position]);
				selected_page=position;
				// On the last page the back button and title are hidden, so that page is left only
				// through its own buttons.
				if(position==5){
					top_left.setVisibility(View.INVISIBLE);
					tv_title.setVisibility(View.INVISIBLE);
				}else{
					top_left.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
				
				}
			}
		});
		mJazzy.setCurrentItem(0);
	    // A limit of 6 keeps all six pages built, so et_ara, et_ara_city, list and adapter_city
	    // already exist before the country tap and Connection2 use them.
	    mJazzy.setOffscreenPageLimit(6);
		selected_page =0;

	}

	private void components() {

		setContentView(R.layout.yeni_kullanici);
		pd = new TransparentProgressDialog(NewUser.this,getString(R.string.s1), true);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Steps exactly one page back; on page 0 it finishes the activity without setting
				// a result here.
				if (selected_page == 5) {
					mJazzy.setCurrentItem(4, true);
				} else if (selected_page == 4) {
					mJazzy.setCurrentItem(3, true);	
				} else if (selected_page == 3) {
					mJazzy.setCurrentItem(2, true);
				} else if (selected_page == 2) {
					mJazzy.setCurrentItem(1, true);
				} else if (selected_page == 1) {
					mJazzy.setCurrentItem(0, true);
				} else {				
					finish();
				}
			}
		});

		tv_title = (MyTextView) findViewById(R.id.tv2);
		tv_title.setText(titles[0]);

		mJazzy = (CustomViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setPagingEnabled(false);
		mJazzy.setAdapter(new pageAdapter());


	}

	public static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	
	
	/**
	 * Each page is built from its position in instantiateItem, and every branch replaces vi with
	 * an inflated layout, so the LinearLayout placeholder would only be returned for a position
	 * outside 0 to 5.
	 */
	private class pageAdapter extends PagerAdapter {

		public Object instantiateItem(final ViewGroup container, int position) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = new LinearLayout(NewUser.this);

			if (position == 0) {

				vi = inflater.inflate(R.layout.page1, null);
				MyTextView tv_negative = (MyTextView) vi.findViewById(R.id.tv_negative);

				tv_negative.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						

						// Opens Login with request code 2; onActivityResult relays its answer and
						// closes this wizard.
						Intent i = new Intent(NewUser.this,Login.class);
						startActivityForResult(i, 2);
					}
				});

				MyTextView tv_positive = (MyTextView) vi.findViewById(R.id.tv_positive);

				tv_positive.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Accepting the agreement moves to the name page.
						mJazzy.setCurrentItem(1);
					};
				});
				
				WebView webView = (WebView) vi.findViewById(R.id.webView1);

				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setJavaScriptEnabled(true);
				
				// A language_id of "1" loads the first agreement page, any other value loads the
				// _en one.
				if(APP.language_id.contentEquals("1")){
					webView.loadUrl(APP.path+"/privacy_policies/user_agreements.html");
				}else{
					webView.loadUrl(APP.path+"/privacy_policies/user_agreements_en.html");
				}
				
			} 

			if (position == 1) {

				vi = inflater.inflate(R.layout.page2, null);

				final EditText et_name = (EditText) vi.findViewById(R.id.et_name);
				// Each of the three fields gets the first-letter capitalizer.
				setCapitalizeTextWatcher(et_name);
				
				final EditText et_surname = (EditText) vi.findViewById(R.id.et_surname);
				setCapitalizeTextWatcher(et_surname);
				
				final EditText et_nickname = (EditText) vi.findViewById(R.id.et_nickname);
				setCapitalizeTextWatcher(et_nickname);
				
				MyTextView tv_positive = (MyTextView) vi.findViewById(R.id.tv_positive);

				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// All three fields must be non-empty before any pattern check; otherwise
						// the s50 message is shown.
						if(!et_name.getText().toString().contentEquals("") && 
								!et_surname.getText().toString().contentEquals("")  && !et_nickname.getText().toString().contentEquals("")){
							
							// Name and surname may hold only Unicode letters and whitespace, so
							// "Ayşe Nur" passes and "Ali2" fails. A failing name shows s160, a
							// failing surname s159, and the nickname is only checked for being
							// non-empty.
							Pattern ps = Pattern.compile("[\\p{L}\\s]+");
							Matcher ms = ps.matcher(et_name.getText().toString());
							boolean bs = ms.matches();
							if(bs){
								ms = ps.matcher(et_surname.getText().toString());
								bs = ms.matches();
								if(bs){
									// The values reach the fields only after every check passes,
									// and only then does the pager move to page 2.
									name = et_name.getText().toString();
									surname = et_surname.getText().toString();
									nickname = et_nickname.getText().toString();
									mJazzy.setCurrentItem(2);
									hideKeyboard(et_name);
								}else{
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s159)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
									    @Override
									    public void onClick(View v) {
									    	mMaterialDialog.dismiss();
									    }
									})
									.setCanceled(true)
									.setCanceledOnTouchOutside(true).show();
								}
							}else{
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s160)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	mMaterialDialog.dismiss();
								    }
								})
								.setCanceled(true)
								.setCanceledOnTouchOutside(true).show();
							}
						}else{
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s50)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
							    @Override
							    public void onClick(View v) {
							    	mMaterialDialog.dismiss();
							    }
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true).show();
						}
					}
				});

				// Enter on the nickname field runs the same checks as the button above.
				et_nickname.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& keyCode == KeyEvent.KEYCODE_ENTER) {
							
							if(!et_name.getText().toString().contentEquals("") && 
									!et_surname.getText().toString().contentEquals("")  && !et_nickname.getText().toString().contentEquals("")){
								
								Pattern ps = Pattern.compile("[\\p{L}\\s]+");
								Matcher ms = ps.matcher(et_name.getText().toString());
								boolean bs = ms.matches();
								if(bs){
									ms = ps.matcher(et_surname.getText().toString());
									bs = ms.matches();
									if(bs){
										name = et_name.getText().toString();
										surname = et_surname.getText().toString();
										nickname = et_nickname.getText().toString();
										mJazzy.setCurrentItem(2);
										hideKeyboard(et_name);
									}else{
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s159)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	mMaterialDialog.dismiss();
										    }
										})
										.setCanceled(true)
										.setCanceledOnTouchOutside(true).show();
									}
								}else{
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s160)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
									    @Override
									    public void onClick(View v) {
									    	mMaterialDialog.dismiss();
									    }
									})
									.setCanceled(true)
									.setCanceledOnTouchOutside(true).show();
								}
							}else{
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s50)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	mMaterialDialog.dismiss();
								    }
								})
								.setCanceled(true)
								.setCanceledOnTouchOutside(true).show();
							}
							// Returning true consumes the Enter press whatever the checks decided.
							return true;
						}
						// Any other key returns false so normal typing goes on.
						return false;
					}
				});
			}	

			if (position == 2) {
				vi = inflater.inflate(R.layout.page4, null);
				final EditText et_mail = (EditText) vi.findViewById(R.id.et_mail);
				final ClearableEditText et_tel = (ClearableEditText) vi.findViewById(R.id.et_tel);
				final EditText et_pass = (EditText) vi.findViewById(R.id.et_pass);
				
				// Formats the phone number as "(5xx) xxx-xxxx" while typing
				et_tel.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
									
						// Runs when keyDel is 0 and the edit does not start at offset 1, 4 or 9,
						// and pads by total length: typing "5" gives "(5", reaching "(532" adds ")
						// ", reaching "(532) 123" adds "-", and four more digits give "(532)
						// 123-4567", which isPhoneNumberValid accepts. Each setText re-enters with
						// start 0, but the new lengths 2, 6 and 10 match none of 1, 4 and 9, so
						// the padding is not repeated.
						if(keyDel==0 && start!=9 && start!=4 && start!=1){
							int len = et_tel.getText().length();
							if(len==1){
								et_tel.setText("("+et_tel.getText());
								et_tel.setSelection(et_tel.getText().length());
							}
							if(len==4){
								et_tel.setText(et_tel.getText()+") ");
								et_tel.setSelection(et_tel.getText().length());
							}
							if(len==9){
								et_tel.setText(et_tel.getText()+"-");
								et_tel.setSelection(et_tel.getText().length());
							}
						}else{
							// Reached when keyDel is 1 or the edit starts at offset 1, 4 or 9; by
							// length, 1 empties the field, 6 drops the last two characters and 10
							// drops the last one. For example, deleting the "5" from "(5" starts
							// at offset 1 and leaves "(", which is cleared.
							int len = et_tel.getText().length();
							if(len==1){
								et_tel.setText("");
								et_tel.setSelection(et_tel.getText().length());
							}
							if(len==6){
								et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-2));
								et_tel.setSelection(et_tel.getText().length());
							}
							if(len==10){
								et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-1));
								et_tel.setSelection(et_tel.getText().length());
							}
							keyDel =0;
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					
						
					}
				});
				
				
				

				MyTextView tv_positive = (MyTextView) vi.findViewById(R.id.tv_positive);

				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Checks run in order: all three non-empty (s50), mail pattern (s158),
						// phone shape (s156), then a password longer than 5 characters, so at
						// least 6 (s47 and s48). Only when all pass are the values stored and
						// Connection started; the pager stays here until Connection succeeds.
						if(!et_mail.getText().toString().contentEquals("") && 
								!et_tel.getText().toString().contentEquals("")  && !et_pass.getText().toString().contentEquals("")){
							
							if(isValidEmail(et_mail.getText().toString())){
								if(isPhoneNumberValid(et_tel.getText().toString())){
									if(et_pass.getText().toString().length()>5){
										
										mail = et_mail.getText().toString();
										tel = et_tel.getText().toString();
										pass = et_pass.getText().toString();
										hideKeyboard(et_mail);
										
										pd.show();
										new Connection().execute("");
										
									}else{
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog.setTitle(getString(R.string.s47)).setMessage(getString(R.string.s48)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	mMaterialDialog.dismiss();
										    }
										})
										.setCanceled(true)
										.setCanceledOnTouchOutside(true).show();
									}
								}else{
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s156)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
									    @Override
									    public void onClick(View v) {
									    	mMaterialDialog.dismiss();
									    }
									})
									.setCanceled(true)
									.setCanceledOnTouchOutside(true).show();
								}
							}else{
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s158)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	mMaterialDialog.dismiss();
								    }
								})
								.setCanceled(true)
								.setCanceledOnTouchOutside(true).show();
							}
						}else{
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s50)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
							    @Override
							    public void onClick(View v) {
							    	mMaterialDialog.dismiss();
							    }
							})
							.setCanceled(true)
							.setCanceledOnTouchOutside(true).show();
						}
					}
				});

				// Enter on the password field repeats the button's checks, DEL only sets keyDel
				// for the phone formatter, and only Enter is consumed.
				et_pass.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
					
						
						if (event.getAction() == KeyEvent.ACTION_DOWN){
							
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
	
								if(!et_mail.getText().toString().contentEquals("") && 
										!et_tel.getText().toString().contentEquals("")  && !et_pass.getText().toString().contentEquals("")){
									
									if(isValidEmail(et_mail.getText().toString())){
										if(isPhoneNumberValid(et_tel.getText().toString())){
											if(et_pass.getText().toString().length()>5){
												
												mail = et_mail.getText().toString();
												tel = et_tel.getText().toString();
												pass = et_pass.getText().toString();
												hideKeyboard(et_mail);
												
												pd.show();
												new Connection().execute("");
												
											}else{
												final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
												mMaterialDialog.setTitle(getString(R.string.s47)).setMessage(getString(R.string.s48)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
												    @Override
												    public void onClick(View v) {
												    	mMaterialDialog.dismiss();
												    }
												})
												.setCanceled(true)
												.setCanceledOnTouchOutside(true).show();
											}
										}else{
											final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
											mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s156)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
											    @Override
											    public void onClick(View v) {
											    	mMaterialDialog.dismiss();
											    }
											})
											.setCanceled(true)
											.setCanceledOnTouchOutside(true).show();
										}
									}else{
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s158)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
										    @Override
										    public void onClick(View v) {
										    	mMaterialDialog.dismiss();
										    }
										})
										.setCanceled(true)
										.setCanceledOnTouchOutside(true).show();
									}
								}else{
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog.setTitle(getString(R.string.s49)).setMessage(getString(R.string.s50)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
									    @Override
									    public void onClick(View v) {
									    	mMaterialDialog.dismiss();
									    }
									})
									.setCanceled(true)
									.setCanceledOnTouchOutside(true).show();
								}
								return true;
							}else if(keyCode == KeyEvent.KEYCODE_DEL){
								
								keyDel = 1;
							}
						}
						return false;
					}
				});
			}

			if (position == 3) {
				
				// Each StartMain.part2 entry splits on "[#]" into up to three parts, with missing
				// parts becoming "", so "x[#]y" gives ("x", "y", "").
				countires = new ArrayList<UlkeItem>();
				for (int i = 0; i < StartMain.part2.length; i++) {

					String[] temp = StartMain.part2[i].split("\\[#\\]");
					UlkeItem ui = new UlkeItem(
							(temp.length > 0) ? temp[0] : "",
							(temp.length > 1) ? temp[1] : "", 
							(temp.length > 2) ? temp[2] : "");
					countires.add(ui);
				}
				
				vi = inflater.inflate(R.layout.page5, null);
				final ListView list = (ListView) vi
						.findViewById(R.id.list);

				// Kept in a field so Connection2 can hide the keyboard from it after a country is
				// picked.
				et_ara = (ClearableEditText) vi
						.findViewById(R.id.et_ara);
				et_ara.setImeOptions(EditorInfo.IME_ACTION_DONE);
				et_ara.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

						// An empty search box makes filter restore the whole country list.
						String text = et_ara.getText().toString()
								.toLowerCase(Locale.getDefault());

						adapter.filter(text);
						adapter.notifyDataSetChanged();


					}
				});
				// The adapter wraps countires itself, so its filter rewrites that same list.
				adapter = new CountryAdapter(NewUser.this,countires);

				list.setAdapter(adapter);
				
			}
			
			if (position == 4) {
			
				// Reuses the country page layout, but here the ListView goes into the field list
				// so Connection2 can later give it the loaded cities.
				vi = inflater.inflate(R.layout.page5, null);
				   list = (ListView) vi
						.findViewById(R.id.list);

				et_ara_city = (ClearableEditText) vi
						.findViewById(R.id.et_ara);
				et_ara_city.setImeOptions(EditorInfo.IME_ACTION_DONE);
				et_ara_city.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

						String text = et_ara_city.getText().toString()
								.toLowerCase(Locale.getDefault());

						adapter_city.filter(text);
						adapter_city.notifyDataSetChanged();


					}
				});
				
				// cities is still empty at this point; Connection2 fills a new list and replaces
				// this adapter.
				adapter_city = new CityAdapter(NewUser.this,cities);

				list.setAdapter(adapter_city);
			}
		
			if (position == 5) {
				
				
				vi = inflater.inflate(R.layout.page6, null);
				
				MyTextView view = (MyTextView) vi.findViewById(R.id.wt);
				MyTextView tv_negative = (MyTextView) vi.findViewById(R.id.tv_negative);
				
				tv_negative.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Goes back to the city list to pick another city.
						mJazzy.setCurrentItem(4);
				
					}
				});
				
				
				MyTextView tv_positive = (MyTextView) vi.findViewById(R.id.tv_positive);
				
				tv_positive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Restarts from the agreement page; the values already gathered stay in
						// the fields until those pages overwrite them.
						mJazzy.setCurrentItem(0);
				
					}
				});
				
				
				
				MyTextView tv_complete = (MyTextView) vi.findViewById(R.id.tv_complete);
				
				tv_complete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
				
						// CreateAccount posts everything gathered in the fields; the page stays
						// here unless it succeeds.
						pd.show();
						new CreateAccount().execute("");
					}
				});
			}


			container.addView(vi);
			return vi;
		}

		@Override
		public int getCount() {
			// Fixed at six, matching titles and the branches of instantiateItem.
			return 6;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the inflated view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			(container).removeView((LinearLayout) object);
		}
	}

	
	/**
	 * Country list adapter. items is the caller's list itself, so filter changes
	 * that list too, while allItems is a snapshot taken at construction and used as the
	 * unfiltered set.
	 */
	class CountryAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Activity activity;
		private List<UlkeItem> items = null;
		/**
		 * A copy taken at construction, so clearing items during filter does not lose any entry.
		 */
		private ArrayList<UlkeItem> allItems;
		public CountryAdapter(Activity activity, List<UlkeItem> items) {
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
			this.items = items;

			this.allItems = new ArrayList<UlkeItem>();
			this.allItems.addAll(items);
		}

		public class ViewHolder {

			public MyTextView text1;
			public ImageView img;
		}
		
		public int getCount() {
			return items.size();
		}

		public UlkeItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when there is one, and binds the click listener again on every call
		 * so position always refers to the row now shown.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			View view = convertView;
			
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.new_list_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}
		
			holder.text1 = (MyTextView) view.findViewById(R.id.text1);

			holder.text1.setText(items.get(position).getName());
			holder.img = (ImageView) view.findViewById(R.id.img);
			
			// Ion loads the item's photo, showing icon_city while loading and if the load fails.
			Ion.with(holder.img)
			.fitCenter()
			.placeholder(R.drawable.icon_city)
			.error(R.drawable.icon_city)
			.load(items.get(position).getPhoto());

		
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
									
					// Read from the filtered items list, so the tapped row is the one stored; the
					// page changes only after Connection2 succeeds.
					country =items.get(position).getName();
					selected_country_id =items.get(position).getId();
			
					pd.show();
					new Connection2().execute("");
				}
			});
			return view;
		}

		/**
		 * Clears items and refills it from allItems: empty text restores every entry, otherwise a
		 * lowercase substring match is kept, so "Germany", "Georgia" and "Spain" filtered by "ge"
		 * leave the first two.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			items.clear();
			if (charText.length() == 0) {
				items.addAll(allItems);
			} else {
				for (UlkeItem item : allItems) {
					if (item.getName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						items.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	
	
	/**
	 * Same filtering rules as CountryAdapter, but for city names and with no image loading.
	 */
	class CityAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Activity activity;
		private List<UlkeItem> items = null;
		private ArrayList<UlkeItem> allItems;
		public CityAdapter(Activity activity, List<UlkeItem> items) {
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
			this.items = items;

			this.allItems = new ArrayList<UlkeItem>();
			this.allItems.addAll(items);
		}

		public class ViewHolder {

			public MyTextView text1;
			public ImageView img;
		}
		
		public int getCount() {
			return items.size();
		}

		public UlkeItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			View view = convertView;
			
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.new_list_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}
		
			holder.text1 = (MyTextView) view.findViewById(R.id.text1);

			holder.text1.setText(items.get(position).getName());
			holder.img = (ImageView) view.findViewById(R.id.img);

		
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Picking a city needs no network call; the name is stored and the final page
					// opens.
					city = items.get(position).getName();
					hideKeyboard(et_ara_city);
					mJazzy.setCurrentItem(5);
				
				}
			});
			return view;
		}

		/**
		 * Same rules as CountryAdapter.filter, applied to city names.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			items.clear();
			if (charText.length() == 0) {
				items.addAll(allItems);
			} else {
				for (UlkeItem item : allItems) {
					if (item.getName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						items.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	

	public void fillCities(){
		
	}
	
	/**
	 * Accepts only the shape the phone formatter builds: "(5", two digits, ")", a space, three
	 * digits, a dash or space, four digits. "(532) 123-4567" and "(532) 123 4567" pass; "(432)
	 * 123-4567" and "5321234567" fail.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber)
	    {
	        boolean isValid = false;
	       
	        String expression = "^\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$";
	        CharSequence inputStr = phoneNumber;
	       
	        Pattern pattern = Pattern.compile(expression);
	        Matcher matcher = pattern.matcher(inputStr);
	        if(matcher.matches())
	        {
	            isValid = true;
	        }
	        return isValid;
	    }


	/**
	 * Only request 2 with RESULT_OK is handled; an "ok" or "new" value in the "mes" extra is
	 * passed back unchanged as this activity's result, and the wizard finishes for any "mes"
	 * value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 2) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				String mes = data.getStringExtra("mes");

				if(mes.contentEquals("ok")){
					Intent returnIntent = new Intent();
					returnIntent.putExtra("mes", "ok");
					setResult(RESULT_OK,returnIntent);
				}else if(mes.contentEquals("new")){

					Intent returnIntent = new Intent();
					returnIntent.putExtra("mes", "new");
					setResult(RESULT_OK,returnIntent);
				}
				finish();
			}
		}
	}

	/**
	 * Returns "true" after storing the new user, "hata" when the online check or post fails or the
	 * reply's part1 is not "OK", "false" when the status body is not "ONLINE", and its start value
	 * "" when an exception is thrown; onPostExecute treats everything except "true" as failure.
	 */
	private class CreateAccount extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... args) {


			String b = "";
			try {

				URL url = null;
				String link = APP.online;
				url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "",data = "";

				// readLine drops line breaks, so a body of "ONLINE" with a trailing newline still
				// compares equal, while several lines are joined with no separator.
				while((data = reader.readLine()) != null){
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					
					XMLParser parser = new XMLParser();
					
					
					if(XMLParser.isOnline()){
						
						
						String device_model="";
						String os_version="";

						// Kept in its own try so a failure here leaves both values as "" and the
						// request still goes out.
						try {
							device_model = Build.MANUFACTURER+ " " + Build.MODEL;
							os_version =android.os.Build.VERSION.RELEASE;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						// Location values are fixed, so lat+"" sends "0.0" and both city values
						// are empty.
						double lat=0;
						double lon=0;
						String coor_city ="";
						String coor_sub_city ="";

						// Every value passes through StartMain.base64Encode; android_id goes under
						// three keys, and a null StartMain.version is sent as "".
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(name)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(surname)));
						nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(mail)));
						nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(pass)));
						nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(tel)));
						nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(city)));
						nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode("A")));
						nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(lat+"")));
						nameValuePairs.add(new BasicNameValuePair("param11", StartMain.base64Encode(lon+"")));
						nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(coor_city)));
						nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(coor_sub_city)));
						nameValuePairs.add(new BasicNameValuePair("param14", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(device_model)));
						nameValuePairs.add(new BasicNameValuePair("param17", StartMain.base64Encode(os_version)));
						nameValuePairs.add(new BasicNameValuePair("param18", StartMain.base64Encode(StartMain.android_id)));
						nameValuePairs.add(new BasicNameValuePair("param19", StartMain.base64Encode((StartMain.version!=null) ? StartMain.version:"")));
						nameValuePairs.add(new BasicNameValuePair("param20", StartMain.base64Encode(country)));
						nameValuePairs.add(new BasicNameValuePair("param21", StartMain.base64Encode(nickname)));
						nameValuePairs.add(new BasicNameValuePair("param22", StartMain.base64Encode(APP.language_id)));
						
						// Posts to the new_account endpoint under APP.path.
						String xml = APP.post1(nameValuePairs, APP.path+"/account_panel/new_account.php");

						if (xml != null && !xml.contentEquals("fail")) {

							// Cuts everything up to and including the first '>', such as a leading
							// declaration; with no '>' indexOf gives -1 and the whole string is
							// kept.
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = null;
							if (doc != null)
								nl = doc.getElementsByTagName("row");

							// With several rows, the last row's values are the ones kept.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								loginPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								loginPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								loginPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
								loginPart4 = (StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[#\\]"));
							}

							if(loginPart1.contentEquals("OK")){
								
								
								// The "[#]"-split part4 supplies up to eleven USER fields in
								// order, missing ones become "", and the last two arguments are
								// always "0" and "".
								USER user = new USER(
										(loginPart4.length>0) ? loginPart4[0]:"",
										(loginPart4.length>1) ? loginPart4[1]:"",
										(loginPart4.length>2) ? loginPart4[2]:"",
										(loginPart4.length>3) ? loginPart4[3]:"",
										
										(loginPart4.length>4) ? loginPart4[4]:"",
										(loginPart4.length>5) ? loginPart4[5]:"",
										(loginPart4.length>6) ? loginPart4[6]:"",
										(loginPart4.length>7) ? loginPart4[7]:"",
										
										(loginPart4.length>8) ? loginPart4[8]:"",
										(loginPart4.length>9) ? loginPart4[9]:"",
										(loginPart4.length>10) ? loginPart4[10]:"",
										"0",
										"");
								
								StartMain.welcome="no";
								
								// APP.main_user holds the new user for this run, while the Gson
								// JSON is committed through StartMain.e under the key "USER".
								APP.main_user = user;
								Gson gson = new Gson();
								String json = gson.toJson(user);
								StartMain.e.putString("USER", json);
								StartMain.e.commit();
								
								
								b = "true";
							}else{
								
								b="hata";
							}

						} else {

							b = "hata";
						}
					}else{

						b = "hata";

					}
				}else{
					b = "false";
				}
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(final String b) {

			
			if (pd != null) {
				pd.dismiss();
			}
			// Success returns loginPart2 as the "mes" extra with RESULT_OK and closes the wizard;
			// any other value shows the s16/s17 dialog and stays on page 5.
			if (b.contentEquals("true")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", loginPart2);
				setResult(RESULT_OK,returnIntent);     
				finish();

			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	mMaterialDialog.dismiss();
					    }
					})
					.setCanceled(true)
					.setCanceledOnTouchOutside(true).show();
			}
		}
	}
	
	
	/**
	 * Returns "" when the decoded city list's first entry is non-empty, "error" when it is empty,
	 * "hata" when the online check or post fails, and "false" for a non-ONLINE status body or an
	 * exception.
	 */
	private class Connection2 extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... args) {


			String b = "false";
			try {

				URL url = null;
				String link = APP.online;
				url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "",data = "";

				while((data = reader.readLine()) != null){
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					
					parser = new XMLParser();
					
					if(XMLParser.isOnline()){

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_country_id)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode("A")));
						
						// Posts the chosen country's id to the cities endpoint under APP.path.
						String xml = APP.post1(nameValuePairs, APP.path+"/get_cities_list.php");

						if (xml != null && !xml.contentEquals("fail")) {

							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = null;
							if (doc != null)
								nl = doc.getElementsByTagName("row");
							// Starts as one empty entry so a reply without rows yields "error"
							// instead of an empty array.
							cityPart1 = new String[]{""};
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								// Each row overwrites the last, so the final row's part1 is split
								// on "[#]", e.g. "A[#]B" gives two cities.
								cityPart1 = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[#\\]");
							}

							if(!cityPart1[0].contentEquals("")){
								
								b = "";
							}else{

								b = "error";
							}

						} else {

							b = "hata";
						}
					}else{

						b = "hata";
					}
				}else{
					b = "false";
				}
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(final String b) {

			if (pd != null) {
				pd.dismiss();
			}
			// Moves to page 4, then builds a new cities list and adapter for the field list;
			// clearing et_ara_city fires its watcher, which filters the new adapter with "" and so
			// shows all cities, dropping any search left from another country.
			if (b.contentEquals("")) {
				hideKeyboard(et_ara);
				mJazzy.setCurrentItem(4);
				
				
				cities = new ArrayList<UlkeItem>();
				for (int i = 0; i < cityPart1.length; i++) {
					UlkeItem ui = new UlkeItem("",cityPart1[i], "");
					cities.add(ui);
				}
				 adapter_city = new CityAdapter(NewUser.this,cities);

				list.setAdapter(adapter_city);
				adapter_city.notifyDataSetChanged();
				et_ara_city.setText("");

			}else if(b.contentEquals("error")) {

				// "error" and every other failure show the same s16/s17 dialog and leave the pager
				// on the country page.
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	mMaterialDialog.dismiss();
				    }
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true).show();
			}else {
				
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	mMaterialDialog.dismiss();
				    }
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true).show();
			}
		}
	}

	
	 /**
	  * After each edit the first character is upper-cased, so "ali" becomes "Ali". When that
	  * changes the text, a one-shot watcher is added before setText so it runs once after the new
	  * text is in place and then removes itself.
	  */
	 public void setCapitalizeTextWatcher(final EditText editText) {
		    TextWatcher textWatcher = new TextWatcher() {
		        int mStart = 0;

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		            // The offset where the latest change ends, e.g. typing one character at offset
		            // 1 gives 2.
		            mStart = start + count;
		        }

		        @Override
		        public void afterTextChanged(Editable editable) {
		            String input = editable.toString();
		            String capitalizedText = "";
		            if(input.length() < 1)
		                capitalizedText = input;
		            else {
		                capitalizedText = input.substring(0, 1).toUpperCase() +
		                        input.substring(1);
		            }
		            // Only rewrites when capitalizing changes something, so the re-entry caused by
		            // setText stops here instead of looping.
		            if (!capitalizedText.equals(editText.getText().toString())) {
		                final String _capitalizedText = capitalizedText;
		                // Restores the cursor position once the capitalized text is set
		                editText.addTextChangedListener(new TextWatcher() {
		                    @Override
		                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		                    @Override
		                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

		                    @Override
		                    public void afterTextChanged(Editable editable) {
		                        editText.setSelection(mStart);
		                        editText.removeTextChangedListener(this);
		                    }
		                });
		                editText.setText(_capitalizedText);
		            }
		        }
		    };
		    editText.addTextChangedListener(textWatcher);
		}
	
	
	/**
	 * Returns "" when the reply's part1 is "OK", "mail" for any other part1, "hata" when the
	 * online check or post fails, and "false" for a non-ONLINE status body or an exception.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... args) {


			String b = "false";
			try {

				URL url = null;
				String link = APP.online;
				url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "",data = "";

				while((data = reader.readLine()) != null){
					webPage += data;
				}

				if(webPage.contentEquals("ONLINE")){
					
					parser = new XMLParser();
					if(XMLParser.isOnline()){
					

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(mail)));
						nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(APP.language_id)));
						
						// Posts the mail address and language to the account check endpoint under
						// APP.path.
						String xml = APP.post1(nameValuePairs, APP.path+"/account_panel/check_account_exist.php");

						if (xml != null && !xml.contentEquals("fail")) {

							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody);
							NodeList nl = null;
							if (doc != null)
								nl = doc.getElementsByTagName("row");

							// Starts empty so a reply without rows gives "mail".
							part1 = "";
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								part1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							    part2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}

							// Any part1 other than "OK" leads to the "mail" dialog, which puts the
							// entered address in front of the s177 text.
							if(part1.contentEquals("OK")){
								
								b = "";
							}else{
								b = "mail";
							}

						} else {

							b = "hata";
						}
					}else{

						b = "hata";
					}
				}else{
					b = "false";
				}
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(final String b) {

			if (pd != null) {
				pd.dismiss();
			}
			if (b.contentEquals("")) {

				// A free mail moves to the country page. No account exists until CreateAccount runs.
				mJazzy.setCurrentItem(3);

			}else if(b.contentEquals("mail")) {
				
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog.setTitle(getString(R.string.s9)).setMessage(mail+getString(R.string.s177)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	mMaterialDialog.dismiss();
				    }
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true).show();
			
				
			} else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				// Every remaining value, including "hata" and "false", shows the generic s16/s17
				// dialog and keeps the pager on page 2.
				mMaterialDialog.setTitle(getString(R.string.s16)).setMessage(getString(R.string.s17)).setPositiveButton(getString(R.string.s6), new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	mMaterialDialog.dismiss();
				    }
				})
				.setCanceled(true)
				.setCanceledOnTouchOutside(true).show();
			}
		}
	}
}
