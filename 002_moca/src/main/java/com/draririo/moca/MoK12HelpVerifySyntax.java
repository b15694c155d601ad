/*
 * Holds the code text and target kind for a syntax check through MoKSimulator.verifyCode. The
 * target defaults to TargetExprs. Every lookup gets a fixed answer ("F", place 0, no table), the
 * mission time is 100, and debug messages go to standard error.
 */
package com.draririo.moca;

public class MoK12HelpVerifySyntax implements MoK12HlpVerifyCode
{

	String _code = "";

	/**
	 * Starts at TargetExprs (2), so a caller that never calls setTarget still sends a valid
	 * target.
	 */
	int    _target = TargetExprs;

	public String findVariable(String variable)
	{
		return "F";
	}

	public int findPlace(int array)
	{
		return 0;
	}

	public String findTab(int array)
	{
		return null;
	}

	public String findTab(String variable)
	{
		return null;
	}

	public String getCode()
	{
		return _code;
	}

	/**
	 * @param code
	 *            The _code to set.
	 */
	public void setCode(String code)
	{
		_code = code;
	}

	public int getTarget()
	{
		return _target;
	}

	/**
	 * @param target
	 *            The _target to set.
	 */
	public void setTarget(int target)
	{
		_target = target;
	}

	public double getMissionTime()
	{
		return 100;
	}

	public int getVerify()
	{
		return MoK12HlpVerifyCode.VerifySyntax;
	}

	public void printMsgDebug(String message)
	{
		System.err.println(message);
	}
}
