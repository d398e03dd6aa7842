/*
 * Checks the DVD conversion path against a started test host. Each test builds a PAL DVD set on
 * the SWT thread, adds one generated media file to it and then polls the item until the expected
 * outcome shows: a converted file probed by ffprobe, or the item gone after analysis.
 */
package com.calremex.plugin.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Videos added to a DVD are converted by the host's transcoder with the profile of the set's TV
 * encoding and the audio setting; files without video are removed after analysis.
 */
public class TranscodeTest
{
	@BeforeClass
	public static void startHost() throws Exception {
		// The audio value " 6ch" is set before the host starts; it reappears at the end of the
		// profile name asserted in videoConvertsWithTheSetsProfile, after the PAL encoding set in
		// add.
		TestHost.start(new String[] { "burn.profile", " 6ch" });
	}

	private static BurnItem add(final File file) {
		// Building the set and its item runs through TestHost.swt, and the item made there is
		// handed back to the test thread.
		return TestHost.swt(new Callable<BurnItem>() {
			public BurnItem call() {
				BurnSet set = new BurnSet();
				set.asked = true;
				BurnGlobals.burnManager.addBurnSet(set);
				set.setTVEncoding(BurnGlobals.TV_ENCODING_PAL);
				BurnItem item = new BurnItem(set, new DiskManagerFileInfoFile(file));
				set.addItem(item);
				return item;
			}
		});
	}

	@Test
	public void videoConvertsWithTheSetsProfile() throws Exception {
		File clip = TestHost.clip(new File(TestHost.root, "clip.mp4"), "testsrc=size=160x120:rate=10", "sine");
		long capacity = BurnGlobals.DVD_VIDEO_CAPACITY;
		// Lowering the capacity to 1000 makes even this tiny clip's estimate exceed it, so the
		// overburn dialog must appear; the old value is put back right after the dialog is found,
		// before any assertion can fail.
		BurnGlobals.DVD_VIDEO_CAPACITY = 1000;
		final BurnItem item = add(clip);
		// the analysed estimate passes the (lowered) capacity of a DVD
		Shell overburn = TestHost.dialog(MessageText.getString("burn.dlg.est.overburn.title"));
		BurnGlobals.DVD_VIDEO_CAPACITY = capacity;
		// Only the text before the "%1" placeholder is compared, since the rest of the message is
		// filled in at run time.
		assertTrue(TestHost.texts(overburn).contains(MessageText.getString("burn.dlg.est.overburn").split("%1")[0]));
		assertEquals("vuzexcode:PAL DVD 6ch", item.getProfileName());
		// Polls for up to 60 seconds until the item reports state 3.
		TestHost.waitFor("conversion", 60000, new Callable<Boolean>() {
			public Boolean call() {
				return item.getState() == 3;
			}
		});
		File converted = item.getTranscodedFile();
		assertEquals(BurnGlobals.transcodesDir, converted.getParentFile());
		assertEquals(converted.length(), item.getActualSize());
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=height,channels", "-of", "csv=p=0", converted.getPath()).start();
		String streams = new String(probe.getInputStream().readAllBytes());
		// ffprobe prints one CSV line per stream, so splitting on whitespace and commas gives bare
		// values; 576 is the PAL DVD height and 6 the channel count.
		assertTrue(streams, Arrays.asList(streams.split("[\\s,]+")).containsAll(Arrays.asList("576", "6")));
	}

	@Test
	public void fileWithoutVideoIsRemovedByAnalysis() throws Exception {
		File tone = TestHost.clip(new File(TestHost.root, "tone.mp3"), "sine");
		final BurnItem item = add(tone);
		TestHost.waitFor("removal", 30000, new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold: the item has left its set, and its transcode file has
				// been marked deleted.
				return item.getBurnSet().getItemCount() == 0 && item.getTranscodeFile().isDeleted();
			}
		});
	}
}
