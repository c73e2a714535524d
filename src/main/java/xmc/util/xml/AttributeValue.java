package xmc.util.xml;

/**
 * An attribute name and value, for a class that takes any attribute through set_attributeValue.
 */
public class AttributeValue {

	private final String name;
	private final String value;

	public AttributeValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
