package tr.brirovex.istanbul.p2m_mobil;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Application class and the static holder every screen reads: the signed-in user, the backend
 * base, the reachability probe, the language id and the package name.
 */
public class APP extends Application {

	public static USER main_user;
	public static String path = "http://backend.example/AMG/mobil";
	public static String online = "http://backend.example/check_con.php";
	public static String language_id = "1";
	public static String package_name;

	@Override
	public void onCreate() {
		super.onCreate();

		package_name = getPackageName();

		//####### language start
		// "1" is Turkish, every other device language gets "2".
		if (Locale.getDefault().getLanguage().contentEquals("tr"))
			language_id = "1";
		else
			language_id = "2";
		//####### language end

		//####### stored user start
		// Login, NewUser and StartMain store the user as Gson JSON under "USER".
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", 0);
		String json = myPrefs.getString("USER", null);
		if (json != null)
			main_user = new Gson().fromJson(json, USER.class);
		//####### stored user end
	}

	/**
	 * Form POST in UTF-8; returns the reply body read as UTF-8, or "fail" on any error.
	 */
	public static String post1(List<? extends NameValuePair> nameValuePairs, String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
	}

	/**
	 * The phone fields format the number as "(ddd) ddd-dddd" while typing, e.g. "(532) 123-4567".
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		if (phoneNumber == null)
			return false;
		return Pattern.compile("^\\(\\d{3}\\) \\d{3}[- ]\\d{4}$").matcher(phoneNumber).matches();
	}
}
