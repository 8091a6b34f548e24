package cn.meltavo.wall.remote;

import java.util.HashMap;

/**
 * Parameters of a server call and the values of its reply. Numbers may arrive as numbers or as
 * numeric text.
 */
public class ParamMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the key is absent; any other value as its text.
	 */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Throws NumberFormatException when the value is absent or not numeric.
	 */
	public int getInt(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(String.valueOf(value).trim());
	}

	public long getLong(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.parseLong(String.valueOf(value).trim());
	}
}
