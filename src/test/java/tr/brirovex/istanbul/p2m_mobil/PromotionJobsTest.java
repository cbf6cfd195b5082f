/*
 * Robolectric tests of gifts, stickers, QR scanning, the club store and the URL-backed image view.
 * Each test seeds Backend tables or settings, logs in through home() and opens a home grid entry
 * by its pref with grid(). It then drives the screens with click() and item(), each of which runs
 * one host.step() after the action. camera() stages the picture the scanner reads and grants the
 * camera permission. decode() reads a QR back from an ImageView, and color() gives the colour the
 * server paints a named placeholder picture, so the pixel checks can compare against it.
 */
package tr.brirovex.istanbul.p2m_mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrilin.touchgallery.GalleryWidget.UrlTouchImageView2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;
import tr.brirovex.classes.StoreItem;
import tr.brirovex.extras.QRCodeEncoder;
import tr.brirovex.istanbul.p2m_mobil.app.Main;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.DecoderActivity;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.PromosyonHome;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.PromosyonHome2;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.ShowQRCode;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.Store;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.StoreBuy;
import tr.brirovex.istanbul.p2m_mobil.app.promotion.StoreSub;

/**
 * Native graphics mode is required, since QR encoding and decoding and center() all work on real
 * pixel data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionJobsTest extends JobTest {

	private static void click(Host host, int id) throws Exception {
		host.top().findViewById(id).performClick();
		host.step();
	}

	private static void item(Host host, int position) throws Exception {
		AdapterView<?> list = host.top().findViewById(R.id.list);
		list.performItemClick(null, position, position);
		host.step();
	}

	/** Opens the home grid item of the given pref. */
	private static <T extends Activity> T grid(Host host, String pref, Class<T> screen) throws Exception {
		// The home screen is Main, and its menuItems list is searched for the pref. A matching
		// entry is clicked by position.
		Main main = (Main) host.top();
		for (int i = 0; i < main.menuItems.size(); i++)
			if (main.menuItems.get(i).getPref().equals(pref)) item(host, i);
		// The helper waits until the wanted screen type is on top, then returns it already cast.
		host.until(() -> screen.isInstance(host.top()));
		return screen.cast(host.top());
	}

	/** A QR picture of the code as the reader stand-in's camera frame. */
	private static void camera(String code) throws Exception {
		// The temporary PNG is removed when the JVM exits. The QR is encoded at 300 px as plain
		// text.
		File f = File.createTempFile("code", ".png");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			new QRCodeEncoder(code, null, "TEXT_TYPE", "QR_CODE", 300).encodeAsBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file path is handed over through the system property, and the camera permission is
		// granted so the scan runs without a prompt.
		System.setProperty("qrcodereader.image", f.getPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private static Bitmap bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static String decode(View v) throws Exception {
		// The pixels are read as ARGB ints, binarized by HybridBinarizer and decoded by
		// QRCodeReader, which throws if no code is found.
		Bitmap b = bitmap((ImageView) v);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private static int center(View v) {
		// The view is drawn into a bitmap of at least 1×1, so a view not yet laid out does not
		// fail creation. The centre pixel is returned.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The colour the server draws the placeholder picture of this name in. */
	private static int color(String name) {
		// The low 24 bits of the hash of name + ".png" are ORed with 0x303030 and given full
		// alpha. For example, hash bits 0x000102 become 0xFF303132, so every channel is at least
		// 0x30.
		return 0xFF000000 | ((name + ".png").hashCode() & 0xFFFFFF | 0x303030);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The sticker card takes its goal, picture and description from settings and shows the gift
	 * popup once the goal is reached.
	 */
	@Test
	public void stickersCardShowsCountImageDescriptionAndGiftPopUp() throws Exception {
		Backend.setting("sticker_desc", "Bahar kampanyası: her yarışta bir çıkartma");
		Backend.setting("sticker_image", "yildiz");
		Backend.setting("sticker_goal", "3");
		// The gift setting is split on [-] into the popup's title, message and button text, which
		// all three must appear.
		Backend.setting("sticker_gift", "Hediye hazır[-]Üç çıkartmayı topladınız[-]Harika");
		// The added scan for user 1 brings the count to the goal of 3, so "3 / 3" and the popup
		// are expected.
		Backend.table("scans").add(new String[]{"KOD-1003", "1"});
		Host host = home("ahmet@kulup.example", "1");
		PromosyonHome p = grid(host, "SEGUEFORGIFTSANDPROMOTIONS", PromosyonHome.class);
		host.until(() -> host.shows("3 / 3"));
		assertTrue(host.texts(), host.shows("Hediyeler") && host.shows("Bahar kampanyası: her yarışta bir çıkartma"));
		assertTrue(host.texts(), host.shows("Hediye hazır") && host.shows("Üç çıkartmayı topladınız") && host.shows("Harika"));
		AdapterView<?> cells = p.findViewById(R.id.list);
		assertEquals(3, cells.getAdapter().getCount());
		ImageView img = cells.getChildAt(2).findViewById(R.id.img);
		// The third sticker cell must show the sticker_image picture, recognised by its
		// placeholder colour at the centre.
		host.until(() -> center(img) == color("yildiz"));
	}

	@Test
	public void scanningANewCodeCountsItOnceForTheUser() throws Exception {
		Backend.table("qrcodes").add(new String[]{"KOD-7711"});
		Host host = home("ayse@kulup.example", "1");
		grid(host, "SEGUEFORGIFTSANDPROMOTIONS", PromosyonHome.class);
		host.until(() -> host.shows("1 / 8"));
		assertFalse(host.texts(), host.shows("Tebrikler!"));
		camera("KOD-7711");
		click(host, R.id.tv_scan);
		// A successful scan returns to PromosyonHome with the count and the number of sticker
		// cells both raised to 2.
		host.until(() -> host.top() instanceof PromosyonHome && host.shows("2 / 8"));
		assertEquals(2, ((AdapterView<?>) host.top().findViewById(R.id.list)).getAdapter().getCount());

		// Scanning the same code again must be reported as already used and leave the count at 2.
		click(host, R.id.tv_scan);
		host.until(() -> host.shows("daha önce kullanılmış"));
		assertTrue(host.texts(), host.shows("2 / 8"));

		// the camera refused and asked for again, then declined: the scanner closes and reads nothing
		Backend.table("qrcodes").add(new String[]{"KOD-7712"});
		camera("KOD-7712");
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		click(host, R.id.tv_scan);
		host.until(() -> host.top() instanceof DecoderActivity);
		Activity scanner = host.top();
		// The request code is taken from the shadow's last permission request, so the denial
		// matches the scanner's own request. The negative button of the dialog that follows ends
		// the scan.
		scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> host.top() instanceof PromosyonHome);
		host.settle();
		assertTrue(host.texts(), host.shows("2 / 8"));
	}

	@Test
	public void aStoreWithoutProductsIsEmptyAndAStickerReplyWithoutRowsOffersRetry() throws Exception {
		Backend.table("store").clear();
		Host host = home("ahmet@kulup.example", "1");
		Store s = grid(host, "SEGUEFORP2MSTORES", Store.class);
		host.until(() -> ((AdapterView<?>) s.findViewById(R.id.list)).getAdapter() != null);
		assertEquals(0, ((AdapterView<?>) s.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, s.findViewById(R.id.empty_list_view).getVisibility());
		s.finish();
		host.until(() -> host.top() instanceof Main);

		reply("account_panel/get_stickers_count", NO_ROWS);
		grid(host, "SEGUEFORGIFTSANDPROMOTIONS", PromosyonHome.class);
		host.until(() -> host.shows(host.top().getString(R.string.s18)));
	}

	@Test
	public void giftsListShowsCodesAsQrScansAndOpensTheStore() throws Exception {
		// The gift row carries the code HDY-3-TUR, which must appear both as text and as a QR in
		// the list.
		Backend.table("gifts").add(new String[]{"9", "3", "Ücretsiz tur", "Bir tur bizden.", "Son gün", "01.06.2031", "HDY-3-TUR", "1"});
		Backend.table("qrcodes").add(new String[]{"KOD-5150"});
		Host host = home("mehmet@kulup.example", "1");
		grid(host, "SEGUEFORGIFTSANDPROMOTIONS", PromosyonHome.class);
		click(host, R.id.tv_gift);
		host.until(() -> host.top() instanceof PromosyonHome2 && host.shows("Ücretsiz tur"));
		PromosyonHome2 p = (PromosyonHome2) host.top();
		assertTrue(host.texts(), host.shows("Bir tur bizden.") && host.shows("HDY-3-TUR") && host.shows("01.06.2031") && host.shows("Kahve ikramı"));
		AdapterView<?> list = p.findViewById(R.id.list);
		// List child 1 is the seeded gift, and its QR must decode back to the gift code.
		assertEquals("HDY-3-TUR", decode(list.getChildAt(1).findViewById(R.id.qr)));

		// Tapping that row opens ShowQRCode with the same code, and lyt_close returns to the same
		// PromosyonHome2 instance.
		item(host, 1);
		host.until(() -> host.top() instanceof ShowQRCode);
		assertEquals("HDY-3-TUR", decode(host.top().findViewById(R.id.img)));
		click(host, R.id.lyt_close);
		host.until(() -> host.top() == p);

		camera("KOD-5150");
		// The top-right scan on the gifts page adds a sticker. After the success message is
		// confirmed, tv_count shows 1.
		click(host, R.id.top_right);
		host.until(() -> host.shows("Çıkartmanız eklendi."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> text(p, R.id.tv_count).equals("1"));

		// a scan reply without rows is no success
		reply("account_panel/check_scanned_qrcode", NO_ROWS);
		// With no rows in the check reply, the s17 message appears, and its negative button closes
		// it before the store is opened.
		click(host, R.id.top_right);
		host.until(() -> host.shows(p.getString(R.string.s17)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		click(host, R.id.tv_store);
		host.until(() -> host.top() instanceof Store && host.shows("Kulüp Mağazası"));
	}

	@Test
	public void storeListsProductsOpensDetailAndBuyOverTheBlur() throws Exception {
		Backend.table("store").add(new String[]{"8", "Direksiyon", "<p>Kuvvet geri beslemeli direksiyon</p>", "9000", "urun_dir", "urun_dir_b1", "", "Siyah[-]Kırmızı"});
		Host host = home("ahmet@kulup.example", "1");
		Store s = grid(host, "SEGUEFORP2MSTORES", Store.class);
		host.until(() -> host.shows("Kulüp Mağazası"));
		AdapterView<?> list = s.findViewById(R.id.list);
		int pos = -1;
		// The product is located by name among the StoreItem entries. Position 0 is not it, hence
		// pos > 0.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof StoreItem && ((StoreItem) list.getAdapter().getItem(i)).getProduct_name().equals("Direksiyon")) pos = i;
		assertTrue(pos > 0);
		item(host, pos);
		host.until(() -> host.top() instanceof StoreSub && host.shows("Kırmızı"));
		assertTrue(host.texts(), host.shows("Direksiyon") && host.shows("Kuvvet geri beslemeli direksiyon") && host.shows("Siyah"));
		// Two plus taps and one minus tap must leave the count at 2.
		click(host, R.id.img_plus);
		click(host, R.id.img_plus);
		click(host, R.id.img_minus);
		assertEquals("2", text(host.top(), R.id.tv_count));
		click(host, R.id.price);
		host.until(() -> host.top() instanceof StoreBuy);
		assertTrue(host.texts(), host.shows(host.top().getString(R.string.s_satin_al)));
		// StoreBuy is checked for a LayerDrawable as its window background, which is how this test
		// recognises the backdrop it draws over.
		assertTrue(host.top().getWindow().getDecorView().getBackground() instanceof LayerDrawable);
	}

	@Test
	public void urlImageShowsThePictureOrTheLauncherIcon() throws Exception {
		Host host = home("ahmet@kulup.example", "1");
		// Two views are loaded, one with an image the server has and one with a URL under uploads
		// that the test expects to fail.
		UrlTouchImageView2 ok = new UrlTouchImageView2(host.top()), bad = new UrlTouchImageView2(host.top());
		ok.setUrl("http://backend.example/AMG/img/kupa.png");
		bad.setUrl("http://backend.example/AMG/uploads/yok.jpg");
		// Child 1 is a ProgressBar that is visible while loading and gone at 100 once the picture
		// is shown.
		assertEquals(View.VISIBLE, ok.getChildAt(1).getVisibility());
		host.until(() -> ok.getImageView().getVisibility() == View.VISIBLE && bad.getImageView().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ok.getChildAt(1).getVisibility());
		assertEquals(100, ((android.widget.ProgressBar) ok.getChildAt(1)).getProgress());
		// The loaded picture must carry the server's placeholder colour for "kupa". The failed one
		// must be exactly the launcher icon bitmap.
		assertEquals(color("kupa"), bitmap(ok.getImageView()).getPixel(5, 5));
		Bitmap icon = BitmapFactory.decodeResource(host.top().getResources(), R.drawable.ic_launcher);
		assertTrue(bitmap(bad.getImageView()).sameAs(icon));
	}
}
