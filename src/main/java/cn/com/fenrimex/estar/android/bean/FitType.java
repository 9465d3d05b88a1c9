/*
 * Holds one replacement-part line of a loss list as strings: part name, quantity, price, remaining
 * amount and a remain flag. ReturnInventoryLossVO carries a list of these as its fits.
 */
package cn.com.fenrimex.estar.android.bean;

public class FitType extends DataVO {

	private String objectName;
	private String lossNumber;
	private String lossPrice;
	private String remainAmount;
	/**
	 * This flag and remainAmount are stored independently; nothing here links them or computes any
	 * totals.
	 */
	private String ifRemain;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getLossNumber() {
		return lossNumber;
	}

	public void setLossNumber(String lossNumber) {
		this.lossNumber = lossNumber;
	}

	public String getLossPrice() {
		return lossPrice;
	}

	public void setLossPrice(String lossPrice) {
		this.lossPrice = lossPrice;
	}

	public String getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(String remainAmount) {
		this.remainAmount = remainAmount;
	}

	public String getIfRemain() {
		return ifRemain;
	}

	public void setIfRemain(String ifRemain) {
		this.ifRemain = ifRemain;
	}

}
