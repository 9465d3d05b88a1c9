package cn.org.bjca.bouncycastle.a;

import java.io.InputStream;

/**
 * 八位字节串解析器
 */
public interface ASN1OctetStringParser
{

    /** 读入全部内容，得到八位字节串对象 */
    ASN1Primitive getLoadedObject();

    /** 八位字节串内容流 */
    InputStream getOctetStream();
}
