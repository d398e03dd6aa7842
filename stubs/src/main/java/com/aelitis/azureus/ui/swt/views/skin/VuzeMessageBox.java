/* Stand-in for the host client (not the real host): a dialog with title, subtitle, icon, text, an extra area and buttons. */
package com.aelitis.azureus.ui.swt.views.skin;

import com.aelitis.azureus.ui.UserPrompterResultListener;

public class VuzeMessageBox
{
	public VuzeMessageBox(String title, String text, String[] buttons, int defaultOption) {
	}

	public void setButtonVals(Integer[] values) {
	}

	public void setListener(VuzeMessageBoxListener l) {
	}

	public void setSubTitle(String subTitle) {
	}

	public void setIconResource(String imageID) {
	}

	public void addListener(UserPrompterResultListener l) {
	}

	public void open(UserPrompterResultListener l) {
	}

	public int waitUntilClosed() {
		return -1;
	}

	public void close(int buttonVal) {
	}

	public void closeWithButtonVal(int buttonVal) {
	}
}
