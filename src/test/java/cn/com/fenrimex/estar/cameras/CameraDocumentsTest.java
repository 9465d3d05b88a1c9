package cn.com.fenrimex.estar.cameras;

import static cn.com.fenrimex.estar.cameras.CameraHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.activity.DocumentsCameraActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;

/** C7, the document-photo screen: card recognition, manual correction, submit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CameraDocumentsTest {
    static final String ID = "110101199003071234";

    @Test
    public void cardsAreRecognisedOrTypedInThenSubmitted() throws Exception {
        ReturnNewTaskVO t = newCase();
        DocumentsCameraActivity a = open(DocumentsCameraActivity.class, t,
                supply(t, "2", "10", "身份证正面", "11", "银行卡正面"));
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(a);
        TextView hint = a.findViewById(R.id.hintTitle_2);
        ViewPager pager = a.findViewById(R.id.view_pager_2);
        assertEquals("身份证正面", hint.getText().toString());

        shoot(a, R.id.content_2, R.id.graphbtn_2, jpeg(800, 600, "公民身份号码 " + ID));
        assertTrue(await(() -> hint.getText().toString().equals("身份证号码" + ID + ",点击请修改")));
        assertEquals(ID, prefs.getAttribute(t.getCaseNo() + "sfz"));
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(ID, ((EditText) card.findViewById(R.id.et_num)).getText().toString());
        assertEquals(0, pager.getCurrentItem());

        // a wrong number is refused, a right one is kept
        ((EditText) card.findViewById(R.id.et_num)).setText("12345");
        card.findViewById(R.id.bt_quer).performClick();
        assertTrue(card.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) card.findViewById(R.id.et_num)).setText("11010119900307123X");
        card.findViewById(R.id.bt_quer).performClick();
        assertTrue(!card.isShowing());
        assertEquals("11010119900307123X", prefs.getAttribute(t.getCaseNo() + "sfz"));
        assertEquals("身份证号码11010119900307123X,点击请修改", hint.getText().toString());

        // a bank card the service cannot read opens the dialog empty for typing
        pager.setCurrentItem(1);
        assertTrue(a.findViewById(R.id.graphbtn_2).isClickable());
        shoot(a, R.id.content_2, R.id.graphbtn_2, jpeg(800, 600, null));
        View submit = a.findViewById(R.id.submitPibtn_2);
        assertTrue(await(() -> submit.getVisibility() == View.VISIBLE));
        settle();
        assertTrue(card.isShowing());
        assertEquals("银行卡号码：", ((TextView) card.findViewById(R.id.number)).getText().toString());
        assertEquals("", ((EditText) card.findViewById(R.id.et_num)).getText().toString());
        ((EditText) card.findViewById(R.id.et_num)).setText("6222 0212 3456 7890");
        card.findViewById(R.id.bt_quer).performClick();
        assertEquals("6222 0212 3456 7890", prefs.getAttribute(t.getCaseNo() + "yhk"));

        submit.performClick();
        assertTrue(await(() -> CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()).equals(a.getString(R.string.submit_ok1))));
        assertTrue(ClaimsServlet.caseOf(t.getCaseNo()).submitted);
        assertEquals("3", prefs.getAttribute("panduan"));
        click(R.id.submit);
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void openingHintShowsAStoredNumberAsTheSwipeDoes() throws Exception {
        ReturnNewTaskVO t = newCase();
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.addAttribute(t.getCaseNo() + "sfz", ID);
        DocumentsCameraActivity id = open(DocumentsCameraActivity.class, t, supply(t, "2", "10", "身份证正面"));
        assertEquals("身份证号码" + ID + ",点击请修改", ((TextView) id.findViewById(R.id.hintTitle_2)).getText().toString());

        ReturnNewTaskVO u = newCase();
        DocumentsCameraActivity bank = open(DocumentsCameraActivity.class, u, supply(u, "2", "11", "银行卡正面"));
        assertEquals("银行卡正面", ((TextView) bank.findViewById(R.id.hintTitle_2)).getText().toString());
    }
}
