/* Stand-in for the host client (not the real host): a widget built from skin properties. */
package com.aelitis.azureus.ui.swt.skin;

import org.eclipse.swt.widgets.Control;

public class SWTSkinObject
{
	public SWTSkin getSkin() {
		return null;
	}

	public String getSkinObjectID() {
		return null;
	}

	public Control getControl() {
		return null;
	}
}
