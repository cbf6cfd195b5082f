package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;
import tr.brirovex.istanbul.p2m_mobil.app.user.Login;
import tr.brirovex.istanbul.p2m_mobil.app.user.NewUser;
import tr.brirovex.istanbul.p2m_mobil.app.user.PasswordRecovery;

/** Launch, first run, sign-up, login (e-mail, saved user, Facebook) and password recovery, from StartMain. */
public class AccountJobsTest extends JobTest {

	/**
	 * Split with limit -1 so the trailing "|" keeps an empty twelfth field; index 0 is the id, 3
	 * the mail that account() matches and 5 the password that the login and saved-user tests use
	 * or change.
	 */
	private static final String NEW_ACCOUNT = "9|Zeynep|Ak|zeynep@kulup.example|(536) 222-3344|zey789|Bursa|zeynep|Kadın|Türkiye|Ceylan|";

	@Test
	public void launchOpensRepairOrUpdateAndRetriesWithoutServer() {
		// A non-empty maintenance text wins over everything else: StartMain must land on Repair
		// and show that exact text.
		Backend.setting("maintenance", "Pist bakımı: 18:00'e kadar kapalıyız.");
		Host repair = Host.launch(StartMain.class);
		assertTrue(repair.top() instanceof Repair);
		assertTrue(repair.texts(), repair.shows("Pist bakımı: 18:00'e kadar kapalıyız."));

		// With maintenance cleared, a version setting of "2.3" is expected to count as newer than
		// this app and open UpdateApp, while "1.0" lets the start go on.
		Backend.setting("maintenance", "");
		Backend.setting("version", "2.3");
		assertTrue(Host.launch(StartMain.class).top() instanceof UpdateApp);

		Backend.setting("version", "1.0");
		// The original probe address is kept so the retry below and the finally block can both put
		// it back.
		String online = APP.online;
		APP.online = "http://backend.example:81/check_con.php"; // nothing listens there
		try {
			Host host = Host.launch(StartMain.class);
			// The failed probe must show the three strings s17, s18 and s15 together; host.texts()
			// is the assertion message, so a failure lists what was on screen.
			assertTrue(host.texts(), host.shows(str(R.string.s17)) && host.shows(str(R.string.s18)) && host.shows(str(R.string.s15)));
			// Restored before the positive button is pressed, so the retry that button starts
			// reaches the server and the start goes on.
			APP.online = online;
			button(AlertDialog.BUTTON_POSITIVE);
			host.until(() -> host.shows("Hoş geldiniz"));
		} finally {
			APP.online = online;
		}
	}

	@Test
	public void firstRunPagesTheServersIntroAndTheLastStartOpensSignUp() {
		// One added intro row; startSignUp checks that the pager has a page per row and that only
		// the last page offers the start button.
		Backend.table("intro").add(new String[]{"Yeni sezon", "Sezon kayıtları açıldı."});
		Host host = Host.launch(StartMain.class);
		startSignUp(host);
	}

