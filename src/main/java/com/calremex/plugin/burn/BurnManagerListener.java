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
	 * ended, successfully
	 */
	public void burnFinished(BurnSet bs, long elapsedMillis, String stdOut);

	/**
	 * burn in some state
	 */
	public void burnStateChanged(BurnSet bs, int state, String cmdY);

	/**
	 * reports progress done, speed and time left
	 */
	public void burnProgress(BurnSet bs, double done, double speed,
			long timeLeftMillis);

	public void burnSetAdded(BurnSet bs);

	public void burnSetRemoved(BurnSet bs);
}
