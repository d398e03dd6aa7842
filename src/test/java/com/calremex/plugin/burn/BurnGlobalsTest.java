/*
 * Checks BurnGlobals' rules with a PluginInterface built over a temporary user folder, with
 * burning turned off. The init result from this setup is kept for the first test. The other tests
 * cover the default TV encoding by last choice and locale, matching a saved drive against the
 * listed drives, the sort order of drives, and parsing scanbus lines. Static state from the setup,
 * and the Locale.setDefault calls, carry over between tests in this JVM.
 */
package com.calremex.plugin.burn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calremex.plugin.burn.binutils.BurnDriveInfo;
import com.calremex.plugin.burn.binutils.StreamTriggerGetDrives_Win;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.DownloadManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules BurnGlobals and the drive classes hold. The plug-in is loaded here with burning
 * switched off in its settings, which gives the settings but nothing else.
 */
public class BurnGlobalsTest
{
	/**
	 * What init returned with burning off; the first test expects false.
	 */
	private static boolean initResult;

	private static PluginConfig config;

	private static PluginInterface pi;

	@BeforeClass
	public static void loadDisabled() throws Exception {
		// A new temporary folder, so no settings from an earlier run are read.
		File userDir = Files.createTempDirectory("burnglobals").toFile();
		Properties props = new Properties();
		props.setProperty("plugin.name", "DVD Burn");
		pi = new PluginInterface(new File("plugin"), userDir, props,
				new DownloadManager());
		config = pi.getPluginconfig();
		// Set before init, so init sees burning switched off.
		config.setPluginParameter("burn.enabled", false);
		initResult = BurnGlobals.init(pi);
	}

	@Test
	public void disabledBurningLoadsSettingsOnly() {
		assertFalse(initResult);
		assertNull(BurnGlobals.burnManager);
		// The minimum source size default, 512000, is registered even with burning off.
		assertEquals(512000, config.getPluginIntParameter(BurnGlobals.CFG_MINSRCSIZE));
		// unloading takes the settings away again
		assertEquals(1, pi.getUIManager().getConfigModels().size());
		// destroy must remove the one config model init registered, leaving none.
		BurnGlobals.destroy();
		assertEquals(0, pi.getUIManager().getConfigModels().size());
	}

	@Test
	public void defaultEncodingFollowsLastChoiceAndCountry() {
		// With nothing saved and a German locale, the first two values both come out ntsc, and the
		// third is the locale's country name.
		Locale.setDefault(Locale.GERMANY);
		assertArrayEquals(new String[] { "ntsc", "ntsc", Locale.GERMANY.getDisplayCountry() },
				BurnGlobals.getDefaultEncodingAndCountry());
		// Saving PAL changes only the first value; with an English locale the second stays ntsc,
		// labelled "USA, Canada, Japan".
		BurnGlobals.setDefaultEncoding(BurnGlobals.TV_ENCODING_PAL);
		Locale.setDefault(Locale.ENGLISH);
		assertArrayEquals(new String[] { "pal", "ntsc", "USA, Canada, Japan" },
				BurnGlobals.getDefaultEncodingAndCountry());
	}

