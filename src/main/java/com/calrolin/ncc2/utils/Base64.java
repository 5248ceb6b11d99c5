package com.calrolin.ncc2.utils;

import java.io.IOException;

/**
 * Base64 of the update protocol, on one line; the coding itself is the platform's.
 */
public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
	
	public static byte[] decode(String s) throws IOException
	{
		try
		{
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}
