/*
 * Checks the picture screen that CPICUser's dispalyPic opens from MainActivity: it loads a picture
 * found by two folder names and a file name, turns it by 90 degrees per button, and each exit
 * button sets a result code that MainActivity passes back to the page. open sets main, cb and
 * started, and answer needs all three, so answer must follow the open of the same screen. The
 * class runs in native graphics mode so that pixels, sizes and JPEG files are real.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.ui.DispalyPicActivity;
import com.fenrimex.cpichealth.util.FileUtils;
import com.fenrimex.cpicjkglapp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** H13 photo review from the page: show, rotate left/right, save (220), delete (230), back (240). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginDisplayPicTest {
    /**
     * These three are replaced on each open, so answer always refers to the latest screen.
     */
    private MainActivity main;
    private CallbackContext cb;
    private IntentForResult started;

    /** The page calls CPICUser.dispalyPic from MainActivity, which opens the screen for its result. */
    private DispalyPicActivity open(String filename) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The arguments are two folder names under FileUtils.PICFILEPATH and a file name without
        // .jpg.
        cb = PluginHost.exec(main.getWebView(), "CPICUser", "dispalyPic", "app1", "B01", filename);
        // MainActivity starts the screen for a result, and the recorded intent builds the screen
        // under test.
        started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DispalyPicActivity.class, started.intent).setup().get();
    }

    /** The screen's result back to MainActivity, and the page's answer. */
    private String answer(DispalyPicActivity a) throws Exception {
        // Hands the screen's code and intent to MainActivity as if the screen had finished; the
        // page's callback is answered only then.
        shadowOf(main).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return PluginHost.await(cb).getMessage();
    }

    private static Bitmap shown(DispalyPicActivity a) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.display_imgView)).getDrawable();
        // A null drawable means nothing was loaded, as for a missing file.
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void rotatesAndSavesTheShownPicture() throws Exception {
        File pic = new File(FileUtils.PICFILEPATH + "app1/B01/p1.jpg");
        pic.getParentFile().mkdirs();
        // An 80 by 60 picture, blue with its left half red, so a turn is detected by where the red
        // ends up.
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, 40, 60, red);    // left half red
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // The checks test one channel above 200 rather than exact colours, which allows for
            // JPEG loss.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        DispalyPicActivity a = open("p1");
        assertEquals(80, shown(a).getWidth());
        // A right turn swaps the size to 60 by 80; pixel (30, 10) lies in the top half, where the
        // red now is.
        a.findViewById(R.id.right_btn).performClick();     // +90: the left half goes to the top
        assertEquals(60, shown(a).getWidth());
        assertTrue(Color.red(shown(a).getPixel(30, 10)) > 200);
        a.findViewById(R.id.left_btn).performClick();
        // A net turn of -90 puts the red at the bottom, y 70, and the blue at the top.
        a.findViewById(R.id.left_btn).performClick();      // -90 twice from there: the left half at the bottom
        assertTrue(Color.red(shown(a).getPixel(30, 70)) > 200);
        assertTrue(Color.blue(shown(a).getPixel(30, 10)) > 200);

        // sure_btn writes the turned picture over the file, sets code 220 and finishes the screen.
        a.findViewById(R.id.sure_btn).performClick();
        assertEquals(220, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(pic.getPath());
        // The file itself is now 60 wide with red at the bottom, so the save kept the turn.
        assertEquals(60, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(30, 70)) > 200);
        // the page gets the turned picture back
        byte[] jpeg = Base64.decode(answer(a), Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(60, back.getWidth());
        assertEquals(80, back.getHeight());
    }

    @Test
    public void deleteAndBackAnswerTheirCodesAndAMissingPictureShowsNothing() throws Exception {
        DispalyPicActivity a = open("missing");
        // With no file there is no drawable, and a turn still leaves the view empty rather than
        // failing.
        assertNull(shown(a));
        a.findViewById(R.id.right_btn).performClick();
        assertNull(shown(a));
        // delete_btn gives code 230, and the page gets the word delete.
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals(230, shadowOf(a).getResultCode());
        assertEquals("delete", answer(a));

        a = open("missing");
        // The on-screen back button and the system back both give 240, and the result intent
        // carries back under the key back.
        a.findViewById(R.id.diplay_back).performClick();
        assertEquals(240, shadowOf(a).getResultCode());
        a = open("missing");
        a.onBackPressed();
        assertEquals(240, shadowOf(a).getResultCode());
        assertEquals("back", shadowOf(a).getResultIntent().getStringExtra("back"));
    }
}
