/*
 * Opens the about page in a freshly started host and checks it shows the no-licence text. It then
 * clears the label and fires a licence change to see the text drawn again. Finally it presses the
 * trial button, dismisses the refusal alert, and creates a DVD through the new-DVD dialog.
 */
package com.calremex.plugin.burn;

import static com.calremex.plugin.burn.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aelitis.azureus.ui.swt.views.skin.SkinViewManager;

import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.core3.internat.MessageText;
import org.junit.Test;

/**
 * The about page, its licence information and trial request, and its create button.
 */
public class BurnFTUXTest
{
	@Test
	public void aboutPageSaysNoLicenceRedrawsOnALicenceEventAndShowsTheTrialRefusal() throws Exception {
		TestHost.start(new String[0]);
		mdi().showEntryByID("burn-new");
		String none = MessageText.getString("burn.ftux.licence.none");
		assertTrue(texts(mainShell()).contains(none));

		// The page's view is taken from the skin manager so its label can be changed directly.
		BurnFTUX view = (BurnFTUX) SkinViewManager.getMultiByClass(BurnFTUX.class)[0];
		swt(() -> {
			view.lblLicence.setText("");
			return null;
		});
		// The event is fired off the SWT thread; the wait passes only once the view has put the
		// no-licence text back.
		BurnGlobals.featman.fireLicenceChanged(null);
		waitFor("the redraw", 5000, () -> swt(() -> view.lblLicence.getText()).equals(none));

		press(mainShell(), MessageText.getString("burn.ftux.trial"));
		Shell alert = dialog("Alert");
		assertTrue(texts(alert), texts(alert).contains("refused"));
		press(alert, "OK");

		press(mainShell(), MessageText.getString("burn.create.new"));
		press(dialog(MessageText.getString("burn.dlg.new.title")), MessageText.getString("Button.ok"));
		// The new set's sidebar entry is keyed by "burn-" plus its UID.
		waitFor("the DVD", 5000, () -> mdi().getEntry("burn-" + BurnGlobals.burnManager.getBurnSets().get(0).getUID()) != null);
		assertEquals(1, BurnGlobals.burnManager.getBurnSets().size());
	}
}
