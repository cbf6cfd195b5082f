package tr.brirovex.istanbul.p2m_mobil;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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

	/** A reply in the server's envelope that holds no row. */
	protected static final String NO_ROWS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows></rows>";

	private final List<String> replies = new ArrayList<>();

	@Before
	public void server() {
		Backend.start();
		Backend.reset();
		APP.main_user = null;
	}

	@After
	public void unreply() {
		for (String path : replies) httpServer().removeContext(path);
	}

	/** From now on, till the test ends, the server answers the call (e.g. "get_help_list") with this body. */
	protected void reply(String call, String body) {
		String path = "/AMG/mobil/" + call + ".php";
		if (replies.remove(path)) httpServer().removeContext(path);
		httpServer().createContext(path, x -> {
			x.getRequestBody().readAllBytes();
			byte[] out = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		replies.add(path);
	}

	/** A reply of one row whose parts are these texts, Base64-encoded as the server sends them. */
	protected static String rowOf(String... parts) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows><row>");
		for (int i = 0; i < parts.length; i++)
			s.append("<part").append(i + 1).append('>').append(java.util.Base64.getEncoder().encodeToString(parts[i].getBytes(java.nio.charset.StandardCharsets.UTF_8)))
					.append("</part").append(i + 1).append('>');
		return s.append("</row></rows>").toString();
	}

	private static HttpServer httpServer() {
		return (HttpServer) System.getProperties().get("standin.server");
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
