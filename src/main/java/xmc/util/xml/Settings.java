package xmc.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Loader settings read from a properties file on the classpath. "ignore.Rom = merge, bios" skips
 * those attributes or text elements of Rom; "cache" lists the Class.property text values whose
 * equal strings are shared; "override-attr" names an unmapped attribute left unreported.
 */
public class Settings {

	private final Properties props = new Properties();

	public Settings(String name) throws IOException {
		InputStream is = Settings.class.getClassLoader().getResourceAsStream(name);
		if (is == null) {
			System.err.println("Settings '" + name + "' not found on the classpath; defaults used");
		} else {
			props.load(is);
			is.close();
		}
	}

	private List<String> list(String key) {
		return Arrays.asList(props.getProperty(key, "").trim().split("\\s*,\\s*"));
	}

	public boolean ignoreField(String objectName, String fieldName) {
		return list("ignore." + objectName).contains(fieldName);
	}

	public boolean cacheTextValues(String key) {
		return list("cache").contains(key);
	}

	public String getOverrideAttr() {
		return props.getProperty("override-attr");
	}
}
