package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import tr.brirovex.classes.SimTypeItem;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.SelfAd;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Klasman;
import tr.brirovex.istanbul.p2m_mobil.app.menus.News;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Racer;
import tr.brirovex.istanbul.p2m_mobil.app.menus.SimType;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Simulators;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Statics;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Top10;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Web;
import tr.brirovex.istanbul.p2m_mobil.app.menus.YarisTakvimi;
import tr.brirovex.istanbul.p2m_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.p2m_mobil.app.profile.QrKodumCustomer;
import tr.brirovex.istanbul.p2m_mobil.app.profile.SizeHome;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.PromosyonHome;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.Store;

public class HomeJobsTest extends JobTest {

	/** Job 1: init_scr's grid, slider and the video; each grid item starts its screen with Main's extras. */
	@Test
	public void homeShowsTheServersGridAndSliderAndEachItemOpensItsScreen() {
		// Renames grid item 1, so seeing this title proves the grid is built from the server's
		// menu rows.
		Backend.table("menu").get(1)[1] = "Simülatör Salonu";
		// Inserted first, this row counts toward the three slider entries asserted below, and its
		// second part is the text expected on screen.
		Backend.table("slider").add(0, new String[]{"Bahar kupası", "Kayıtlar açıldı", "slider3"});
		Host host = home("ayse@kulup.example", "2");
		Main main = (Main) host.top();
		assertTrue(host.texts(), host.shows("Simülatör Salonu") && host.shows("Kayıtlar açıldı"));
		assertEquals(3, main.slider.size());
		assertEquals(0x7f070001, R.raw.video);
		VideoView video = main.findViewById(R.id.cropTextureView);
		// The video URI names the raw resource by its number, so the last path segment is parsed
		// back to an id and checked to be of type raw.
		Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
		assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.video, uri.toString());
		assertEquals("raw", main.getResources().getResourceTypeName(Integer.parseInt(uri.getLastPathSegment())));

		AdapterView<?> grid = main.findViewById(R.id.list);
		assertEquals(9, grid.getCount());
		Class<?>[] screens = {QrKodumCustomer.class, Simulators.class, PromosyonHome.class, Store.class, Racer.class,
				Statics.class, YarisTakvimi.class, Top10.class, Klasman.class};
		// Grid position i, menu row i and screens[i] line up, so the grid keeps the table's order.
		for (int i = 0; i < screens.length; i++) {
			// A null view is enough because the click listener is driven by position and id alone.
			grid.performItemClick(null, i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			shadowOf(main).getNextStartedActivityForResult(); // the same start, listed twice; the host starts neither
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Resolving proves each target is declared in the manifest, not just named.
			assertNotNull(main.getPackageManager().resolveActivity(started, 0));
			String title = Backend.table("menu").get(i)[1];
			switch (i) {
				case 0: assertEquals("0", started.getStringExtra("call_type")); break;
				case 1: assertEquals("2", started.getStringExtra("call_type")); break;
				case 2: assertEquals(title, started.getStringExtra("baslik")); assertEquals("0", started.getStringExtra("call_type")); break;
				// Store is started with no extras at all, not even an empty bundle.
				case 3: assertNull(started.getExtras()); break;
				case 4: assertEquals(title, started.getStringExtra("baslik")); assertEquals("2", started.getStringExtra("user")); break;
				default: assertEquals(title, started.getStringExtra("baslik"));
			}
		}
	}

	/** Job 2: the self ad the server sends, then its gift dialog, then the grid. */
	@Test
	public void selfAdThenGiftDialogThenTheGrid() {
		// The separators split each setting into parts, and the test checks only the second part
		// of each on screen.
		Backend.setting("ad", "Hafta sonu indirimi[#]Tüm simülatörlerde %30");
		Backend.setting("gift", "Sürpriz hediye[-]Şubede bir içecek bizden[-]Harika[-]Sonra");
		Host host = saved("ahmet@kulup.example", "1");
		host.until(() -> host.top() instanceof SelfAd);
		assertTrue(host.texts(), host.shows("Tüm simülatörlerde %30"));
		host.top().findViewById(R.id.tv_close).performClick();
		host.until(() -> host.top() instanceof Main && host.shows("Şubede bir içecek bizden"));
		// While the gift dialog is up, the grid item titled "Mağaza" is not yet shown; it appears
		// only after the dialog's second button closes it.
		assertFalse(host.shows("Mağaza"));
		Dialog gift = ShadowDialog.getLatestDialog();
		gift.findViewById(R.id.gift_btn2).performClick();
		host.until(() -> host.shows("Mağaza"));
		assertFalse(gift.isShowing());
	}

	/** Job 3: each social icon, tapped on its word, opens Web on the link of this load. */
	@Test
	public void socialIconsOpenTheServersLinks() {
		// Keys name both the settings and the link suffixes, and titles are the exact words
		// touched, index for index.
		String[] keys = {"facebook", "twitter", "instagram"}, titles = {"Facebook", "Twitter", "Instagram"};
		for (String k : keys) Backend.setting(k, "http://social.example/kulup_" + k);
		Host host = home("ahmet@kulup.example", "1");
		for (int i = 0; i < 3; i++) {
			// Host.touch throws if no visible view shows exactly this word, so each icon's label
			// is checked too.
			host.touch(titles[i]);
			host.until(() -> host.top() instanceof Web);
			assertEquals("http://social.example/kulup_" + keys[i], host.top().getIntent().getStringExtra("link"));
			assertTrue(host.texts(), host.shows(titles[i]));
			// Closing Web lets Host.step pop it and resume Main before the next icon.
			host.top().findViewById(R.id.top_left).performClick();
			host.until(() -> host.top() instanceof Main);
		}
	}

