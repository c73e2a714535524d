package xmc.util;

import java.util.regex.Pattern;

public class RegexUtils {

	/**
	 * Splits a setting that lists several paths, e.g. "a/b;c/d".
	 */
	public static final Pattern PATHS = Pattern.compile(";");
}
