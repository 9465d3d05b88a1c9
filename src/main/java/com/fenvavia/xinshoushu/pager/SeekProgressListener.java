package com.fenvavia.xinshoushu.pager;

import android.widget.SeekBar;

/**
 * 拖动条监听：拖动条位置即页码，变化时正文翻到该页
 */
class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
{

    private final PageScrollView view;

    SeekProgressListener(PageScrollView view)
    {
        this.view = view;
    }

    /** 正文翻页时同步拖动条 */
    void bind(PageSeekBar seekBar)
    {
        view.content.setSeekBar(seekBar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        view.content.turnTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
