package xmc.util;

public class StringUtility {

	/**
	 * The attribute name with a lower-case first letter; underscores stay, so "fixed_image" maps
	 * to setFixed_image.
	 */
	public static String asPropertyName(String attribute) {
		return Character.toLowerCase(attribute.charAt(0)) + attribute.substring(1);
	}

	/**
	 * A Java identifier for the value, such as an enum constant's name: characters that cannot be
	 * in one become '_', and prefix ("_" when null) goes before a value that cannot start one, so
	 * "270" gives "_270".
	 */
	public static String asSafeIdentifier(String value, String prefix) {
		StringBuilder sb = new StringBuilder(value.length() + 1);
		if (value.length() == 0 || !Character.isJavaIdentifierStart(value.charAt(0))) {
			sb.append(prefix == null ? "_" : prefix);
		}
		for (char c : value.toCharArray()) {
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return sb.toString();
	}
}
