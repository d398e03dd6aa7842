/* Stand-in for the host client (not the real host): hears each sidebar entry once it is built. */
package com.aelitis.azureus.ui.mdi;

public interface MdiEntryLoadedListener
{
	public void mdiEntryLoaded(MdiEntry entry);
}
