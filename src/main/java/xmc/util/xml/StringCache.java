package xmc.util.xml;

/**
 * Gives the string to store for a text value.
 */
public interface StringCache {

	public boolean isCache();

	public String get(String value);
}
