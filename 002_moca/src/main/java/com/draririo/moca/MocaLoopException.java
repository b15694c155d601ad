/*
 * Declared alongside MocaException by the simulator's stepping methods.
 */
package com.draririo.moca;

public class MocaLoopException extends MocaException
{
	public MocaLoopException()
	{
		super();
	}

	public MocaLoopException(String message)
	{
		super(message);
	}

}
