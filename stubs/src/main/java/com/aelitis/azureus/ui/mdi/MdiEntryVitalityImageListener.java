/* Stand-in for the host client (not the real host): hears a click on a sidebar entry's image. */
package com.aelitis.azureus.ui.mdi;

public interface MdiEntryVitalityImageListener
{
	public void mdiEntryVitalityImage_clicked(int x, int y);
}
