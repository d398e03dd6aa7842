/* Stand-in for the host client (not the real host): knows the live skin views by class. */
package com.aelitis.azureus.ui.swt.views.skin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkinViewManager
{
	private static final List<SkinView> views = new CopyOnWriteArrayList<SkinView>();

	public static void add(SkinView view) {
		views.add(view);
	}

	public static void remove(SkinView view) {
		views.remove(view);
	}

	public static SkinView[] getMultiByClass(Class<?> cla) {
		List<SkinView> result = new ArrayList<SkinView>();
		for (SkinView view : views) {
			if (cla.isInstance(view)) {
				result.add(view);
			}
		}
		return result.toArray(new SkinView[0]);
	}
}
