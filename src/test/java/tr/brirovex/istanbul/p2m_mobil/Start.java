package tr.brirovex.istanbul.p2m_mobil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import tr.brirovex.istanbul.p2m_mobil.app.StartMain;

/**
 * The start (README): runs the stand-in server and the app's launcher screen under Robolectric, then prints the
 * foreground screen's texts and writes its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		Host host = Host.launch(StartMain.class);
		System.out.println("== " + host.top().getClass().getSimpleName() + "\n" + host.texts());
		host.screenshot(new File("target/screen.png"));
		System.out.println("== screenshot: target/screen.png");
	}
}
