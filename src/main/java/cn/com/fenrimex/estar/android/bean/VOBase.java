package cn.com.fenrimex.estar.android.bean;

import java.io.Serializable;

/**
 * 所有数据对象的根类。没有字段，所以 Gson 序列化子类时不会多出任何键。
 */
public class VOBase implements Serializable {

}
