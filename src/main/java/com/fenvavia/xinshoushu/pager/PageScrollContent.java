package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvavia.xinshoushu.config.ConfigManager;

final class PageScrollContent extends PageContentView{
	
	private PageScrollView pageView;

	PageScrollContent(PageScrollView pageView,Context context, ViewGroup.LayoutParams position,
			ConfigManager config, int indicatorWidth, String title) {
		super(context, position, config, indicatorWidth, title);
		this.pageView = pageView;
	}

	@Override
	public final void onPageTurn() {
		pageView.pageChange();
	}
}
