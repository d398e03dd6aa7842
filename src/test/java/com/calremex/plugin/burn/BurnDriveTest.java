/*
 * Drives the burn code end to end against the cdrecord program the tests provide, whose behaviour
 * is chosen by rewriting its settings file before a check or burn. The host is started once for
 * the class, and every burn writes its image to disc, so a burn is checked by comparing bytes. The
 * tests cover converting and authoring, building the menu, reading media states, blanking,
 * cancelling and parsing the burner's output lines. Private methods are called by reflection at
 * the points where the burn thread would call them.
 */
package com.calremex.plugin.burn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.BeforeClass;
import org.junit.Test;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;
import com.calremex.plugin.burn.binutils.BurnDriveInfo;
import com.calremex.plugin.burn.binutils.BurnProgressTrigger;
import com.calremex.plugin.burn.binutils.BurnUtils;
import org.gudy.azureus2.ui.swt.Utils;

/**
 * Burning behind the licence check, as the burn thread runs it, on the drive stand-in
 * (stubs/bin/cdrecord); the drive listing on Linux.
 */
public class BurnDriveTest
{
	/**
	 * The file the cdrecord program writes the burned image to; insert names it in the settings
	 * file, and the tests compare or measure it.
	 */
	static File disc;

	/** Records the listener's calls. */
	static class Calls extends ArrayList<String> implements BurnListener
	{
		/**
		 * Stays -1 until an update arrives; each update overwrites it, so only the last percent
		 * can be checked.
		 */
		double progress = -1;

		/**
		 * Ignored, because no test here needs the burner's process handle.
		 */
		public void burnHeresYourProcess(Process p) {
		}

		public void burnProgressUpdate(double percent) {
			progress = percent;
		}

		public void burnStatusChange(String status) {
			add(status);
		}

		public void burnMediaStateChange(String state) {
			add(state);
		}

		public void burnGotBurnMediaProfile(String profile) {
			// The prefix tells a profile apart from the status strings in the same list, as in
			// "profile DVD-R sequential recording".
			add("profile " + profile);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// No extra settings are passed, and all tests in the class share this host and its root
		// folder.
		TestHost.start(new String[0]);
		disc = new File(TestHost.root, "disc.iso");
	}

	/** Puts the state in the drive stand-in's settings file (named by surefire). */
	static void insert(String media) throws Exception {
		// The whole file is overwritten each time, so no earlier media state carries over; the
		// disc line tells the program where to write.
		Files.write(new File(System.getenv("CDRECORD_STANDIN")).toPath(),
				("media=" + media + "\ndisc=" + disc + "\n").getBytes());
	}

	static BurnDriveInfo drive() {
		// Uses the Windows listing over the test root; exactly one drive is expected, so any other
		// count fails here before the drive is used.
		List<BurnDriveInfo> drives = BurnUtils.getDVDDrives_Windows(TestHost.root);
		assertEquals(1, drives.size());
		return drives.get(0);
	}

	static byte[] run(File dir, String... cmd) throws Exception {
		// Merging stderr into stdout lets one read drain the process so it can't block on a full
		// error pipe; the output also becomes the failure message when the exit code isn't 0.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		assertEquals(new String(out), 0, p.waitFor());
		return out;
	}

	@Test
	public void listsTheDrive() {
		BurnDriveInfo drive = drive();
		assertEquals("Hitachi LG Data Storage", drive.name);
		assertEquals("DVDRAM GH24NSD1", drive.model);
		assertEquals("1,0,0", drive.id);
		assertEquals(BurnDriveInfo.BOOL3.TRUE, drive.supportsDVD);
	}

