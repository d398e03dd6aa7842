/*
 * Drives the plugin's user-facing paths through the host's SWT window, using helpers statically
 * imported from TestHost. The class setup builds a media folder and starts the host with it, a
 * single video and a song as its three downloads. newDVD wraps any action that should open the
 * new-DVD dialog, confirms the dialog and returns the set it made. The tests then check sidebar
 * text, table menus, vetoes on removal and the options page. They share the host and its
 * downloads, and later tests count on sets made by earlier ones.
 */
package com.calremex.plugin.burn;

import static com.calremex.plugin.burn.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a user starts in the window: the sidebar's menus, add icon and
 * drops, the library tables' menus (a download without videos says why), the host's remove of a
 * download or a conversion, removing a DVD, the settings page.
 */
public class WindowTest
{
	/**
	 * folder holds two clips and a text file, single is one clip and song has audio only; all
	 * three are handed to the host at start.
	 */
	static File folder, single, song;

	@BeforeClass
	public static void start() throws Exception {
		File media = Files.createTempDirectory("burnmedia").toFile();
		folder = new File(media, "clips");
		folder.mkdirs();
		video(new File(folder, "a.mp4"));
		video(new File(folder, "b.mp4"));
		// A non-media file in the folder, so that dropping the folder gives only two items.
		Files.write(new File(folder, "notes.txt").toPath(), "notes".getBytes());
		single = video(new File(media, "single.mp4"));
		song = clip(new File(media, "song.mp3"), "sine");
		// Starts with a minimum source size of 1000, which optionsPageSavesAndAppliesTheSettings
		// later raises to 2000.
		TestHost.start(new String[] { "burn.minsrcsize", "1000" }, folder, single, song);
	}

	static File video(File f) throws Exception {
		// Passes only a video source to clip, unlike the song, which gets only "sine".
		return clip(f, "testsrc=size=160x120:rate=10");
	}

	static List<BurnSet> sets() {
		return BurnGlobals.burnManager.getBurnSets();
	}

	/**
	 * Does the action, confirms the new-DVD dialog and gives the DVD made.
	 */
	static BurnSet newDVD(Callable<?> action) throws Exception {
		int before = sets().size();
		action.call();
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.ok"));
		waitFor("the new DVD", 10000, () -> sets().size() > before);
		// The new set is taken at index before, so this depends on new sets being appended to the
		// end of the manager's list.
		BurnSet set = sets().get(before);
		// Requests the sidebar entry keyed "burn-" plus the set's UID, the key every test here
		// uses for a DVD.
		item("burn-" + set.getUID());
		return set;
	}

	@Test
	public void headerMenuCreatesADVDAndTheAddIconAsksFirst() throws Exception {
		BurnSet set = newDVD(() -> {
			sidebarMenu("header.dvd", MessageText.getString("burn.create.new"));
			return null;
		});
		// The sidebar shows the title with the item count in brackets, so an empty DVD reads
		// "Title (0)".
		assertEquals(set.getTitle() + " (0)", swt(item("burn-" + set.getUID())::getText));

		int before = sets().size();
		// The add icon opens the same new-DVD dialog; cancelling it must leave the number of sets
		// unchanged.
		clickVitality("header.dvd");
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.cancel"));
		assertEquals(before, sets().size());
	}

	@Test
	public void dropsAndTheAddToDVDMenuFillDVDs() throws Exception {
		BurnSet dropped = newDVD(() -> {
			drop("header.dvd", new String[] { folder.getPath() });
			return null;
		});
		// Dropping the folder adds a.mp4 and b.mp4 but not notes.txt, giving 2.
		assertEquals(2, dropped.getItemCount());
		// The sidebar count is polled because its text can lag behind the item count.
		waitFor("the item count", 5000, () -> swt(item("burn-" + dropped.getUID())::getText).endsWith("(2)"));
		// The title is renamed so that it can be picked by name from the Files table menu below.
		dropped.setTitle("Dropped");

		Table downloads = table("Library", "MyTorrents");
		BurnSet fromTable = newDVD(() -> {
			tableMenu(downloads, new int[] { 0 }, MessageText.getString("burn.menu.addtodvd"),
					MessageText.getString("burn.menu.addtodvd.create"));
			return null;
		});
		assertEquals(2, fromTable.getItemCount());

		Table files = table("Library", "Files");
		// tableMenu on the first download with no menu path runs before the Files table is used.
		tableMenu(table("Library", "MyTorrents"), new int[] { 0 });
		tableMenu(files, new int[] { 0 }, MessageText.getString("burn.menu.addtodvd"), "Dropped");
		// Adding one more file through the menu raises the dropped DVD from 2 items to 3.
		assertEquals(3, dropped.getItemCount());
	}

