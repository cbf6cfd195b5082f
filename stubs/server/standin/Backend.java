// Stands in for the app's PHP backend (http://backend.example/AMG/...): a small JDK HTTP server on
// port 80 of the address stubs/hosts gives backend.example (127.0.0.1) that answers every call of ../shared/PROTOCOL.md on its own data, seeded from
// stubs/backend-data.txt, and draws the placeholder images it lists.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

	static final String IMG = "http://backend.example/AMG/img/", UP = "http://backend.example/AMG/uploads/";
	static final int[] SCORE = {25, 18, 15, 12, 10, 8, 6, 4, 2, 1};
	private static HttpServer server;
	private static final Map<String, List<String[]>> data = new HashMap<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static int uploaded;

	//#### public API

	/**
	 * Binds port 80 of backend.example's address and loads the seed data; later calls do nothing. Each Robolectric
	 * sandbox (e.g. a test class in native graphics mode) loads its own copy of this class: its start() stops the
	 * server of the copy that holds the port (kept in the system properties) and binds its own.
	 */
	public static synchronized void start() {
		Object running = System.getProperties().get("standin.Backend.server");
		if (server != null && running == server) return;
		if (running instanceof HttpServer) ((HttpServer) running).stop(0);
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("backend.example"), 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.getProperties().put("standin.Backend.server", server);
		server.createContext("/", Backend::serve);
		// started from a daemon thread, so the server's threads are daemons and do not keep the JVM alive
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reloads the seed data, dropping every change (accounts, participants, scans, uploads ...). */
	public static synchronized void reset() {
		data.clear();
		uploads.clear();
		List<String[]> cur = null;
		try {
			for (String l : Files.readAllLines(Paths.get("stubs/backend-data.txt"), UTF_8)) {
				if (l.isBlank() || l.startsWith("#")) continue;
				if (l.startsWith("[")) cur = table(l.substring(1, l.indexOf(']')));
				else cur.add(l.split("\\|", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The live rows of a table (created empty if missing). */
	public static synchronized List<String[]> table(String name) {
		return data.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public static synchronized String setting(String key) {
		String[] r = find("settings", 0, key);
		return r == null || r.length < 2 ? "" : r[1];
	}

	public static synchronized void setting(String key, String value) {
		String[] r = find("settings", 0, key);
		if (r == null) table("settings").add(new String[]{key, value});
		else r[1] = value;
	}

	//#### http

	private static void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "text/xml; charset=UTF-8";
		byte[] in = x.getRequestBody().readAllBytes(), out = null;
		int code = 200;
		try {
			synchronized (Backend.class) {
				if (path.endsWith("/check_con.php")) {
					type = "text/plain";
					out = "ONLINE".getBytes(UTF_8);
				} else if (path.startsWith("/AMG/img/")) {
					type = "image/png";
					out = png(path.substring(9));
				} else if (path.startsWith("/AMG/uploads/")) {
					type = "image/jpeg";
					out = uploads.get(path.substring(13));
				} else if (path.equals("/AMG/mobil/privacy_policies/user_agreements.html") || path.equals("/AMG/mobil/privacy_policies/user_agreements_en.html")) {
					type = "text/html; charset=UTF-8";
					out = setting(path.endsWith("_en.html") ? "agreement_en" : "agreement").getBytes(UTF_8);
				} else if (path.equals("/AMG/mobil/account_panel/change_pofile_image.php")) {
					out = upload(x.getRequestHeaders().getFirst("Content-Type"), in).getBytes(UTF_8);
				} else if (path.startsWith("/AMG/mobil/") && path.endsWith(".php")) {
					String[] r = call(path.substring(11, path.length() - 4), form(in));
					if (r != null) out = xml(true, r).getBytes(UTF_8);
				}
			}
			if (out == null) code = 404;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		if (code != 200) out = new byte[0];
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** Form fields paramN: URL-decoded, then MIME Base64 of UTF-8. */
	static Map<String, String> form(byte[] in) {
		Map<String, String> p = new HashMap<>();
		for (String kv : new String(in, UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8),
					new String(Base64.getMimeDecoder().decode(URLDecoder.decode(kv.substring(i + 1), UTF_8)), UTF_8));
		}
		return p;
	}

	/** The reply envelope: XML declaration, one root, one row, partN = Base64 of UTF-8 (or raw text). */
	static String xml(boolean b64, String... parts) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows><row>");
		for (int i = 0; i < parts.length; i++) {
			String v = parts[i] == null ? "" : parts[i];
			v = b64 ? Base64.getEncoder().encodeToString(v.getBytes(UTF_8)) : v.replace("&", "&amp;").replace("<", "&lt;");
			s.append("<part").append(i + 1).append('>').append(v).append("</part").append(i + 1).append('>');
		}
		return s.append("</row></rows>").toString();
	}

	/** A 48x48 solid PNG whose colour comes from the name. */
	static byte[] png(String name) throws IOException {
		BufferedImage b = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int c = name.hashCode() & 0xFFFFFF | 0x303030;
		for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) b.setRGB(x, y, c);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	/** §2.26: multipart parts "image" (file) and "userId" (plain text); the reply parts are raw. */
	static String upload(String ct, byte[] in) {
		String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : new String(in, ISO_8859_1).split(Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (m.find()) parts.put(m.group(1), part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1));
		}
		String[] u = parts.containsKey("userId") ? user(new String(parts.get("userId"), UTF_8).trim()) : null;
		if (u == null || parts.get("image") == null) return xml(false, "FAIL", "", "");
		String name = "u" + u[0] + "_" + (++uploaded) + ".jpg";
		uploads.put(name, parts.get("image"));
		u[7] = UP + name;
		return xml(false, "OK", "", u[7]);
	}

	//#### endpoints (POST /AMG/mobil/<name>.php)

	static String[] call(String name, Map<String, String> m) {
		String[] a = new String[24];
		for (int i = 0; i < a.length; i++) a[i] = m.getOrDefault("param" + i, "");
		String[] u;
		switch (name) {
			case "get_intro_screen_items":
				// country records picked: id, name, flag (getId() = f0)
				return new String[]{list("intro", "[##]", r -> f(r[0], r[1])), list("countries", "[##]", r -> f(r[0], r[1], img(r[2]))),
						setting("maintenance"), setting("version")};
			case "account_panel/login":
				u = account(a[1]);
				if (u != null && !a[2].isEmpty() && u[5].equals(a[2])) return new String[]{"OK", "", rec(u), ""};
				return new String[]{"FAIL", "E-posta adresi ya da şifre hatalı.", "", ""};
			case "account_panel/login_with_social_media":
				// an unknown Facebook id and e-mail get a new account without password; its photo is our placeholder, not p5
				u = a[1].isEmpty() ? null : find("accounts", 11, a[1]);
				if (u == null) u = account(a[2]);
				if (u == null) u = newAccount(a[3], a[4], a[2], "", "", "", "profil", "", "", "", a[1]);
				u[11] = a[1];
				return new String[]{"OK", "", rec(u)};
			case "account_panel/check_account_exist":
				return account(a[1]) == null ? new String[]{"OK", ""} : new String[]{"FAIL", "Bu e-posta adresi kullanılıyor."};
			case "get_cities_list":
				return new String[]{cities(a[1])};
			case "get_cities_list_via_country_name":
				return new String[]{cities(countryId(a[1]))};
			case "account_panel/new_account":
				if (account(a[3]) != null) return new String[]{"FAIL", "Bu e-posta adresiyle kayıtlı bir hesap var.", "", ""};
				u = newAccount(a[1], a[2], a[3], a[5], a[4], a[6], "profil", "", a[20], a[21], "");
				return new String[]{"OK", "ok", "", rec(u)};
			case "account_panel/password_recovery":
				// nothing changes on the server; only the answer differs
				return account(a[1]) != null ? new String[]{"OK", "Şifre yenileme bilgileri e-posta adresinize gönderildi."}
						: new String[]{"FAIL", "Bu e-posta adresiyle kayıtlı bir hesap bulunamadı."};
			case "init_scr": {
				String uid = a[1];
				// part4 (self ad) is the "ad" setting as given; slider records picked: name, description, image
				return new String[]{"", setting("gift"), "", setting("ad"),
						list("menu", "[##]", r -> f(r[0], r[1], img(r[2]), r[3], r[4])), cities(countryId(a[6])), setting("mail"), "",
						list("slider", "[##]", r -> f(r[0], r[1], img(r[2]))), f(setting("facebook"), setting("twitter"), setting("instagram")),
						list("countries", "[#]", r -> r[1]),
						list("sidemenu", "[##]", r -> f(r[0], r[1], img(r[2]), r[3], r[3].equals("PRESENTMODALFORNOTIFICATIONVIEW") ? "" + notes(uid).size() : r[4])),
						"", ""};
			}
			case "get_race_simulator_type_list":
				// record fields picked: id, type (f1, the sim_type value), title, image, description
				return new String[]{list("simtypes", "[##]", r -> f(r[0], r[1], r[2], img(r[3]), r[4])), setting("simtype_desc")};
			case "get_race_classman_list":
				return classman(a);
			case "get_races_data_list":
				return stats(a);
			case "get_race_top10_data_list": {
				List<Map.Entry<String, Double>> t = totals(a[5]);
				List<String> rows = new ArrayList<>();
				String mine = "";
				for (int i = 0; i < t.size(); i++) {
					u = user(t.get(i).getKey());
					// orderNumber is the 1-based rank, as shown
					String row = f(u[0], name(u), u[10], num(t.get(i).getValue()), img(u[7]), "" + (i + 1), flag(u[9]));
					if (i < 10) rows.add(row);
					if (u[0].equals(a[2])) mine = row;
				}
				return new String[]{String.join("[##]", rows), f("Top 10", img("top10_baslik")), f("Yarışçı", "Takma Ad", "Puan"), mine};
			}
			case "get_user_profile_details":
				return profile(a);
			case "get_race_news_data_list":
				return new String[]{list("news", "[##]", r -> f(r[0], r[1], r[2], r[3], img(r[4]), img(r[5])))};
			case "get_simulators_and_games_data_list":
				// record fields picked: id, title, description (HTML), image, banner
				return new String[]{list("simulators", "[##]", r -> f(r[0], r[1], r[2], img(r[3]), img(r[4])))};
			case "get_branches_data_list":
				return branches(a);
			case "get_race_calendar_data_list": {
				// the calendar holds the races of the sim type that have no results yet
				String uid = a[2];
				return new String[]{list("races", "[##]", r -> !r[1].equals(a[5]) || find("results", 0, r[0]) != null ? null
						: f(r[0], r[3], img(r[8]), r[5], img(new String[]{"durum_acik", "durum_yarisci", "durum_izleyici"}[state(r[0], uid)]), r[7], r[6], r[10])),
						f("Yarış Takvimi", img("takvim_baslik"))};
			}
			case "get_race_deadline_participants": {
				List<String> rows = new ArrayList<>();
				int[] n = new int[3];
				for (String[] q : table("participants")) {
					if (!q[0].equals(a[1]) || (u = user(q[1])) == null) continue;
					n[q[2].equals("1") ? 1 : 2]++;
					rows.add(f(u[0], name(u), img(u[7]), flag(u[9]), q[2].equals("1") ? "Yarışçı" : "İzleyici", num(points(u[0])), q[2]));
				}
				return new String[]{String.join("[##]", rows), "" + n[1], "" + n[2], "" + state(a[1], a[2])};
			}
			case "add_participant_to_race":
				if (find("races", 0, a[1]) == null || user(a[2]) == null) return new String[]{"FAIL", "Yarış bulunamadı."};
				table("participants").removeIf(q -> q[0].equals(a[1]) && q[1].equals(a[2]));
				if (a[3].equals("1") || a[3].equals("2")) table("participants").add(new String[]{a[1], a[2], a[3]});
				return new String[]{"OK", a[3].equals("1") ? "Yarışa yarışçı olarak katıldınız." : a[3].equals("2") ? "Yarışa izleyici olarak katıldınız." : "Yarıştan ayrıldınız."};
			case "get_notifications": {
				// record fields picked: id, title, text, date
				List<String> rows = new ArrayList<>();
				for (String[] r : notes(a[1])) rows.add(f(r[0], r[2], r[3], r[4]));
				return new String[]{String.join("[##]", rows)};
			}
			case "remove_notification":
				return table("notifications").removeIf(r -> r[0].equals(a[2]) && r[1].equals(a[1])) ? new String[]{"OK", ""}
						: new String[]{"FAIL", "Bildirim bulunamadı."};
			case "account_panel/change_password":
				u = user(a[1]);
				if (u == null || !u[5].equals(a[2]) || a[3].isEmpty()) return new String[]{"FAIL", "Mevcut şifreniz hatalı."};
				u[5] = a[3];
				return new String[]{"OK", "Şifreniz değiştirildi."};
			case "account_panel/change_account_settings":
				u = user(a[7]);
				if (u == null) return new String[]{"FAIL", "Kullanıcı bulunamadı."};
				u[1] = a[1];
				u[2] = a[2];
				u[4] = a[4];
				u[9] = a[5];
				u[6] = a[6];
				return new String[]{"OK", "Bilgileriniz güncellendi."};
			case "account_panel/set_user_qrcode": {
				if (user(a[1]) == null) return new String[]{"FAIL", "Kullanıcı bulunamadı.", ""};
				String[] q = find("userqr", 0, a[1]);
				// the code is plain text recorded per user ("UYE-<id>")
				if (q == null) table("userqr").add(q = new String[]{a[1], "UYE-" + a[1]});
				return new String[]{"OK", "", q[1]};
			}
			case "get_help_list":
				return new String[]{list("help", "[##]", r -> f(r[0], r[1]))};
			case "account_panel/send_proposal":
				table("proposals").add(new String[]{a[1], a[2], a[3], a[4]});
				return new String[]{"OK", "Öneriniz için teşekkür ederiz."};
			case "account_panel/get_stickers_count": {
				int n = stickers(a[1]), goal = (int) dbl(setting("sticker_goal"), 8);
				// the gift pop-up shows while the user's stickers reach the goal
				return new String[]{"" + n, img(setting("sticker_image")), setting("sticker_desc"), n >= goal ? "YES" : "NO",
						setting("sticker_gift"), n + " / " + goal};
			}
			case "account_panel/check_scanned_qrcode":
				// a listed code counts once per user
				if (user(a[1]) != null && find("qrcodes", 0, a[2]) != null
						&& table("scans").stream().noneMatch(r -> r[0].equals(a[2]) && r[1].equals(a[1]))) {
					table("scans").add(new String[]{a[2], a[1]});
					return new String[]{"OK", "Çıkartmanız eklendi."};
				}
				return new String[]{"FAIL", "Bu kod geçersiz ya da daha önce kullanılmış."};
			case "account_panel/get_gifts_or_promotions":
				// part3/part4: the user's sticker count and race points
				return new String[]{list("gifts", "[##]", r -> r[1].isEmpty() || r[1].equals(a[1]) ? f(r[0], r[2], r[3], r[4], r[5], r[6], r[7]) : null),
						"", "" + stickers(a[1]), num(points(a[1]))};
			case "get_online_store_data_list":
				// part2/part3: the user's sticker count and race points
				return new String[]{list("store", "[##]", r -> f(r[0], r[1], r[2], r[3], img(r[4]), img(r[5]), img(r[6]), r[7])),
						"" + stickers(a[1]), num(points(a[1]))};
		}
		return null;
	}

	/** §2.11. p1 "" (Klasman2): ranked list by points; else the best lap of each racer in the category. */
	static String[] classman(String[] a) {
		List<String> rows = new ArrayList<>();
		if (a[1].isEmpty()) {
			// Klasman2 rows: id, name, order, points, photo, flag; all sim types (no p5)
			List<Map.Entry<String, Double>> t = totals(null);
			for (int i = 0; i < t.size(); i++) {
				String[] u = user(t.get(i).getKey());
				rows.add(f(u[0], name(u), "" + (i + 1), num(t.get(i).getValue()), img(u[7]), flag(u[9])));
			}
		} else {
			Map<String, String[][]> best = new LinkedHashMap<>();
			for (String[][] p : results(a[5], a[1])) {
				String[][] b = best.get(p[0][1]);
				if (user(p[0][1]) != null && (b == null || lap(p[0][3]) < lap(b[0][3]))) best.put(p[0][1], p);
			}
			List<String[][]> l = new ArrayList<>(best.values());
			l.sort(Comparator.comparingDouble(p -> lap(p[0][3])));
			for (String[][] p : l) rows.add(f(p[0][1], p[1][4], name(user(p[0][1])), p[1][5], p[0][3]));
		}
		// tag part2 = [title, header image], tag part3 = the 4 column titles (Klasman reads them crosswise)
		return new String[]{String.join("[##]", rows), f("Klasman", img("klasman_baslik")), f("Pist", "Yarışçı", "Tarih", "En İyi Tur"), tabs(a[4])};
	}

	/** §2.12: the user's results in the category and sim type. */
	static String[] stats(String[] a) {
		List<String> rows = new ArrayList<>();
		String[] u = user(a[2]);
		for (String[][] p : results(a[5], a[1])) {
			String[] res = p[0], race = p[1];
			if (u == null || !res[1].equals(u[0])) continue;
			int n = 0;
			String top = "";
			for (String[] o : table("results"))
				if (o[0].equals(race[0])) {
					n++;
					if (top.isEmpty() || lap(o[3]) < lap(top)) top = o[3];
				}
			// pist info pieces: 3 labels, race title, driver photo, flag, track, points, gift, position, best lap, race's best lap
			rows.add(f(race[0], race[4], res[2], race[5], res[3],
					String.join("[-]", "Sıra", "En İyi Tur", "En Hızlı Tur", race[3], img(u[7]), flag(u[9]), race[4], num(points(res, race)), race[9], res[2], res[3], top),
					race[10], String.join("[-]", "Yarış=" + race[3], "Tarih=" + race[5], "Yer=" + race[6], "Katılımcı=" + n, "Süre=" + res[4])));
		}
		return new String[]{String.join("[##]", rows), f("Pist", "Sıra", "Tarih", "En İyi Tur"), f("İstatistikler", img("istatistik_baslik")), tabs(a[4])};
	}

	/** §2.14: name, country, status, photo, flag, helmet, details, status text, image of the viewer's sim type. */
	static String[] profile(String[] a) {
		String[] u = user(a[1]);
		if (u == null) return new String[]{"", "", "", "", "", "", "", "", ""};
		int n = 0, w = 0, pod = 0;
		String best = "";
		for (String[][] p : results(null, null))
			if (p[0][1].equals(u[0])) {
				int pos = (int) dbl(p[0][2], 99);
				n++;
				if (pos == 1) w++;
				if (pos <= 3) pod++;
				if (best.isEmpty() || lap(p[0][3]) < lap(best)) best = p[0][3];
			}
		double pts = points(u[0]);
		String rank = "-";
		List<Map.Entry<String, Double>> t = totals(null);
		for (int i = 0; i < t.size(); i++) if (t.get(i).getKey().equals(u[0])) rank = "" + (i + 1);
		String[] st = find("simtypes", 1, a[4]);
		// status picked from the total points, status text = the points
		String det = String.join("[##]", f("Yarış", "" + n), f("Galibiyet", "" + w), f("Podyum", "" + pod), f("Toplam Puan", num(pts)),
				f("Genel Sıra", rank), f("En İyi Tur", best.isEmpty() ? "-" : best));
		return new String[]{name(u), u[9], pts >= 50 ? "Usta Pilot" : pts >= 20 ? "Pilot" : "Çaylak", img(u[7]), flag(u[9]), img("kask"), det,
				num(pts) + " puan", st == null ? "" : img(st[3])};
	}

	/** §2.17: the p4 nearest branches to p2/p3 (p4 read as the most to list), nearest first. */
	static String[] branches(String[] a) {
		double la = dbl(a[2], 0), lo = dbl(a[3], 0);
		TreeMap<Double, String> near = new TreeMap<>();
		for (String[] r : table("branches")) {
			double d = km(la, lo, dbl(r[6], 0), dbl(r[7], 0));
			// record fields picked: id, name, address, phone, mail, image, lat, lon, distance, options (name[-]count[-]image)
			near.put(d + near.size() * 1e-9, f(r[0], r[1], r[2], r[3], r[4], img(r[5]), r[6], r[7], String.format(Locale.ROOT, "%.1f km", d), opts(r[8])));
		}
		List<String> l = new ArrayList<>(near.values());
		return new String[]{String.join("[##]", l.subList(0, Math.min(l.size(), (int) dbl(a[4], 1e6))))};
	}

	//#### helpers

	static String[] find(String t, int col, String v) {
		for (String[] r : table(t)) if (r.length > col && r[col].equals(v)) return r;
		return null;
	}

	static String list(String t, String sep, Function<String[], String> fn) {
		List<String> o = new ArrayList<>();
		for (String[] r : table(t)) {
			String s = fn.apply(r);
			if (s != null) o.add(s);
		}
		return String.join(sep, o);
	}

	static String f(String... v) {
		return String.join("[#]", v);
	}

	static String img(String n) {
		return n == null || n.isEmpty() || n.startsWith("http") ? (n == null ? "" : n) : IMG + n + ".png";
	}

	static String[] user(String id) {
		return find("accounts", 0, id);
	}

	static String[] account(String email) {
		for (String[] r : table("accounts")) if (r[3].equalsIgnoreCase(email.trim())) return r;
		return null;
	}

	static String[] newAccount(String... v) {
		int id = 0;
		for (String[] r : table("accounts")) id = Math.max(id, Integer.parseInt(r[0]));
		String[] r = new String[12];
		r[0] = "" + (id + 1);
		System.arraycopy(v, 0, r, 1, 11);
		table("accounts").add(r);
		return r;
	}

	/** The user record of PROTOCOL §3: id, name, surname, email, phone, pass, city, photo, gender, country, nick. */
	static String rec(String[] u) {
		return f(u[0], u[1], u[2], u[3], u[4], u[5], u[6], img(u[7]), u[8], u[9], u[10]);
	}

	static String name(String[] u) {
		return u[1] + " " + u[2];
	}

	static String flag(String country) {
		String[] r = find("countries", 1, country);
		return r == null ? "" : img(r[2]);
	}

	static String countryId(String name) {
		String[] r = find("countries", 1, name);
		return r == null ? "" : r[0];
	}

	static String cities(String countryId) {
		return list("cities", "[#]", r -> r[0].equals(countryId) ? r[1] : null);
	}

	static String tabs(String lang) {
		List<String> t = new ArrayList<>(List.of(lang.equals("1") ? "Genel" : "General"));
		for (String[] r : table("races")) if (!t.contains(r[2])) t.add(r[2]);
		return String.join("[#]", t);
	}

	static List<String[]> notes(String uid) {
		List<String[]> o = new ArrayList<>();
		for (String[] r : table("notifications")) if (r[1].equals(uid)) o.add(r);
		return o;
	}

	static int stickers(String uid) {
		return (int) table("scans").stream().filter(r -> r[1].equals(uid)).count();
	}

	/** 0 none, 1 racer, 2 spectator. */
	static int state(String race, String uid) {
		for (String[] q : table("participants")) if (q[0].equals(race) && q[1].equals(uid)) return (int) dbl(q[2], 0);
		return 0;
	}

	/** {result, race} pairs of the sim type (null: all) and category (Genel/General/"": all). */
	static List<String[][]> results(String sim, String cat) {
		List<String[][]> o = new ArrayList<>();
		boolean all = cat == null || cat.isEmpty() || cat.equals("Genel") || cat.equals("General");
		for (String[] res : table("results")) {
			String[] race = find("races", 0, res[0]);
			if (race != null && (sim == null || race[1].equals(sim)) && (all || race[2].equals(cat))) o.add(new String[][]{res, race});
		}
		return o;
	}

	/** Points of a result: the position's score times the race's multiplication. */
	static double points(String[] res, String[] race) {
		int pos = (int) dbl(res[2], 0);
		return pos >= 1 && pos <= 10 ? SCORE[pos - 1] * dbl(race[7].replaceAll("[^0-9.]", ""), 1) : 0;
	}

	static double points(String uid) {
		double s = 0;
		for (String[][] p : results(null, null)) if (p[0][1].equals(uid)) s += points(p[0], p[1]);
		return s;
	}

	/** Users with results, by total points, highest first. */
	static List<Map.Entry<String, Double>> totals(String sim) {
		Map<String, Double> t = new LinkedHashMap<>();
		for (String[][] p : results(sim, null)) if (user(p[0][1]) != null) t.merge(p[0][1], points(p[0], p[1]), Double::sum);
		List<Map.Entry<String, Double>> l = new ArrayList<>(t.entrySet());
		l.sort((x, y) -> Double.compare(y.getValue(), x.getValue()));
		return l;
	}

	static String opts(String s) {
		if (s.isEmpty()) return s;
		List<String> o = new ArrayList<>();
		for (String x : s.split("\\[--\\]")) {
			String[] q = (x + "[-][-]").split("\\[-\\]", -1);
			o.add(q[0] + "[-]" + q[1] + "[-]" + img(q[2]));
		}
		return String.join("[--]", o);
	}

	static double lap(String s) {
		double v = 0;
		for (String p : s.split(":")) v = v * 60 + dbl(p, 1e9);
		return v;
	}

	static double km(double la1, double lo1, double la2, double lo2) {
		double r = Math.PI / 180, h = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
				+ Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String num(double v) {
		return v == Math.rint(v) ? "" + (long) v : "" + v;
	}
}
