/* Stand-in for the host client (not the real host): a skin object showing text. */
package com.aelitis.azureus.ui.swt.skin;

public class SWTSkinObjectText
	extends SWTSkinObject
{
	public void setText(String text) {
	}

	public void setTextID(String key) {
	}

	public String getText() {
		return null;
	}
}
