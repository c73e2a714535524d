package xmc.util.xml;

/**
 * No caching: every value is stored as it came.
 */
public class NullStringCache implements StringCache {

	public boolean isCache() {
		return false;
	}

	public String get(String value) {
		return value;
	}
}
