/* Stand-in for the host client (not the real host): hears a cell go. */
package org.gudy.azureus2.plugins.ui.tables;

public interface TableCellDisposeListener
{
	public void dispose(TableCell cell);
}
