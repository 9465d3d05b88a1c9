package cn.org.bjca.bouncycastle.a;

import java.io.IOException;
import java.io.InputStream;

public final class D implements j
{
	private r source;

	private D(h obj)
	{
		super();

		this.source = obj.a;
	}

	D(r stream)
	{
		super();

		this.source = stream;
	}

	/**
	 * An IOException from converting e()'s stream is rethrown unchecked, keeping only its message.
	 */
	@Override
	public final af c()
	{
		try
		{
			return new u(cn.org.bjca.bouncycastle.c.b.a.a(e()));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("IOException converting stream to byte array: " + e.getMessage());
		}
	}

	/**
	 * Each call builds a new M on the same source.
	 */
	@Override
	public final InputStream e()
	{
		return new M(source);
	}
}
