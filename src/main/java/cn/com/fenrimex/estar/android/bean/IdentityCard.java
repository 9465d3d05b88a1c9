/*
 * Holds the ID number from an identity card recognition, in the field id_number.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * 身份证识别结果。
 */
public class IdentityCard extends DataVO {

	private static final long serialVersionUID = 1L;

	private String id_number;

	public String getId_number() {
		return id_number;
	}

	public void setId_number(String id_number) {
		this.id_number = id_number;
	}

}
