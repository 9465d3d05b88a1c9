/*
 * Supplies a ViewPager with one page per entry in pic, showing the bundled drawable for each slot
 * until the database has a photo for it. Records come from the category "1" query for the task's
 * serial and case numbers, and page positions map to picture types as one-based decimal strings.
 * Answering POSITION_NONE from getItemPosition makes notifyDataSetChanged recreate every page and
 * rerun that query.
 */
package cn.com.fenrimex.estar.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewCameraAdapter extends PagerAdapter {
	private Context context;
	private int[] pic;
	private ReturnNewTaskVO returnNewTask;
	private List<SavePicVO> images;

	public NewCameraAdapter(ReturnNewTaskVO returnNewTask, int[] pic,
			Context context) {
		this.pic = pic;
		this.context = context;
		this.returnNewTask = returnNewTask;
	}

	@Override
	public int getCount() {
		return pic.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		NewDBhelp mDBhelp = new NewDBhelp(context);
		List<SavePicVO> images = mDBhelp.queryAllPicPath(
				returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1");
		ImageView img = new ImageView(container.getContext());
		ImageLoader.getInstance()
				.displayImage("drawable://" + pic[position], img);
		for (int j = 0; j < images.size(); j++) {
			// Position 0 matches picType "1" and position 4 matches "5"; the first match replaces
			// the drawable with the file and the loop stops.
			if ((position + 1 + "").equals(images.get(j).getPicType())) {
				ImageLoader.getInstance().displayImage(
						"file://" + images.get(j).getZipPath(), img);
				LogUtil.i("路径", "file://" + images.get(j).getZipPath());
				img.setBackgroundColor(Color.BLACK);
				break;
			}
		}
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	private boolean imageHavePic(int position) {
		// Uses the same one-based numbering as instantiateItem, but checks the images field rather
		// than running a fresh query.
		String po = String.valueOf(position + 1);
		boolean result = false;
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getPicType() == po
					|| po.equals(images.get(i).getPicType())) {
				result = true;
				break;
			}

		}
		return result;
	}

}
