/*
 * Shows one BurnSet, passed in as the skin params, as a table of its items with NTSC/PAL choices,
 * size and readiness lines, burn and cancel buttons, and a progress bar with a state line. The
 * view listens both to the set and to the burn manager. The item and size callbacks post their
 * table changes to the SWT thread; the others only schedule updateControls, which rereads the set
 * and the manager instead of trusting event arguments. stateText and done are written from
 * callback threads and read on the SWT thread. skinObjectInitialShow must build the widgets before
 * any callback runs, and skinObjectDestroyed detaches both listeners.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.swt.skin.SWTSkinObject;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;
import com.aelitis.azureus.ui.swt.views.skin.SkinView;
import com.calremex.plugin.burn.columns.ColumnBurnEncoding;
import com.calremex.plugin.burn.columns.ColumnBurnItemEstSize;
import com.calremex.plugin.burn.columns.ColumnBurnItemName;
import com.calremex.plugin.burn.columns.ColumnBurnItemOrigSize;
import com.calremex.plugin.burn.columns.ColumnBurnOrder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.gudy.azureus2.core3.util.AEThread2;
import org.gudy.azureus2.core3.util.DisplayFormatters;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;
import org.gudy.azureus2.plugins.ui.tables.TableColumnCreationListener;
import org.gudy.azureus2.plugins.ui.tables.TableManager;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.views.table.TableViewSWT;

/**
 * The page of one DVD: its items, TV encoding, size, and the burn with its state and progress.
 */
