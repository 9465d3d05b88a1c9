package com.fenvavia.xinshoushu.pager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.fenvavia.xinshoushu.config.ConfigManager;

/**
 * 上、下翻页按钮共用的触摸监听：按下变暗，抬起时拖动条移动一格（由拖动条监听翻页）
 */
class ScrollButtonListener implements View.OnTouchListener
{

    private final ImageButton upBtn;
    private final PageSeekBar seekBar;

    ScrollButtonListener(PageScrollView view, ImageButton upBtn, ConfigManager config,
            PageSeekBar seekBar, ImageButton downBtn)
    {
        this.upBtn = upBtn;
        this.seekBar = seekBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            v.setAlpha(0.5f);
            break;
        case MotionEvent.ACTION_UP:
            v.setAlpha(1f);
            seekBar.setProgress(seekBar.getProgress() + (v == upBtn ? -1 : 1));
            break;
        case MotionEvent.ACTION_CANCEL:
            v.setAlpha(1f);
            break;
        default:
            break;
        }
        return true;
    }
}
