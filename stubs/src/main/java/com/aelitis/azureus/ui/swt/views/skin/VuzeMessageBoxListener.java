/* Stand-in for the host client (not the real host): fills a dialog's extra area once its shell is ready. */
package com.aelitis.azureus.ui.swt.views.skin;

import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;

import org.eclipse.swt.widgets.Shell;

public interface VuzeMessageBoxListener
{
	public void shellReady(Shell shell, SWTSkinObjectContainer soExtra);
}
