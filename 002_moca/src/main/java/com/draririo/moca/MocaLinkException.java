/*
 * Thrown by MoKSimulator.loadLibrary when the native library cannot be linked, with the underlying
 * error kept as the cause.
 */
package com.draririo.moca;

public class MocaLinkException extends MocaException
{
	public MocaLinkException()
	{
		super();
	}

	public MocaLinkException(String message)
	{
		super(message);
	}

	public MocaLinkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
