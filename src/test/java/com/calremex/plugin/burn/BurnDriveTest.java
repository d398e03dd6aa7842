package com.calremex.plugin.burn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.BeforeClass;
import org.junit.Test;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;
import com.calremex.plugin.burn.binutils.BurnDriveInfo;
import com.calremex.plugin.burn.binutils.BurnProgressTrigger;
import com.calremex.plugin.burn.binutils.BurnUtils;

/**
 * Job 7 behind the licence check, as the burn thread runs it, on the drive stand-in
 * (stubs/bin/cdrecord); job 18's drive listing on Linux.
 */
public class BurnDriveTest
{
	static File disc;

	/** Records the listener's calls. */
	static class Calls extends ArrayList<String> implements BurnListener
	{
		double progress = -1;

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
			add("profile " + profile);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start(new String[0]);
		disc = new File(TestHost.root, "disc.iso");
	}

	/** Puts the state in the drive stand-in's settings file (named by surefire). */
	static void insert(String media) throws Exception {
		Files.write(new File(System.getenv("CDRECORD_STANDIN")).toPath(),
				("media=" + media + "\ndisc=" + disc + "\n").getBytes());
	}

	static BurnDriveInfo drive() {
		List<BurnDriveInfo> drives = BurnUtils.getDVDDrives_Windows(TestHost.root);
		assertEquals(1, drives.size());
		return drives.get(0);
	}

	static byte[] run(File dir, String... cmd) throws Exception {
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
			File clip = TestHost.clip(new File(TestHost.root, "clip" + i + ".mp4"),
					"testsrc=size=160x120:rate=10", "sine");
			burnset.addItem(new BurnItem(burnset, new DiskManagerFileInfoFile(clip)));
		}
		BurnItem[] items = burnset.getItems();
		TestHost.waitFor("conversions", 120000, () -> items[0].getState() == 3 && items[1].getState() == 3);
		File dest = burnset.getDestinationFolder();

		String isoDir = BurnUtils.authorDVD(burnset, dest);
		File iso = BurnUtils.makeISO(dest, isoDir, burnset.getTitle(), dest);
		String listing = new String(run(dest, "isoinfo", "-l", "-i", iso.getPath()));
		for (String name : new String[] { "VIDEO_TS.VOB", "VTS_01_0.VOB", "VTS_01_1.VOB" }) {
			assertTrue(listing, listing.contains(name));
		}
		// the title's number of chapters, from the title table of VIDEO_TS.IFO
		ByteBuffer ifo = ByteBuffer.wrap(run(dest, "isoinfo", "-i", iso.getPath(), "-x",
				"/VIDEO_TS/VIDEO_TS.IFO;1"));
		assertEquals(2, ifo.getShort(ifo.getInt(0xC4) * 2048 + 10));

		insert("blank");
		BurnDriveInfo drive = drive();
		Calls calls = new Calls();
		assertTrue(BurnUtils.checkMedia(drive, false, calls));
		assertEquals(0, BurnUtils.burnISO(iso, dest, drive, false, calls));
		assertArrayEquals(Files.readAllBytes(iso.toPath()), Files.readAllBytes(disc.toPath()));
		assertEquals(1.0, calls.progress, 0);
		assertEquals(Arrays.asList("profile DVD-R sequential recording", "DRStatusStatePreparing",
				"DRStatusStateSessionOpen", "DRStatusStateTrackOpen", "DRStatusStateTrackWrite",
				"DRStatusStateTrackClose", "DRStatusStateSessionClose", "DRStatusStateFinishing"),
				calls);
	}

	@Test
	public void readsEachMediaState() throws Exception {
		BurnDriveInfo drive = drive();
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
		assertTrue(vars.retry && vars.shouldBlankDisc);
		assertTrue(BurnUtils.checkMedia(drive, vars.shouldBlankDisc, new Calls()));
		File iso = new File(TestHost.root, "small.iso");
		Files.write(iso.toPath(), new byte[3 << 20]);
		Files.write(disc.toPath(), new byte[5]);
		assertEquals(0, BurnUtils.burnISO(iso, TestHost.root, drive, vars.shouldBlankDisc, null));
		assertEquals(3 << 20, disc.length());
		assertTrue(new String(Files.readAllBytes(new File(TestHost.root, "user/logs/azburn.log")
				.toPath())).contains("Blanking PMA, TOC, pregap"));

		// checkMedia lets a written disc through; the burner tells, with a SCSI error
		insert("notempty");
		Calls calls = new Calls();
		try {
			BurnUtils.burnISO(iso, TestHost.root, drive, false, calls);
			fail();
		} catch (BurnUtilsException e) {
			assertFalse(e.showReportErrorButton());
		}
		assertEquals("[profile DVD-R sequential recording, ErrDesc: invalid field in cdb, "
				+ "DRDeviceMediaStateNotEmpty]", calls.toString());
	}

	@Test
	public void cancelStopsTheBurnerAndFreesTheDVD() throws Exception {
		insert("blank");
		BurnDriveInfo drive = drive();
		BurnSet set = new BurnSet();
		set.lock(true);
		BurnGlobals.burnManager.setBurnState(set, BurnManager.BURNSTATE_BURNING, null);
		File iso = new File(set.getDestinationFolder(), "big.iso");
		try (RandomAccessFile f = new RandomAccessFile(iso, "rw")) {
			f.setLength(400 << 20);
		}
		Files.deleteIfExists(disc.toPath());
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
		BurnGlobals.burnManager.cancelBurn("Cancel pressed");
		burning.join(10000);
		assertTrue(failed[0] != null && disc.length() < 400 << 20);
		assertFalse(set.isLocked());
		assertFalse(set.getDestinationFolder().exists());
		assertEquals(BurnManager.BURNSTATE_IDLE, BurnGlobals.burnManager.getBurnState());
	}

	@Test
	public void readsTheBurnersLines() {
		Calls calls = new Calls();
		boolean[] errIsKCQ = new boolean[1];
		boolean[] skipErrThrow = new boolean[1];
		// burnISO's progress pattern
		Pattern progress = Pattern.compile(":\\s+([0-9]+)\\s+of\\s+([0-9]+).*written");
		BurnProgressTrigger trigger = new BurnProgressTrigger(calls, errIsKCQ, progress,
				skipErrThrow);
		for (String line : new String[] {
			"Current: 0x0009 (CD-R)",
			"Track 01:    0 of    3 MB written.",
			"Sense Key: 0x5 Illegal Request, Segment 0",
			"Sense Code: 0x30 Qual 0x05 (cannot write medium - incompatible format) Fru 0x0",
		}) {
			trigger.processLine(line);
		}
		assertEquals("[profile CD-R, DRStatusStateTrackWrite, "
				+ "ErrDesc: cannot write medium - incompatible format]", calls.toString());
		assertEquals(0.0, calls.progress, 0);
		assertTrue(errIsKCQ[0]);
		assertFalse(skipErrThrow[0]);

		// a disc written and closed is not a failed burn, whatever the exit code
		errIsKCQ[0] = false;
		trigger = new BurnProgressTrigger(null, errIsKCQ, progress, skipErrThrow);
		trigger.processLine("Fixating time:   32.094s");
		trigger.processLine("wodim: Cannot eject media.");
		assertTrue(skipErrThrow[0]);
		assertFalse(errIsKCQ[0]);
	}
}
