package cn.org.bjca.bouncycastle.a;

/**
 * BER 八位字节串
 */
public class u extends af
{

    private final byte[] octets;

    public u(byte[] octets)
    {
        this.octets = octets;
    }

    /** 八位字节内容 */
    public byte[] a()
    {
        return octets.clone();
    }
}
