/* Stand-in for the host client (not the real host): fills a cell. */
package org.gudy.azureus2.plugins.ui.tables;

public interface TableCellRefreshListener
{
	public void refresh(TableCell cell);
}
