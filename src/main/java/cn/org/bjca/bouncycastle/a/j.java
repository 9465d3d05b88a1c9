package cn.org.bjca.bouncycastle.a;

import java.io.InputStream;

/**
 * 八位字节串解析器
 */
public interface j
{

    /** 读入全部内容，得到八位字节串对象 */
    af c();

    /** 八位字节串内容流 */
    InputStream e();
}
