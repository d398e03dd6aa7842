/* Stand-in for the host client (not the real host): finds the host window's functions. */
package com.aelitis.azureus.ui;

import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;

public class UIFunctionsManager
{
	public static UIFunctions getUIFunctions() {
		return UIFunctionsManagerSWT.getUIFunctionsSWT();
	}
}
