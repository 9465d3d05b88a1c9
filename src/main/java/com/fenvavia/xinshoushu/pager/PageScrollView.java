/*
 * Builds a paged text view as a frame with the text page underneath and a right-aligned indicator
 * column on top, holding an up button, a vertical seek bar and a down button. The constructor
 * stores the config and label, then initLayout runs adjustViewDip to scale and clamp the size
 * fields, and only then creates the page and widgets from those sizes. Page turns reach the
 * subclass through pageChange, which the page's onPageTurn calls. Touch on the page, the two
 * buttons and the seek bar goes to separate listener objects, and each of them is given this view.
 * The remaining public methods pass straight through to the page content.
 */
package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavia.xinshoushu.Interface.ViewAdjustable;
import com.fenvavia.xinshoushu.config.ConfigManager;

/**
 * 用于分页显示文字的定制View。
 * 其继承于{@link FrameLayout}，加入了上下按钮和拖动条来完成翻页功能。
 * 在其内部有两个主要子类：{@link PageScrollContent}和{@link PageSeekBar}
 * 分别用于翻页功能的页面显示和拖拽条显示。
 * 本类是一个abstract类，
 * 通过重写{@link #pageChange()}方法
 * ，来完成响应翻页事件
 * <p>
 * 参数说明：
 * <p>
 * {@link ConfigManager}：统一配置类，可以设置自适应该控件内的所有图片，文字宽度
 * <p>
 * {@link ViewGroup.LayoutParams}：自适应尺寸的参考尺寸，具体见{@link ConfigManager}
 * <p>
 * {@link #pageChange()}：当翻页时的响应方法
 * <p>
 * label：传给正文页面的文字内容
 *
 */
public abstract class PageScrollView extends FrameLayout implements ViewAdjustable {

	/**
	 * Design-size defaults; adjustViewDip overwrites them in place with fitted pixel sizes clamped
	 * to the layout params, before any child is built.
	 */
	private int viewHeight = 640; // final height of screen content
	private int viewWidth = 1225; // final width of screen content
	/**
	 * Starts at viewHeight's default of 640, since field initialisers run in order; adjustViewDip
	 * later caps it at the clamped viewHeight.
	 */
	private int indicatorHeight = viewHeight; // indicator container height
	/**
	 * Passed to the page content and also used as the indicator column width, so both get the same
	 * fitted value.
	 */
	private int indicatorWidth = 100; // indicator container width

	private ViewGroup.LayoutParams layoutParams;
	final ConfigManager config;
	private final Context context;
	private String label;

	/**
	 * Package-visible and null until initLayout runs.
	 */
	PageContentView content;
	private RelativeLayout indicatorContainer;


	/**
	 * Sets only config, from the shared instance with a null second argument, and context; it
	 * builds no child views.
	 */
	@SuppressWarnings("unused")
	private PageScrollView(Context context, AttributeSet attrs){
		super(context,attrs);
		config = ConfigManager.getInstance(context, null);
		this.context = context;
	}

	/**
	 * 构造函数
	 * <p>
	 * {@link ConfigManager}：统一配置类，可以设置自适应该控件内的所有图片，文字宽度
	 * <p>
	 * {@link ViewGroup.LayoutParams}：自适应尺寸的参考尺寸，具体见{@link ConfigManager}
	 * <p>
	 * label：传给正文页面的文字内容
	 *
	 */
	public PageScrollView(Context context, ViewGroup.LayoutParams layoutParams,
						  ConfigManager config, String label) {
		super(context);
		this.config = config;
		this.context = context;
		this.label = label;
		// Must come after the field assignments above, because initLayout reads config, context
		// and label.
		initLayout(layoutParams);
	}

