package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直拖动条：顶端为首页，底端为末页
 */
class PageSeekBar extends SeekBar
{

    PageSeekBar(Context context)
    {
        super(context);
    }

    /** 拖动条变化时由监听翻页，翻页后拖动条随之更新 */
    void setOnProgressListener(SeekProgressListener listener)
    {
        setOnSeekBarChangeListener(listener);
        listener.bind(this);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || getHeight() <= 0)
            return false;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            setProgress(Math.round(getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            return true;
        default:
            return true;
        }
    }
}
