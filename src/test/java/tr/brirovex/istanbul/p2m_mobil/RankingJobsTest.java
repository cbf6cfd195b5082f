package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Klasman;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Klasman2;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Racer;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Statics;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Top10;

/**
 * Native graphics mode makes views really measure and draw, which the width, line-count,
 * screen-position and bitmap-size checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingJobsTest extends JobTest {

	@Test
	public void classificationListsBestLapsPerCategoryAndOpensTheRacer() {
		// Race 7 is a Drift race of sim type 1. Racer 3 wins at 1:19.000 (79 s) and racer 2 is
		// second at 1:20.500 (80.5 s), so classman() sorts racer 3's best lap first.
		Backend.table("races").add(new String[]{"7", "1", "Drift", "Drift Gecesi", "Hockenheim", "02.02.2025 20:00", "Kadıköy Şubesi", "x1", "araba1", "Kask", "<p>Drift</p>"});
		Backend.table("results").add(new String[]{"7", "3", "1", "1:19.000", "10:00.000"});
		Backend.table("results").add(new String[]{"7", "2", "2", "1:20.500", "10:05.000"});
		Host host = open("SEGUEFORCLASSMANS", Klasman.class);
		host.until(() -> host.shows("1:19.000"));
		// Row 0 holds the fastest best lap, and its name is racer 3's first name and surname
		// joined by name().
		assertEquals("Mehmet Kaya", cell(host, 0, R.id.tv_title2));
		assertEquals("1:21.450", cell(host, 2, R.id.tv_title4));
		// on the 320dp screen each value stands under its column title, the best lap whole on its line
		View root = host.top().getWindow().getDecorView();
		String[][] columns = {{"Pist", "Hockenheim"}, {"Yarışçı", "Mehmet Kaya"}, {"Tarih", "02.02.2025 20:00"}, {"En İyi Tur", "1:19.000"}};
		// Each column title and its value must start at the same x on screen, so values line up
		// under the titles sent in the reply's third part.
		for (String[] c : columns)
			assertEquals(c[1], at(root, c[0])[0], at(root, c[1])[0]);
		TextView best = (TextView) Host.find(root, "1:19.000");
		// The best-lap text must end inside the root's width and take one line, so it is neither
		// clipped nor wrapped.
		assertTrue(at(root, "1:19.000")[0] + best.getWidth() <= root.getWidth() && best.getLineCount() == 1);
		assertTrue(host.texts(), host.shows("Hockenheim") && host.shows("Mehmet Kaya") && host.shows("En İyi Tur") && host.shows("Drift"));
		// The Drift tab reloads with that category and results() keeps only Drift races, so Monza
		// must go and racer 2's 1:20.500 row must appear.
		tap(host, "Drift");
		host.until(() -> !host.shows("Monza") && host.shows("1:20.500"));
		// Tapping a lap cell reaches the row's click listener, which must open the Racer screen
		// for that row's racer.
		tap(host, "1:19.000");
		host.until(() -> host.top() instanceof Racer && host.shows("Mehmet Kaya"));
	}

	@Test
	public void rankedListOrdersRacersByPointsAndOpensTheRacer() {
		// Account 9 gets two wins. With no category, classman() ranks every user by totals(null),
		// so her summed points must put her row first.
		Backend.table("accounts").add(new String[]{"9", "Zeynep", "Ak", "zeynep@kulup.example", "", "999999", "Bursa", "zeynep", "Kadın", "Almanya", "Ok", ""});
		Backend.table("results").add(new String[]{"5", "9", "1", "3:00.000", "18:00.000"});
		Backend.table("results").add(new String[]{"6", "9", "1", "1:40.000", "90:00.000"});
		Host host = home("ahmet@kulup.example", "1");
		// Klasman2 is started straight by intent, and its title comes from the baslik extra, which
		// is why Sıralama must be shown.
		host.find(Main.class).startActivity(new Intent(host.top(), Klasman2.class).putExtra("baslik", "Sıralama"));
		host.until(() -> host.top() instanceof Klasman2 && host.shows("Zeynep Ak"));
		assertEquals("Zeynep Ak", cell(host, 0, R.id.title2));
		assertTrue(host.texts(), host.shows("Sıralama") && host.shows("100") && host.shows("Ahmet Yılmaz"));
		tap(host, "Zeynep Ak");
		host.until(() -> host.top() instanceof Racer && host.shows("Zeynep Ak") && host.shows("Almanya"));
	}

	@Test
	public void statisticsListTheUsersRacesAndOpenTheDetailDialog() {
		// This Drift race has multiplier x2 and gift Kupa. The signed-in user (id 1) is third at
		// 1:19.000 and racer 3 wins at 1:18.500.
		Backend.table("races").add(new String[]{"7", "1", "Drift", "Drift Gecesi", "Hockenheim", "02.02.2025 20:00", "Moda Salonu", "x2", "araba1", "Kupa", "<p>Drift tarihi</p>"});
		Backend.table("results").add(new String[]{"7", "3", "1", "1:18.500", "10:00.000"});
		Backend.table("results").add(new String[]{"7", "1", "3", "1:19.000", "10:05.000"});
		Host host = open("SEGUEFORRACESLIST", Statics.class);
		host.until(() -> host.shows("Hockenheim"));
		assertTrue(host.texts(), host.shows("Monza") && host.shows("Sıra") && host.shows("Drift"));
		tap(host, "Dayanıklılık");
		host.until(() -> !host.shows("Monza") && host.shows("Spa"));
		tap(host, "Drift");
		host.until(() -> !host.shows("Spa") && host.shows("Hockenheim"));
		tap(host, "Hockenheim");
		host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The race's fastest lap is the smaller of 78.5 s and 79 s, so 1:18.500. Süre is the
		// user's own 10:05.000, and Yer comes from the race row.
		for (String t : new String[]{"En Hızlı Tur", "Drift Gecesi", "Kupa", "1:19.000", "1:18.500", "Ahmet Yılmaz",
				"Yer", "Moda Salonu", "Katılımcı", "Süre", "10:05.000"})
			assertTrue(t + " not in " + host.texts(), host.shows(t));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Puan is SCORE[2], 15 for third place, times the x2 multiplier, giving 30.
		String[][] labelled = {{"Sıra", "3"}, {"En İyi Tur", "1:19.000"}, {"En Hızlı Tur", "1:18.500"}, {"Puan", "30"}, {"Hediye", "Kupa"}};
		for (String[] l : labelled) {
			int[] label = at(dialog, l[0]), value = at(dialog, l[1]);
			View v = Host.find(dialog, l[0]);
			// A value counts as labelled when it sits directly under its label (same x, y just
			// past the label's height) or on the same row to its right with a gap narrower than
			// the label.
			boolean under = label[0] == value[0] && value[1] == label[1] + v.getHeight();
			boolean beside = label[1] == value[1] && value[0] - label[0] - v.getWidth() < v.getWidth() && value[0] >= label[0] + v.getWidth();
			assertTrue(l[1] + " apart from " + l[0], under || beside);
		}
		// The race HTML stays hidden in the WebView until the more row is clicked, and then it is
		// loaded with the race's description.
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.tv_extra);
		assertEquals(View.GONE, web.getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.lay_more).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Drift tarihi"));
	}

	@Test
	public void statisticsRowsStillOpenAfterAFailedReloadAndWithShortInformation() {
		Host host = open("SEGUEFORRACESLIST", Statics.class);
		host.until(() -> host.shows("Monza"));
		// the next category fails to load; with its retry cancelled, the rows shown still open
		reply("get_races_data_list", "fail");
		tap(host, "Dayanıklılık");
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Cancelling the retry alert keeps the rows loaded before, and tapping one must still open
		// its detail dialog.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		tap(host, "Monza");
		host.until(() -> host.shows("En Hızlı Tur"));
		ShadowDialog.getLatestDialog().dismiss();

		// a row whose information holds only its first pieces
		reply("get_races_data_list", rowOf("9[#]Istanbul Park[#]2[#]01.03.2025 20:00[#]1:30.000[#]Sıra[-]En İyi Tur[#][#]Yer=Tuzla Salonu",
				"Pist[#]Sıra[#]Tarih[#]En İyi Tur", "İstatistikler[#]http://backend.example/AMG/img/istatistik_baslik.png", "General"));
		// Switching to the General tab sends the request that receives this reply.
		tap(host, "General");
		host.until(() -> host.shows("Istanbul Park"));
		tap(host, "Istanbul Park");
		host.until(() -> host.shows("Tuzla Salonu"));
		assertTrue(host.texts(), host.shows("En İyi Tur"));
	}

	@Test
	public void top10ShowsTheLeadersAndPinsTheUsersOwnEntry() {
		// Race 7 has multiplier x100, so places 1 to 10 score 2500 down to 100 for the ten seeded
		// pilots.
		Backend.table("races").add(new String[]{"7", "1", "Sprint", "Yüzler Kupası", "Monaco", "02.02.2025 20:00", "Kadıköy Şubesi", "x100", "araba1", "Kask", ""});
		for (int i = 0; i < 10; i++) {
			Backend.table("accounts").add(new String[]{"" + (10 + i), "Pilot" + i, "Hızlı", "p" + i + "@kulup.example", "", "999999", "Bursa", "p", "Erkek", "Türkiye", "Nick" + i, ""});
			Backend.table("results").add(new String[]{"7", "" + (10 + i), "" + (i + 1), "1:30.000", "20:00.000"});
		}
		Host host = open("SEGUEFORTOP10LIST", Top10.class);
		// Pilot0 wins: SCORE[0] is 25, and 25 × 100 = 2500.
		host.until(() -> host.shows("Pilot0 Hızlı") && host.shows("2500"));
		// Only the first ten of the points order are sent, so Mehmet Kaya must not be listed.
		assertTrue(host.texts(), host.shows("Takma Ad") && host.shows("Nick0") && !host.shows("Mehmet Kaya"));
		// The user's own entry is matched over the whole points order and sent apart, so it shows
		// even outside the top ten; 12 is its 1-based rank.
		View mine = host.top().findViewById(R.id.lay_my_result);
		host.until(() -> mine.getVisibility() == View.VISIBLE);
		assertEquals("12", ((TextView) mine.findViewById(R.id.title1_my)).getText().toString());
		assertTrue(host.texts(), host.shows("Ahmet Yılmaz") && host.shows("61"));
		tap(host, "Pilot0 Hızlı");
		// Opening a leader loads the Racer profile, whose status text is the points followed by
		// puan.
		host.until(() -> host.top() instanceof Racer && host.shows("Pilot0 Hızlı") && host.shows("2500 puan"));
	}

	@Test
	public void ownProfileShowsTheCurrentNameAndRecord() {
		// Renaming the first account after seeding checks that the profile shows the live name
		// from the accounts table.
		Backend.table("accounts").get(0)[1] = "Ahmet Can";
		Backend.table("results").add(new String[]{"5", "1", "1", "3:05.000", "18:00.000"});
		Host host = open("SEGUEFORUSERPROFILEDETAILS", Racer.class);
		host.until(() -> host.shows("Ahmet Can Yılmaz"));
		// Usta Pilot is the status profile() gives to totals of 50 points or more.
		for (String t : new String[]{"Profilim", "Türkiye", "Usta Pilot", "129 puan", "Galibiyet", "Podyum", "Genel Sıra"})
			assertTrue(t + " not in " + host.texts(), host.shows(t));
		ListView list = host.top().findViewById(R.id.list);
		// The first detail pair is Yarış, the count of the user's results, including the win added
		// above.
		assertEquals("4", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.det_value)).getText().toString());
	}

	@Test
	public void shareSendsTheScreensPictureThroughTheFileProvider() throws Exception {
		Host host = open("SEGUEFORUSERPROFILEDETAILS", Racer.class);
		host.until(() -> host.shows("Ahmet Yılmaz"));
		Racer racer = (Racer) host.top();
		tap(host, "Paylaş");
		// Paylaş first asks for storage permission, and no chooser may be sent before it is
		// granted.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(racer).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(host.external.stream().noneMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction())));
		// Granting through the activity callback lets the share go on.
		racer.onRequestPermissionsResult(shadowOf(racer).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		View root = racer.getWindow().getDecorView();
		Bitmap shot = shared(host, "Profilim");
		// The shared picture must cover the whole window, the same size as the decor view.
		assertEquals(root.getWidth() + "x" + root.getHeight(), shot.getWidth() + "x" + shot.getHeight());

		// the race detail dialog shares its scrolled content
		Host stats = open("SEGUEFORRACESLIST", Statics.class);
		stats.until(() -> stats.shows("Monza"));
		tap(stats, "Monza");
		stats.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// For the race dialog the picture is the scroll view's child, so its size is the full
		// scrolled content rather than the visible part.
		View content = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sv)).getChildAt(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.top_right).performClick();
		shot = shared(stats, "İstatistikler");
		assertEquals(content.getWidth() + "x" + content.getHeight(), shot.getWidth() + "x" + shot.getHeight());
	}

	//#### helpers

	private Host open(String pref, Class<?> screen) {
		// Logs in, clicks the grid tile whose menu item pref contains the key, and waits for that
		// screen class to come to the front; grid child i is taken as menu item i.
		Host host = home("ahmet@kulup.example", "1");
		Main main = host.find(Main.class);
		GridView grid = main.findViewById(R.id.list);
		for (int i = 0; i < main.menuItems.size(); i++)
			if (main.menuItems.get(i).getPref().contains(pref)) grid.performItemClick(grid.getChildAt(i), i, i);
		host.until(() -> screen.isInstance(host.top()));
		return host;
	}

	private static String cell(Host host, int row, int id) {
		// The row is built through the adapter with no recycled view, so rows read the same
		// whether or not they are laid out on screen.
		ListView list = host.top().findViewById(R.id.list);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The picture of the chooser sent last, read back through the FileProvider. */
	private Bitmap shared(Host host, String title) throws Exception {
		// The last intent sent out of the app must be the chooser. Its wrapped send intent carries
		// text ending in the screen title and a content URI of the app's provider.
		host.until(() -> Intent.ACTION_CHOOSER.equals(host.external.get(host.external.size() - 1).getAction()));
		Intent chooser = host.external.get(host.external.size() - 1);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + title));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("tr.brirovex.istanbul.p2m_mobil.provider", uri.getAuthority());
		// Reading the URI through the content resolver checks that the provider serves the saved
		// picture.
		try (InputStream in = host.top().getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Clicks the nearest clickable view around the visible text. */
	private void tap(Host host, String text) {
		View v = Host.find(host.top().getWindow().getDecorView(), text);
		assertTrue(text + " not on " + host.texts(), v != null);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		host.step();
	}

	/** Where the visible view showing exactly this text stands on the screen. */
	private static int[] at(View root, String text) {
		View v = Host.find(root, text);
		assertTrue(text + " not shown", v != null);
		int[] p = new int[2];
		// The result holds x then y, in screen pixels.
		v.getLocationOnScreen(p);
		return p;
	}
}
