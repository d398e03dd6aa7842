/* Stand-in for the host client (not the real host): takes what is dropped on a sidebar entry: a String, or a String[] of paths. */
package com.aelitis.azureus.ui.mdi;

public interface MdiEntryDropListener
{
	public boolean mdiEntryDrop(MdiEntry entry, Object droppedObject);
}
