package com.calremex.plugin.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;

import java.io.File;
import java.util.List;

import org.junit.Test;

import standin.Host;

/**
 * The DVDs are saved when the host quits and loaded again, their items finding their
 * converted files. The restart is played in this JVM: a new BurnManager loads what the old one
 * saved, as the plug-in's start does once the transcoder is there.
 */
public class RestartTest
{
	@Test
	public void dvdsAndTheirConvertedItemsComeBack() throws Exception {
		TestHost.start(new String[0]);
		File clip = TestHost.clip(new File(TestHost.root, "clip.mp4"), "testsrc=size=160x120:rate=10");
		final BurnItem item = TestHost.swt(() -> {
			BurnSet set = new BurnSet();
			set.asked = true;
			BurnGlobals.burnManager.addBurnSet(set);
			set.setTVEncoding(BurnGlobals.TV_ENCODING_PAL);
			set.setTitle("Holiday");
			BurnItem added = new BurnItem(set, new DiskManagerFileInfoFile(clip));
			set.addItem(added);
			return added;
		});
		TestHost.waitFor("conversion", 60000, () -> item.getState() == 3);

		Host.shutdown();
		assertTrue(new File(TestHost.root, "user/burns.config").isFile());

		BurnManager restarted = TestHost.swt(() -> {
			BurnGlobals.burnManager = new BurnManager();
			BurnGlobals.burnManager.transcoderAvailable();
			return BurnGlobals.burnManager;
		});
		List<BurnSet> sets = restarted.getBurnSetsByTitle("Holiday");
		assertEquals(1, sets.size());
		BurnSet loaded = sets.get(0);
		assertEquals(BurnGlobals.TV_ENCODING_PAL, loaded.getTVEncoding());
		BurnItem loadedItem = loaded.getItems()[0];
		assertEquals(item.getTitle(), loadedItem.getTitle());
		assertEquals(3, loadedItem.getState());
		assertEquals(item.getTranscodedFile(), loadedItem.getTranscodedFile());
		assertEquals(item.getTranscodeFile(), loadedItem.getTranscodeFile());
	}
}
