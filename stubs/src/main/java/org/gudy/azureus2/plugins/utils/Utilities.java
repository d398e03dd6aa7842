/* Stand-in for the host client (not the real host): the host's utilities for plug-ins. */
package org.gudy.azureus2.plugins.utils;

import org.gudy.azureus2.core3.util.Constants;
import org.gudy.azureus2.plugins.utils.security.SESecurityManager;

/**
 * Holds just six of the host Utilities' many methods, each helper made once per instance.
 */
public class Utilities
{
	private final LocaleUtilities localeUtilities = new LocaleUtilities();

	private final FeatureManager featureManager = new FeatureManager();

	private final SESecurityManager securityManager = new SESecurityManager();

	private final Formatters formatters = new Formatters();

	public LocaleUtilities getLocaleUtilities() {
		return localeUtilities;
	}

	public FeatureManager getFeatureManager() {
		return featureManager;
	}

	public SESecurityManager getSecurityManager() {
		return securityManager;
	}

	public Formatters getFormatters() {
		return formatters;
	}

	public boolean isCVSVersion() {
		return Constants.isCVSVersion();
	}

	public boolean isWindows() {
		return Constants.isWindows;
	}
}
