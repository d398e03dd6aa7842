/* Stand-in for the host client (not the real host): the host window's functions. */
package com.aelitis.azureus.ui;

import com.aelitis.azureus.ui.mdi.MultipleDocumentInterface;

public class UIFunctions
{
	private final MultipleDocumentInterface mdi;

	public UIFunctions(MultipleDocumentInterface mdi) {
		this.mdi = mdi;
	}

	public MultipleDocumentInterface getMDI() {
		return mdi;
	}
}
