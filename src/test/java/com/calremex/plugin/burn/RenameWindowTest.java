/*
 * Creates one DVD through the sidebar header's menu, then renames it twice through its own entry's
 * menu and rename dialog. After each rename it checks the set's title and the sidebar entry's
 * title.
 */
package com.calremex.plugin.burn;

import static com.calremex.plugin.burn.TestHost.*;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.Test;

/**
 * Renaming a DVD through its sidebar entry's menu.
 */
public class RenameWindowTest
{
	@Test
	public void renameSetsTheTitleCutToTheLimitAndABlankNameChangesNothing() throws Exception {
		TestHost.start(new String[0]);
		sidebarMenu("header.dvd", MessageText.getString("burn.create.new"));
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.ok"));
		waitFor("the DVD", 10000, () -> BurnGlobals.burnManager.getBurnSets().size() == 1);
		BurnSet set = BurnGlobals.burnManager.getBurnSets().get(0);
		String id = "burn-" + set.getUID();

		String name = "Holiday videos of the summer 2024 at the sea";
		rename(id, name);
		// A name longer than TITLE_LIMIT is cut to its first TITLE_LIMIT characters, and the
		// sidebar shows the same title.
		assertEquals(name.substring(0, BurnGlobals.TITLE_LIMIT), set.getTitle());
		assertEquals(set.getTitle(), mdi().getEntry(id).getTitle());
		rename(id, "   ");
		// A name of only spaces leaves the earlier title in place.
		assertEquals(name.substring(0, BurnGlobals.TITLE_LIMIT), set.getTitle());
		assertEquals(set.getTitle(), mdi().getEntry(id).getTitle());
	}

	static void rename(String id, String name) throws Exception {
		sidebarMenu(id, MessageText.getString("MyTorrentsView.menu.rename"));
		Shell dialog = dialog(MessageText.getString("burn.rename.title"));
		swt(() -> {
			// Typed into the dialog's first visible text field, on the SWT thread, before OK is
			// pressed.
			controls(dialog, Text.class).get(0).setText(name);
			return null;
		});
		press(dialog, MessageText.getString("Button.ok"));
	}
}
