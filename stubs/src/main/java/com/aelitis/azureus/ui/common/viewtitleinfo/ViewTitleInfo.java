/* Stand-in for the host client (not the real host): the title information of a view, such as its indicator text. */
package com.aelitis.azureus.ui.common.viewtitleinfo;

public interface ViewTitleInfo
{
	public static final int TITLE_INDICATOR_TEXT = 0;

	public Object getTitleInfoProperty(int propertyID);
}
