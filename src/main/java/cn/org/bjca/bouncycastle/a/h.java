package cn.org.bjca.bouncycastle.a;

/**
 * 对象解析器，持有其所在的流解析器
 */
public class h
{

    final r a;

    public h(r parser)
    {
        this.a = parser;
    }
}
