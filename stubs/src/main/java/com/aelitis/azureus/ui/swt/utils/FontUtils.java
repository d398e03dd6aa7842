/* Stand-in for the host client (not the real host): fonts of a given pixel height. */
package com.aelitis.azureus.ui.swt.utils;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public class FontUtils
{
	public static Font getFontWithHeight(Font base, GC gc, int heightInPixels, int style) {
		return null;
	}
}
