/* Stand-in for the host client (not the real host): sets up a registered column when a table view makes it. */
package org.gudy.azureus2.plugins.ui.tables;

public interface TableColumnCreationListener
{
	public void tableColumnCreated(TableColumn column);
}
