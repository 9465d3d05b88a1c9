/*
 * Holds one claim-progress record as strings: processing status, two claim numbers, handler, unit,
 * reporter and report time, contact, driver, accident time, plate, model, cause, place and account
 * of events. Each getter returns its field and each setter replaces it; nothing is parsed or
 * validated.
 */
package cn.com.fenrimex.estar.android.bean;

//理算工单VO
public class ReturnClaimProgressVO extends DataVO {
	
	private String caseProcess;// /处理进度
	/**
	 * MClaimNo and FClaimNo begin with two capitals, so getMClaimNo and getFClaimNo keep bean
	 * property names identical to the field names.
	 */
	private String MClaimNo;// /M号
	private String FClaimNo;// /F号
	private String transactor;// /处理人	
	/**
	 * The field is Unitcode, but getUnitcode gives the bean property unitcode, so accessor-based
	 * and field-based mapping see different names.
	 */
	private String Unitcode;// /机构
	private String notifyor;// /报案人
	/**
	 * notifyTime and accidentTime are free-form strings, and no date format is enforced here.
	 */
	private String notifyTime;// /报案时间
	private String contacts;// /联系人
	private String driver;// /驾驶人
	private String accidentTime;// /出险时间
	private String licenseNo;// /车牌号
	private String vName;// /车型名称
	private String damageCause;// /出险原因
	private String damagePlace;// /出险地点
	private String damageCase;// /事故经过
	
	public String getCaseProcess() {
		return caseProcess;
	}
	public void setCaseProcess(String caseProcess) {
		this.caseProcess = caseProcess;
	}
	public String getMClaimNo() {
		return MClaimNo;
	}
	/**
	 * Because the parameter is the lower-case mClaimNo, the capitalised field is assigned without
	 * needing this.
	 */
	public void setMClaimNo(String mClaimNo) {
		MClaimNo = mClaimNo;
	}
	public String getFClaimNo() {
		return FClaimNo;
	}
	public void setFClaimNo(String fClaimNo) {
		FClaimNo = fClaimNo;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	public String getUnitcode() {
		return Unitcode;
	}
	public void setUnitcode(String unitcode) {
		Unitcode = unitcode;
	}
	public String getNotifyor() {
		return notifyor;
	}
	public void setNotifyor(String notifyor) {
		this.notifyor = notifyor;
	}
	public String getNotifyTime() {
		return notifyTime;
	}
	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	public String getAccidentTime() {
		return accidentTime;
	}
	public void setAccidentTime(String accidentTime) {
		this.accidentTime = accidentTime;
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
	public String getDamageCause() {
		return damageCause;
	}
	public void setDamageCause(String damageCause) {
		this.damageCause = damageCause;
	}
	public String getDamagePlace() {
		return damagePlace;
	}
	public void setDamagePlace(String damagePlace) {
		this.damagePlace = damagePlace;
	}
	public String getDamageCase() {
		return damageCase;
	}
	public void setDamageCase(String damageCase) {
		this.damageCase = damageCase;
	}
	
	

}
