/* Stand-in for the host client (not the real host): hears a cell made. */
package org.gudy.azureus2.plugins.ui.tables;

public interface TableCellAddedListener
{
	public void cellAdded(TableCell cell);
}
