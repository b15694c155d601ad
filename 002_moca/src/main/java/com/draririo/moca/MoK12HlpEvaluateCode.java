/*
 * Callbacks passed to MoKSimulator.evaluateCode: they supply the code text and mission time,
 * answer lookups by name and take debug messages.
 */
package com.draririo.moca;

public interface MoK12HlpEvaluateCode
{
	public String findVariable(String variable);

	public String findTab(int array);

	public String findTab(String variable);

	public int findPlace(int array);

	public String getCode();

	public double getMissionTime();

	public void printMsgDebug(String message);

}
