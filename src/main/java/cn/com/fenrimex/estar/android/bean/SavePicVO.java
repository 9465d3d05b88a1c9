/*
 * Mutable record of one photo: case and task identifiers, photo type and name, two file paths, the
 * capture time, the position, and the bytes to send. Every field is a string except picData, and
 * each has a plain getter and setter with no checks.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 一张照片的记录（tb_image 的一行）及其上传内容。latiude 的拼写与数据库列名、上传头一致，保持不变。
 */
public class SavePicVO extends DataVO {

	/**
	 * The same caseNo and taskSerialNo pair as in ReturnNewTaskVO ties each photo to its task.
	 */
	private String caseNo;
	private String taskSerialNo;
	private String taskStatus;
	private String taskType;
	private String picType;
	/**
	 * Each photo keeps two separate paths, picPath and zipPath, and this class derives neither
	 * from the other.
	 */
	private String picPath;
	private String zipPath;
	private String picName;
	/**
	 * Time and coordinates are strings, so their format is whatever the caller writes.
	 */
	private String phoneTime;
	private String longitude;
	/**
	 * The accessors keep this spelling too (getLatiude, setLatiude), so any code that matches by
	 * name has to use it.
	 */
	private String latiude;
	private String mobile;
	private String objectName;
	private String optType;
	/**
	 * picState is free text here; this class checks no values.
	 */
	private String picState;
	/** 上传时的照片内容（ImageService 填入） */
	private byte[] picData;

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

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPhoneTime() {
		return phoneTime;
	}

	public void setPhoneTime(String phoneTime) {
		this.phoneTime = phoneTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatiude() {
		return latiude;
	}

	public void setLatiude(String latiude) {
		this.latiude = latiude;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public String getPicState() {
		return picState;
	}

	public void setPicState(String picState) {
		this.picState = picState;
	}

	/**
	 * Returns the stored array itself, so a caller can change the bytes held here.
	 */
	public byte[] getPicData() {
		return picData;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through and
	 * the object holds the whole image in memory until it is cleared.
	 */
	public void setPicData(byte[] picData) {
		this.picData = picData;
	}

}