	@Test
	public void burnsTwoConvertedItems() throws Exception {
		BurnSet burnset = new BurnSet();
		burnset.asked = true;
		BurnGlobals.burnManager.addBurnSet(burnset);
		burnset.setTVEncoding(BurnGlobals.TV_ENCODING_NTSC);
		for (int i = 1; i <= 2; i++) {
			// Each clip is two seconds long, with video from testsrc and audio from sine.
			File clip = TestHost.clip(new File(TestHost.root, "clip" + i + ".mp4"),
					"testsrc=size=160x120:rate=10", "sine");
			burnset.addItem(new BurnItem(burnset, new DiskManagerFileInfoFile(clip)));
		}
		BurnItem[] items = burnset.getItems();
		// Authoring needs both items converted, so this waits up to 120 seconds for both to reach
		// state 3.
		TestHost.waitFor("conversions", 120000, () -> items[0].getState() == 3 && items[1].getState() == 3);
		File dest = burnset.getDestinationFolder();

		// authorDVD returns the folder it authored, and makeISO turns that folder into an image in
		// the destination folder, named after the set's title.
		String isoDir = BurnUtils.authorDVD(burnset, dest);
		File iso = BurnUtils.makeISO(dest, isoDir, burnset.getTitle(), dest);
		// isoinfo -l lists the image's entries; the menu VOB and both title-set VOBs must all be
		// present.
		String listing = new String(run(dest, "isoinfo", "-l", "-i", iso.getPath()));
		for (String name : new String[] { "VIDEO_TS.VOB", "VTS_01_0.VOB", "VTS_01_1.VOB" }) {
			assertTrue(listing, listing.contains(name));
		}
		// the title's number of chapters, from the title table of VIDEO_TS.IFO
		ByteBuffer ifo = ByteBuffer.wrap(run(dest, "isoinfo", "-i", iso.getPath(), "-x",
				"/VIDEO_TS/VIDEO_TS.IFO;1"));
		// The int at 0xC4 is treated as a sector number and multiplied by the 2048-byte sector
		// size to reach the title table; the short 10 bytes in must be 2, one chapter for each
		// clip.
		assertEquals(2, ifo.getShort(ifo.getInt(0xC4) * 2048 + 10));

		insert("blank");
		BurnDriveInfo drive = drive();
		Calls calls = new Calls();
		// A blank disc must pass the media check, and the burn must then return 0.
		assertTrue(BurnUtils.checkMedia(drive, false, calls));
		assertEquals(0, BurnUtils.burnISO(iso, dest, drive, false, calls));
		// The disc must match the image byte for byte, and the last progress value must be 1.0.
		assertArrayEquals(Files.readAllBytes(iso.toPath()), Files.readAllBytes(disc.toPath()));
		assertEquals(1.0, calls.progress, 0);
		// The profile comes first, then every burn stage in order; a missing or reordered stage
		// fails the comparison.
		assertEquals(Arrays.asList("profile DVD-R sequential recording", "DRStatusStatePreparing",
				"DRStatusStateSessionOpen", "DRStatusStateTrackOpen", "DRStatusStateTrackWrite",
				"DRStatusStateTrackClose", "DRStatusStateSessionClose", "DRStatusStateFinishing"),
				calls);
	}

	/** Runs the menu's button step for 25 items, as createMenu lays them out on NTSC. */
	static FutureTask<File> menuImages(File dir) throws Exception {
		// createMenuMPG writes into dir, so the folder has to exist first.
		dir.mkdirs();
		Method mpg = BurnUtils.class.getDeclaredMethod("createMenuMPG", File.class, int.class,
				boolean.class, File.class, String.class);
		mpg.setAccessible(true);
		// Called by reflection because the method is private; the menu video it returns is the
		// input for the button step.
		File menu = (File) mpg.invoke(null, new File(BurnGlobals.assetDir, "pre-ntsc.png"), 1, true,
				dir, "menu.mpg");
		BurnSet set = new BurnSet();
		set.setTVEncoding(BurnGlobals.TV_ENCODING_NTSC);
		BurnUtils.cBurnInfo info = new BurnUtils.cBurnInfo();
		// This is the layout for 25 items: three columns of 8 plus one column holding an extra
		// item, giving columns of 9, 8 and 8. Fields are set by name, so a renamed field fails
		// with NoSuchFieldException.
		Object[][] values = { { "burnset", set }, { "height", 480 }, { "startTextX", 120 },
			{ "startTextY", 200 }, { "paddingRight", 115 }, { "paddingMiddle", 30 },
			{ "numCols", 3 }, { "rowHeight", 22 }, { "fontHeight", 18 },
			{ "burnItems", new BurnItem[25] }, { "numPerCol", 8 }, { "numColsWithExtra", 1 } };
		for (Object[] value : values) {
			Field field = BurnUtils.cBurnInfo.class.getDeclaredField((String) value[0]);
			field.setAccessible(true);
			field.set(info, value[1]);
		}
		Method images = BurnUtils.class.getDeclaredMethod("createMenuImages", File.class,
				File.class, BurnUtils.cBurnInfo.class);
		images.setAccessible(true);
		// Runs on a thread of its own so a test can cancel it mid-way; get() then yields the menu
		// file, or null.
		FutureTask<File> task = new FutureTask<File>(() -> (File) images.invoke(null, menu, dir, info));
		new Thread(task).start();
		return task;
	}

