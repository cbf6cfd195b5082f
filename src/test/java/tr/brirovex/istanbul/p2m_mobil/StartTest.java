/*
 * Checks both ways the app starts: a fresh launch stays on the intro screen with its welcome and
 * start texts, while signing in through home() reaches Main with its menu tiles.
 */
package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

public class StartTest extends JobTest {

	@Test
	public void firstRunShowsTheIntroPagesThenASavedUserReachesTheHomeGrid() {
		Host first = Host.launch(StartMain.class);
		assertTrue(first.top() instanceof StartMain);
		assertTrue(first.texts(), first.shows("Hoş geldiniz") && first.shows("Başla"));

		Host host = home("ahmet@kulup.example", "1");
		assertTrue(host.top() instanceof Main);
		assertTrue(host.texts(), host.shows("Simülatörler") && host.shows("Mağaza"));
	}
}
