package com.fenvavia.xinshoushu.Interface;

/**
 * 可按统一配置自适应尺寸的控件
 */
public interface ViewAdjustable
{

    /** 按配置重新计算控件尺寸 */
    void adjustViewDip();

    /** 控件加入界面时调用 */
    void onAttach();
}
