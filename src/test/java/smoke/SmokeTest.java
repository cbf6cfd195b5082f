package smoke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("P2M", RuntimeEnvironment.getApplication().getString(tr.brirovex.istanbul.p2m_mobil.R.string.app_name));
  }
}
