/* Stand-in for the host client (not the real host): a skin object that holds others. */
package com.aelitis.azureus.ui.swt.skin;

import org.eclipse.swt.widgets.Composite;

public class SWTSkinObjectContainer
	extends SWTSkinObject
{
	public SWTSkinObjectContainer(SWTSkin skin, String id, Composite composite, SWTSkinObject parent) {
		super(skin, id, composite, parent);
	}

	public Composite getComposite() {
		return (Composite) control;
	}
}
