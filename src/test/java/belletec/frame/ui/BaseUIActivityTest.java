package belletec.frame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import belletec.frame.helper.MobileParams;
import belletec.frame.manager.IsRefreshManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUIActivityTest {

    public static class Screen extends BaseUIActivity {
        final List<String> refreshes = new ArrayList<String>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setWindowFeature(1);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void doRefresh(String action, Object... params) {
            boolean ui = Looper.myLooper() == Looper.getMainLooper();
            refreshes.add(action + Arrays.toString(params) + (ui ? "" : "@worker"));
        }
    }

    @Test
    public void refreshRunsOnTheUiThreadAndPendingRefreshOnResume() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertEquals("Screen", screen.TAG);
        assertTrue(MobileParams.width > 0);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        Thread worker = new Thread(() -> {
            screen.refresh("update", 1, "a");
            screen.refresh(null);
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        IsRefreshManager.instance().put(Screen.class, "reload");
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("null[]", "update[1, a]", "reload[]", "null[]"), screen.refreshes);
        controller.pause().stop().destroy();
    }
}
