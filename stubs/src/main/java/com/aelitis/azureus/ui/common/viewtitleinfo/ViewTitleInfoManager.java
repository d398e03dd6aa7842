/* Stand-in for the host client (not the real host): tells the sidebar that a view's title information changed. */
package com.aelitis.azureus.ui.common.viewtitleinfo;

import com.aelitis.azureus.ui.UIFunctionsManager;

public class ViewTitleInfoManager
{
	public static void refreshTitleInfo(ViewTitleInfo info) {
		if (UIFunctionsManager.getUIFunctions() != null) {
			UIFunctionsManager.getUIFunctions().getMDI().refreshTitleInfo(info);
		}
	}
}
