/* Stand-in for the host client (not the real host): the host window's functions, with its shell and sidebar. */
package com.aelitis.azureus.ui.swt;

import com.aelitis.azureus.ui.UIFunctions;
import com.aelitis.azureus.ui.swt.mdi.MultipleDocumentInterfaceSWT;

import org.eclipse.swt.widgets.Shell;

public class UIFunctionsSWT
	extends UIFunctions
{
	private final Shell shell;

	public UIFunctionsSWT(Shell shell, MultipleDocumentInterfaceSWT mdi) {
		super(mdi);
		this.shell = shell;
	}

	public MultipleDocumentInterfaceSWT getMDISWT() {
		return (MultipleDocumentInterfaceSWT) getMDI();
	}

	public Shell getMainShell() {
		return shell;
	}
}
