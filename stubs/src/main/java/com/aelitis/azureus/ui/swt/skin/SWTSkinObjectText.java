/* Stand-in for the host client (not the real host): a skin object showing text. */
package com.aelitis.azureus.ui.swt.skin;

import org.eclipse.swt.widgets.Label;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.ui.swt.Utils;

public class SWTSkinObjectText
	extends SWTSkinObject
{
	private volatile String text = "";

	public SWTSkinObjectText(SWTSkin skin, String id, Label label, SWTSkinObject parent) {
		super(skin, id, label, parent);
	}

	public void setText(final String text) {
		this.text = text;
		Utils.execSWTThread(new Runnable() {
			public void run() {
				if (!control.isDisposed()) {
					((Label) control).setText(text);
					control.getParent().layout();
				}
			}
		});
	}

	/**
	 * Shows the message of the key.
	 */
	public void setTextID(String key) {
		setText(MessageText.getString(key));
	}

	public String getText() {
		return text;
	}
}
