package dbg;
import static org.robolectric.Shadows.shadowOf;
import android.view.*;
import java.time.Duration;
import com.fenrimex.cpichealth.MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  static void dump(String tag, ViewGroup root) {
      StringBuilder s = new StringBuilder(tag + " ");
      for (int i = 0; i < root.getChildCount(); i++) s.append(root.getChildAt(i).getClass().getSimpleName()).append('=').append(root.getChildAt(i).getVisibility()).append(' ');
      System.out.println(s);
  }
  @Test public void t() throws Exception {
    standin.StandInServer.start();
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    org.apache.cordova.CordovaWebView web = (org.apache.cordova.CordovaWebView) a.getWebView();
    ViewGroup root = (ViewGroup) web.getParent();
    start.AppStart.waitFor(() -> root.getChildCount() == 3 && web.getVisibility() == View.VISIBLE, 5000);
    dump("ready", root);
    shadowOf(web).getWebViewClient().onPageStarted(web, com.fenrimex.cpichealth.util.EnviromentUtils.getLoadUrl(a) + "?slow", null);
    dump("started", root);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    dump("idle", root);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    dump("1s", root);
    for (int i = 0; i < 20; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); dump("s" + i, root); }
  }
}
