package com.fenvavia.xinshoushu.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * 统一配置类：以参考尺寸（为null时取屏幕尺寸）相对设计尺寸1280x800的比例，自适应控件内的图片和文字尺寸
 */
public class ConfigManager
{

    public static final int DESIGN_WIDTH = 1280;
    public static final int DESIGN_HEIGHT = 800;

    private final DisplayMetrics dm;
    private final float scale;

    private ConfigManager(Context context, ViewGroup.LayoutParams reference)
    {
        dm = context.getResources().getDisplayMetrics();
        int width = reference != null ? reference.width : dm.widthPixels;
        int height = reference != null ? reference.height : dm.heightPixels;
        scale = Math.min((float) width / DESIGN_WIDTH, (float) height / DESIGN_HEIGHT);
    }

    public static ConfigManager getInstance(Context context, ViewGroup.LayoutParams reference)
    {
        return new ConfigManager(context, reference);
    }

    /** 设计尺寸（像素）换算为自适应后的像素 */
    public int getFitPxSize(int px)
    {
        return Math.round(px * scale);
    }

    public float pixelToDp(int px)
    {
        return px / dm.density;
    }

    /** 每dp的像素数 */
    public float getPixPerDp()
    {
        return dm.density;
    }

    /** 屏幕对角线英寸数 */
    public double getScreenTrueSize()
    {
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public Drawable getScrollUp()
    {
        return shape(GradientDrawable.RECTANGLE, 0xFF105E8F, 60);
    }

    public Drawable getScrollDown()
    {
        return shape(GradientDrawable.RECTANGLE, 0xFF105E8F, 60);
    }

    public Drawable getSeekBarSlide()
    {
        return shape(GradientDrawable.OVAL, 0xFF1E88C8, 40);
    }

    private Drawable shape(int shape, int color, int size)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        drawable.setSize(getFitPxSize(size), getFitPxSize(size));
        return drawable;
    }
}
