/* Stand-in for the host client (not the real host): a table view of plug-in rows, with the columns registered for their data source type. */
package org.gudy.azureus2.ui.swt.views.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.plugins.ui.tables.TableCell;
import org.gudy.azureus2.plugins.ui.tables.TableCellAddedListener;
import org.gudy.azureus2.plugins.ui.tables.TableCellDisposeListener;
import org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;
import org.gudy.azureus2.plugins.ui.tables.TableColumnCreationListener;
import org.gudy.azureus2.ui.swt.Utils;

import standin.Host;

/**
 * Column headers show the message of {@code <tableID>.column.<columnID>}, else the column id.
 * Every cell is refreshed each second, and at once when its column invalidates it. Rows and cells
 * live on the SWT thread; the methods may be called from any thread.
 */
public class TableViewSWT
{
	private final String tableID;

	private final TableColumn[] columns;

	private int sortColumn = -1;

	private final List<Object> rows = new ArrayList<Object>();

	private final Map<Object, TableCell[]> cells = new HashMap<Object, TableCell[]>();

	private Table table;

	/**
	 * Shows the given columns, in that order, built from the columns registered with the
	 * TableManager for dataSourceType; rows are sorted ascending by the sort value of the sort
	 * column.
	 */
	public TableViewSWT(Class<?> dataSourceType, String tableID, String[] columnIDs, String sortColumnID) {
		this.tableID = tableID;
		columns = new TableColumn[columnIDs.length];
		for (int i = 0; i < columnIDs.length; i++) {
			final int col = i;
			columns[i] = new TableColumn(columnIDs[i]);
			TableColumnCreationListener l = Host.getPluginInterface().getUIManager().getTableManager().getColumnCreationListener(
					dataSourceType, columnIDs[i]);
			if (l != null) {
				l.tableColumnCreated(columns[i]);
			}
			columns[i].setInvalidator(ds -> Utils.execSWTThread(() -> {
				TableCell[] row = cells.get(ds);
				if (row != null) {
					row[col].invalidate();
					refresh(row[col], col);
					show();
				}
			}));
			if (columnIDs[i].equals(sortColumnID)) {
				sortColumn = i;
			}
		}
	}

	public void initialize(Composite parent) {
		table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		if (parent.getLayout() instanceof GridLayout) {
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		for (TableColumn column : columns) {
			int align = column.getAlignment();
			org.eclipse.swt.widgets.TableColumn tc = new org.eclipse.swt.widgets.TableColumn(table,
					align == 2 ? SWT.RIGHT : align == 3 ? SWT.CENTER : SWT.LEFT);
			String key = tableID + ".column." + column.getName();
			tc.setText(MessageText.keyExists(key) ? MessageText.getString(key) : column.getName());
			tc.setWidth(column.getWidth() > 0 ? column.getWidth() : 100);
		}
		table.getDisplay().timerExec(1000, new Runnable() {
			public void run() {
				if (!table.isDisposed()) {
					refreshTable();
					table.getDisplay().timerExec(1000, this);
				}
			}
		});
		refreshTable();
	}

	public Table getTableControl() {
		return table;
	}

	/**
	 * Makes the row's cells; their cell-added listeners hear them.
	 */
	public void addDataSource(final Object dataSource) {
		Utils.execSWTThread(() -> {
			if (cells.containsKey(dataSource)) {
				return;
			}
			TableCell[] row = new TableCell[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = new TableCell(dataSource);
				for (Object l : columns[i].getListeners()) {
					if (l instanceof TableCellAddedListener) {
						((TableCellAddedListener) l).cellAdded(row[i]);
					}
				}
			}
			cells.put(dataSource, row);
			rows.add(dataSource);
			refreshTable();
		});
	}

	/**
	 * The row's cells go; their dispose listeners hear it.
	 */
	public void removeDataSource(final Object dataSource) {
		Utils.execSWTThread(() -> {
			TableCell[] row = cells.remove(dataSource);
			if (row != null) {
				rows.remove(dataSource);
				dispose(row);
				show();
			}
		});
	}

	private void dispose(TableCell[] row) {
		for (int i = 0; i < columns.length; i++) {
			for (Object l : columns[i].getListeners()) {
				if (l instanceof TableCellDisposeListener) {
					((TableCellDisposeListener) l).dispose(row[i]);
				}
			}
		}
	}

	public Object[] getSelectedDataSources() {
		final List<Object> selected = new ArrayList<Object>();
		Utils.execSWTThreadAndWait(() -> {
			if (table != null && !table.isDisposed()) {
				for (TableItem item : table.getSelection()) {
					selected.add(item.getData());
				}
			}
		});
		return selected.toArray();
	}

	/**
	 * Refreshes every cell, then shows the rows in order.
	 */
	public void refreshTable() {
		Utils.execSWTThread(() -> {
			if (table != null && !table.isDisposed()) {
				for (Object ds : rows) {
					TableCell[] row = cells.get(ds);
					for (int i = 0; i < columns.length; i++) {
						refresh(row[i], i);
					}
				}
				show();
			}
		});
	}

	private void refresh(TableCell cell, int col) {
		for (Object l : columns[col].getListeners()) {
			if (l instanceof TableCellRefreshListener) {
				((TableCellRefreshListener) l).refresh(cell);
			}
		}
	}

	/**
	 * Puts the rows, sorted, into the table's items, keeping the selection.
	 */
	private void show() {
		if (table == null || table.isDisposed()) {
			return;
		}
		List<Object> selected = new ArrayList<Object>();
		for (TableItem item : table.getSelection()) {
			selected.add(item.getData());
		}
		List<Object> sorted = new ArrayList<Object>(rows);
		if (sortColumn >= 0) {
			sorted.sort(Comparator.comparingLong(ds -> cells.get(ds)[sortColumn].getSortValue()));
		}
		table.setItemCount(sorted.size());
		List<TableItem> selection = new ArrayList<TableItem>();
		for (int r = 0; r < sorted.size(); r++) {
			TableItem item = table.getItem(r);
			Object ds = sorted.get(r);
			item.setData(ds);
			TableCell[] row = cells.get(ds);
			for (int i = 0; i < columns.length; i++) {
				item.setText(i, row[i].getText());
			}
			if (selected.contains(ds)) {
				selection.add(item);
			}
		}
		table.setSelection(selection.toArray(new TableItem[0]));
	}

	/**
	 * Removes every row (their cells' dispose listeners hear it) and the table.
	 */
	public void delete() {
		Utils.execSWTThread(() -> {
			for (TableCell[] row : cells.values()) {
				dispose(row);
			}
			cells.clear();
			rows.clear();
			if (table != null) {
				table.dispose();
			}
		});
	}
}
