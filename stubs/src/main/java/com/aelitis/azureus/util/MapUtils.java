/* Stand-in for the host client (not the real host): typed reads from bencoded maps, where strings are bytes. */
package com.aelitis.azureus.util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class MapUtils
{
	public static String getMapString(Map map, String key, String def) {
		Object o = map == null ? null : map.get(key);
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		return o instanceof String ? (String) o : def;
	}

	public static long getMapLong(Map map, String key, long def) {
		Object o = map == null ? null : map.get(key);
		return o instanceof Number ? ((Number) o).longValue() : def;
	}

	public static int getMapInt(Map map, String key, int def) {
		return (int) getMapLong(map, key, def);
	}

	public static List getMapList(Map map, String key, List def) {
		Object o = map == null ? null : map.get(key);
		return o instanceof List ? (List) o : def;
	}
}
