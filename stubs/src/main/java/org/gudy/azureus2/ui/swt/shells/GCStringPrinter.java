/* Stand-in for the host client (not the real host): draws text wrapped into a rectangle. */
package org.gudy.azureus2.ui.swt.shells;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class GCStringPrinter
{
	/**
	 * Draws the text from the top left of area, wrapped at spaces (a word wider than the area is
	 * broken), clipped to it unless skipClip. fullLinesOnly leaves out a last line that does not
	 * fit whole. Gives true when all the text was drawn.
	 */
	public static boolean printString(GC gc, String text, Rectangle area, boolean skipClip,
			boolean fullLinesOnly, int swtFlags) {
		Rectangle oldClip = gc.getClipping();
		if (!skipClip) {
			gc.setClipping(area);
		}
		int lineHeight = gc.getFontMetrics().getHeight();
		int y = area.y;
		String rest = text.trim();
		while (rest.length() > 0 && (!fullLinesOnly || y + lineHeight <= area.y + area.height)
				&& y < area.y + area.height) {
			int end = rest.length();
			while (end > 1 && gc.textExtent(rest.substring(0, end)).x > area.width) {
				int space = rest.lastIndexOf(' ', end - 1);
				end = space > 0 ? space : end - 1;
			}
			gc.drawText(rest.substring(0, end), area.x, y, SWT.DRAW_TRANSPARENT);
			rest = rest.substring(end).trim();
			y += lineHeight;
		}
		if (!skipClip) {
			gc.setClipping(oldClip);
		}
		return rest.length() == 0;
	}
}
