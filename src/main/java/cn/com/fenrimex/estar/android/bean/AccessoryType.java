/*
 * Holds one accessory-fee line of a loss list (name, quantity, unit price, amount) as plain
 * strings; ReturnInventoryLossVO carries a list of these, and nothing here computes the amount
 * from quantity and price.
 */
package cn.com.fenrimex.estar.android.bean;

public class AccessoryType extends DataVO {

	private String accessoryName;
	private String lossNumber;
	private String lossPrice;
	private String lossAmount;

	public String getAccessoryName() {
		return accessoryName;
	}

	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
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

	public String getLossAmount() {
		return lossAmount;
	}

	public void setLossAmount(String lossAmount) {
		this.lossAmount = lossAmount;
	}

}
