/*
 * Holds the stream parser that BEROctetStringParser reads its segments from.
 */
package cn.org.bjca.bouncycastle.a;

/**
 * 对象解析器，持有其所在的流解析器
 */
public class ASN1ObjectParser
{

    final ASN1StreamParser parser;

    public ASN1ObjectParser(ASN1StreamParser parser)
    {
        this.parser = parser;
    }
}
