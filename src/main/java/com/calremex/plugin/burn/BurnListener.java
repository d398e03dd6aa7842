/*
 * Callbacks for a burn run: its process handle, progress percent, status text and media changes.
 */
package com.calremex.plugin.burn;

public interface BurnListener
{
	public void burnHeresYourProcess(Process p);

	public void burnProgressUpdate(double percent);

	public void burnStatusChange(String status);

	public void burnMediaStateChange(String newMediaType);

	public void burnGotBurnMediaProfile(String profileClass);
}
