/*
 * Table column that shows the transcode state of each burn item's file. refresh gets the text from
 * getETA and turns a null result into an empty cell.
 */
package com.calremex.plugin.burn.columns;

import com.aelitis.azureus.core.devices.TranscodeFile;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.calremex.plugin.burn.BurnGlobals;
import com.calremex.plugin.burn.BurnItem;

import org.gudy.azureus2.plugins.ui.tables.TableCell;
import org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener;
import org.gudy.azureus2.plugins.ui.tables.TableColumn;

public class ColumnBurnEncoding implements TableCellRefreshListener
{
	public static final String COLUMN_ID = "BurnEncoding";

	private static final int WIDTH = 100;

	public ColumnBurnEncoding(TableColumn column) {
		column.initialize(2, -2,
				WIDTH);
		column.setRefreshInterval(2);
		column.addListeners(this);
	}

	/* (non-Javadoc)
	 * @see org.gudy.azureus2.plugins.ui.tables.TableCellRefreshListener#refresh(org.gudy.azureus2.plugins.ui.tables.TableCell)
	 */
	public void refresh(TableCell cell) {
		BurnItem item = (BurnItem)cell.getDataSource();
		TranscodeFile tf = item.getTranscodeFile();
		String txt = getETA(tf);
		if (txt == null) {
			txt = "";
		}
		cell.setText(txt);
	}

	/**
	 * Checks run in order: no file gives null; a complete file gives a localised "complete" text;
	 * no job gives null; a failed job gives an unlocalised message with the job's error; a queued
	 * job gives a localised "queued" text; any state except running gives null.
	 */
	private String getETA(TranscodeFile tf) {
		if (tf == null) {
			return null;
		}
		if (tf.isComplete()) {
			return BurnGlobals.i18n.getLocalisedMessageText("burn.column.BurnEncoding.complete");
		}
		TranscodeJob job = tf.getJob();
		if (job == null) {
			return null;
		}

		// state 5: failed
		if (job.getState() == 5) {
			return "Transcode Failed: " + job.getError();
		}

		// state 0: queued
		if (job.getState() == 0) {
			return BurnGlobals.i18n.getLocalisedMessageText("ManagerItem.queued");
		}
		
		// state 1: running
		if (job.getState() != 1) {
			return null;
		}
		long eta = job.getETASecs();
		// An ETA of 0 or less, or of Integer.MAX_VALUE or more, gives a blank cell rather than the
		// job's formatted ETA.
		if (eta <= 0 || eta >= Integer.MAX_VALUE) {
			return null;
		}
		return job.getETA();
	}

}
