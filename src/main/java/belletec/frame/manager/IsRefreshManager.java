/*
 * A process-wide map from screen class to one pending refresh action, read and cleared in a single
 * step so each action is taken once.
 */
package belletec.frame.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 待刷新界面管理：为界面类登记一个刷新动作，该界面下次显示（onResume）时取出执行
 */
public class IsRefreshManager
{

    private static final IsRefreshManager INSTANCE = new IsRefreshManager();

    /**
     * Holds one action per class, so a second put replaces the first. It is only touched through
     * the synchronized methods.
     */
    private final Map<Class<?>, String> actions = new HashMap<Class<?>, String>();

    public static IsRefreshManager instance()
    {
        return INSTANCE;
    }

    /** 登记界面类的刷新动作，null表示取消 */
    public synchronized void put(Class<?> cls, String action)
    {
        if (action == null)
            actions.remove(cls);
        else
            actions.put(cls, action);
    }

    /** 取出并清除界面类的刷新动作，没有时返回null */
    public synchronized String get(Class<?> cls)
    {
        return actions.remove(cls);
    }
}