	@Test
	@Config(qualifiers = "tr") // the app's language: the agreement page without _en
	public void signUpCreatesTheAccountAndReachesHome() throws Exception {
		Backend.table("countries").add(new String[]{"3", "Azerbaycan", "bayrak_az"});
		Backend.table("cities").add(new String[]{"3", "Bakü"});
		Backend.setting("agreement", "<html><body>Kulüp sözleşmesi 2024</body></html>");
		Host host = Host.launch(StartMain.class);
		NewUser a = startSignUp(host);
		ViewPager pager = (ViewPager) a.findViewById(R.id.jazzy_pager);

		// The agreement page is loaded from APP.path plus a fixed file name, and fetching that URL
		// must return the "agreement" setting byte for byte, so the web view shows the server's
		// text.
		String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(APP.path + "/privacy_policies/user_agreements.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("<html><body>Kulüp sözleşmesi 2024</body></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// next() clicks the tv_positive found beside the given field, so passing the web view
		// advances the agreement page.
		next(a, R.id.webView1);
		assertEquals(1, pager.getCurrentItem());

		// Typed in lower case; the account row checked below must hold it capitalised.
		type(a, R.id.et_name, "elif");
		type(a, R.id.et_surname, "Şahin");
		type(a, R.id.et_nickname, "Yıldırım");
		next(a, R.id.et_name);
		assertEquals(2, pager.getCurrentItem());

		type(a, R.id.et_mail, "elif@kulup.example");
		type(a, R.id.et_tel, "(537) 555-6677");
		type(a, R.id.et_pass, "elif2024");
		next(a, R.id.et_mail);
		// The move to page 3 is awaited with until, while the first two moves are asserted right
		// after the click.
		host.until(() -> pager.getCurrentItem() == 3);

		// The country page lists the seeded country; picking it leads to the city page, where the
		// seeded city moves the pager to page 5 at once.
		click(host, "Azerbaycan");
		host.until(() -> pager.getCurrentItem() == 4);
		click(host, "Bakü");
		assertEquals(5, pager.getCurrentItem());

		a.findViewById(R.id.tv_complete).performClick();
		host.until(() -> host.find(Main.class) != null);
		String[] u = account("elif@kulup.example");
		assertNotNull(u);
		// Row fields 1, 2, 4, 5, 6, 9 and 10 are name, surname, phone, password, city, country and
		// nickname; the country is stored by name, not by the id "3".
		assertEquals("Elif|Şahin|(537) 555-6677|elif2024|Bakü|Azerbaycan|Yıldırım",
				String.join("|", u[1], u[2], u[4], u[5], u[6], u[9], u[10]));
		// The signed-in user must be the new row, and its JSON under "USER" must hold the mail, so
		// the next start can read it back.
		assertEquals(u[0], APP.main_user.id);
		assertTrue(prefs().getString("USER", "").contains("elif@kulup.example"));
	}

	@Test
	public void signUpPagesShowTheirChecks() {
		// The seeded account makes its mail already taken, which the server check at the end of
		// this test reports.
		Backend.table("accounts").add(NEW_ACCOUNT.split("\\|", -1));
		Host host = Host.launch(StartMain.class);
		NewUser a = startSignUp(host);
		next(a, R.id.webView1);

		// Page one checks run in order: empty name gives s50, a digit in the name s160, a digit in
		// the surname s159.
		next(a, R.id.et_name);
		dialog(host, R.string.s50);
		type(a, R.id.et_name, "Ali2");
		type(a, R.id.et_surname, "Veli");
		type(a, R.id.et_nickname, "Hız");
		next(a, R.id.et_name);
		dialog(host, R.string.s160);
		type(a, R.id.et_name, "Ali");
		type(a, R.id.et_surname, "Veli3");
		next(a, R.id.et_name);
		dialog(host, R.string.s159);
		type(a, R.id.et_surname, "Veli");
		next(a, R.id.et_name);

		// Page two checks in order: bad mail s158, then phone s156, then a five-character password
		// s48.
		type(a, R.id.et_mail, "ali@");
		type(a, R.id.et_tel, "(537) 555-6677");
		type(a, R.id.et_pass, "ali123");
		next(a, R.id.et_mail);
		dialog(host, R.string.s158);
		type(a, R.id.et_mail, "zeynep@kulup.example");
		// This number fits the "(ddd) ddd-dddd" pattern of APP.isPhoneNumberValid yet is still
		// refused with s156, so the page checks more than that pattern.
		type(a, R.id.et_tel, "(437) 555-6677");
		next(a, R.id.et_mail);
		dialog(host, R.string.s156);
		type(a, R.id.et_tel, "(537) 555-6677");
		type(a, R.id.et_pass, "ali12");
		next(a, R.id.et_mail);
		dialog(host, R.string.s48);
		type(a, R.id.et_pass, "ali123");
		next(a, R.id.et_mail);
		// Only after every local check passes does the taken mail come back, shown as the mail
		// followed by s177, and the pager stays on page 2.
		host.until(() -> host.shows("zeynep@kulup.example" + str(R.string.s177)));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.jazzy_pager)).getCurrentItem());
	}

	@Test
	public void loginWithMailAndPasswordReachesHomeAndSavesTheUser() {
		Backend.table("accounts").add(NEW_ACCOUNT.split("\\|", -1));
		Host host = loginScreen();
		Login login = (Login) host.top();

		// Login checks in order: empty fields s50, a mail without a full domain s46, empty
		// password s48, then the server's own message for a wrong password.
		login.findViewById(R.id.btnLogin).performClick();
		dialog(host, R.string.s50);
		type(login, R.id.et_mail, "zeynep@kulup");
		type(login, R.id.et_pass, "zey789");
		login.findViewById(R.id.btnLogin).performClick();
		dialog(host, R.string.s46);
		type(login, R.id.et_mail, "zeynep@kulup.example");
		type(login, R.id.et_pass, "");
		login.findViewById(R.id.btnLogin).performClick();
		dialog(host, R.string.s48);
		type(login, R.id.et_pass, "yanlis1");
		login.findViewById(R.id.btnLogin).performClick();
		host.until(() -> host.shows("E-posta adresi ya da şifre hatalı."));
		button(AlertDialog.BUTTON_POSITIVE);

		type(login, R.id.et_pass, "zey789");
		login.findViewById(R.id.btnLogin).performClick();
		host.until(() -> host.find(Main.class) != null);
		assertEquals("9", APP.main_user.id);
		assertTrue(prefs().getString("USER", "").contains("zeynep@kulup.example"));
	}

	@Test
	public void savedUserLogsInSilentlyWithTheServersRecordUnlessItsPasswordChanged() {
		Backend.table("accounts").add(NEW_ACCOUNT.split("\\|", -1));
		// The second argument of home ends up as the user's sim_type, and the nick is the server
		// record's, not a typed one.
		Host host = home("zeynep@kulup.example", "2");
		assertNull(host.find(Login.class));
		assertEquals("Ceylan", APP.main_user.nick);
		assertEquals("2", APP.main_user.sim_type);

		// account() returns the backend's row itself, so this write changes the stored password
		// the next silent login is checked against.
		account("zeynep@kulup.example")[5] = "yeni456";
		APP.main_user = null;
		((APP) RuntimeEnvironment.getApplication()).onCreate(); // the next start reads the saved user
		Host next = Host.launch(StartMain.class);
		assertTrue(next.top() instanceof Login);
		assertNull(APP.main_user);
		// A refused silent login must sign the user out fully: no user in memory and no "USER"
		// entry left.
		assertNull(prefs().getString("USER", null));
	}

	@Test
	public void facebookLoginCreatesTheAccountAndReachesHome() {
		// The social login must add exactly one account row; its field 11 holds the numeric id
		// that the service returned for the test user.
		int before = Backend.table("accounts").size();
		Host host = loginScreen();
		host.touch("Facebook ile giriş");
		host.until(() -> host.find(Main.class) != null);
		assertEquals(before + 1, Backend.table("accounts").size());
		String[] u = account("deneme.surucu@example.com");
		assertEquals("Deneme|Surucu|100000000000001", String.join("|", u[1], u[2], u[11]));
		assertEquals(u[0], APP.main_user.id);
	}

	@Test
	public void passwordRecoveryAnswersKnownAndUnknownMail() {
		Backend.table("accounts").add(NEW_ACCOUNT.split("\\|", -1));
		Host host = loginScreen();
		Login login = (Login) host.top();
		login.findViewById(R.id.tv_forget).performClick();
		host.until(() -> host.top() instanceof PasswordRecovery);
		PasswordRecovery r = (PasswordRecovery) host.top();

		type(r, R.id.et_mail, "kimse@kulup.example");
		r.findViewById(R.id.btnLogin).performClick();
		// An unknown mail shows the server's text under title s53, and closing it leaves the
		// recovery screen open for another try.
		host.until(() -> host.shows("Bu e-posta adresiyle kayıtlı bir hesap bulunamadı."));
		assertTrue(host.shows(str(R.string.s53)));
		button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(r.isFinishing());

		type(r, R.id.et_mail, "zeynep@kulup.example");
		r.findViewById(R.id.btnLogin).performClick();
		// A known mail shows title s52, and closing that dialog returns to Login.
		host.until(() -> host.shows("Şifre yenileme bilgileri e-posta adresinize gönderildi."));
		assertTrue(host.shows(str(R.string.s52)));
		button(AlertDialog.BUTTON_POSITIVE);
		host.until(() -> host.top() instanceof Login);
	}

	//#### helpers

	/** A start after a past sign-up with no saved user: StartMain opens Login. */
	private static Host loginScreen() {
		// Writing "no" under "welcome" makes StartMain skip the intro pager; commit() writes
		// synchronously, so the value is there before launch.
		prefs().edit().putString("welcome", "no").commit();
		Host host = Host.launch(StartMain.class);
		assertTrue(host.texts(), host.top() instanceof Login);
		return host;
	}

	/** The intro pager of a first run, with every server page; its last page's start button opens NewUser. */
	private NewUser startSignUp(Host host) {
		// The intro pager lives in the latest shown dialog, not in the top activity.
		ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.jazzy_pager);
		int n = Backend.table("intro").size();
		assertEquals(n, pager.getAdapter().getCount());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.indicator).isShown());
		String last = Backend.table("intro").get(n - 1)[0];
		assertTrue(host.texts(), host.shows(last));
		pager.setCurrentItem(n - 1);
		// The page is the parent of the text view showing the last row's title.
		View page = (View) find(pager, last).getParent();
		// Only pages the pager has created are checked; of those, lay_basla may be visible on the
		// last page alone.
		for (int i = 0; i < pager.getChildCount(); i++)
			assertEquals(pager.getChildAt(i) == page, pager.getChildAt(i).findViewById(R.id.lay_basla).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.lay_basla).performClick();
		host.until(() -> host.top() instanceof NewUser);
		return (NewUser) host.top();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Same file and mode as APP.onCreate reads, so tests see and change what the app stores.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0);
	}

	private static String[] account(String mail) {
		// Linear scan on field 3; null when no row has that mail.
		for (String[] a : Backend.table("accounts")) if (a[3].equals(mail)) return a;
		return null;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The "next" button of the sign-up page holding the view. */
	private static void next(android.app.Activity a, int fieldId) {
		((View) a.findViewById(fieldId).getParent()).findViewById(R.id.tv_positive).performClick();
	}

	/** Asserts the message dialog is shown, then closes it. */
	private static void dialog(Host host, int message) {
		host.until(() -> host.shows(str(message)));
		button(AlertDialog.BUTTON_POSITIVE);
	}

	private static void button(int which) {
		// Presses a button of the most recently shown alert dialog, whichever screen opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	private static void click(Host host, String text) {
		// Waits until a text view with the text is shown in the top activity, then clicks its
		// parent instead of the text view itself.
		host.until(() -> find(host.top().getWindow().getDecorView(), text) != null);
		((View) find(host.top().getWindow().getDecorView(), text).getParent()).performClick();
	}

	private static TextView find(View v, String text) {
		// Depth-first in child order, returning the first match; contentEquals compares
		// characters, so styled text matches its plain form.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}
}
