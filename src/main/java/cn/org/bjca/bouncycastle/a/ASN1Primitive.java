package cn.org.bjca.bouncycastle.a;

/**
 * ASN.1 基本对象
 */
public abstract class ASN1Primitive
{
}
