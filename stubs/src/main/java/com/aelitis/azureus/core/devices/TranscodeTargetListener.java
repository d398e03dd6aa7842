/* Stand-in for the host client (not the real host): hears a device's transcode files come, change and go. */
package com.aelitis.azureus.core.devices;

public interface TranscodeTargetListener
{
	public void fileAdded(TranscodeFile file);

	public void fileChanged(TranscodeFile file, int type, Object data);

	public void fileRemoved(TranscodeFile file);
}
