package com.fenvavia.xinshoushu.pager;

import android.view.MotionEvent;
import android.view.View;

/**
 * 正文触摸监听：上滑翻到下一页，下滑翻到上一页
 */
class ContentTouchListener implements View.OnTouchListener
{

    private final PageScrollView view;
    private float downY = 0;

    ContentTouchListener(PageScrollView view)
    {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float dy = event.getY() - downY;
            if (Math.abs(dy) >= view.config.getFitPxSize(50))
            {
                view.content.turnTo(view.content.getPage() + (dy < 0 ? 1 : -1));
            }
            break;
        default:
            break;
        }
        return true;
    }
}
