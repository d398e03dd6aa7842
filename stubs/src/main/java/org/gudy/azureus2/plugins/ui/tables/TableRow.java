/* Stand-in for the host client (not the real host): a row of a table. */
package org.gudy.azureus2.plugins.ui.tables;

public interface TableRow
{
	public Object getDataSource();
}
