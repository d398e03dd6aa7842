/* Stand-in for the host client (not the real host): reads bencoded data; strings come back as bytes. */
package org.gudy.azureus2.core3.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BDecoder
{
	private final byte[] data;

	private int pos;

	private BDecoder(byte[] data) {
		this.data = data;
	}

	public static Map<String, Object> decode(byte[] data) throws IOException {
		Object o = new BDecoder(data).read();
		if (!(o instanceof Map)) {
			throw new IOException("bencoded data is not a map");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) o;
		return map;
	}

	/**
	 * Turns the byte[] values of the map, and of the maps and lists in it, into strings.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> decodeStrings(Map<String, Object> map) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			e.setValue(decodeStrings(e.getValue()));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object decodeStrings(Object o) {
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		if (o instanceof Map) {
			return decodeStrings((Map<String, Object>) o);
		}
		if (o instanceof List) {
			List<Object> list = (List<Object>) o;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, decodeStrings(list.get(i)));
			}
		}
		return o;
	}

	private Object read() throws IOException {
		if (pos >= data.length) {
			throw new IOException("bencoded data ends early");
		}
		byte b = data[pos];
		if (b == 'd') {
			pos++;
			Map<String, Object> map = new HashMap<String, Object>();
			while (data[pos] != 'e') {
				String key = new String((byte[]) read(), StandardCharsets.UTF_8);
				map.put(key, read());
			}
			pos++;
			return map;
		}
		if (b == 'l') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			while (data[pos] != 'e') {
				list.add(read());
			}
			pos++;
			return list;
		}
		if (b == 'i') {
			int end = indexOf('e');
			long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
			pos = end + 1;
			return value;
		}
		int colon = indexOf(':');
		int len = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
		byte[] bytes = new byte[len];
		System.arraycopy(data, colon + 1, bytes, 0, len);
		pos = colon + 1 + len;
		return bytes;
	}

	private int indexOf(char c) throws IOException {
		for (int i = pos; i < data.length; i++) {
			if (data[i] == c) {
				return i;
			}
		}
		throw new IOException("bad bencoded data");
	}
}
