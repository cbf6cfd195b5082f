/*
 * Robolectric tests of the profile area. Each test seeds Backend tables or settings, logs in
 * through the inherited home(), opens the profile group with profile() and taps its side menu with
 * menu(). It then checks the screens, dialogs and sent intents, the backend rows, and the user
 * kept both in APP.main_user and in shared preferences. ParentProfil.group is a static activity
 * group whose LocalActivityManager hosts the embedded profile screens, so current() and avatar()
 * read whatever it is showing. Message dialogs go through answer(), which waits for a titled
 * alert, checks its text and presses the positive button. Every wait relies on the inherited
 * Host's until and settle.
 */
package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.*;
import java.net.URL;
import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import standin.Backend;
import tr.brirovex.extras.TouchImageView;
import tr.brirovex.istanbul.p2m_mobil.app.*;
import tr.brirovex.istanbul.p2m_mobil.app.menus.*;
import tr.brirovex.istanbul.p2m_mobil.app.profile.*;
import tr.brirovex.istanbul.p2m_mobil.app.user.Login;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the colour checks and the QR decoding
 * in these tests read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends JobTest {

	/**
	 * The tall-screen qualifier gives the side menu room to lay out its rows, including the ninth
	 * row added below, before host.shows reads the texts.
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void profileMenuShowsTheUserAndEachEntryDoesItsPart() {
		// Row 0 of accounts is edited in place before login: column 1 is the first name, 2 the
		// surname and 6 the city, as the full row asserted in a later test shows.
		String[] u = Backend.table("accounts").get(0);
		u[1] = "Kemal";
		u[2] = "Aksoy";
		u[6] = "Bursa";
		// This adds a help-type menu row with a badge of 4, which the menu shows as title and
		// count on two lines. At list position 9 it must open Yardim, like row 5.
		Backend.table("sidemenu").add(new String[]{"9", "Duyurular", "s_duyuru", "SEGUEFORHELP", "4"});
		Backend.table("intro").add(new String[]{"Sezon açıldı", "Yeni sezonun ilk yarışı yaklaşıyor."});
		// The mail setting becomes the single EXTRA_EMAIL recipient checked on the SENDTO intent
		// below.
		Backend.setting("mail", "destek@kulup.example");
		Host host = profile("ahmet@kulup.example");
		// host.texts() is the failure message, so a broken assertion prints everything on screen.
		assertTrue(host.texts(), host.shows("Kemal Aksoy") && host.shows("Bursa") && host.shows("Duyurular\n4") && host.shows("Çıkış"));
		// The avatar is loaded asynchronously, so the menu is only used once its drawable exists.
		host.until(() -> avatar() != null);

		// Row 1 opens the notifications screen inside the group, not as a new top activity.
		menu(host, 1);
		assertTrue(current() instanceof BildirimlerProfil);
		current().findViewById(R.id.top_left).performClick();
		host.settle();
		assertTrue(host.texts(), host.shows("Kemal Aksoy") && !host.shows("Düzenle"));

		// These rows each start a separate activity over ParentProfil. Finishing it must bring the
		// group back to the top before the next row is tried.
		int[] rows = {2, 4, 5, 9};
		Class<?>[] opens = {TabContact.class, SimType.class, Yardim.class, Yardim.class};
		for (int i = 0; i < rows.length; i++) {
			menu(host, rows[i]);
			assertEquals(opens[i], host.top().getClass());
			host.top().finish();
			host.until(() -> host.top() instanceof ParentProfil);
		}

		// Row 3 shows the intro entry seeded above inside the group.
		menu(host, 3);
		host.until(() -> host.shows("Sezon açıldı"));

		// host.external collects intents sent outside the app, and the newest one is the one just
		// fired.
		menu(host, 6);
		Intent mail = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[]{"destek@kulup.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu(host, 7);
		Intent settings = host.external.get(host.external.size() - 1);
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());

		// Main is captured before logout so that its finishing state can still be checked
		// afterwards.
		Main main = host.find(Main.class);
		menu(host, 8);
		// The logout confirmation is found through ShadowDialog and pressed by its button text,
		// using press().
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Çıkış yap"));
		host.settle();
		// Logout must clear the in-memory user and the saved USER preference, and finish both the
		// profile group and Main.
		assertNull(APP.main_user);
		assertNull(saved());
		assertTrue(ParentProfil.group.isFinishing() && main.isFinishing());
	}

	/**
	 * The removal goes through the server, and the list reloads with the remaining rows.
	 */
	@Test
	public void aRemovedNotificationLeavesTheServerAndTheList() {
		// The added notification has id 9. After it is removed, the table must still list ids 1, 2
		// and 3 in order.
		Backend.table("notifications").add(new String[]{"9", "1", "Kupa töreni", "Ödül töreni cumartesi.", "20.01.2025"});
		Host host = profile("ahmet@kulup.example");
		menu(host, 1);
		Activity screen = current();
		assertTrue(host.texts(), host.shows("Kupa töreni\nÖdül töreni cumartesi.") && host.shows("Yarış hatırlatması"));
		// The row's remove control is pressed only after the top-right button of the screen.
		screen.findViewById(R.id.top_right).performClick();
		host.settle();
		ListView list = screen.findViewById(R.id.list);
		// Only laid-out children are searched, matched by their tv_name text.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals("Kupa töreni"))
				list.getChildAt(i).findViewById(R.id.lay_reddet).performClick();
		host.until(() -> !host.shows("Kupa töreni"));
		assertTrue(host.texts(), host.shows("Yarış hatırlatması") && host.shows("Yeni hediye"));
		assertEquals("1 2 3", String.join(" ", Backend.table("notifications").stream().map(n -> n[0]).toArray(String[]::new)));

		// back in the app, a reply without rows is an empty list
		reply("get_notifications", NO_ROWS);
		// After the empty reply, the list is rebuilt with an adapter of zero rows, and the s18
		// retry text must not appear.
		host.away();
		host.until(() -> current().findViewById(R.id.list) != null && ((ListView) current().findViewById(R.id.list)).getAdapter().getCount() == 0);
		assertFalse(host.texts(), host.shows(host.top().getString(R.string.s18)));
	}

	/**
	 * The password screen checks its rules in a fixed order, and only the last, valid attempt
	 * changes anything.
	 */
	@Test
	public void aChangedPasswordIsTheOneThatLogsIn() {
		Host host = profile("mehmet@kulup.example");
		menu(host, 0);
		// Row 0 opens ProfilUpdate as a top activity, and its tv_login link leads to
		// PasswordChange back inside the group.
		host.until(() -> host.top() instanceof ProfilUpdate);
		host.top().findViewById(R.id.tv_login).performClick();
		host.settle();
		Activity screen = current();
		assertTrue(host.texts(), host.top() instanceof ParentProfil && screen instanceof PasswordChange && host.shows("Şifreyi değiştir"));
		EditText old = screen.findViewById(R.id.etOld), neu = screen.findViewById(R.id.etNew);
		View send = screen.findViewById(R.id.btnLogin);
		// The dialogs arrive in rule order: empty fields first, then the 6 to 12 character length
		// check (the four-letter "kısa" fails it), then a wrong current password, and finally
		// success with the stored 111111.
		send.performClick();
		answer(host, "Uyarı", "Lütfen tüm alanları doldurun.");
		old.setText("111111");
		neu.setText("kısa");
		send.performClick();
		answer(host, "Geçersiz şifre", "Şifreniz 6 ile 12 karakter arasında olmalıdır.");
		old.setText("999999");
		neu.setText("yeniSifre7");
		send.performClick();
		answer(host, "Hata", "Mevcut şifreniz hatalı.");
		old.setText("111111");
		send.performClick();
		answer(host, "İşlem sonucu", "Şifreniz değiştirildi.");
		host.until(() -> host.top() instanceof ParentProfil && host.shows("Bildirimler"));
		// The new password must land in the server row (account 2, column 5), in the memory user
		// and in the saved preference.
		assertEquals("yeniSifre7 yeniSifre7 yeniSifre7", Backend.table("accounts").get(2)[5] + " " + APP.main_user.pass + " " + saved().pass);

		// A fresh Login launch shows that the old password is refused and the new one closes the
		// login screen, so top() becomes null.
		Host login = Host.launch(Login.class);
		((EditText) login.top().findViewById(R.id.et_mail)).setText("mehmet@kulup.example");
		((EditText) login.top().findViewById(R.id.et_pass)).setText("111111");
		login.top().findViewById(R.id.btnLogin).performClick();
		answer(login, "Hata", "E-posta adresi ya da şifre hatalı.");
		((EditText) login.top().findViewById(R.id.et_pass)).setText("yeniSifre7");
		login.top().findViewById(R.id.btnLogin).performClick();
		login.until(() -> login.top() == null);
	}

	/**
	 * Profile edits must be saved on the server and in both copies of the user, including a
	 * country and city picked from popups.
	 */
	@Test
	public void profileDetailsAreSavedOnTheServerAndInTheSavedUser() {
		// The country id 3 ties the two added cities to the added country.
		Backend.table("countries").add(new String[]{"3", "Fransa", "bayrak_fr"});
		Backend.table("cities").add(new String[]{"3", "Paris"});
		Backend.table("cities").add(new String[]{"3", "Lyon"});
		Host host = profile("ayse@kulup.example");
		menu(host, 0);
		host.until(() -> host.top() instanceof ProfilUpdate);
		Activity screen = host.top();
		// The form is prefilled from account row 1.
		assertTrue(host.texts(), host.shows("ayse@kulup.example") && host.shows("(533) 444-5566") && host.shows("Ankara"));
		((EditText) screen.findViewById(R.id.et_name)).setText("Deniz");
		((EditText) screen.findViewById(R.id.et_surname)).setText("Çelik Aydın");
		((EditText) screen.findViewById(R.id.et_phone)).setText("(544) 321-6789");
		screen.findViewById(R.id.lay_country).performClick();
		// Popup position 2 is the country seeded here, as the saved row's Fransa confirms.
		// Changing the country empties the city field, which is awaited before the city is picked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(2);
		host.until(() -> ((TextView) screen.findViewById(R.id.tv_city)).getText().length() == 0);
		screen.findViewById(R.id.lay_city).performClick();
		// City position 1 is the second city of country 3, Lyon.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
		screen.findViewById(R.id.top_right).performClick();
		answer(host, "İşlem sonucu", "Bilgileriniz güncellendi.");
		host.until(() -> host.top() instanceof ParentProfil);
		// The row keeps its photo column 7 and ends with an empty column, hence the trailing
		// separator.
		assertEquals("2|Deniz|Çelik Aydın|ayse@kulup.example|(544) 321-6789|654321|Lyon|ayse|Kadın|Fransa|Rüzgar|", String.join("|", Backend.table("accounts").get(1)));
		for (USER user : new USER[]{APP.main_user, saved()})
			assertEquals("Deniz Çelik Aydın (544) 321-6789 Lyon Fransa Kadın Rüzgar",
					String.join(" ", user.name, user.surname, user.phone, user.city, user.country, user.gender, user.nick));
	}

	/**
	 * A 300×180 picture must come back as a 180×180 crop, both on the server and in the profile.
	 */
	@Test
	public void aPickedPhotoIsCroppedUploadedAndShownInTheProfile() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "secilen.png");
		Bitmap b = Bitmap.createBitmap(300, 180, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 140, 220));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Host host = profile("ahmet@kulup.example");
		// host.answers supplies the picked file as the result of the ACTION_PICK intent, so no
		// real picker is needed.
		host.answers.put(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture)));
		menu(host, 0);
		host.until(() -> host.top() instanceof ProfilUpdate);
		Activity screen = host.top();
		screen.findViewById(R.id.img_photo).performClick();
		// size() only reports square bitmaps, so waiting for 180 means the 300×180 picture was
		// cropped to its shorter side.
		host.until(() -> host.top() == screen && size(((ImageView) screen.findViewById(R.id.img)).getDrawable()) == 180);
		screen.findViewById(R.id.top_right).performClick();
		answer(host, "İşlem sonucu", "Bilgileriniz güncellendi.");
		// After saving, column 7 of the account holds the upload URL, which the memory user also
		// carries as its photo.
		String url = Backend.table("accounts").get(0)[7];
		assertTrue(url, url.startsWith("http://backend.example/AMG/uploads/"));
		assertEquals(url, APP.main_user.photo);
		// The uploaded file is fetched back and must be 180×180 and keep the picture's colour at
		// its centre.
		try (InputStream in = new URL(url).openStream()) {
			Bitmap up = BitmapFactory.decodeStream(in);
			assertEquals(180, up.getWidth());
			assertEquals(180, up.getHeight());
			assertColour(up.getPixel(90, 90));
		}
		host.until(() -> host.top() instanceof ParentProfil);
		// The test leaves to Main and reopens the profile so that the avatar is loaded again from
		// the new photo.
		current().findViewById(R.id.top_left).performClick();
		host.until(() -> host.top() instanceof Main);
		host.top().findViewById(R.id.top_left).performClick();
		host.until(() -> host.top() instanceof ParentProfil && current() instanceof SizeHome && avatar() != null);
		Bitmap shown = ((BitmapDrawable) avatar()).getBitmap();
		assertColour(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	/**
	 * Each case must end in a warning dialog and leave both the server row and the memory user as
	 * they were.
	 */
	@Test
	public void profileDetailChecksShowTheirDialogsAndSaveNothing() {
		Host host = profile("ahmet@kulup.example");
		menu(host, 0);
		host.until(() -> host.top() instanceof ProfilUpdate);
		Activity screen = host.top();
		EditText name = screen.findViewById(R.id.et_name), phone = screen.findViewById(R.id.et_phone);
		// The cases are a phone without its format, a phone one digit short, a name with a digit
		// and an empty name, each paired with its expected warning.
		String[][] cases = {{"Ahmet", "5321112233", "Lütfen geçerli bir telefon numarası girin: (5xx) xxx-xxxx"},
				{"Ahmet", "(532) 111-22", "Lütfen geçerli bir telefon numarası girin: (5xx) xxx-xxxx"},
				{"Ahmet2", "(532) 111-2233", "Adınız yalnızca harflerden oluşmalıdır."}, {"", "(532) 111-2233", "Lütfen tüm alanları doldurun."}};
		for (String[] c : cases) {
			name.setText(c[0]);
			phone.setText(c[1]);
			screen.findViewById(R.id.top_right).performClick();
			answer(host, "Uyarı", c[2]);
		}
		assertEquals("1|Ahmet|Yılmaz|ahmet@kulup.example|(532) 111-2233|123456|İstanbul|ahmet|Erkek|Türkiye|Şimşek|", String.join("|", Backend.table("accounts").get(0)));
		assertEquals("Ahmet", APP.main_user.name);
	}

	/**
	 * The QR shown must encode the server's code after StartMain.base64Encode, not the raw code.
	 */
	@Test
	public void myQrCodeShowsTheCodeTheServerGives() throws Exception {
		Backend.table("userqr").add(new String[]{"1", "UYE-77AB"});
		Host host = home("ahmet@kulup.example", "1");
		((GridView) host.top().findViewById(R.id.list)).performItemClick(null, 0, 0);
		host.until(() -> host.top() instanceof QrKodumCustomer && ((ImageView) host.top().findViewById(R.id.qr)).getDrawable() != null);
		Bitmap qr = ((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.qr)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are read row by row and decoded with ZXing to get the encoded
		// text.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals(StartMain.base64Encode("UYE-77AB"), text);
		assertTrue(host.top().findViewById(R.id.qr) instanceof TouchImageView);
	}

	/**
	 * A suggestion is stored with the user's full name, phone and email before the text, as the
	 * joined row shows.
	 */
	@Test
	public void aSuggestionIsStoredOnTheServer() {
		Host host = home("mehmet@kulup.example", "1");
		// Oneri is started directly with call_type "0" rather than from a menu.
		host.top().startActivity(new Intent(host.top(), Oneri.class).putExtra("call_type", "0"));
		host.until(() -> host.top() instanceof Oneri);
		host.top().findViewById(R.id.top_right).performClick();
		answer(host, "Uyarı", "Lütfen tüm alanları doldurun.");
		((EditText) host.top().findViewById(R.id.etUser)).setText("Kadıköy'de gece yarışı olsun.");
		host.top().findViewById(R.id.top_right).performClick();
		answer(host, "Teşekkürler", "Öneriniz için teşekkür ederiz.");
		assertEquals("Mehmet Kaya|(535) 777-8899|mehmet@kulup.example|Kadıköy'de gece yarışı olsun.", String.join("|", Backend.table("proposals").get(0)));
	}

	/**
	 * A help entry with an empty answer still appears in the list next to the entries already
	 * present.
	 */
	@Test
	public void helpListsTheEntriesAndARowOpensItsView() {
		Backend.table("help").add(new String[]{"Kask nerede?", "Kasklar resepsiyonda ödünç verilir."});
		Backend.table("help").add(new String[]{"Otopark var mı?", ""});
		Host host = profile("ayse@kulup.example");
		menu(host, 5);
		host.until(() -> host.top() instanceof Yardim && host.shows("Kask nerede?") && host.shows("Otopark var mı?"));
		assertTrue(host.shows("Şifremi unuttum"));
		ListView list = host.top().findViewById(R.id.list);
		// Child 3 is the visible row that, once tapped, must show the first seeded question with
		// its answer beneath it.
		list.getChildAt(3).performClick();
		host.settle();
		assertTrue(host.texts(), host.shows("Kask nerede?\nKasklar resepsiyonda ödünç verilir."));
	}

	//#### helpers

	private static int size(Drawable d) {
		// A non-square or non-bitmap drawable gives -1. For example, the uncropped 300×180 picture
		// yields -1, while a 180×180 crop yields 180.
		return d instanceof BitmapDrawable && d.getIntrinsicWidth() == d.getIntrinsicHeight() ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void assertColour(int c) {
		// The sum of the channel distances from (30, 140, 220) must stay under 24, which allows
		// small drift from compression or scaling. For example, (35, 135, 225) sums to 15 and
		// passes; the hex value is the failure message.
		assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 30) + Math.abs(Color.green(c) - 140) + Math.abs(Color.blue(c) - 220) < 24);
	}

	/** Waits for the message dialog with this title, checks its message and presses its first button. */
	private static void answer(Host host, String title, String message) {
		// The latest alert is polled until it is showing with this title. Concatenating with ""
		// turns a null title into "null" instead of throwing.
		host.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals("" + shadowOf(d).getTitle());
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, "" + shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Clicks the view showing exactly this text. */
	private static boolean press(View v, String text) {
		// A match returns true even when performClick reports no handler. The search is
		// depth-first, so the first matching view wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.performClick() || true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (press(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static USER saved() {
		// This reads the USER JSON from the "myPrefs" preferences in private mode. A missing key
		// gives null, which Gson turns into a null user.
		return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).getString("USER", null), USER.class);
	}

	/** Main's profile button. */
	private Host profile(String email) {
		// Main's top-left button opens the profile group. The helper returns only after SizeHome
		// is current and pending work has settled.
		Host host = home(email, "1");
		host.top().findViewById(R.id.top_left).performClick();
		host.until(() -> host.top() instanceof ParentProfil && current() instanceof SizeHome);
		host.settle();
		return host;
	}

	private static Activity current() {
		return ParentProfil.group.getLocalActivityManager().getCurrentActivity();
	}

	private static Drawable avatar() {
		// This is null until the avatar image has loaded.
		return ((ImageView) current().findViewById(R.id.img_avatar)).getDrawable();
	}

	private static void menu(Host host, int position) {
		// The clicks always go to SizeHome's list, even when another embedded screen is current,
		// with the position also passed as the row id.
		ListView list = ParentProfil.group.getLocalActivityManager().getActivity("SizeHome").findViewById(R.id.list);
		list.performItemClick(null, position, position);
		host.settle();
	}
}
