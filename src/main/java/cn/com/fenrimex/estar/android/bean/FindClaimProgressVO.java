package cn.com.fenrimex.estar.android.bean;

/**
 * FindClaimProgress 的 getCaseList 内容。
 */
public class FindClaimProgressVO {

}
