/* Stand-in for the host client (not the real host): skin properties read from a properties file of a class loader. */
package com.aelitis.azureus.ui.swt.skin;

import java.util.ResourceBundle;

public class SWTSkinPropertiesImpl
	implements SWTSkinProperties
{
	public SWTSkinPropertiesImpl(ClassLoader loader, String path, String file) {
	}

	public void addResourceBundle(ResourceBundle bundle, String path, ClassLoader loader) {
	}

	public String getStringValue(String key) {
		return null;
	}
}
