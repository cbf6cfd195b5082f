/*
 * Drives the simulators screen and the branch screens with seeded Backend rows, a location set on
 * the shadow LocationManager and intents caught in host.external. A branch row holds id, name,
 * address, phone, mail, image key, latitude, longitude and options, with "[--]" between options
 * and "[-]" between each option's name, count and image key. Lists are checked in adapter order,
 * which puts the branch nearest the set location first. The helpers find rows by the text they
 * show: texts() flattens a view's text views with a newline after each, and item() and row() match
 * on text plus newline.
 */
package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import tr.brirovex.classes.MainMenuItem;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.menus.Simulators;
import tr.brirovex.istanbul.p2m_mobil.app.menus.TabContact;
import tr.brirovex.istanbul.p2m_mobil.app.menus.TabContactContent;
import tr.brirovex.istanbul.p2m_mobil.app.menus.TabContactSub;

/**
 * Native graphics mode makes drawing into a Bitmap give real pixels, which centre() reads to tell
 * the loaded option image apart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BranchJobsTest extends JobTest {

	@Test
	public void simulatorsListsTheServersItemsAndARowOpensItsDetail() {
		// Inserted at index 0 so it precedes the seeded rows; the third field is HTML, expected in
		// the detail with its tags stripped.
		Backend.table("simulators").add(0, new String[]{"9", "Drift Simülatörü", "<p>Yeni <b>drift</b> kokpiti.</p>", "drift", "drift_b"});
		Host host = home("ahmet@kulup.example", "1");
		item((AdapterView<?>) host.top().findViewById(R.id.list), "Simülatörler");
		host.until(() -> host.top() instanceof Simulators && host.shows("Drift Simülatörü"));
		assertTrue(host.shows("Formula Simülatörü"));

		item((AdapterView<?>) host.top().findViewById(R.id.list), "Drift Simülatörü");
		host.until(() -> host.shows("Yeni drift kokpiti."));
		// The simulator detail is shown in a dialog over the list.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void branchesTabListsTheNearestFirstAndARowCallsRoutesMailsAndOpensOptions() {
		Backend.table("branches").add(new String[]{"7", "Gölbaşı Şubesi", "Haymana Yolu No:7 Gölbaşı/Ankara", "0312 484 00 11",
				"golbasi@kulup.example", "sube7", "39.7900", "32.8100", "Ralli Simülatörü[-]1[-]simulator2"});
		Host host = home("ahmet@kulup.example", "1");
		// The device is 0.01 degrees from the new branch in each axis, so it must head the list
		// before the seeded branches.
		locate(39.80, 32.80);
		branchTab(host, "Gölbaşı Şubesi");
		ListView list = host.top().findViewById(R.id.list);
		assertEquals("Gölbaşı Şubesi", title(list, 0));
		assertEquals("Çankaya Şubesi", title(list, 1));
		assertEquals("Beşiktaş Şubesi", title(list, 3));
		// a tap on the row itself opens no simulator's detail
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.step();
		assertFalse(host.texts(), host.shows("Formula Simülatörü"));

		// The dial URI drops the phone's spaces, and the route ends with the coordinates printed
		// to six decimals and the branch name in brackets.
		rowButtons(host, row(list, "Gölbaşı Şubesi"), "0312 484 00 11", "tel:03124840011", "daddr=39.790000,32.810000 (Gölbaşı Şubesi)",
				"golbasi@kulup.example");
		host.until(() -> host.top() instanceof TabContactContent);
		assertTrue(host.texts(), host.shows("Gölbaşı Şubesi") && host.shows("Ralli Simülatörü"));
	}

	@Test
	public void nearestBranchAsksForLocationShowsTheNearestOnTheMapAndMoreListsThemAll() {
		Backend.table("branches").add(new String[]{"8", "Berlin Şubesi", "Alexanderplatz 1 Berlin", "+49 30 1234", "berlin@kulup.example",
				"sube8", "52.5200", "13.4100", "GT Simülatörü[-]2[-]sim_gt"});
		Host host = home("ayse@kulup.example", "1");
		// Only the fix is set; the permission stays ungranted so the screen has to request it.
		locationAt(52.50, 13.40);
		TabContact tc = nearest(host);

		// the code asks for the fine location; the user allows it
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tc).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The grant is delivered by calling the callback with the request code the activity used.
		tc.onRequestPermissionsResult(shadowOf(tc).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
		host.until(() -> host.shows("Alexanderplatz 1 Berlin"));
		assertTrue(host.shows("En Yakın Şube") && host.shows("Berlin Şubesi"));
		List<Marker> markers = ((SupportMapFragment) tc.getSupportFragmentManager().findFragmentById(R.id.haritafragment1)).getMap().getMarkers();
		assertEquals(1, markers.size());
		// The single marker's title is the name and the address on two lines, placed at the row's
		// latitude.
		assertEquals("Berlin Şubesi\nAlexanderplatz 1 Berlin", markers.get(0).getTitle());
		assertEquals(52.52, markers.get(0).getPosition().latitude, 1e-9);

		// Spaces are removed and the leading "+" is kept, so "+49 30 1234" dials "tel:+49301234".
		rowButtons(host, tc.getWindow().getDecorView(), "+49 30 1234", "tel:+49301234", "daddr=52.520000,13.410000 (Berlin Şubesi)",
				"berlin@kulup.example");
		host.until(() -> host.top() instanceof TabContactContent && host.shows("GT Simülatörü"));
		Activity content = host.top();
		// Tapping the main view closes the options screen.
		content.findViewById(R.id.main).performClick();
		assertTrue(content.isFinishing());

		tc.findViewById(R.id.tv_more).performClick();
		host.until(() -> host.top() instanceof TabContactSub && host.shows("Tüm şubeler") && host.shows("Kadıköy Şubesi"));
		ListView list = host.top().findViewById(R.id.list);
		// The full list has the three seeded branches and the added one, nearest first.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Berlin Şubesi", title(list, 0));
		rowButtons(host, row(list, "Kadıköy Şubesi"), "0216 111 22 33", "tel:02161112233", "daddr=40.987000,29.026000 (Kadıköy Şubesi)",
				"kadikoy@kulup.example");
		host.until(() -> host.top() instanceof TabContactContent && host.shows("Ralli Simülatörü"));

		// back on the map, a reply without rows offers a retry instead of the branch shown before
		reply("get_branches_data_list", NO_ROWS);
		host.top().finish();
		host.until(() -> host.top() instanceof TabContactSub);
		host.top().finish();
		host.until(() -> host.top() == tc && host.shows(tc.getString(R.string.s18)));
	}

	@Test
	public void aBranchWithoutCoordinatesSaysItHasNoRoute() {
		// Empty latitude and longitude; the route button must then toast s_konum_yok in the list,
		// on the nearest-branch screen and in the full list.
		Backend.table("branches").add(new String[]{"7", "Ada Şubesi", "Nizam Cad. Büyükada", "0216 382 00 00", "ada@kulup.example", "sube7", "", "", ""});
		Host host = home("ahmet@kulup.example", "1");
		locate(0.01, 0.01);
		branchTab(host, "Ada Şubesi");
		noRoute(row(host.top().findViewById(R.id.list), "Ada Şubesi"));

		TabContact tc = nearest(host);
		host.until(() -> host.shows("Nizam Cad. Büyükada"));
		noRoute(tc.getWindow().getDecorView());
		tc.findViewById(R.id.tv_more).performClick();
		host.until(() -> host.top() instanceof TabContactSub && host.shows("Ada Şubesi"));
		noRoute(row(host.top().findViewById(R.id.list), "Ada Şubesi"));
	}

	@Test
	public void branchOptionsShowNameCountAndImageOverTheBlurredScreenAndTheBackdropCloses() {
		Backend.table("branches").add(new String[]{"9", "Alsancak Şubesi", "Kıbrıs Şehitleri Cad. No:3 Konak/İzmir", "0232 123 45 67",
				"alsancak@kulup.example", "sube9", "38.4370", "27.1430", "Drift Simülatörü[-]5[-]drift[--]VR Gözlüğü[-]2[-]vr"});
		Host host = home("mehmet@kulup.example", "2");
		locate(38.42, 27.14);
		branchTab(host, "Alsancak Şubesi");
		row(host.top().findViewById(R.id.list), "Alsancak Şubesi").findViewById(R.id.img_content).performClick();
		host.until(() -> host.top() instanceof TabContactContent);

		Activity content = host.top();
		ListView options = content.findViewById(R.id.list);
		host.until(() -> options.getChildCount() == 2);
		View drift = row(options, "Drift Simülatörü");
		// The count is a text view of its own, so texts() holds it followed by a newline.
		assertTrue(texts(drift).contains("5\n"));
		assertTrue(texts(row(options, "VR Gözlüğü")).contains("2\n"));
		// the option's image is the server's picture of "drift"
		int served = "drift.png".hashCode() & 0xFFFFFF | 0x303030 | 0xFF000000;
		ImageView img = drift.findViewById(R.id.img);
		// Awaited because the image arrives after the row is shown; until then centre() returns 0,
		// which the opaque expected colour never equals.
		host.until(() -> centre(img.getDrawable()) == served);
		// A LayerDrawable window background is what the test takes as the blurred screen behind
		// the options.
		assertTrue(content.getWindow().getDecorView().getBackground() instanceof LayerDrawable);

		content.findViewById(R.id.main).performClick();
		assertTrue(content.isFinishing());
		host.until(() -> host.top() != content);
	}

	@Test
	public void nearestBranchDeniedAndWithLocationOffOffersTheLocationSettings() {
		Host host = home("ahmet@kulup.example", "1");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off and the permission denied, the screen must go from the
		// permission dialog to the location-off dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TabContact tc = nearest(host);
		tc.onRequestPermissionsResult(shadowOf(tc).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
		host.until(() -> host.shows("İzin gerekli"));
		// The negative button of "İzin gerekli" leads on to "Konum servisi kapalı".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> host.shows("Konum servisi kapalı"));
		// The location-off dialog's tv_call opens the system location settings rather than a
		// dialer.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
		host.step();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, last(host).getAction());
	}

	//#### helpers

	/** The profile menu's nearest-branch entry, started as SizeHome starts it (its group ParentProfil does not start under the host). */
	private static TabContact nearest(Host host) {
		// Starts TabContact from the top activity with the matching menu entry's title, once per
		// matching entry.
		for (MainMenuItem m : Main.side_menus)
			if (m.getPref().equals("PRESENTMODALFORNEARESTBRANCHVIEW"))
				host.top().startActivity(new Intent(host.top(), TabContact.class).putExtra("title", m.getTitle()));
		host.until(() -> host.top() instanceof TabContact);
		return (TabContact) host.top();
	}

	/** From home, the simulators screen's branch tab, once it lists the branch. */
	private static void branchTab(Host host, String branch) {
		item((AdapterView<?>) host.top().findViewById(R.id.list), "Simülatörler");
		host.until(() -> host.top() instanceof Simulators && host.shows("Formula Simülatörü"));
		// radio2 switches the simulators screen to its branch tab.
		host.top().findViewById(R.id.radio2).performClick();
		host.until(() -> host.shows(branch));
	}

	/** A device at the given place: location allowed, GPS on with this fix. */
	private static void locate(double lat, double lon) {
		// Grants the permission before setting the fix, so screens use it without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationAt(lat, lon);
	}

	private static void locationAt(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time and set as GPS's last known location, with GPS
		// enabled.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The branch buttons of a row or screen: call dialog and dial, route, mail, then options. */
	private static void rowButtons(Host host, View row, String phone, String tel, String route, String mail) {
		// The phone button first shows a dialog with the number; its tv_call sends the dial intent
		// and closes the dialog.
		row.findViewById(R.id.img_tel).performClick();
		host.until(() -> host.shows(phone));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
		host.step();
		Intent dial = last(host);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getData().toString());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		row.findViewById(R.id.img_path).performClick();
		host.step();
		// Only the end of the route URI is checked, not its host or path.
		assertTrue(last(host).getData().toString(), last(host).getData().toString().endsWith(route));

		row.findViewById(R.id.img_mail).performClick();
		host.step();
		assertEquals(Intent.ACTION_SENDTO, last(host).getAction());
		// The mail goes as the first entry of EXTRA_EMAIL on an ACTION_SENDTO intent.
		assertEquals(mail, last(host).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Opens the options screen; callers wait for it themselves.
		row.findViewById(R.id.img_content).performClick();
	}

	private static void noRoute(View v) {
		// Reset so the toast read below is the one this click shows.
		ShadowToast.reset();
		v.findViewById(R.id.img_path).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_konum_yok), ShadowToast.getTextOfLatestToast());
	}

	private static Intent last(Host host) {
		// The newest intent the host caught; it fails when none was sent.
		return host.external.get(host.external.size() - 1);
	}

	/** Clicks the item of a list or grid that shows the text. */
	private static void item(AdapterView<?> v, String text) {
		// Each item's view is built fresh with getView(i, null, v), so items not yet on screen are
		// found too; the first whose text views include one ending in the text is clicked.
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			if (texts(row).contains(text + "\n")) {
				v.performItemClick(row, i, v.getAdapter().getItemId(i));
				return;
			}
		}
		// No match fails the test at once instead of waiting.
		throw new AssertionError("no item " + text);
	}

	/** The shown row of a list that holds the text. */
	private static View row(ListView list, String text) {
		// Unlike item(), only rows the list has laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	private static String title(ListView list, int position) {
		// Reads R.id.title from a freshly built view at that adapter position, so it checks the
		// adapter's order whatever is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Depth-first, each text view's text followed by a newline, which lets callers match a
		// whole text or a text's end with text plus "\n".
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static int centre(Drawable d) {
		// A missing or sizeless drawable yields 0, so a check waits until an image is set.
		if (d == null || d.getIntrinsicWidth() <= 0) return 0;
		// Drawn at its intrinsic size; the pixel at the middle of the bitmap is returned as ARGB.
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
