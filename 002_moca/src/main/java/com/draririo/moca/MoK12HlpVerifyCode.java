/*
 * Adds two values to the evaluation callbacks for MoKSimulator.verifyCode: a target kind, one of
 * the Target constants 1 to 7, and a check kind.
 */
package com.draririo.moca;

public interface MoK12HlpVerifyCode extends MoK12HlpEvaluateCode
{
	static public final int TargetExpr        = 1;
	static public final int TargetExprs       = 2;
	static public final int TargetAffect      = 3;
	static public final int TargetAffects     = 4;
	static public final int TargetDelay       = 5;
	static public final int TargetFire        = 6;
	static public final int TargetCode        = 7;

	/**
	 * Values that getVerify may return; the two numbering sets overlap, so a target and a check
	 * kind must not be mixed.
	 */
	static public final int VerifySyntax      = 1;
	static public final int VerifyCoherence   = 2;

	public int getTarget();

	public int getVerify();

}