public class BurnView
	extends SkinView
	implements BurnSetListener, BurnManagerListener
{
	/**
	 * One array drives registration, unregistration and the table itself, so an id added here
	 * reaches all three; the creator below turns any id it does not recognise into a
	 * ColumnBurnEncoding.
	 */
	private static final String[] COLUMN_IDS = {
		ColumnBurnOrder.COLUMN_ID,
		ColumnBurnItemName.COLUMN_ID,
		ColumnBurnItemEstSize.COLUMN_ID,
		ColumnBurnItemOrigSize.COLUMN_ID,
		ColumnBurnEncoding.COLUMN_ID,
	};

	/**
	 * Shared by all views: non-null means the columns are registered, and the same instance must
	 * be passed back when unregistering.
	 */
	private static TableColumnCreationListener columnCreator;

	private BurnSet set;

	TableViewSWT tv;

	Label lblTitle, lblSize, lblReady, lblState;

	Button btnRemove, btnNTSC, btnPAL, btnBurn, btnCancel;

	ProgressBar progress;

	/** The state and progress of the last burn state event of this set; cleared when another set burns. */
	private volatile String stateText = "";

	/**
	 * Fraction of the burn done, from 0 upward; updateControls scales it by 100 for the bar, so
	 * 0.42 shows as 42.
	 */
	private volatile double done;

	/**
	 * Synchronized and idempotent: the first view to open registers the columns, and later views
	 * return at once.
	 */
	private static synchronized void registerColumns() {
		if (columnCreator != null) {
			return;
		}
		columnCreator = new TableColumnCreationListener() {
			public void tableColumnCreated(TableColumn column) {
				String id = column.getName();
				if (id.equals(ColumnBurnOrder.COLUMN_ID)) {
					new ColumnBurnOrder(column);
				} else if (id.equals(ColumnBurnItemName.COLUMN_ID)) {
					new ColumnBurnItemName(column);
				} else if (id.equals(ColumnBurnItemEstSize.COLUMN_ID)) {
					new ColumnBurnItemEstSize(column);
				} else if (id.equals(ColumnBurnItemOrigSize.COLUMN_ID)) {
					new ColumnBurnItemOrigSize(column);
				} else {
					new ColumnBurnEncoding(column);
				}
			}
		};
		TableManager tm = BurnGlobals.pi.getUIManager().getTableManager();
		for (String id : COLUMN_IDS) {
			tm.registerColumn(BurnItem.class, id, columnCreator);
		}
	}

	/**
	 * Undoes registerColumns with the same listener instance and clears the field, so a later view
	 * registers again.
	 */
	public static synchronized void unregisterColumns() {
		if (columnCreator == null) {
			return;
		}
		TableManager tm = BurnGlobals.pi.getUIManager().getTableManager();
		for (String id : COLUMN_IDS) {
			tm.unregisterColumn(BurnItem.class, id, columnCreator);
		}
		columnCreator = null;
	}

	private static String msg(String key, String... params) {
		return BurnGlobals.i18n.getLocalisedMessageText(key, params);
	}

	public Object skinObjectInitialShow(SWTSkinObject skinObject, Object params) {
		// The params must be a BurnSet, or this cast throws ClassCastException.
		set = (BurnSet) params;
		registerColumns();

		Composite area = ((SWTSkinObjectContainer) skinObject).getComposite();
		// Four grid columns; full-width rows span all four.
		area.setLayout(new GridLayout(4, false));

		lblTitle = new Label(area, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		tv = new TableViewSWT(BurnItem.class, "burn", COLUMN_IDS, ColumnBurnOrder.COLUMN_ID);
		tv.initialize(area);
		final Table table = tv.getTableControl();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateControls();
			}
		});

		// A row is dragged as its item's UID and dropped on the row whose place it takes.
		DragSource dragSource = new DragSource(table, DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceAdapter() {
			public void dragStart(DragSourceEvent event) {
				// A drag starts only while the set is unlocked and a row is selected; only the
				// first selected row is carried.
				event.doit = !set.isLocked() && tv.getSelectedDataSources().length > 0;
			}

			public void dragSetData(DragSourceEvent event) {
				event.data = ((BurnItem) tv.getSelectedDataSources()[0]).getUID();
			}
		});
		DropTarget dropTarget = new DropTarget(table, DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				// The drop is refused when the data is not a String, when no item of this set is
				// found for it, or when the set is locked.
				BurnItem item = event.data instanceof String ? set.getBurnItem((String) event.data) : null;
				if (item == null || set.isLocked()) {
					event.detail = DND.DROP_NONE;
					return;
				}
				// With no row under the cursor, the item goes last: with 5 items pos is 4.
				// Otherwise it takes the index of the row it was dropped on.
				int pos = event.item == null ? set.getItemCount() - 1 : table.indexOf((TableItem) event.item);
				set.moveItemTo(item, pos);
			}
		});

		btnRemove = new Button(area, SWT.PUSH);
		btnRemove.setText(msg("MySharesView.menu.remove"));
		btnRemove.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				for (Object ds : tv.getSelectedDataSources()) {
					set.removeItem((BurnItem) ds, false);
				}
			}
		});

		String[] encoding = BurnGlobals.getDefaultEncodingAndCountry();
		Listener encodingListener = new Listener() {
			public void handleEvent(Event event) {
				// Both radios share this listener; any widget other than btnPAL means NTSC.
				String tvEncoding = event.widget == btnPAL ? BurnGlobals.TV_ENCODING_PAL
						: BurnGlobals.TV_ENCODING_NTSC;
				// A radio change fires on the button that loses selection as well; only the newly
				// selected one acts, and only when the encoding really changes. The choice also
				// becomes the default for later sets.
				if (((Button) event.widget).getSelection() && !tvEncoding.equals(set.getTVEncoding())) {
					set.setTVEncoding(tvEncoding);
					BurnGlobals.setDefaultEncoding(tvEncoding);
				}
			}
		};
		btnNTSC = new Button(area, SWT.RADIO);
		btnNTSC.setText(msg("burn.view.ntsc"));
		btnNTSC.addListener(SWT.Selection, encodingListener);
		btnPAL = new Button(area, SWT.RADIO);
		btnPAL.setText(msg("burn.view.pal"));
		btnPAL.addListener(SWT.Selection, encodingListener);
		// Any encoding other than PAL shows as NTSC.
		btnPAL.setSelection(BurnGlobals.TV_ENCODING_PAL.equals(set.getTVEncoding()));
		btnNTSC.setSelection(!btnPAL.getSelection());
		new Label(area, SWT.NONE).setText(msg("burn.view.encoding.hint", encoding[2],
				encoding[1].toUpperCase()));

		lblSize = new Label(area, SWT.NONE);
		lblSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		lblReady = new Label(area, SWT.NONE);
		lblReady.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		btnBurn = new Button(area, SWT.PUSH);
		btnBurn.setText(msg("Button.burn.burnDVD"));
		btnBurn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Disabled at once so a second click cannot start another burn; updateLater sets
				// it again from canBurn once burn returns.
				btnBurn.setEnabled(false);
				// burn() may wait for the insert-disc prompt, so it runs off the SWT thread.
				new AEThread2("BurnView:burn", true) {
					public void run() {
						BurnGlobals.burnManager.burn(set, true);
						// Runs after burn returns, whatever the outcome.
						updateLater();
					}
				}.start();
			}
		});
		btnCancel = new Button(area, SWT.PUSH);
		btnCancel.setText(msg("Button.burn.cancel"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				BurnGlobals.burnManager.cancelBurn("Cancel pressed");
			}
		});
		progress = new ProgressBar(area, SWT.HORIZONTAL);
		lblState = new Label(area, SWT.NONE);
		lblState.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Listeners are added only after every widget exists, since their callbacks touch the
		// widgets.
		set.addListener(this, true);
		BurnGlobals.burnManager.addListener(this);
		updateControls();
		return null;
	}

	public Object skinObjectDestroyed(SWTSkinObject skinObject, Object params) {
		set.removeListener(this);
		// Removal from the manager is skipped when it is null.
		if (BurnGlobals.burnManager != null) {
			BurnGlobals.burnManager.removeListener(this);
		}
		tv.delete();
		return null;
	}

	/**
	 * Callable from any thread: it hands updateControls to the SWT thread.
	 */
	private void updateLater() {
		Utils.execSWTThread(new Runnable() {
			public void run() {
				updateControls();
			}
		});
	}

	void updateControls() {
		// A disposed title label is taken as the sign that the view is gone, so late updates are
		// dropped.
		if (lblTitle.isDisposed()) {
			return;
		}
		boolean locked = set.isLocked();
		lblTitle.setText(set.getTitle());
		// Known and estimated sizes are added; a total above DVD_VIDEO_CAPACITY switches to the
		// over-capacity message.
		long size = set.getActualSize() + set.getNonActualSize();
		lblSize.setText(msg(size > BurnGlobals.DVD_VIDEO_CAPACITY ? "burn.view.size.over" : "burn.view.size",
				DisplayFormatters.formatByteCountToKiBEtc(size),
				DisplayFormatters.formatByteCountToKiBEtc(BurnGlobals.DVD_VIDEO_CAPACITY)));
		// An empty set reports empty before readiness is checked.
		lblReady.setText(msg(set.getItemCount() == 0 ? "burn.view.empty"
				: set.isReadyToBurn() ? "burn.view.ready" : "burn.view.notready"));
		btnRemove.setEnabled(!locked && tv.getSelectedDataSources().length > 0);
		btnNTSC.setEnabled(!locked);
		btnPAL.setEnabled(!locked);
		BurnManager bm = BurnGlobals.burnManager;
		// Burning depends on the manager and on having items, not on isReadyToBurn.
		btnBurn.setEnabled(bm.canBurn() && set.getItemCount() > 0);
		// Cancel is offered only while this set is the one burning.
		btnCancel.setEnabled(bm.getActiveBurnSet() == set);
		lblState.setText(stateText);
		progress.setSelection((int) (done * 100));
	}

	public void burnItemAdded(final BurnItem item) {
		Utils.execSWTThread(new Runnable() {
			public void run() {
				if (!lblTitle.isDisposed()) {
					tv.addDataSource(item);
					updateControls();
				}
			}
		});
	}

	public void burnItemRemoved(final BurnItem item) {
		Utils.execSWTThread(new Runnable() {
			public void run() {
				if (!lblTitle.isDisposed()) {
					tv.removeDataSource(item);
					// Redraws the rows that remain after the removal.
					tv.refreshTable();
					updateControls();
				}
			}
		});
	}

	/**
	 * A reorder is handled like a size change: the table redraws and the controls update.
	 */
	public void burnItemsReordered(BurnSet burnset) {
		burnSizeChanged(burnset);
	}

	public void burnSizeChanged(BurnSet burnset) {
		Utils.execSWTThread(new Runnable() {
			public void run() {
				if (!lblTitle.isDisposed()) {
					tv.refreshTable();
					updateControls();
				}
			}
		});
	}

	public void burnSetTitleChange(String newTitle) {
		updateLater();
	}

	public void burnSetLockChanged(BurnSet burnset, boolean locked) {
		updateLater();
	}

	public void readyToBurnChanged(BurnSet burnset, boolean readyToBurn) {
		updateLater();
	}

	public void burnStarted(BurnSet bs) {
		updateLater();
	}

	public void burnFinished(BurnSet bs, long state, String err) {
		// The completion window opens only for this set and only on a complete state.
		if (bs == set && state == BurnManager.BURNSTATE_BURNCOMPLETE) {
			BurnUIUtils.openBurnCompleteWindow(set);
		}
		updateLater();
	}

	public void burnStateChanged(BurnSet bs, int state, String details) {
		if (bs == set) {
			// The message key is "burnstate." plus the state number, so state 3 reads
			// "burnstate.3", with the details or "" as its parameter.
			stateText = msg("burnstate." + state, details == null ? "" : details);
		} else if (bs != null) {
			stateText = "";
			done = 0;
		}
		updateLater();
	}

	public void burnProgress(BurnSet bs, double value, double maxValue, long eta) {
		if (bs == set) {
			// Progress is read from the manager rather than from value and maxValue, and is
			// clamped at 0, so a negative reading shows an empty bar.
			done = Math.max(0, BurnGlobals.burnManager.getBurnProgress());
		}
		updateLater();
	}

	/**
	 * The view shows one fixed set, so changes to the list of sets need nothing here.
	 */
	public void burnSetAdded(BurnSet bs) {
	}

	public void burnSetRemoved(BurnSet bs) {
	}
}
