/*
 * Supplies a ViewPager for reshooting, with one page per entry in pic. Each page is an ImageView
 * showing the bundled drawable for its slot and then, if one is present, the stored reshoot photo
 * for it. Photos come from the reshoot query under category "1" for the task's serial and case
 * numbers, and a page matches a record when PicTypes[position] equals its picture type.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged tears down and recreates
 * every page, querying the database again each time.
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

public class ReshootCameraAdapter extends PagerAdapter {
	private Context context;
	private int[] pic;
	private String[] PicTypes;
	private ReturnNewTaskVO returnNewTask;
	private List<SavePicVO> images;
	private List<SavePicVO> images2;

	public ReshootCameraAdapter(ReturnNewTaskVO returnNewTask, int[] pic,
			String[] PicTypes, Context context) {
		this.pic = pic;
		this.PicTypes = PicTypes;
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
		List<SavePicVO> images = mDBhelp.queryReshootAllPicPath(
				returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1");
		ImageView img = new ImageView(container.getContext());
		ImageLoader.getInstance()
				.displayImage("drawable://" + pic[position], img);
		for (int j = 0; j < images.size(); j++) {
			if (PicTypes[position].equals(images.get(j).getPicType())) {
				ImageLoader.getInstance().displayImage(
						"file://" + images.get(j).getZipPath(), img);
				LogUtil.i("路径", "file://" + images.get(j).getZipPath());
				img.setBackgroundColor(Color.BLACK);
				break;
			}
			System.out.println("-------ReshootCameraAdapterd第一个----------"
					+ images.get(j).getPicType());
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
		// Converts the position to a one-based string, so position 0 looks for picture type "1",
		// unlike the PicTypes lookup used by instantiateItem.
		String po = String.valueOf(position + 1);
		boolean result = false;
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getPicType() == po
					|| po.equals(images.get(i).getPicType())) {
				result = true;
				break;
			}
			System.out.println("----------ReshootCameraAdapterd第2个-----------"
					+ images.get(i).getPicType());
		}
		return result;
	}

}
