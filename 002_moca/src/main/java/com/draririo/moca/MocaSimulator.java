package com.draririo.moca;

/**
 * Stepping and inspection of one simulation. Indices passed in come from the getIdx lookups.
 * MocaLoopException extends MocaException, so a caller catching both must catch MocaLoopException
 * first, or the code won't compile. In MoKSimulator, getIdxPlace takes the place number as decimal
 * text, not a name. withGoBack and withSheduler both return true there, and the go methods,
 * getVarValue and getTabValue report errors as MocaException. nextInstantaneousTr returns 0 when
 * no instantaneous transition is ready.
 */
public interface MocaSimulator
{

	/**
	 * Return total number of class variables.
	 */
        public int getNbrVar();

	/**
	 * Return index of variable #name.
	 */
        public int getIdxVar(String name);

	/**
	 * Return total number of class tables.
	 */
        public int getNbrTab();

	/**
	 * Return index of table #name.
	 */
        public int getIdxTab(String name);

	/**
	 * Return index of place #name.
	 */
        public int getIdxPlace(String name);

	/**
	 * Return place #index value.
	 */
        public int getPlaceValue(int index);

	/**
	 * Return variable #index value.
	 */
        public double getVarValue(int index) throws MocaException;

	/**
	 * Return the size of the array #index.
	 */
        public int getTabSize(int index);

	/**
	 * Return array #index value at #row line.
	 */
        public double getTabValue(int index, int row) throws MocaException;

	/**
	 * Say if the transaction #index has the enable condition true.
	 */
        public boolean isTrValid(int index);

	/**
	 * Return the time of firing of transaction #index if not zero.
	 */
        public double getTrFiringTime(int index);

	/**
	 * Define a new firing time for firing a timed transition (return true if
	 * there is an effect) : if there is no position with a null marking as
	 * precondition it return false else it return true and immediate effectors
	 * will be fired If the time is not allowed (according to the timings
	 * constraints) : calcul of the next instantaneous trasition preselected
	 * according to the priorities. After, it will return true without going
	 * beyond the imposed firetime.
	 */
        public boolean setTrFiringTime(int t, double time);

	/**
	 * Say if the transition has multiple instances.
	 */
        public boolean isTrDeterminist(int t);

	/**
	 * Return the first ready instantaneous transition (return 0 if none).
	 */
        public int nextInstantaneousTr();

	/**
	 * Indicates whether the simulator is able to remember the history.
	 */
	public boolean withGoBack();

	/**
	 * Return the firable transitions sheduler
	 */
        public int[] getSheduler();

	/**
	 * Goes to the initial state.
	 */
        public void goInitialState() throws MocaException, MocaLoopException;

	/**
	 * Advance system by one step (event or instantaneous transitions).
	 */
        public void goForward(int nbCycle) throws MocaException, MocaLoopException;

	/**
	 * Go until given time (or complete current transitions if time is not mini
	 * time).
	 */
        public void goUntilTime(double time) throws MocaException, MocaLoopException;

	/**
	 * Go until given transition.
	 */
        public void goUntilTransition(int t) throws MocaException, MocaLoopException;

	/**
	 * Goes back to the previous step.
	 */
        public boolean goBackward(int nbCycles);

	/**
	 * Update options according to string (ctrl-D to stop)
	 */
        public void setOptions(String options);

	/**
	 * Return simulation time.
	 */
        public double getCurrentTime();

	/**
	 * Return Cycle number.
	 */
        public int getCurrentCycle();

	/**
	 * Return future stack size (information for undo/redo).
	 */
        public int getStackSize();

	/**
	 * Indicates whether the simulator disposes an inlinable sheduler.
	 */
	public boolean withSheduler();

}
