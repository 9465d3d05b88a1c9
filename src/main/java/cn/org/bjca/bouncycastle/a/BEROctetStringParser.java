package cn.org.bjca.bouncycastle.a;

import java.io.IOException;
import java.io.InputStream;

public final class BEROctetStringParser implements ASN1OctetStringParser
{
	private ASN1StreamParser source;

	private BEROctetStringParser(ASN1ObjectParser objectParser)
	{
		super();

		this.source = objectParser.parser;
	}

	BEROctetStringParser(ASN1StreamParser stream)
	{
		super();

		this.source = stream;
	}

	/**
	 * An IOException from converting getOctetStream()'s stream is rethrown unchecked, keeping only its message.
	 */
	@Override
	public final ASN1Primitive getLoadedObject()
	{
		try
		{
			return new BEROctetString(cn.org.bjca.bouncycastle.c.b.StreamUtil.readAll(getOctetStream()));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("IOException converting stream to byte array: " + e.getMessage());
		}
	}

	/**
	 * Each call builds a new ConstructedOctetStream on the same source.
	 */
	@Override
	public final InputStream getOctetStream()
	{
		return new ConstructedOctetStream(source);
	}
}
