package com.calremex.plugin.burn;

/**
 * Callbacks covering each BurnSet burn from start through progress to finish, plus set addition
 * and removal.
 */
public interface BurnManagerListener
{
	/**
	 * task is about to start
	 */
	public void burnStarted(BurnSet bs);

	/**
	 * ended, with its final state and any error
	 */
	public void burnFinished(BurnSet bs, long status, String error);

	/**
	 * burn in some state
	 */
	public void burnStateChanged(BurnSet bs, int state, String details);

	/**
	 * reports progress done, the end of the current stage and the seconds left
	 */
	public void burnProgress(BurnSet bs, double done, double maxProgress,
			long etaSecs);

	public void burnSetAdded(BurnSet bs);

	public void burnSetRemoved(BurnSet bs);
}
