/*
 * Wraps Android Log calls behind the shared static DEBUG flag, so clearing it silences every level
 * at once.
 */
package belletec.frame.log;

import android.util.Log;

/**
 * 日志输出，可整体开关。任何情况下都不抛出异常。
 */
public class D
{

    /** 日志开关 */
    public static boolean DEBUG = true;

    public static void i(String tag, String msg)
    {
        // Catching Throwable keeps even errors raised while logging from reaching the caller.
        try
        {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            if (DEBUG)
                Log.i(tag, String.valueOf(msg));
        }
        catch (Throwable t)
        {
        }
    }

    public static void d(String tag, String msg)
    {
        try
        {
            if (DEBUG)
                Log.d(tag, String.valueOf(msg));
        }
        catch (Throwable t)
        {
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        try
        {
            if (DEBUG)
                Log.e(tag, String.valueOf(msg), tr);
        }
        catch (Throwable t)
        {
        }
    }
}
