package cn.org.bjca.bouncycastle.a;

/**
 * BER 八位字节串
 */
public class BEROctetString extends ASN1Primitive
{

    private final byte[] octets;

    public BEROctetString(byte[] octets)
    {
        this.octets = octets;
    }

    /** 八位字节内容 */
    public byte[] getOctets()
    {
        // Returns a copy, so callers cannot change the stored bytes; the constructor keeps the
        // array it is given.
        return octets.clone();
    }
}
