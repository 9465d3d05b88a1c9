/*
 * Builds, for photo types 1 to 6, a list of hint texts paired with drawable ids from string-array
 * resources. It also counts how many photos of that type remain, so callers can decide whether
 * another shot or a submit is allowed. The constructor runs setData, which fills pshb and sets
 * picNum, currentNum and minNum. initPicNum then lowers picNum, and isCamera and isSubmit read the
 * three counters. Static helpers map the same type codes, passed as strings, to titles and labels.
 */
package cn.com.fenrimex.estar.android.bean;

import android.content.Context;

import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.ResoursUtil;

import com.fenrimex.cmp.R;

import java.util.ArrayList;
import java.util.List;

public class PicTypeHintBean {

	private List<PicSampleHintBean> pshb = new ArrayList<PicSampleHintBean>();

	private String hintTitle;
	private int picNum;

	private int currentNum;

	/**
	 * Stays 0 for every type except 3, and isSubmit switches its rule on whether it is 0.
	 */
	private int minNum = 0;

	public PicTypeHintBean(int picType, Context ctx) {
		setData(picType, ctx);
	}

	/** 定义数据 */
	public void setData(int picType, Context ctx) {

		// Both ids stay 0 when picType hits the default branch, and the lookups below then ask for
		// resource 0, so callers must pass 1 to 6.
		int hint_stringId = 0;
		int hint_imgId = 0;

		

		String[] stringsStr;
		String[] stringsImg;

		switch (picType) {
		case 1:
			hint_stringId = R.array.hint_allcarsStr;
			hint_imgId = R.array.hint_allcarsPic;
			setPicNum(1);
			currentNum = 1;
			break;
		case 2:
			hint_stringId = R.array.hint_selfPerson;
			hint_imgId = R.array.hint_selfPersonPic;
			setPicNum(1);
			currentNum = 1;
			break;
		case 3:
			hint_stringId = R.array.hint_lossPart;
			hint_imgId = R.array.hint_lossPartPic;
			// Type 3 allows up to 6 photos but sets minNum to 2, so it can be submitted with as
			// few as 2. currentNum keeps the starting quota for isSubmit.
			setPicNum(6);
			minNum = 2;
			currentNum = 6;
			break;
		case 4:
			hint_stringId = R.array.hint_driverLicense;
			hint_imgId = R.array.hint_driverLicensePic;
			setPicNum(2);
			currentNum = 2;
			break;
		case 5:
			hint_stringId = R.array.hint_drivingLicense;
			hint_imgId = R.array.hint_drivingLicensePic;
			setPicNum(4);
			currentNum = 4;
			break;
		case 6:
			hint_stringId = R.array.hint_accident;
			hint_imgId = R.array.hint_accidentPic;
			setPicNum(1);
			currentNum = 1;
			break;

		default:
			break;
		}
		// The two arrays are paired by index, so the image array must be at least as long as the
		// text array. A second setData call appends another set of hints to pshb without clearing
		// it and keeps any earlier minNum.
		stringsStr = ctx.getResources().getStringArray(hint_stringId);
		stringsImg = ctx.getResources().getStringArray(hint_imgId);
		for (int i = 0; i < stringsStr.length; i++) {
			PicSampleHintBean psh = new PicSampleHintBean();
			psh.setHintStr(stringsStr[i]);
			psh.setHintPic(ResoursUtil.getResultArrayId(stringsImg[i], R.drawable.class));
			getPshb().add(psh);
		}

	}

	/**
	 * Subtracts the argument from picNum with no bounds check. For example, type 5 starts at 4 and
	 * initPicNum(3) leaves 1; a count above picNum drives it below zero.
	 */
	public void initPicNum(int currenntNum) {
		picNum = picNum - currenntNum;
	}

	/** 是否可以拍 */
	public boolean isCamera() {
		LogUtil.i("pinNum", "picNum = " +picNum + "----minNum = " + minNum);
		// Since minNum is only ever 0 or 2, this passes only while picNum is above zero. For
		// example, type 3 after initPicNum(6) has picNum 0, so it returns false.
		if (picNum > 0 || picNum - minNum > 0) {
			return true;
		}
		return false;
	}

	/** 是否可以点击提交 */
	public boolean isSubmit() {
		LogUtil.i("111","picNum="  +picNum + "minNum=" + minNum + "---minNum=" + minNum);
		// With a nonzero minNum (type 3), the photos used are currentNum - picNum, so 6 - 4 = 2
		// meets the minimum of 2. Every other type needs picNum exactly 0.
		if(minNum != 0){
			if (currentNum - picNum >= minNum) {
				return true;
			}
			return false;
		}
		
		if (picNum == 0) {
			return true;
		}
		return false;

	}

	/** picType  1、2、3、4、5、6 */
	public static String getHintTitle(Context ctx, String picType) {
		String result = "";
		String[] strings = ctx.getResources()
				.getStringArray(R.array.hintTitle);
		try {
			// picType "1" reads index 0. A non-numeric, null or out-of-range code throws inside
			// the try, and the method then returns the empty string.
			result = strings[Integer.parseInt(picType) - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public String getPicRemark(Context ctx,String picType){
		String result = "";
		String[] strings = ctx.getResources()
				.getStringArray(R.array.pic_remark);
		try {
			// Uses the same indexing and empty-string fallback as getHintTitle, but reads the
			// pic_remark array; it reads no instance fields.
			result = strings[Integer.parseInt(picType) - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * This is a non-static inner class, so each hint is bound to its enclosing PicTypeHintBean;
	 * setData creates them from inside that instance.
	 */
	public class PicSampleHintBean {
		/** 文字提示语 */
		private String hintStr;
		/** 提示图片的id值 */
		private int hintPic;


		public String getHintStr() {
			return hintStr;
		}

		public void setHintStr(String hintStr) {
			this.hintStr = hintStr;
		}

		public int getHintPic() {
			return hintPic;
		}

		public void setHintPic(int hintPic) {
			this.hintPic = hintPic;
		}


		/**
		 * This overload calls the one-argument getResultArrayId, whereas setData passes
		 * R.drawable.class.
		 */
		public void setHintPic(String hintPic) {
			this.hintPic = ResoursUtil.getResultArrayId(hintPic);
		}

	}

	/**
	 * Returns the live list, so a caller's changes show up in this object. setPshb swaps in the
	 * list that any later setData call appends to.
	 */
	public List<PicSampleHintBean> getPshb() {
		return pshb;
	}

	public void setPshb(List<PicSampleHintBean> pshb) {
		this.pshb = pshb;
	}


	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	
	/**根据类型设置照片名称*/
	public static String getPicTypeName(String picType){
		String result = "";
		// Uses the same 1 to 6 codes as setData; any other value, including null, returns the
		// empty string.
		if("1".equals(picType)){
			result = "全车照片";
		}else if("2".equals(picType)){
			result = "人车自拍";
		}else if("3".equals(picType)){
			result = "损失部位";
		}else if("4".equals(picType)){
			result = "驾驶证";
		}else if("5".equals(picType)){
			result = "行驶证";
		}else if("6".equals(picType)){
			result = "事故证明";
		}
		
		return result; 
	}
	

}
