// Stand-in for the backend server (JSON text for the server stand-in): writes maps, lists, strings,
// numbers and booleans as JSON, and reads the seed file back into maps and lists. JDK only.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	/** A map keeping the order of its keys, built from key, value, key, value ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Every character outside ASCII is written as a \\u escape, so any decoding of the bytes reads the same text. */
	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof String) {
			quote((String) o, sb);
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o.toString());
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				quote(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object v : (List<Object>) o) {
				if (!first)
					sb.append(',');
				first = false;
				write(v, sb);
			}
			sb.append(']');
		} else {
			quote(o.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
	public static Object read(String text) {
		Json r = new Json(text);
		r.space();
		Object v = r.value();
		r.space();
		if (r.pos != text.length())
			throw r.error("text after the value");
		return v;
	}

	private final String s;
	private int pos;

	private Json(String s) {
		this.s = s;
	}

	private Object value() {
		if (pos >= s.length())
			throw error("unexpected end");
		char c = s.charAt(pos);
		if (c == '{') {
			pos++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			space();
			if (peek('}'))
				return m;
			do {
				space();
				String key = string();
				space();
				expect(':');
				space();
				m.put(key, value());
				space();
			} while (peek(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			pos++;
			List<Object> l = new ArrayList<Object>();
			space();
			if (peek(']'))
				return l;
			do {
				space();
				l.add(value());
				space();
			} while (peek(','));
			expect(']');
			return l;
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
			pos++;
		String num = s.substring(start, pos);
		if (num.isEmpty())
			throw error("unexpected character");
		if (num.contains(".") || num.contains("e") || num.contains("E"))
			return Double.valueOf(num);
		return Long.valueOf(num);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= s.length())
				throw error("unterminated string");
			char c = s.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos++);
			switch (e) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				sb.append(e);
			}
		}
	}

	private void space() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private boolean peek(char c) {
		if (pos < s.length() && s.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c))
			throw error("expected '" + c + "'");
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + pos);
	}
}