	@Test
	public void menuButtonsLeadToTheSameRowInTheNextColumn() throws Exception {
		File dir = new File(TestHost.root, "menu25");
		// get() waits for the step to end; a non-empty file means the menu was built and menu.xml
		// was written beside it.
		assertTrue(menuImages(dir).get().length() > 0);
		String xml = new String(Files.readAllBytes(new File(dir, "menu.xml").toPath()));
		// columns of 9, 8 and 8: buttons 1-9, 10-17 and 18-25
		for (String button : new String[] { "\"2\".* right=\"11\"/>", "\"10\".* right=\"18\" left=\"1\"/>",
			"\"11\".* right=\"19\" left=\"2\"/>", "\"19\".* left=\"11\"/>" }) {
			// Each pattern pairs a button with its right and left targets, so moving sideways
			// keeps the row. For example, button 2 leads right to 11, and button 10 leads right to
			// 18 and left back to 1.
			assertTrue(xml, Pattern.compile("<button name=" + button).matcher(xml).find());
		}
	}

	@Test
	public void cancelStopsTheMenuStep() throws Exception {
		// Keeps the SWT thread busy until the process is killed, so no part of the menu step that
		// runs on that thread can finish first.
		CountDownLatch busy = new CountDownLatch(1);
		Utils.execSWTThread(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			FutureTask<File> task = menuImages(new File(TestHost.root, "menucancel"));
			TestHost.waitFor("the menu step", 10000, () -> {
				// The list is read under its own lock; once it is non-empty, the menu step has
				// started an external process.
				synchronized (BurnUtils.processes) {
					return !BurnUtils.processes.isEmpty();
				}
			});
			// Kills the processes before releasing the SWT thread; the step must then return null
			// instead of a file.
			BurnUtils.killAllProcesses();
			busy.countDown();
			assertEquals(null, task.get());
		} finally {
			// Counted down again in finally, so a failed assertion never leaves the SWT thread
			// blocked.
			busy.countDown();
		}
	}

