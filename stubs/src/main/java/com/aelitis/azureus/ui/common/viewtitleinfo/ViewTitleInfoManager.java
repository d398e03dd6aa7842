/* Stand-in for the host client (not the real host): tells the sidebar that a view's title information changed. */
package com.aelitis.azureus.ui.common.viewtitleinfo;

public class ViewTitleInfoManager
{
	public static void refreshTitleInfo(ViewTitleInfo info) {
	}
}
