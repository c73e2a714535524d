package xmc.util.xml;

import java.util.HashMap;

/**
 * Equal values share the first instance seen, so a repeated value such as a manufacturer is kept
 * once.
 */
public class RealStringCache implements StringCache {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public boolean isCache() {
		return true;
	}

	public String get(String value) {
		String s = values.putIfAbsent(value, value);
		return s == null ? value : s;
	}
}
