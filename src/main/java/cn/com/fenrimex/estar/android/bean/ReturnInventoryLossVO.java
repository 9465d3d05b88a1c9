/*
 * Holds a returned loss list: status, check and error strings, lists of parts (FitType), repair
 * items and accessory fees (AccessoryType), and one EstimateType header. Every list and the header
 * stay null until set.
 */
package cn.com.fenrimex.estar.android.bean;

import java.util.List;

//返回的清单数据
public class ReturnInventoryLossVO extends DataVO {

	/**
	 * With accessors getqId/setqId, the bean property name stays qId.
	 */
	private String qId;
	private String crcVerify;
	private String ifSuccess;
	private String result;
	private String errMsg;// 失败提示信息

	private List<FitType> fits;// /配件
	private List<RepairType> repairs;// /维修项目
	private List<AccessoryType> accessories;// /辅料费

	private EstimateType estimate;// /估损单

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public String getCrcVerify() {
		return crcVerify;
	}

	public void setCrcVerify(String crcVerify) {
		this.crcVerify = crcVerify;
	}

	public String getIfSuccess() {
		return ifSuccess;
	}

	public void setIfSuccess(String ifSuccess) {
		this.ifSuccess = ifSuccess;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public List<FitType> getFits() {
		return fits;
	}

	public void setFits(List<FitType> fits) {
		this.fits = fits;
	}

	/**
	 * getRepaires/setRepaires and getRepairs/setRepairs all use the same repairs field, so a list
	 * set under either spelling is returned by both getters.
	 */
	public List<RepairType> getRepaires() {
		return repairs;
	}

	public void setRepaires(List<RepairType> repairs) {
		this.repairs = repairs;
	}

	public List<RepairType> getRepairs() {
		return repairs;
	}

	public void setRepairs(List<RepairType> repairs) {
		this.repairs = repairs;
	}

	public List<AccessoryType> getAccessories() {
		return accessories;
	}

	public void setAccessories(List<AccessoryType> accessories) {
		this.accessories = accessories;
	}

	public EstimateType getEstimate() {
		return estimate;
	}

	public void setEstimate(EstimateType estimate) {
		this.estimate = estimate;
	}

}
