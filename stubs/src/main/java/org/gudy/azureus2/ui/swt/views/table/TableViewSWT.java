/* Stand-in for the host client (not the real host): a table view of plug-in rows, with the columns registered for their data source type. */
package org.gudy.azureus2.ui.swt.views.table;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class TableViewSWT
{
	/**
	 * Shows the given columns, in that order, built from the columns registered with the
	 * TableManager for dataSourceType; rows are sorted ascending by the sort value of the sort
	 * column.
	 */
	public TableViewSWT(Class<?> dataSourceType, String tableID, String[] columnIDs, String sortColumnID) {
	}

	public void initialize(Composite parent) {
	}

	public Table getTableControl() {
		return null;
	}

	public void addDataSource(Object dataSource) {
	}

	public void removeDataSource(Object dataSource) {
	}

	public Object[] getSelectedDataSources() {
		return new Object[0];
	}

	public void refreshTable() {
	}

	public void delete() {
	}
}
