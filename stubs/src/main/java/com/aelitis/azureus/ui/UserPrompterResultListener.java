/* Stand-in for the host client (not the real host): hears which button closed a dialog. */
package com.aelitis.azureus.ui;

public interface UserPrompterResultListener
{
	public void prompterClosed(int result);
}
