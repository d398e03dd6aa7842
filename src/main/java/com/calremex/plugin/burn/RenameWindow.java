/*
 * Builds and opens, on the SWT thread, an application-modal dialog over the main window with a
 * text field holding the DVD's current title, selected and capped at TITLE_LIMIT characters. The
 * constructor does not wait for the dialog, and the mdi entry's datasource must be a BurnSet.
 */
package com.calremex.plugin.burn;

import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.ui.swt.Utils;

/**
 * A small dialog that renames a DVD: OK with a name that is not blank sets it as the BurnSet's
 * and the sidebar entry's title; Cancel or a blank name leaves both.
 */
public class RenameWindow
{
	public RenameWindow(final MdiEntry mdiEntry) {
		// The set is read on the calling thread, before the dialog is posted.
		final BurnSet burnset = (BurnSet) mdiEntry.getDatasource();
		Utils.execSWTThread(new Runnable() {
			public void run() {
				final Shell shell = new Shell(UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell(),
						SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				shell.setText(BurnGlobals.i18n.getLocalisedMessageText("burn.rename.title"));
				shell.setLayout(new GridLayout(2, true));

				Label label = new Label(shell, SWT.NONE);
				label.setText(BurnGlobals.i18n.getLocalisedMessageText("burn.rename.text"));
				label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

				final Text text = new Text(shell, SWT.BORDER);
				text.setTextLimit(BurnGlobals.TITLE_LIMIT);
				text.setText(burnset.getTitle());
				text.selectAll();
				GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
				gd.widthHint = 250;
				text.setLayoutData(gd);

				Button ok = new Button(shell, SWT.PUSH);
				ok.setText(BurnGlobals.i18n.getLocalisedMessageText("Button.ok"));
				ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				ok.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						// After trimming, a name of only spaces counts as blank. Otherwise the set
						// is renamed first, then the sidebar entry; the dialog closes either way.
						String name = text.getText().trim();
						if (name.length() > 0) {
							burnset.setTitle(name);
							mdiEntry.setTitle(name);
						}
						shell.dispose();
					}
				});
				// Pressing Enter in the field triggers OK.
				shell.setDefaultButton(ok);

				Button cancel = new Button(shell, SWT.PUSH);
				cancel.setText(BurnGlobals.i18n.getLocalisedMessageText("Button.cancel"));
				cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				cancel.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						shell.dispose();
					}
				});

				// Packing sizes the dialog around the 250-pixel width hint of the text field.
				shell.pack();
				shell.open();
			}
		});
	}
}
