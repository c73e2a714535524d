package xmc.util.xml;

/**
 * An attribute name and value, for a class that takes any attribute through set_attributeValue.
 */
public class AttributeValue {

	final String name;
	final String value;

	public AttributeValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
