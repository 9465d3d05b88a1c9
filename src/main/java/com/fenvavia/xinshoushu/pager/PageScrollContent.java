/*
 * Wraps the page text view for PageScrollView: it builds a PageContentView from the given size,
 * config, indicator width and text, and hands every page turn to the owner's pageChange.
 */
package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.view.ViewGroup;

import com.fenvavia.xinshoushu.config.ConfigManager;

final class PageScrollContent extends PageContentView{
	
	private PageScrollView pageView;

	PageScrollContent(PageScrollView pageView,Context context, ViewGroup.LayoutParams size,
			ConfigManager config, int indicatorWidth, String text) {
		super(context, size, config, indicatorWidth, text);
		this.pageView = pageView;
	}

	@Override
	public final void onPageTurn() {
		pageView.pageChange();
	}
}
