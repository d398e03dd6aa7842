/* Stand-in for the host client (not the real host): draws text wrapped into a rectangle. */
package org.gudy.azureus2.ui.swt.shells;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class GCStringPrinter
{
	public static boolean printString(GC gc, String text, Rectangle area, boolean skipClip,
			boolean fullLinesOnly, int swtFlags) {
		return false;
	}
}
