/*
 * Carries one photo re-upload item tied to a case and task: supply id, photo type, return type,
 * info text, photo and sample paths, count, name and two markers, all as strings. Each setter only
 * stores its value and no field is checked, so the caller must make sure picType is filled in.
 */
package cn.com.fenrimex.estar.android.bean;

/*
 * 
 * 照片回传工单详细信息界面中，上传后——回传信息中的照片补传工单列表中的  
 *         照片信息
 *         
 * 
 */
public class PicSupplyList extends DataVO {
	private String supplyID;//补传码
	private String caseNo;//案件号
	private String taskSerialNo;//任务序列号
	/** 选择的照片类型  必须 */
	private String picType;
	private String backType;
	private String supplyInfo;
	private String picPath;
	/**
	 * The count is text, and no numeric parsing happens here.
	 */
	private String supplyCount;
	private String picName;
	private String samplePath;
	private String bcTms;
	/** 暂定为程序中证件信息的itemCode  用来判断当前是哪个证件的补传信息 */
	private String flag;
	/** 当前项补传的对应的文本Id值  后台定义  */
	private String mark;
	

	
	public String getSupplyID() {
		return supplyID;
	}
	public void setSupplyID(String supplyID) {
		this.supplyID = supplyID;
	}
	public String getCaseNo() {
		return caseNo;
	}
	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}
	public String getTaskSerialNo() {
		return taskSerialNo;
	}
	public void setTaskSerialNo(String taskSerialNo) {
		this.taskSerialNo = taskSerialNo;
	}
	public String getPicType() {
		return picType;
	}
	public void setPicType(String picType) {
		this.picType = picType;
	}
	public String getBackType() {
		return backType;
	}
	public void setBackType(String backType) {
		this.backType = backType;
	}
	public String getSupplyInfo() {
		return supplyInfo;
	}
	public void setSupplyInfo(String supplyInfo) {
		this.supplyInfo = supplyInfo;
	}

	public String getSupplyCount() {
		return supplyCount;
	}
	public void setSupplyCount(String supplyCount) {
		this.supplyCount = supplyCount;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getSamplePath() {
		return samplePath;
	}
	public void setSamplePath(String samplePath) {
		this.samplePath = samplePath;
	}
	public String getBcTms() {
		return bcTms;
	}
	public void setBcTms(String bcTms) {
		this.bcTms = bcTms;
	}
	/** 暂定为程序中证件信息的itemCode  用来判断当前是哪个证件的补传信息  */
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/** 当前项补传的对应的文本Id值  后台定义  */
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}

}
