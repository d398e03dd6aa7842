package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.mdi.MdiEntry;

/**
 * A small dialog that renames a DVD.
 */
public class RenameWindow
{
	public RenameWindow(MdiEntry mdiEntry) {
	}
}
