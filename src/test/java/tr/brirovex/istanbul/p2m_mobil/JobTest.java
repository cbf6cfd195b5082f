package tr.brirovex.istanbul.p2m_mobil;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

/** Base of the job tests: the stand-in server on its seed data, and the app started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void server() {
		Backend.start();
		Backend.reset();
		APP.main_user = null;
	}

	/** The user a past login saved (id, e-mail, password, simulator type): the next start logs in and opens Main. */
	protected Host home(String email, String simType) {
		Host host = saved(email, simType);
		host.until(() -> host.top() instanceof Main);
		host.settle();
		return host;
	}

	/** As home(), for the screens that Main opens over itself at once (simulator type, self ad). */
	protected Host saved(String email, String simType) {
		for (String[] a : Backend.table("accounts"))
			if (a[3].equals(email)) {
				USER user = new USER();
				user.id = a[0];
				user.email = a[3];
				user.pass = a[5];
				user.sim_type = simType;
				user.sim_name = "";
				APP.main_user = user;
				RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit()
						.putString("USER", new Gson().toJson(user)).putString("welcome", "no").commit();
			}
		Host host = Host.launch(StartMain.class);
		host.until(() -> host.find(Main.class) != null);
		return host;
	}
}