	/**
	 * 初始化界面的所有配置
	 *
	 * @param layoutParams
	 *            整个界面的最大布局尺寸
	 */
	private void initLayout(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
		// Runs before any child is created because every size below uses the fitted and clamped
		// fields.
		adjustViewDip();
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The page gets the final viewWidth by viewHeight size and this view as its owner, so its
		// onPageTurn can reach pageChange.
		content = new PageScrollContent(this,context, new ViewGroup.LayoutParams(
				viewWidth, viewHeight), config,
				indicatorWidth, label);
		content.setOnTouchListener(new ContentTouchListener(this));

		// The overlay is as wide as the page's content width and has right gravity, so the
		// indicator column sits at the right edge of the text area.
		RelativeLayout indicatorOverlay = new RelativeLayout(context);
		indicatorOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
				content.getContentWidth(), viewHeight));
		indicatorOverlay.setGravity(Gravity.RIGHT);

		/*
		 * 	指示器相关布局
		 */
		indicatorContainer = new RelativeLayout(context);
		// indicatorHeight never exceeds viewHeight after adjustViewDip, so the column fits inside
		// the overlay's height.
		indicatorContainer
				.setLayoutParams(new LinearLayout.LayoutParams(
						this.indicatorWidth,
						this.indicatorHeight));
		indicatorContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		// 上部指示器
		LinearLayout upperIndicatorContainer = new LinearLayout(context);
		upperIndicatorContainer.setOrientation(LinearLayout.VERTICAL);
		upperIndicatorContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		upperIndicatorContainer.setGravity(Gravity.CENTER);
		// The seek bar's BELOW and ABOVE rules refer to these ids, so they must stay distinct
		// within the column.
		upperIndicatorContainer.setId(1000);
		// 底部指示器
		LinearLayout lowerIndicatorContainer = new LinearLayout(context);
		lowerIndicatorContainer.setOrientation(LinearLayout.VERTICAL);
		lowerIndicatorContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lowerIndicatorContainer.setGravity(Gravity.CENTER);
		lowerIndicatorContainer.setId(1001);
		// 调整上底部指示器位置
		upperIndicatorContainer.setPadding(0, config.getFitPxSize(15), 0, 0);
		((RelativeLayout.LayoutParams) upperIndicatorContainer.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		lowerIndicatorContainer.setPadding(0, 0, 0, config.getFitPxSize(15));
		((RelativeLayout.LayoutParams) lowerIndicatorContainer.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// 三组指示器元件
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageButton upBtn = new ImageButton(context);
		ImageButton downBtn = new ImageButton(context);

		TextView upperTV = new TextView(context);
		TextView lowerTV = new TextView(context);
		upBtn.setBackgroundDrawable(config.getScrollUp());
		downBtn.setBackgroundDrawable(config.getScrollDown());

		upBtn.setLayoutParams(btnLayoutParams);
		downBtn.setLayoutParams(btnLayoutParams);

		upperTV.setPadding(0, 0, 0, config.getFitPxSize(7));
		lowerTV.setPadding(0, config.getFitPxSize(7), 0, 0);

		upperTV.setTextSize(config.pixelToDp(15));
		lowerTV.setTextSize(config.pixelToDp(15));
		upperTV.setTextColor(0xE9EAF1F9);
		lowerTV.setTextColor(0xE9EAF1F9);
		upperTV.setText("上一页");
		lowerTV.setText("下一页");
		upperTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				config.getFitPxSize(18));
		lowerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				config.getFitPxSize(18));

		upperTV.setLayoutParams(btnLayoutParams);
		lowerTV.setLayoutParams(btnLayoutParams);

		upBtn.setId(1003);

		// Created before the listener because the shared button listener takes it along with both
		// buttons.
		final PageSeekBar seekBar = new PageSeekBar(context);
		// 上、下按钮共用的触摸监听
		ScrollButtonListener upAndDownTouchListener;
		upAndDownTouchListener = new ScrollButtonListener(this, upBtn, config,
				seekBar, downBtn);
		// Both buttons share one listener instance, so any state it keeps is common to them.
		upBtn.setOnTouchListener(upAndDownTouchListener);
		downBtn.setOnTouchListener(upAndDownTouchListener);

		upperIndicatorContainer.addView(upperTV);
		upperIndicatorContainer.addView(upBtn);

		lowerIndicatorContainer.addView(downBtn);
		lowerIndicatorContainer.addView(lowerTV);
		// For a screen between 7.5 and 8.1 inches with density between 1.0 and 1.4, the left
		// margin is 10 times the density; every other case uses 3. For example, 7.9 inches at
		// density 1.33 gives (int)13.3 = 13 px, and density 2.0 gives 6 px. All bounds are
		// exclusive.
		double screenInch = config.getScreenTrueSize();
		float density = config.getPixPerDp();
		int seekBarLeftMargin = 0;
		if(7.5<screenInch&&screenInch<8.1){
			if(1.0f<density&&density<1.4f){
				seekBarLeftMargin = (int)(10f*density);
			}else{
				seekBarLeftMargin = (int)(3f*density);
			}
		}else{
			seekBarLeftMargin = (int)(3f*density);
		}
		LinearLayout seekBarLinear = new LinearLayout(context);
		seekBarLinear.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top and bottom margins of 10 are raw pixels, not fitted like the other sizes.
		lp.setMargins(seekBarLeftMargin, 10, 0, 10);
		seekBarLinear.setLayoutParams(lp);
		((RelativeLayout.LayoutParams) seekBarLinear.getLayoutParams())
				.addRule(RelativeLayout.BELOW, upperIndicatorContainer.getId());
		((RelativeLayout.LayoutParams) seekBarLinear.getLayoutParams())
				.addRule(RelativeLayout.ABOVE, lowerIndicatorContainer.getId());
		seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));

		// Shape of indicator seek bar
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
				0xFF000000, 0xFF000000});
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDrawable.setCornerRadius(5F);
		gradientDrawable.setStroke(1, Color.argb(255,16, 94, 143));
		gradientDrawable.setColor(0xffffff);
		ColorDrawable progressColorDrawable = new ColorDrawable(Color.TRANSPARENT);
		ClipDrawable clipDrawable = new ClipDrawable(progressColorDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// android.R.id.background and android.R.id.progress are the ids Android progress widgets
		// look up in a LayerDrawable. The progress layer clips a transparent color, so the
		// outlined rounded background and the thumb are what shows.
		Drawable[] layers = new Drawable[2];
		layers[0] = gradientDrawable;
		layers[1] = clipDrawable;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);

		seekBar.setProgressDrawable(layerDrawable);
		seekBar.setThumb(config.getSeekBarSlide());
		seekBar.setThumbOffset(0);

		seekBarLinear.addView(seekBar);

		indicatorContainer.addView(upperIndicatorContainer);
		indicatorContainer.addView(seekBarLinear);
		indicatorContainer.addView(lowerIndicatorContainer);

		indicatorOverlay.addView(indicatorContainer);

		seekBar.setOnProgressListener(new SeekProgressListener(this));
		// Adding the content before the overlay makes the frame draw the overlay on top of the
		// page.
		addView(content);
		addView(indicatorOverlay);
	}

	/**
	 * 刷新正文内容
	 */
	private void refreshContent() {
		// Like the other forwarding methods here, this needs content to have been created by
		// initLayout.
		content.refresh();
	}

	/**
	 * 是否自动滚动状态
	 */
	public final boolean isAnimating() {
		return content.isAnimating();
	}

	@Override
	public void adjustViewDip() {
		// Fields are overwritten in place, so a second call would fit already-fitted values again.
		// Example: a fitted height of 800 with layoutParams.height 700 gives 700, and null
		// layoutParams skips the clamp. The params must hold positive pixel sizes, because
		// MATCH_PARENT and WRAP_CONTENT are negative and would be copied in.
		viewHeight = config.getFitPxSize(viewHeight);
		viewWidth = config.getFitPxSize(viewWidth);
		if (layoutParams != null) {
			if (viewHeight > layoutParams.height)
				viewHeight = layoutParams.height;
			if (viewWidth > layoutParams.width)
				viewWidth = layoutParams.width;
		}
		indicatorWidth = config.getFitPxSize(indicatorWidth);
		// The indicator column is no taller than the clamped page.
		indicatorHeight = Math.min(config.getFitPxSize(indicatorHeight), viewHeight);
	}

	/**
	 * 翻页后的回调方法，由子类实现
	 */
	public abstract void pageChange();

	/**
	 * 返回此时页面正文的模糊截图
	 */
	public final Bitmap getBlurredBitmap() {
		// Returns what the page's createBlurredBitmap yields for the fixed arguments 0.3f and 25.
		return content.createBlurredBitmap(0.3f, 25);
	}

	/**
	 * @return Returns the scroll view snapshot bitmap.
	 * 返回此时页面的正文截图
	 */
	public final Bitmap getSnapshot() {
		return content.getSnapshot();
	}

	/**
	 * 隐藏当前页面内容
	 */
	public final void hideContent() {
		content.hideContent();
	}

	/**
	 * 显示先前隐藏的页面内容
	 */
	public final void showContent() {
		content.showContent();
	}

	/**
	 * The ViewAdjustable attach hook does nothing for this view.
	 */
	@Override
	public final void onAttach() {
	}

}
