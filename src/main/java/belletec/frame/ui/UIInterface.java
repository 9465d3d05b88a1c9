package belletec.frame.ui;

/**
 * 界面刷新接口
 */
public interface UIInterface
{

    /**
     * 请求界面刷新
     * 
     * @param action
     *            刷新动作
     * @param params
     *            参数
     */
    void refresh(String action, Object... params);
}
