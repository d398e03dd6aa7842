/* Stand-in for the host client (not the real host): hears a sidebar entry close. */
package com.aelitis.azureus.ui.mdi;

public interface MdiCloseListener
{
	public void mdiEntryClosed(MdiEntry entry, boolean userClosed);
}