	@Test
	public void aDownloadInUseIsKeptUntilItsDVDIsRemoved() throws Exception {
		Table downloads = table("Library", "MyTorrents");
		BurnSet set = newDVD(() -> {
			tableMenu(downloads, new int[] { 1 }, MessageText.getString("burn.menu.addtodvd"),
					MessageText.getString("burn.menu.addtodvd.create"));
			return null;
		});
		String remove = MessageText.getString("MySharesView.menu.remove");
		// The download in row 1 feeds a DVD, so removing it brings up a veto dialog naming
		// single.mp4, and all three downloads remain.
		tableMenu(downloads, new int[] { 1 }, remove);
		Shell veto = dialog(MessageText.getString("standin.veto.title"));
		assertTrue(texts(veto), texts(veto).contains("single.mp4"));
		press(veto, MessageText.getString("Button.ok"));
		assertEquals(3, BurnGlobals.pi.getDownloadManager().getDownloads().length);

		Table jobs = table("Transcodes", "Transcodes");
		// The conversion row shows up later, so it is polled for before its menu is used.
		waitFor("the conversion", 10000, () -> rowOf(jobs, "single.mp4") >= 0);
		tableMenu(jobs, new int[] { rowOf(jobs, "single.mp4") }, remove);
		veto = dialog(MessageText.getString("standin.veto.title"));
		// Removing the conversion is vetoed as well, this time naming the DVD that needs it.
		assertTrue(texts(veto), texts(veto).contains(set.getTitle()));
		press(veto, MessageText.getString("Button.ok"));

		// The item is read before its DVD is removed, so its transcode file can still be checked
		// afterwards.
		BurnItem item = set.getItems()[0];
		sidebarMenu("burn-" + set.getUID(), remove);
		waitFor("the DVD to go", 5000, () -> !sets().contains(set));
		assertNull(mdi().getEntry("burn-" + set.getUID()));
		assertTrue(item.getTranscodeFile().isDeleted());
		assertFalse(set.getDestinationFolder().exists());
		// With the DVD gone, nothing holds the download, and removing it drops the count from 3 to
		// 2.
		tableMenu(table("Library", "MyTorrents"), new int[] { 1 }, remove);
		assertEquals(2, BurnGlobals.pi.getDownloadManager().getDownloads().length);
	}

	@Test
	public void aDownloadWithoutVideosSaysWhy() throws Exception {
		Table downloads = table("Library", "MyTorrents");
		// The song's row is found by name rather than by position, since other tests use rows 0
		// and 1.
		tableMenu(downloads, new int[] { rowOf(downloads, "song.mp3") },
				MessageText.getString("burn.menu.addtodvd"), MessageText.getString("burn.menu.addtodvd.create"));
		Shell noVideos = dialog(MessageText.getString("burn.dlg.torrent.nomedia.title"));
		// The message key ends with BurnUIUtils.NOADD_MUSIC, the reason given for an audio-only
		// download.
		assertTrue(texts(noVideos), texts(noVideos).contains(MessageText.getString("burn.dlg.torrent.nomedia."
				+ BurnUIUtils.NOADD_MUSIC)));
		press(noVideos, MessageText.getString("Button.ok"));
		// the drop was of a download, so a DVD is still offered; it is not wanted
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.cancel"));
	}

	@Test
	public void optionsPageSavesAndAppliesTheSettings() throws Exception {
		sidebarMenu("header.dvd", MessageText.getString("ConfigView.title.short"));
		// The options page is assumed to be in the main shell; its first spinner is the minimum
		// source size, its first button the enable switch and its last button the one that saves.
		Spinner minSize = swt(() -> controls(mainShell(), Spinner.class).get(0));
		List<Button> buttons = swt(() -> controls(mainShell(), Button.class));
		assertEquals(MessageText.getString("burn.enabled"), swt(() -> buttons.get(0).getText()));
		assertFalse(swt(() -> {
			buttons.get(0).setSelection(false);
			// setSelection alone fires no Selection event in SWT, so the listeners are notified by
			// hand to make the page react.
			buttons.get(0).notifyListeners(SWT.Selection, new Event());
			return minSize.isEnabled();
		}));
		assertTrue(swt(() -> {
			buttons.get(0).setSelection(true);
			buttons.get(0).notifyListeners(SWT.Selection, new Event());
			minSize.setSelection(2000);
			// Firing the last button saves the page; the spinner must be enabled again by then.
			buttons.get(buttons.size() - 1).notifyListeners(SWT.Selection, new Event());
			return minSize.isEnabled();
		}));
		// The saved 2000 replaces the 1000 given at start, both in memory and in the plugin's
		// stored config.
		assertEquals(2000, BurnGlobals.minSrcSize);
		assertEquals(2000, BurnGlobals.pi.getPluginconfig().getPluginIntParameter("burn.minsrcsize"));
	}
}
