/*
 * Builds the about page in a one-column grid: a title, wrapped how-to text, a button that adds a
 * new empty burn set, a licence label and a trial button. updateLicenceInfo fills the label and
 * shows the trial button only while no valid licence exists. It runs once when the page is first
 * shown, and again on every licence add, change or removal that the globals' feature listener
 * reports. The trial request runs on its own thread, so the UI does not wait for the server.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.swt.skin.SWTSkinObject;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;
import com.aelitis.azureus.ui.swt.views.skin.SkinView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.gudy.azureus2.core3.util.AEThread2;
import org.gudy.azureus2.plugins.utils.FeatureManager.FeatureDetails;
import org.gudy.azureus2.plugins.utils.FeatureManager.Licence;
import org.gudy.azureus2.ui.swt.Utils;

/**
 * The about page: how to make a DVD, and the licence information.
 */
public class BurnFTUX
	extends SkinView
{
	/**
	 * Null until skinObjectInitialShow runs. updateLicenceInfo checks this, so a licence event
	 * that arrives before the page exists does nothing.
	 */
	Label lblLicence;

	Button btnTrial;

	public Object skinObjectInitialShow(SWTSkinObject skinObject, Object params) {
		Composite area = ((SWTSkinObjectContainer) skinObject).getComposite();
		area.setLayout(new GridLayout(1, false));

		new Label(area, SWT.NONE).setText(BurnGlobals.i18n.getLocalisedMessageText("burn.ftux.title"));
		Label howto = new Label(area, SWT.WRAP);
		howto.setText(BurnGlobals.i18n.getLocalisedMessageText("burn.ftux.howto"));
		howto.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Button btnCreate = new Button(area, SWT.PUSH);
		btnCreate.setText(BurnGlobals.i18n.getLocalisedMessageText("burn.create.new"));
		btnCreate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				BurnGlobals.burnManager.addBurnSet(new BurnSet());
			}
		});

		lblLicence = new Label(area, SWT.WRAP);
		lblLicence.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		btnTrial = new Button(area, SWT.PUSH);
		btnTrial.setText(BurnGlobals.i18n.getLocalisedMessageText("burn.ftux.trial"));
		btnTrial.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The licence server may take its time; its answer comes as a licence event.
				new AEThread2("BurnFTUX:trial", true) {
					public void run() {
						BurnFeatureManagerUtils.createTrial();
					}
				}.start();
			}
		});

		// Without this call the label stays empty until the next licence event.
		updateLicenceInfo();
		return null;
	}

	/**
	 * Redraws the licence state; called from any thread.
	 */
	public void updateLicenceInfo() {
		Utils.execSWTThread(new Runnable() {
			public void run() {
				if (lblLicence == null || lblLicence.isDisposed()) {
					return;
				}
				FeatureDetails fd = BurnFeatureManagerUtils.getValidLicense();
				String text;
				// With no valid licence, the message key is built from the full licence's state. A
				// state S gives "burn.ftux.licence.state.S", and a state with no message text
				// falls back to the inactive text.
				if (fd == null) {
					Licence full = BurnFeatureManagerUtils.getFullLicence();
					String key = full == null ? "burn.ftux.licence.none"
							: "burn.ftux.licence.state." + full.getState();
					text = BurnGlobals.i18n.getLocalisedMessageText(
							BurnGlobals.i18n.hasLocalisedMessageText(key) ? key : "burn.ftux.licence.inactive");
				} else if (BurnFeatureManagerUtils.isTrial(fd)) {
					// The trial text takes two arguments, uses left and the original use count,
					// for example "3" and "5".
					text = BurnGlobals.i18n.getLocalisedMessageText("burn.ftux.licence.trial", new String[] {
						"" + BurnFeatureManagerUtils.getRemainingUses(fd),
						"" + BurnFeatureManagerUtils.getOriginalUseCount(fd)
					});
				} else {
					text = BurnGlobals.i18n.getLocalisedMessageText("burn.ftux.licence.full");
				}
				lblLicence.setText(text);
				btnTrial.setVisible(fd == null);
				// The label's text length and the button's visibility may both have changed, so
				// the parent is laid out again.
				lblLicence.getParent().layout(true);
			}
		});
	}
}
