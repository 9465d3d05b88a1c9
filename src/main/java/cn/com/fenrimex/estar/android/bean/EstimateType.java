/*
 * Holds the header and totals of one loss estimate as plain strings: case, insured, vehicle,
 * accident and survey details, the repairer code, and the labour, loss, scrap and original-part
 * totals. ReturnInventoryLossVO carries one of these as its estimate. No field is parsed, checked
 * or derived here; each getter returns its field and each setter replaces it.
 */
package cn.com.fenrimex.estar.android.bean;

public class EstimateType extends DataVO {

	private String caseNo;// /案件号
	private String insurantName;// /被保险人姓名
	private String licenseNo;// /车牌号
	/**
	 * With accessors named getvName/setvName, the bean property name stays vName. Renaming them to
	 * getVName/setVName would make bean introspection report VName instead.
	 */
	private String vName;// /车型名称
	private String frameNo;// /车架号
	private String engineNo;// /发动机号
	/**
	 * The field is capitalised, but its accessors are getDriver/setDriver, so accessor-based
	 * mapping sees the property as driver while field-based mapping sees Driver.
	 */
	private String Driver;// /驾驶人
	private String damageDate;// /出险时间
	private String damagePlace;// /出险地点
	private String surveyPlace;// /查勘地点
	private String surveyPlaceType;// /查勘地点类型
	private String meetingPepoleName;// /碰撞对象姓名
	private String meetingPepoleId;// /碰撞对象车牌号

	/** 送修维修企业授权机构代码 */
	private String lossLicenseNo;// /送修维修企业授权机构代码

	/**
	 * All totals are strings, so a caller must parse them before doing any arithmetic.
	 */
	private String manHourTotal;// 总工时
	private String lossAmountTotal;// 总计（数字）
	/**
	 * This and lossAmountTotal are set independently; nothing keeps the written-out Chinese amount
	 * in step with the numeric total.
	 */
	private String lossAmountTotalChinese;// 合计（中文）
	private String scrapTotal;// 残值合计
	private String componentTotal;// 原厂件替换合计

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getInsurantName() {
		return insurantName;
	}

	public void setInsurantName(String insurantName) {
		this.insurantName = insurantName;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getvName() {
		return vName;
	}

	public void setvName(String vName) {
		this.vName = vName;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getDriver() {
		return Driver;
	}

	public void setDriver(String driver) {
		Driver = driver;
	}

	public String getDamageDate() {
		return damageDate;
	}

	public void setDamageDate(String damageDate) {
		this.damageDate = damageDate;
	}

	public String getDamagePlace() {
		return damagePlace;
	}

	public void setDamagePlace(String damagePlace) {
		this.damagePlace = damagePlace;
	}

	public String getSurveyPlace() {
		return surveyPlace;
	}

	public void setSurveyPlace(String surveyPlace) {
		this.surveyPlace = surveyPlace;
	}

	public String getSurveyPlaceType() {
		return surveyPlaceType;
	}

	public void setSurveyPlaceType(String surveyPlaceType) {
		this.surveyPlaceType = surveyPlaceType;
	}

	public String getMeetingPepoleName() {
		return meetingPepoleName;
	}

	public void setMeetingPepoleName(String meetingPepoleName) {
		this.meetingPepoleName = meetingPepoleName;
	}

	public String getMeetingPepoleId() {
		return meetingPepoleId;
	}

	public void setMeetingPepoleId(String meetingPepoleId) {
		this.meetingPepoleId = meetingPepoleId;
	}

	public String getLossLicenseNo() {
		return lossLicenseNo;
	}

	public void setLossLicenseNo(String lossLicenseNo) {
		this.lossLicenseNo = lossLicenseNo;
	}

	public String getManHourTotal() {
		return manHourTotal;
	}

	public void setManHourTotal(String manHourTotal) {
		this.manHourTotal = manHourTotal;
	}

	public String getLossAmountTotal() {
		return lossAmountTotal;
	}

	public void setLossAmountTotal(String lossAmountTotal) {
		this.lossAmountTotal = lossAmountTotal;
	}

	public String getLossAmountTotalChinese() {
		return lossAmountTotalChinese;
	}

	public void setLossAmountTotalChinese(String lossAmountTotalChinese) {
		this.lossAmountTotalChinese = lossAmountTotalChinese;
	}

	public String getScrapTotal() {
		return scrapTotal;
	}

	public void setScrapTotal(String scrapTotal) {
		this.scrapTotal = scrapTotal;
	}

	public String getComponentTotal() {
		return componentTotal;
	}

	public void setComponentTotal(String componentTotal) {
		this.componentTotal = componentTotal;
	}

}
