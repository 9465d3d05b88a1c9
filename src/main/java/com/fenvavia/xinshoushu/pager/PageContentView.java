package com.fenvavia.xinshoushu.pager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvavia.xinshoushu.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页显示文字的正文页面：文字按宽度折行，按页高分页，翻页时滚动到目标页并回调{@link #onPageTurn()}。
 * 右侧indicatorWidth宽的区域留给指示器。
 */
public abstract class PageContentView extends View
{

    private static final long TURN_DURATION = 300;

    private final int contentWidth;
    private final int contentHeight;
    private final int padding;
    private final int textWidth;
    private final int lineHeight;
    private final TextPaint paint;
    private final String text;

    private List<String> lines = new ArrayList<String>();
    private int linesPerPage = 1;
    private int pageCount = 1;
    private int page = 0;
    private boolean hidden = false;

    private ValueAnimator animator;
    private PageSeekBar seekBar;

    PageContentView(Context context, ViewGroup.LayoutParams size, ConfigManager config,
            int indicatorWidth, String text)
    {
        super(context);
        this.contentWidth = size.width;
        this.contentHeight = size.height;
        this.text = text == null ? "" : text;
        setLayoutParams(new FrameLayout.LayoutParams(contentWidth, contentHeight));
        setBackgroundColor(Color.WHITE);

        padding = config.getFitPxSize(20);
        textWidth = Math.max(1, contentWidth - indicatorWidth - 2 * padding);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(config.getFitPxSize(24));
        lineHeight = Math.max(1, config.getFitPxSize(36));

        refresh();
    }

    /** 翻页回调 */
    public abstract void onPageTurn();

    public int getContentWidth()
    {
        return contentWidth;
    }

    public int getPage()
    {
        return page;
    }

    /** 重新折行分页，保持在原页（超出时为最后一页） */
    public void refresh()
    {
        lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1))
        {
            int start = 0;
            do
            {
                int end = start;
                while (end < paragraph.length()
                        && paint.measureText(paragraph, start, end + 1) <= textWidth)
                {
                    end++;
                }
                end = Math.max(end, Math.min(start + 1, paragraph.length()));
                lines.add(paragraph.substring(start, end));
                start = end;
            }
            while (start < paragraph.length());
        }
        linesPerPage = Math.max(1, (contentHeight - 2 * padding) / lineHeight);
        pageCount = Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
        page = Math.min(page, pageCount - 1);
        if (animator != null)
            animator.cancel();
        scrollTo(0, page * linesPerPage * lineHeight);
        syncSeekBar();
        invalidate();
    }

    /**
     * 翻到指定页（超出范围时取首页或末页），滚动到该页并回调onPageTurn
     * 
     * @return 页码改变时为true
     */
    public boolean turnTo(int target)
    {
        target = Math.max(0, Math.min(target, pageCount - 1));
        if (target == page)
            return false;
        page = target;
        syncSeekBar();
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(getScrollY(), page * linesPerPage * lineHeight);
        animator.setDuration(TURN_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        onPageTurn();
        return true;
    }

    /** 是否正在自动滚动 */
    public boolean isAnimating()
    {
        return animator != null && animator.isRunning();
    }

    void setSeekBar(PageSeekBar seekBar)
    {
        this.seekBar = seekBar;
        syncSeekBar();
    }

    private void syncSeekBar()
    {
        if (seekBar != null)
        {
            seekBar.setMax(pageCount - 1);
            seekBar.setProgress(page);
        }
    }

    public void hideContent()
    {
        hidden = true;
        invalidate();
    }

    public void showContent()
    {
        hidden = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (hidden)
            return;
        int top = getScrollY() + padding;
        canvas.save();
        canvas.clipRect(0, top, contentWidth, top + linesPerPage * lineHeight);
        float baseline = padding - paint.ascent();
        for (int i = 0; i < lines.size(); i++)
        {
            canvas.drawText(lines.get(i), padding, baseline + i * lineHeight, paint);
        }
        canvas.restore();
    }

    /** 当前页面截图 */
    public Bitmap getSnapshot()
    {
        Bitmap bitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-getScrollX(), -getScrollY());
        draw(canvas);
        return bitmap;
    }

    /**
     * 模糊截图：截图按scale缩小后做半径radius的均值模糊
     */
    public Bitmap createBlurredBitmap(float scale, int radius)
    {
        Bitmap small = Bitmap.createScaledBitmap(getSnapshot(), Math.max(1, (int) (contentWidth * scale)),
                Math.max(1, (int) (contentHeight * scale)), true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blur(blur(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** 一个方向上的均值模糊，step为该方向相邻像素的下标差，lineStep为相邻行的下标差 */
    private static int[] blur(int[] src, int w, int h, int radius, int step, int lineStep)
    {
        int[] dst = new int[src.length];
        int length = step == 1 ? w : h;
        int lines = step == 1 ? h : w;
        for (int line = 0; line < lines; line++)
        {
            int base = line * lineStep;
            for (int i = 0; i < length; i++)
            {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++)
                {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return dst;
    }
}
