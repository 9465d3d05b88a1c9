package cn.com.fenrimex.estar.android.bean;

/**
 * 定损清单中的一个维修项目（ReturnInventoryLossVO.repairs 的元素）。
 */
public class RepairType extends DataVO {

}
