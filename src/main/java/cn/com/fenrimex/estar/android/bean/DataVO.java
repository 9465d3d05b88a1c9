package cn.com.fenrimex.estar.android.bean;

import java.io.Serializable;

/**
 * 传递的数据的父类
 * 
 */
public class DataVO extends VOBase implements Serializable {

}