	@Test
	public void readsEachMediaState() throws Exception {
		BurnDriveInfo drive = drive();
		// Each media setting is paired with the calls it must cause. "[]" means no call and a
		// passing check, as for blank and for notempty, a written disc the check lets through.
		String[][] states = {
			{ "blank", "[]" },
			{ "none", "[DRDeviceMediaStateNone]" },
			{ "cd", "[DRDeviceMediaStateNotDVDR:CD-R]" },
			{ "dvdrom", "[DRDeviceMediaStateDVDROMDISC]" },
			{ "dl", "[DRDeviceMediaStateDualLayer]" },
			{ "rw", "[DRDeviceMediaStateNeedsBlanking]" },
			{ "notempty", "[]" },
		};
		for (String[] state : states) {
			insert(state[0]);
			Calls calls = new Calls();
			assertEquals(state[0], state[1].equals("[]"), BurnUtils.checkMedia(drive, false, calls));
			assertEquals(state[0], state[1], calls.toString());
		}
		// a disc that needs blanking passes once blanking is asked for, and the burn blanks it
		insert("rw");
		BurnSet set = new BurnSet();
		BurnManager.BurnVariables vars = new BurnManager.BurnVariables();
		// Called on its own thread because it shows the blanking question and waits for the
		// answer; this thread presses the button and then joins.
		Method ask = BurnManager.class.getDeclaredMethod("handleBurnMediaStateChange", String.class,
				BurnSet.class, BurnManager.BurnVariables.class);
		ask.setAccessible(true);
		Thread asking = new Thread(() -> {
			try {
				ask.invoke(BurnGlobals.burnManager, BurnGlobals.MEDIASTATE_NEEDS_BLANKING, set, vars);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		asking.start();
		TestHost.press(TestHost.dialog(MessageText.getString("burn.dlg.ask.blank.title")),
				MessageText.getString("Button.blank.and.burn"));
		asking.join();
		// "Blank and burn" must set both flags: retry the media check, and blank this time.
		assertTrue(vars.retry && vars.shouldBlankDisc);
		assertTrue(BurnUtils.checkMedia(drive, vars.shouldBlankDisc, new Calls()));
		File iso = new File(TestHost.root, "small.iso");
		// A 3 MiB image (3 << 20 = 3,145,728 bytes) is burned over a 5-byte old disc, so a disc of
		// exactly that length shows it was written over rather than added to.
		Files.write(iso.toPath(), new byte[3 << 20]);
		Files.write(disc.toPath(), new byte[5]);
		assertEquals(0, BurnUtils.burnISO(iso, TestHost.root, drive, vars.shouldBlankDisc, null));
		assertEquals(3 << 20, disc.length());
		// The blanking step is found in the plug-in's log under the user folder.
		assertTrue(new String(Files.readAllBytes(new File(TestHost.root, "user/logs/azburn.log")
				.toPath())).contains("Blanking PMA, TOC, pregap"));

		// checkMedia lets a written disc through; the burner tells, with a SCSI error
		insert("notempty");
		// notempty passes checkMedia, so the burn itself must fail here, on the burner's SCSI
		// error, with no report-error button.
		Calls calls = new Calls();
		try {
			BurnUtils.burnISO(iso, TestHost.root, drive, false, calls);
			fail();
		} catch (BurnUtilsException e) {
			assertFalse(e.showReportErrorButton());
		}
		// The recorded calls show the error description from the sense data, followed by the media
		// state it leads to.
		assertEquals("[profile DVD-R sequential recording, ErrDesc: invalid field in cdb, "
				+ "DRDeviceMediaStateNotEmpty]", calls.toString());
	}

	@Test
	public void cancelStopsTheBurnerAndFreesTheDVD() throws Exception {
		insert("blank");
		BurnDriveInfo drive = drive();
		BurnSet set = new BurnSet();
		// The set is locked and marked as burning, as the burn thread does before burnISO, so the
		// clean-up after the cancel can be checked.
		set.lock(true);
		BurnGlobals.burnManager.setBurnState(set, BurnManager.BURNSTATE_BURNING, null);
		// setLength makes the image 400 MiB (419,430,400 bytes) without writing data, so the burn
		// is still running when the cancel arrives.
		File iso = new File(set.getDestinationFolder(), "big.iso");
		try (RandomAccessFile f = new RandomAccessFile(iso, "rw")) {
			f.setLength(400 << 20);
		}
		// Once the old disc is deleted, disc.length() > 0 can only mean this burn has started
		// writing.
		Files.deleteIfExists(disc.toPath());
		// A one-cell array, so the thread can hand back the exception it caught.
		Exception[] failed = new Exception[1];
		Thread burning = new Thread(() -> {
			try {
				BurnUtils.burnISO(iso, TestHost.root, drive, false, null);
			} catch (BurnUtilsException e) {
				failed[0] = e;
			}
		});
		burning.start();
		TestHost.waitFor("the burn", 10000, () -> disc.length() > 0);
		// Cancelling must stop the burner, which leaves burnISO throwing and the disc shorter than
		// the image.
		BurnGlobals.burnManager.cancelBurn("Cancel pressed");
		burning.join(10000);
		assertTrue(failed[0] != null && disc.length() < 400 << 20);
		// The cancel must also unlock the set, delete its destination folder and put the manager
		// back to idle.
		assertFalse(set.isLocked());
		assertFalse(set.getDestinationFolder().exists());
		assertEquals(BurnManager.BURNSTATE_IDLE, BurnGlobals.burnManager.getBurnState());
	}

	@Test
	public void readsTheBurnersLines() {
		Calls calls = new Calls();
		// One-cell arrays act as the flags BurnProgressTrigger sets for its caller.
		boolean[] errIsKCQ = new boolean[1];
		boolean[] skipErrThrow = new boolean[1];
		// burnISO's progress pattern
		Pattern progress = Pattern.compile(":\\s+([0-9]+)\\s+of\\s+([0-9]+).*written");
		// The listener, flags and pattern are set up as burnISO passes them.
		BurnProgressTrigger trigger = new BurnProgressTrigger(calls, errIsKCQ, progress,
				skipErrThrow);
		for (String line : new String[] {
			"Current: 0x0009 (CD-R)",
			"Track 01:    0 of    3 MB written.",
			"Sense Key: 0x5 Illegal Request, Segment 0",
			"Sense Code: 0x30 Qual 0x05 (cannot write medium - incompatible format) Fru 0x0",
		}) {
			// The profile line gives a profile call. The progress line, 0 of 3 MB, gives
			// TrackWrite and progress 0.0. The two sense lines together give the error description
			// and mark the error as a sense-key error.
			trigger.processLine(line);
		}
		assertEquals("[profile CD-R, DRStatusStateTrackWrite, "
				+ "ErrDesc: cannot write medium - incompatible format]", calls.toString());
		assertEquals(0.0, calls.progress, 0);
		assertTrue(errIsKCQ[0]);
		assertFalse(skipErrThrow[0]);

		// a disc written and closed is not a failed burn, whatever the exit code
		errIsKCQ[0] = false;
		// No listener is passed here, and the trigger must still set its flags.
		trigger = new BurnProgressTrigger(null, errIsKCQ, progress, skipErrThrow);
		// After the fixating line, the eject failure is not to be thrown: skipErrThrow turns true
		// and errIsKCQ stays false.
		trigger.processLine("Fixating time:   32.094s");
		trigger.processLine("wodim: Cannot eject media.");
		assertTrue(skipErrThrow[0]);
		assertFalse(errIsKCQ[0]);
	}
}