	@Test
	public void fixupDriveInfoPrefersSameDriveThenSameModel() {
		BurnDriveInfo a = new BurnDriveInfo("Plextor", "PX-716A", "1,0,0");
		BurnDriveInfo b = new BurnDriveInfo("Plextor", "PX-716A", "2,0,0");
		List<BurnDriveInfo> drives = Arrays.asList(a, b);

		BurnDriveInfo same = new BurnDriveInfo("Plextor", "PX-716A", "1,0,0");
		// A drive whose id is still listed is returned as passed, not swapped for the equal listed
		// object.
		assertSame(same, BurnGlobals.fixupDriveInfo(drives, same, true));

		BurnDriveInfo moved = new BurnDriveInfo("Plextor", "PX-716A", "3,0,0");
		// With id 3,0,0 no longer listed, b is returned and its id is saved to the config.
		assertSame(b, BurnGlobals.fixupDriveInfo(drives, moved, true));
		assertEquals("2,0,0", BurnGlobals.getDriveInfoFromConfig().id);

		BurnDriveInfo unknown = new BurnDriveInfo("Sony", "DRU", "4,0,0");
		// A drive with no match, and a forced device with no name or model, come back unchanged;
		// null stays null.
		assertSame(unknown, BurnGlobals.fixupDriveInfo(drives, unknown, true));
		BurnDriveInfo forced = new BurnDriveInfo(null, null, "/dev/sr0");
		assertSame(forced, BurnGlobals.fixupDriveInfo(drives, forced, true));
		assertNull(BurnGlobals.fixupDriveInfo(drives, null, true));
	}

	@Test
	public void drivesSortDvdWritersFirst() {
		BurnDriveInfo cd = new BurnDriveInfo("Lite-on", "CD-ROM", "1,0,0");
		BurnDriveInfo dvd = new BurnDriveInfo("Lite-on", "DVD-ROM", "1,1,0");
		BurnDriveInfo dvdrw = new BurnDriveInfo("Lite-on", "DVDRW", "1,2,0");
		BurnDriveInfo writer = new BurnDriveInfo("Lite-on", "Unnamed", "1,3,0");
		// Setting supportsDVD overrides the model: TRUE puts a drive with a plain model first, and
		// FALSE puts a DVDRW model last.
		writer.supportsDVD = BurnDriveInfo.BOOL3.TRUE;
		BurnDriveInfo reader = new BurnDriveInfo("Lite-on", "DVDRW", "1,4,0");
		reader.supportsDVD = BurnDriveInfo.BOOL3.FALSE;
		List<BurnDriveInfo> drives = new ArrayList<BurnDriveInfo>(Arrays.asList(reader, cd, dvd,
				dvdrw, writer));
		Collections.sort(drives);
		// The expected order is: known DVD writer, then DVDRW, DVD-ROM and CD-ROM by model, and
		// last the drive known not to do DVD.
		assertEquals(Arrays.asList(writer, dvdrw, dvd, cd, reader), drives);
	}

	@Test
	public void scanbusLinesGiveRemovableDrives() {
		StreamTriggerGetDrives_Win trigger = new StreamTriggerGetDrives_Win();
		List<BurnDriveInfo> drives = new ArrayList<BurnDriveInfo>();
		// Sent before setList, so it has no list to go to; only the later lines count.
		trigger.processLine("\t1,0,0\t  100) 'HL-DT-ST' 'DVDRAM GH24NSB0 ' 'LW00' Removable CD-ROM");
		trigger.setList(drives);
		// The bus header, the empty * slot and the Disk device add nothing; only the two Removable
		// CD-ROM lines become drives.
		trigger.processLine("scsibus1:");
		trigger.processLine("\t1,0,0\t  100) 'HL-DT-ST' 'DVDRAM GH24NSB0 ' 'LW00' Removable CD-ROM");
		trigger.processLine("\t1,1,0\t  101) 'PLEXTOR ' 'DVDR   PX-716A  ' '1.11' Removable CD-ROM");
		trigger.processLine("\t1,2,0\t  102) *");
		trigger.processLine("\t2,0,0\t  200) 'ATA     ' 'ST3500418AS     ' 'CC38' Disk");
		assertEquals(2, drives.size());
		// The vendor code becomes the full maker name, and the model loses its trailing space.
		assertEquals("Hitachi LG Data Storage", drives.get(0).name);
		assertEquals("DVDRAM GH24NSB0", drives.get(0).model);
		assertEquals("1,0,0", drives.get(0).id);
		assertEquals("Plextor", drives.get(1).name);
		assertEquals("1,1,0", drives.get(1).id);
	}
}
