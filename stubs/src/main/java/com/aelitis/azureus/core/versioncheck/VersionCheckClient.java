/* Stand-in for the host client (not the real host): country information, from the default locale. */
package com.aelitis.azureus.core.versioncheck;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VersionCheckClient
{
	private static final VersionCheckClient singleton = new VersionCheckClient();

	public static VersionCheckClient getSingleton() {
		return singleton;
	}

	public Map<String, Object> getCountryInfo() {
		Map<String, Object> info = new HashMap<String, Object>();
		String cc = Locale.getDefault().getCountry();
		if (cc.length() > 0) {
			info.put("cc", cc);
		}
		return info;
	}
}
