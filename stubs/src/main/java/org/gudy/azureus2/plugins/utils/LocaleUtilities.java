/* Stand-in for the host client (not the real host): the plug-in's access to the message bundles. */
package org.gudy.azureus2.plugins.utils;

import org.gudy.azureus2.core3.internat.MessageText;

public class LocaleUtilities
{
	public void integrateLocalisedMessageBundle(String name) {
		MessageText.integrateBundle(name, Thread.currentThread().getContextClassLoader());
	}

	public String getLocalisedMessageText(String key) {
		return MessageText.getString(key);
	}

	public String getLocalisedMessageText(String key, String[] params) {
		return MessageText.getString(key, params);
	}

	public boolean hasLocalisedMessageText(String key) {
		return MessageText.keyExists(key);
	}
}
