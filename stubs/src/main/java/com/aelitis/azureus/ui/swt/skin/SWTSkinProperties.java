/* Stand-in for the host client (not the real host): the properties a skin is built from. */
package com.aelitis.azureus.ui.swt.skin;

import java.util.ResourceBundle;

public interface SWTSkinProperties
{
	public void addResourceBundle(ResourceBundle bundle, String path, ClassLoader loader);

	public String getStringValue(String key);
}
