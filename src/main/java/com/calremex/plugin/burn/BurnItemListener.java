/*
 * Callbacks a BurnItem fires on state transitions and size updates.
 */
package com.calremex.plugin.burn;

public interface BurnItemListener
{
	public void stateChanged(BurnItem item, int oldState, int newState);

	public void sizeChanged(BurnItem item);

}