	/** Job 4: with no type chosen the chooser opens on every resume; the chosen type is saved, titles home and stops it. */
	@Test
	public void choosingASimulatorTypeSavesItAndTitlesHome() {
		// A fourth type makes the chooser's count four; choosing position 3 must save this row's
		// second field "7" as sim_type and its third, "Drift", as sim_name.
		Backend.table("simtypes").add(new String[]{"4", "7", "Drift", "sim_drift", "Drift simülatörü"});
		// Type "0" means none is chosen, so Main opens the chooser at once.
		Host host = saved("mehmet@kulup.example", "0");
		host.until(() -> host.top() instanceof SimType && types(host).getCount() == 4);
		Activity first = host.top();
		// Finishing the chooser without a choice resumes Main, which must open a fresh chooser,
		// hence the check that the top screen is a new one.
		first.finish();
		host.until(() -> host.top() instanceof SimType && host.top() != first && types(host).getCount() == 4);
		types(host).performItemClick(null, 3, 3);
		host.until(() -> host.top() instanceof Main);
		// Settling lets the home title pick up the new type name before it is checked.
		host.settle();
		assertTrue(host.texts(), host.top() instanceof Main && host.shows("Drift"));
		USER saved = new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).getString("USER", ""), USER.class);
		assertEquals("7", saved.sim_type);
		assertEquals("Drift", saved.sim_name);

		// Reopening the chooser shows the saved choice marked "1" and the others "0".
		host.top().findViewById(R.id.top_right).performClick();
		host.until(() -> host.top() instanceof SimType && types(host).getCount() == 4);
		assertEquals("1", ((SimTypeItem) types(host).getItemAtPosition(3)).getSelected());
		assertEquals("0", ((SimTypeItem) types(host).getItemAtPosition(0)).getSelected());
	}

	private static AdapterView<?> types(Host host) {
		// Reads whichever screen is on top when called, so it follows the chooser across
		// reopenings.
		return host.top().findViewById(R.id.list);
	}

	/** Job 5: a slider page opens the news list; a row opens its detail. */
	@Test
	public void sliderOpensTheNewsAndARowItsDetail() {
		// The new story becomes list row 2; its HTML body's text must show on the detail screen.
		Backend.table("news").add(new String[]{"3", "20.01.2025", "Drift gecesi", "<p>Cuma akşamı drift yarışı var.</p>", "haber3", "haber3_banner"});
		Host host = home("ahmet@kulup.example", "1");
		// The first pager child is kept and clicked again after Main resumes.
		View page = ((android.view.ViewGroup) host.top().findViewById(R.id.pager)).getChildAt(0);
		page.performClick();
		host.until(() -> host.top() instanceof News && host.shows("Drift gecesi"));
		AdapterView<?> list = host.top().findViewById(R.id.list);
		list.performItemClick(null, 2, 2);
		host.until(() -> host.shows("Cuma akşamı drift yarışı var."));

		// a reply without rows is an empty list
		reply("get_race_news_data_list", NO_ROWS);
		// The override applies from here on, so the second News load reads the empty reply.
		host.top().finish();
		host.until(() -> host.top() instanceof Main);
		page.performClick();
		// Waiting for an adapter means the count is read only after the reply has been handled.
		host.until(() -> host.top() instanceof News && ((AdapterView<?>) host.top().findViewById(R.id.list)).getAdapter() != null);
		assertEquals(0, ((AdapterView<?>) host.top().findViewById(R.id.list)).getAdapter().getCount());
	}

	/** Job 6: the profile button opens the group on SizeHome; the group's RESULT_OK (its logout) closes Main. */
	@Test
	public void profileGroupOpensOnSizeHomeAndItsOkClosesMain() throws Exception {
		// The edited name must show in the profile with the seed surname after it.
		Backend.table("accounts").get(1)[1] = "Ayşegül";
		Host host = home("ayse@kulup.example", "1");
		Main main = (Main) host.top();
		main.findViewById(R.id.top_left).performClick();
		host.until(() -> host.top() instanceof ParentProfil);
		ParentProfil group = (ParentProfil) host.top();
		// The group's LocalActivityManager holds SizeHome as its current screen.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof SizeHome);
		assertTrue(host.texts(), host.shows("Ayşegül Demir"));
		AdapterView<?> menu = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list);
		menu.performItemClick(null, 8, 8);
		// The logout dialog keeps its confirm button in a field named "positive"; clicking it
		// finishes the child, Host.step then finishes the group and hands its result to Main.
		View logout = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "positive");
		logout.performClick();
		host.until(() -> host.find(Main.class) == null);
		assertTrue(main.isFinishing() && group.isFinishing());
	}

	/** A home load the server fails offers a retry; the retry builds the grid from the mended data. */
	@Test
	public void aFailedHomeLoadIsRetriedIntoTheGrid() {
		// A menu row with two fields, against the five set later, makes the home load fail and
		// raise the s16 retry alert.
		Backend.table("menu").add(0, new String[]{"10", "Drift Arenası"});
		Host host = saved("ahmet@kulup.example", "1");
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(host.texts(), host.shows(host.top().getString(R.string.s16)) && !host.shows("Mağaza"));
		Backend.table("menu").set(0, new String[]{"10", "Drift Arenası", "m_drift", "SEGUEFORTOP10LIST", "0"});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The retried load shows both the mended row and a seed title.
		host.until(() -> host.shows("Drift Arenası") && host.shows("Simülatörler"));
	}
}
