package belletec.frame.init;

import android.content.Context;

/**
 * 框架全局环境，由 Lib.initApplication 设置
 */
public class C
{

    /** 应用上下文 */
    public static Context context = null;
}
