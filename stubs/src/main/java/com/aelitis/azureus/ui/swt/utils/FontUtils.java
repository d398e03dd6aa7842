/* Stand-in for the host client (not the real host): fonts of a given pixel height. */
package com.aelitis.azureus.ui.swt.utils;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;

public class FontUtils
{
	/**
	 * A new font like base, in the given style, whose line height on gc is at most heightInPixels
	 * (the largest such size); the caller disposes it.
	 */
	public static Font getFontWithHeight(Font base, GC gc, int heightInPixels, int style) {
		Font old = gc.getFont();
		FontData data = base.getFontData()[0];
		data.setStyle(style);
		Font font = null;
		for (int size = Math.max(heightInPixels, 1); size > 0; size--) {
			if (font != null) {
				font.dispose();
			}
			data.setHeight(size);
			font = new Font(gc.getDevice(), data);
			gc.setFont(font);
			if (gc.getFontMetrics().getHeight() <= heightInPixels) {
				break;
			}
		}
		gc.setFont(old);
		return font;
	}
}
