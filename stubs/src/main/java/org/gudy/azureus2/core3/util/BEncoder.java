/* Stand-in for the host client (not the real host): writes maps, lists, numbers, strings and BEncodableObjects bencoded; null values are left out. */
package org.gudy.azureus2.core3.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class BEncoder
{
	public static byte[] encode(Map<?, ?> map) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, map);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, Object o) throws IOException {
		if (o instanceof BEncodableObject) {
			o = ((BEncodableObject) o).toBencodeObject();
		}
		if (o instanceof String) {
			o = ((String) o).getBytes(StandardCharsets.UTF_8);
		}
		if (o instanceof Boolean) {
			o = ((Boolean) o) ? 1 : 0;
		}
		if (o instanceof byte[]) {
			byte[] bytes = (byte[]) o;
			out.write((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
		} else if (o instanceof Number) {
			out.write(("i" + ((Number) o).longValue() + "e").getBytes(StandardCharsets.US_ASCII));
		} else if (o instanceof Map) {
			out.write('d');
			for (Map.Entry<?, ?> e : new TreeMap<Object, Object>((Map<?, ?>) o).entrySet()) {
				if (e.getValue() != null) {
					write(out, e.getKey().toString());
					write(out, e.getValue());
				}
			}
			out.write('e');
		} else if (o instanceof Iterable) {
			out.write('l');
			for (Object item : (Iterable<?>) o) {
				if (item != null) {
					write(out, item);
				}
			}
			out.write('e');
		} else {
			throw new IOException("can't bencode " + o);
		}
	}
}
