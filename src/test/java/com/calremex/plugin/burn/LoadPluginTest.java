/*
 * Starts the host with the plug-in and checks what loading leaves behind. That is the config keys
 * in one section and in order, the Transcodes folder under the save folder, and the version line
 * in the plug-in log. It also checks that the DVD device and PAL profile turn up, and that the
 * diagnostics dump includes the plug-in's block.
 */
package com.calremex.plugin.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.core3.util.AEDiagnostics;
import org.gudy.azureus2.plugins.ui.config.Parameter;
import org.gudy.azureus2.plugins.ui.model.BasicPluginConfigModel;
import org.junit.Test;

/**
 * The host loads the plug-in by its plugin.properties and initialises it; the diagnostics dump.
 */
public class LoadPluginTest
{
	@Test
	public void loadingRegistersSettingsTranscodesFolderAndDevice() throws Exception {
		TestHost.start(new String[0]);

		List<String> keys = new ArrayList<String>();
		for (BasicPluginConfigModel model : TestHost.pi.getUIManager().getConfigModels()) {
			assertEquals("burn.plugin.name", model.getSection());
			for (Parameter p : model.getParameters()) {
				keys.add(p.getKey());
			}
		}
		// The keys from every config model must match in exactly this order.
		assertEquals("[burn.enabled, burn.minsrcsize, burn.speed, forced.drive, burn.profile, _blank]",
				keys.toString());
		assertTrue(new File(TestHost.root, "save/Vuze DVDs/Transcodes").isDirectory());
		assertTrue(new String(Files.readAllBytes(new File(TestHost.root, "user/logs/azburn.log").toPath())).contains(
				"DVD Burn 1.0"));
		// The device and the profile arrive after start, so they are polled for up to 10 seconds.
		TestHost.waitFor("the DVD device", 10000, () -> BurnGlobals.dmr != null
				&& BurnGlobals.getProfile(BurnGlobals.TV_ENCODING_PAL) != null);

		// the host's diagnostics dump holds the plug-in's part
		String dump = AEDiagnostics.dump();
		assertTrue(dump, dump.contains("DVD Burn\n  Version: 1.0\n  Success: 0; Fails: 0"));
	}
}
