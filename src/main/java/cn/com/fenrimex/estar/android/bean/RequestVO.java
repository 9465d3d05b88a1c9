/*
 * Pairs a function name with one DataVO payload, so any DataVO subclass, such as BackP17VO, can be
 * sent; both fields start null.
 */
package cn.com.fenrimex.estar.android.bean;

import java.io.Serializable;

/**
 * 作为所有 、发送前付物件（W-type）的父类（包含通用的属性）
 * 
 */
public class RequestVO implements Serializable {

    /** 功能名称：与表头中的“功能名”相同 */
    private String functionName;
    /** 数据 */
    private DataVO sendData;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public DataVO getSendData() {
        return sendData;
    }

    public void setSendData(DataVO sendData) {
        this.sendData = sendData;
    }

}
