/*
 * Logs a screen's creation, with the screen size last stored in MobileParams, and its destruction,
 * both under the activity's simple class name.
 */
package belletec.frame.ui;

import android.app.Activity;

import belletec.frame.helper.MobileParams;
import belletec.frame.log.D;

/**
 * 界面辅助类，随界面创建和销毁（ui 为界面自身的刷新接口）
 */
public class UIHelper
{

    private Activity activity;

    public UIHelper(Activity activity, UIInterface ui)
    {
        this.activity = activity;
    }

    public void create()
    {
        D.i(activity.getClass().getSimpleName(), "create " + MobileParams.width + "x" + MobileParams.height);
    }

    public void destroy()
    {
        D.i(activity.getClass().getSimpleName(), "destroy");
        // Releases the activity so this helper stops holding it; create must not be called after
        // this.
        activity = null;
    }
}
