/* Stand-in for the host client (not the real host): finds the host window's SWT functions. */
package com.aelitis.azureus.ui.swt;

public class UIFunctionsManagerSWT
{
	private static UIFunctionsSWT functions;

	public static void setUIFunctions(UIFunctionsSWT f) {
		functions = f;
	}

	public static UIFunctionsSWT getUIFunctionsSWT() {
		return functions;
	}
}
