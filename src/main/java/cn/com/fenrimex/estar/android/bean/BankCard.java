/*
 * Holds the card number from a bank card recognition, in the field card_number.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 银行卡识别结果。
 */
public class BankCard extends DataVO {

	private static final long serialVersionUID = 1L;

	private String card_number;

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

}
