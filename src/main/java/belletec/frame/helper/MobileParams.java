/*
 * Copies the activity's screen width, height and density into static fields that other code reads;
 * the returned object carries no data of its own.
 */
package belletec.frame.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 手机基本参数，每次newInstance重新读取
 */
public class MobileParams
{

    /** 屏幕宽、高（像素） */
    public static int width = 0;
    public static int height = 0;
    /** 屏幕密度 */
    public static float density = 1.0f;

    private MobileParams()
    {
    }

    /**
     * Each call overwrites the shared values, so they reflect the last activity passed in.
     */
    public static MobileParams newInstance(Activity activity)
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        return new MobileParams();
    }
}
