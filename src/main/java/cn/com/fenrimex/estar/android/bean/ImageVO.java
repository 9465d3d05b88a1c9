/*
 * Empty class: it has no fields or methods and, unlike its neighbours, does not extend DataVO.
 */
package cn.com.fenrimex.estar.android.bean;

public class ImageVO {

}
