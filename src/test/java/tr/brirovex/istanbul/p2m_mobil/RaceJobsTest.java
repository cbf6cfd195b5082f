/*
 * Robolectric tests of the race calendar and the race detail. calendar() logs in with a sim type
 * and opens the grid entry whose pref is SEGUEFORRACEDEADLINES. detail() taps a race by its title
 * and waits for the counts to load. confirm() presses a detail button and then the matching text
 * in its confirm dialog. closeMessage() waits for the server's reply and closes it, which also
 * closes the detail. The calendar reloads on every resume, so after each join or leave the test
 * opens the detail again to read the new counts.
 */
package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import tr.brirovex.classes.TakvimItem;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.menus.YarisTakvimi;
import tr.brirovex.istanbul.p2m_mobil.app.menus.YarisTakvimiSub;

/**
 * Native graphics mode lets the header image be decoded into a real drawable.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaceJobsTest extends JobTest {

	/**
	 * This race has id 7, which a later test removes by matching r[0]. Only a user logged in with
	 * sim type 3 lists it.
	 */
	private static final String[] GT_RACE = {"7", "3", "Sprint", "GT Gece Kupası", "Istanbul Park", "02.02.2031 20:00", "Kartal Şubesi", "x3", "araba4", "Kupa", "<p>GT yarışı</p>"};

	@Test
	public void calendarListsTheRacesOfTheUsersSimTypeWithItsHeaderImage() {
		Backend.table("races").add(GT_RACE);
		Host host = calendar("ayse@kulup.example", "3");
		assertTrue(host.texts(), host.shows("GT Gece Kupası") && host.shows("Kartal Şubesi") && host.shows("02.02.2031 20:00") && host.shows("x3"));
		// Races seeded for other sim types must not be listed.
		assertFalse(host.texts(), host.shows("Kış Kupası 2. Ayak") || host.shows("Ralli Finali"));
		ImageView header = host.top().findViewById(R.id.img);
		host.until(() -> header.getDrawable() != null);
	}

	@Test
	public void raceDetailShowsTheParticipantsTheCountsAndTheUsersOwnState() {
		// The two participant rows give the race one racer and one spectator, the spectator being
		// the logged-in user, as the counts and the dialog lines below confirm.
		Backend.table("participants").add(new String[]{"6", "3", "1"});
		Backend.table("participants").add(new String[]{"6", "1", "2"});
		Host host = detail(calendar("ahmet@kulup.example", "1"), "Bahar Dayanıklılığı");
		assertEquals("1", text(host, R.id.racer_count));
		assertEquals("1", text(host, R.id.spec_count));
		// a spectator: the racer button is closed, the spectator button offers leaving
		assertFalse(host.top().findViewById(R.id.lay_race).isEnabled());
		assertEquals(host.top().getString(R.string.s232), text(host, R.id.spec_action));
		// The participants dialog lists each person's name followed by their role on the next
		// line.
		host.top().findViewById(R.id.race_list).performClick();
		host.until(() -> shown().contains("Mehmet Kaya\nYarışçı\n") && shown().contains("Ahmet Yılmaz\nİzleyici\n"));
	}

	@Test
	public void joiningAsRacerThenLeavingChangesTheParticipantsOnTheNextLoad() {
		Host host = detail(calendar("mehmet@kulup.example", "1"), "Bahar Dayanıklılığı");
		assertEquals("0", text(host, R.id.racer_count));

		// Joining closes the detail. It is reopened so that the reload can show the racer count at
		// 1 and the button changed to leaving.
		confirm(host, R.id.lay_race, R.string.s230);
		closeMessage(host, "Yarışa yarışçı olarak katıldınız.");
		detail(host, "Bahar Dayanıklılığı");
		assertEquals("1", text(host, R.id.racer_count));
		assertEquals(host.top().getString(R.string.s232), text(host, R.id.race_action));
		assertFalse(host.top().findViewById(R.id.lay_spec).isEnabled());
		host.top().findViewById(R.id.race_list).performClick();
		host.until(() -> shown().contains("Mehmet Kaya\nYarışçı\n"));
		// The participants dialog is dismissed, so that the next confirm dialog becomes the latest
		// one.
		ShadowDialog.getLatestDialog().dismiss();

		confirm(host, R.id.lay_race, R.string.s232);
		closeMessage(host, "Yarıştan ayrıldınız.");
		detail(host, "Bahar Dayanıklılığı");
		assertEquals("0", text(host, R.id.racer_count));
		assertEquals(host.top().getString(R.string.s230), text(host, R.id.race_action));
	}

	@Test
	public void joiningAsSpectatorCountsTheUserAndARefusalOffersRetry() {
		Backend.table("races").add(GT_RACE);
		Host host = detail(calendar("ayse@kulup.example", "3"), "GT Gece Kupası");
		confirm(host, R.id.lay_spec, R.string.s234);
		closeMessage(host, "Yarışa izleyici olarak katıldınız.");
		detail(host, "GT Gece Kupası");
		assertEquals("1", text(host, R.id.spec_count));
		assertFalse(host.top().findViewById(R.id.lay_race).isEnabled());

		// the race is gone from the server before the user leaves: the message comes with a retry button
		Backend.table("races").removeIf(r -> r[0].equals("7"));
		confirm(host, R.id.lay_spec, R.string.s232);
		host.until(() -> host.shows("Yarış bulunamadı."));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.top().getString(R.string.s18), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(host.top() instanceof YarisTakvimiSub);
	}

	//#### helpers

	private Host calendar(String email, String simType) {
		Host host = home(email, simType);
		AdapterView<?> grid = host.top().findViewById(R.id.list);
		int pos = 0;
		while (!((Main) host.top()).menuItems.get(pos).getPref().equals("SEGUEFORRACEDEADLINES")) pos++;
		grid.performItemClick(null, pos, pos);
		return loaded(host);
	}

	/** Waits for the calendar's load (it reloads on every resume). */
	private static Host loaded(Host host) {
		// The list is ready once the s1 loading text is gone and an adapter is set.
		host.until(() -> host.top() instanceof YarisTakvimi && !host.shows(host.top().getString(R.string.s1))
				&& ((AdapterView<?>) host.top().findViewById(R.id.list)).getAdapter() != null);
		return host;
	}

	/** From the calendar (reloaded on resume), a tap on the race's row; waits for the detail's load. */
	private Host detail(Host host, String title) {
		loaded(host);
		AdapterView<?> list = host.top().findViewById(R.id.list);
		int pos = position(list, title);
		list.performItemClick(null, pos, pos);
		// An empty racer_count means the detail has not yet received its data.
		host.until(() -> host.top() instanceof YarisTakvimiSub && !text(host, R.id.racer_count).isEmpty());
		return host;
	}

	private static int position(AdapterView<?> list, String title) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((TakvimItem) a.getItem(i)).getRace_title().equals(title)) return i;
		// A title not in the list fails the test instead of tapping a wrong row.
		throw new AssertionError("no race " + title);
	}

	/** A button of the detail, then the positive text of its confirm dialog. */
	private static void confirm(Host host, int button, int positive) {
		host.top().findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView last = null;
		// Every TextView in the dialog is scanned, and the last one matching the positive text is
		// clicked. A dialog without that text ends in a NullPointerException.
		for (TextView t : texts(d.getWindow().getDecorView(), new java.util.ArrayList<>()))
			if (t.getText().toString().equals(host.top().getString(positive))) last = t;
		last.performClick();
	}

	/** The server's message, then its button, which closes the detail. */
	private static void closeMessage(Host host, String message) {
		host.until(() -> host.shows(message));
		// The positive button closes the message, and the test waits until the calendar is back on
		// top.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> host.top() instanceof YarisTakvimi);
	}

	private static java.util.List<TextView> texts(View v, java.util.List<TextView> out) {
		// Button subclasses TextView, so buttons are collected too, in depth-first order.
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The texts of the latest dialog (the participant list). */
	private static String shown() {
		StringBuilder sb = new StringBuilder();
		for (TextView t : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new java.util.ArrayList<>()))
			sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	private static String text(Host host, int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}
}
