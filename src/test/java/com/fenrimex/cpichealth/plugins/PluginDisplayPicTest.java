package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenrimex.cpichealth.ui.DispalyPicActivity;
import com.fenrimex.cpichealth.util.FileUtils;
import com.fenrimex.cpicjkglapp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** H13 photo review: show, rotate left/right, save (220), delete (230), back (240). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginDisplayPicTest {

    private static DispalyPicActivity open(String filename) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DispalyPicActivity.class)
                .putExtra("appid", "app1").putExtra("mBussinessCode", "B01").putExtra("filename", filename);
        return Robolectric.buildActivity(DispalyPicActivity.class, i).setup().get();
    }

    private static Bitmap shown(DispalyPicActivity a) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.display_imgView)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void rotatesAndSavesTheShownPicture() throws Exception {
        File pic = new File(FileUtils.PICFILEPATH + "app1/B01/p1.jpg");
        pic.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, 40, 60, red);    // left half red
        try (FileOutputStream out = new FileOutputStream(pic)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        DispalyPicActivity a = open("p1");
        assertEquals(80, shown(a).getWidth());
        a.findViewById(R.id.right_btn).performClick();     // +90: the left half goes to the top
        assertEquals(60, shown(a).getWidth());
        assertTrue(Color.red(shown(a).getPixel(30, 10)) > 200);
        a.findViewById(R.id.left_btn).performClick();
        a.findViewById(R.id.left_btn).performClick();      // -90 twice from there: the left half at the bottom
        assertTrue(Color.red(shown(a).getPixel(30, 70)) > 200);
        assertTrue(Color.blue(shown(a).getPixel(30, 10)) > 200);

        a.findViewById(R.id.sure_btn).performClick();
        assertEquals(220, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(pic.getPath());
        assertEquals(60, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(30, 70)) > 200);
    }

    @Test
    public void deleteAndBackAnswerTheirCodesAndAMissingPictureShowsNothing() {
        DispalyPicActivity a = open("missing");
        assertNull(shown(a));
        a.findViewById(R.id.right_btn).performClick();
        assertNull(shown(a));
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals(230, shadowOf(a).getResultCode());
        assertEquals("delete", shadowOf(a).getResultIntent().getStringExtra("deleteImg"));

        a = open("missing");
        a.findViewById(R.id.diplay_back).performClick();
        assertEquals(240, shadowOf(a).getResultCode());
        a = open("missing");
        a.onBackPressed();
        assertEquals(240, shadowOf(a).getResultCode());
        assertEquals("back", shadowOf(a).getResultIntent().getStringExtra("back"));
    }
}
