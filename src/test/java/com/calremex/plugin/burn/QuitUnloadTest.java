package com.calremex.plugin.burn;

import static com.calremex.plugin.burn.TestHost.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.Test;

/**
 * From the window's menu bar and close box: the diagnostics dump; while a burn runs, unloading is refused and closing asks first;
 * once it ended, unload removes the plug-in's entries and menus, and the window closes at once.
 * A burn starts only behind the licence check, so it is started the way the burn thread does.
 */
public class QuitUnloadTest
{
	static void trigger(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = BurnManager.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(BurnGlobals.burnManager, args);
	}

	@Test
	public void unloadAndQuitWaitForTheBurn() throws Exception {
		TestHost.start(new String[0]);
		item("burn-new");
		menuBar("File", "Diagnostics");
		Shell dump = dialog("Diagnostics");
		assertTrue(swt(() -> controls(dump, Text.class).get(0).getText()).contains("Burnsets: 0"));

		BurnSet set = new BurnSet();
		trigger("triggerBurnStart", new Class<?>[] { BurnSet.class }, set);

		menuBar("File", "Unload plug-in");
		press(dialog("Unload"), MessageText.getString("Button.ok"));
		assertTrue(mdi().getEntry("header.dvd") != null);

		closeWindow();
		Shell ask = dialog(MessageText.getString("burn.active.quit.title"));
		assertTrue(texts(ask).contains(set.getTitle()));
		press(ask, MessageText.getString("Content.alert.notuploaded.button.abort"));
		assertTrue(swt(() -> mainShell().isVisible()));

		trigger("triggerBurnFinished", new Class<?>[] { BurnSet.class, String.class, boolean.class, boolean.class },
				set, null, false, false);
		menuBar("File", "Unload plug-in");
		waitFor("the menus to go", 10000, () -> pi.getUIManager().getTableManager().getContextMenuItems(
				"MyTorrents").isEmpty());
		assertNull(mdi().getEntry("header.dvd"));
		assertNull(mdi().getEntry("burn-new"));
		assertTrue(pi.getUIManager().getConfigModels().isEmpty());

		closeWindow();
		waitFor("the window to close", 5000, () -> mainShell().isDisposed());
	}
}
