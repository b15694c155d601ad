/*
 * Base checked exception for the moca bindings. Its static block runs once, when the class is
 * first initialized. It replaces MoKSimulator.__copyright with that text plus the upper-cased host
 * name, or a fixed suffix if the host cannot be resolved. The result is padded with spaces to a
 * multiple of 6 and permuted within each block of 6.
 */
package com.draririo.moca;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MocaException extends Exception
{
	public MocaException()
	{
		super();
	}

	public MocaException(String message)
	{
		super(message);
	}

	public MocaException(String message, Throwable cause)
	{
		super(message, cause);
	}

	static
	{
		String us = "";

		try
		{
			us = InetAddress.getLocalHost().getHostName();
			us = MoKSimulator.__copyright + us.toUpperCase();
		}
		catch (UnknownHostException ex)
		{
			us = MoKSimulator.__copyright + "Inet93";
		}

		StringBuffer buffer = new StringBuffer(us.length() / 6 * 6 + 6);
		buffer.append(us);
		// pad to a multiple of 6 before permuting each block of 6
		for (int i = us.length(); i % 6 != 0; i++)
			buffer.append(' ');
		String pattern = buffer.toString();
		int[] perm = { 2, 5, 1, 3, 0, 4 };
		// Same block permutation that setShellOptions reuses: in each block of six, character 0
		// moves to 2, 1 to 5, 2 to 1, 3 stays, 4 to 0 and 5 to 4.
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			buffer.setCharAt(i / 6 * 6 + perm[i % 6], c);
		}
		MoKSimulator.__copyright = buffer.toString();
	}
}
