package com.calremex.plugin.burn;

import static com.calremex.plugin.burn.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aelitis.azureus.ui.swt.views.skin.SkinViewManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.Test;

/**
 * The page of a DVD, its rows, dragging and removing a row, the TV encoding, Burn stopping at
 * the licence check, and the completion dialog.
 */
public class BurnViewTest
{
	@Test
	public void pageShowsTheItemsInOrderDraggingReordersAndBurnStopsAtTheLicence() throws Exception {
		File media = Files.createTempDirectory("burnmedia").toFile();
		File b = clip(new File(media, "b.mp4"), "testsrc=size=160x120:rate=10");
		TestHost.start(new String[] { "burn.minsrcsize", "1000" },
				clip(new File(media, "a.mp4"), "testsrc=size=160x120:rate=10"));
		tableMenu(table("Library", "MyTorrents"), new int[] { 0 }, MessageText.getString("burn.menu.addtodvd"),
				MessageText.getString("burn.menu.addtodvd.create"));
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.ok"));
		waitFor("the DVD", 10000, () -> BurnGlobals.burnManager.getBurnSets().size() == 1);
		BurnSet set = BurnGlobals.burnManager.getBurnSets().get(0);
		drop("burn-" + set.getUID(), new String[] { b.getPath() });
		waitFor("the page", 10000, () -> SkinViewManager.getMultiByClass(BurnView.class).length == 1);
		BurnView view = (BurnView) SkinViewManager.getMultiByClass(BurnView.class)[0];
		Table table = swt(() -> view.tv.getTableControl());
		waitFor("rows a, b", 10000, () -> rows(table).equals("1 a.mp4, 2 b, "));

		// a drag of row 2 onto row 1 puts it first; dragged back onto row 2 it goes after that row
		drag(table, 1, 0);
		waitFor("rows b, a", 5000, () -> rows(table).equals("1 b, 2 a.mp4, "));
		drag(table, 0, 1);
		waitFor("rows a, b", 5000, () -> rows(table).equals("1 a.mp4, 2 b, "));

		// the conversion column shows them done; the PAL switch converts them again for PAL
		String converted = MessageText.getString("burn.column.BurnEncoding.complete");
		waitFor("conversions", 30000, () -> swt(() -> table.getItem(0).getText(4) + table.getItem(1).getText(4))
				.equals(converted + converted));
		swt(() -> {
			view.btnPAL.setSelection(true);
			view.btnPAL.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitFor("PAL conversions", 30000, () -> {
			for (BurnItem item : set.getItems()) {
				if (item.getState() != 3 || !item.getProfileName().equals("vuzexcode:PAL DVD")) {
					return false;
				}
			}
			return true;
		});

		// Remove takes the selected item (of a one-file download) and its transcode off the DVD, with
		// no "No Videos" dialog
		BurnItem a = set.getItems()[0];
		swt(() -> {
			table.setSelection(0);
			view.btnRemove.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitFor("a to go", 5000, () -> rows(table).equals("1 b, ") && a.getTranscodeFile().isDeleted());
		String noVideos = MessageText.getString("burn.dlg.torrent.nomedia.title");
		assertFalse(swt(() -> Arrays.stream(mainShell().getShells()).anyMatch(s -> s.getText().equals(noVideos))));

		press(mainShell(), MessageText.getString("Button.burn.burnDVD"));
		press(dialog(MessageText.getString("standin.licence.title")), MessageText.getString("Button.ok"));
		assertFalse(set.isLocked());
		assertEquals(1, set.getItemCount());

		// the burn thread's end of a burn done (as its fake burn ends it): counted, the page opens
		// the completion dialog, and "don't keep" removes the DVD
		String writing = MessageText.getString("burnstate.writing");
		BurnGlobals.burnManager.setBurnState(set, BurnManager.BURNSTATE_BURNING, writing);
		waitFor("the burn's state", 5000, () -> swt(view.lblState::getText).equals(
				MessageText.getString("burnstate.3", new String[] { writing })));
		BurnGlobals.burnManager.cancelBurn(BurnManager.BURNSTATE_BURNCOMPLETE, null, false, false);
		assertEquals(1, BurnGlobals.burnManager.getNumBurns());
		press(dialog(MessageText.getString("burn.dlg.done.title")), MessageText.getString("Button.burn.nokeep"));
		waitFor("the DVD to go", 5000, () -> BurnGlobals.burnManager.getBurnSets().isEmpty());
	}

	static String rows(Table table) {
		return swt(() -> {
			String rows = "";
			for (TableItem item : table.getItems()) {
				rows += item.getText(0) + " " + item.getText(1) + ", ";
			}
			return rows;
		});
	}

	/**
	 * Drags the row onto the other row as SWT hands the drag's data and the drop to the table.
	 */
	static void drag(Table table, int row, int onto) {
		swt(() -> {
			table.setSelection(row);
			Object uid = dnd(table.getData(DND.DRAG_SOURCE_KEY), DND.DragSetData, null, null, DND.DROP_MOVE);
			return dnd(table.getData(DND.DROP_TARGET_KEY), DND.Drop, table.getItem(onto), uid, DND.DROP_MOVE);
		});
	}
}
