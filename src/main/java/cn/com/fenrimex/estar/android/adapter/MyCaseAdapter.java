/*
 * Pager adapter that inflates one page per path, shows the local file through the shared
 * ImageLoader and removes the page when the pager discards it.
 */
package cn.com.fenrimex.estar.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrimex.cmp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * "我的案件" pager: one page per stored (compressed) photo of the case, in list order.
 */
public class MyCaseAdapter extends PagerAdapter {
	/**
	 * The caller's list is kept as is, not copied, so the caller's changes show up after
	 * notifyDataSetChanged.
	 */
	private List<String> zipPaths;
	private Context context;

	public MyCaseAdapter(List<String> zipPaths, Context context) {
		this.zipPaths = zipPaths;
		this.context = context;
	}

	@Override
	public int getCount() {
		return zipPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so comparing by identity is
		// enough.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.zzck_viewpager_item, container, false);
		ImageView img = (ImageView) page.findViewById(R.id.preview_picture);
		ImageLoader.getInstance().displayImage("file://" + zipPaths.get(position), img);
		// The page has to be added to the container here; the pager does not add it.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
