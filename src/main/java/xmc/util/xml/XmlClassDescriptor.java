/*
 * Copies XML attribute name/value pairs onto a Java object by calling its setters through
 * reflection. setValue turns each attribute name into a property name, finds that property's
 * setter, and picks a converter from the setter's single parameter type. The converter is cached
 * by raw attribute name, so later elements of the same class skip the lookup. Names with no
 * matching property are cached as null, so their warning prints only once. An optional Settings
 * object decides which fields are ignored, which String properties share cached values, and which
 * attribute is exempt from the missing-property warning.
 */
package xmc.util.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.xml.sax.Attributes;

import xmc.util.StringUtility;

public class XmlClassDescriptor {

	/**
	 * Class whose setters receive the values; it is also the source of the names used in messages
	 * and cache keys.
	 */
	Class clazz;
    private final String objectName;
    /**
     * Keyed by the raw attribute name. A stored null marks a name already found to have no
     * property, which is why setValue tests containsKey after get returns null.
     */
    private final HashMap<String, PropertyAssigner> assigners = new HashMap<String, PropertyAssigner>();
    /**
     * Keyed by the class's simple name, a dot and the property name, so all attributes that map to
     * one property share one cache.
     */
    private final HashMap<String, StringCache> stringCaches = new HashMap<String, StringCache>();
    /**
     * Null when the one-argument constructor is used; then no field is ignored, no String caching
     * happens and there is no override attribute.
     */
    private Settings settings;

    public XmlClassDescriptor (Class clazz) {
        this.clazz = clazz;
        objectName = clazz.getSimpleName();
    }
    public XmlClassDescriptor (Class clazz, Settings settings) {
        this.clazz = clazz;
        objectName = clazz.getSimpleName();
        this.settings = settings;
    }

	private boolean textFieldAssigned;
	private PropertyDescriptor textFieldDescriptor;

	/**
	 * Becomes true on the first setTextFieldDescriptor call, even if the descriptor passed was
	 * null.
	 */
	public boolean hasTextField() {
		return textFieldAssigned;
	}

	public PropertyDescriptor getTextFieldDescriptor() {
		return textFieldDescriptor;
	}

	public void setTextFieldDescriptor(PropertyDescriptor pd) {
		textFieldAssigned = true;
		textFieldDescriptor = pd;
	}

	/**
	 * Attributes are applied in SAX order by qualified name. An IllegalArgumentException from
	 * setValue stops the loop, leaving later attributes unset.
	 */
	public void setAttributes(Object o, Attributes atts) {
		int num = atts.getLength();
		for ( int i=0; i < num; i++ ) {
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			setValue(o, name, value);
		}
	}

	private static final NullStringCache nullStringCache = new NullStringCache();

    private final HashMap<String, Boolean> ignorables = new HashMap<String, Boolean>();

    /**
     * Memoizes the Settings answer per name, including false results. Settings is assigned only in
     * a constructor, so the cached answer cannot go stale.
     */
    private final boolean canIgnore(String fieldName) {
        Boolean canIgnore = ignorables.get(fieldName);
        if (canIgnore!=null) {
            return canIgnore;
        }
        boolean result = settings!=null && settings.ignoreField(objectName, fieldName);
        ignorables.put(fieldName, result);
        return result;
    }

	public void setValue(Object o, String name, String value) {
        
        // Ignored names are checked before the assigners map and never stored in it.
        if (canIgnore(name)) {
            return;
        }

		PropertyAssigner assigner = assigners.get(name);
		if ( assigner == null ) {
			if ( assigners.containsKey(name) ) {
				return;
			}
			// Namespace declarations and xsi: attributes are skipped before anything is cached, so
			// they are re-tested on every call.
			if ( name.startsWith("xmlns") || name.startsWith("xsi:") ) {
				return;
			}
			AttributeValue helper=null;
			String propName = getPropertyName(name);

			PropertyDescriptor pd = PropertyDescriptor.get(propName, clazz);
			if ( pd == null ) {
				// Falls back to the catch-all property. helper records the attribute name and
				// value so that an AttributeValue-typed setter can receive both.
				pd = PropertyDescriptor.get(ANY_ATTRIBUTE_PROP, clazz);
				if ( pd == null ) {
					System.err.println("No such attribute '" + propName + "' on " + clazz.getName());
				}
				helper = new AttributeValue(name, value);
			}
			if ( pd == null ) {
                final String overrideAttr = settings==null ? null : settings.getOverrideAttr();
                // When the property matches the configured override attribute (ignoring case), the
                // warning is suppressed, but the name is still cached as unmappable.
                if (overrideAttr==null || !overrideAttr.equalsIgnoreCase(propName)) {
                    System.err.println("While mapping XML attributes into Java, could not find a property in class "+clazz.getName()+" to store XML attribute '" + name + "'.  This attribute will be ignored.");   
                }
				assigners.put(name, null);
				return;
			}
			Method writeMethod = pd.getWriteMethod();
			Class[] parmTypes = writeMethod.getParameterTypes();
			if ( parmTypes == null || parmTypes.length != 1 ) {
				throw new IllegalArgumentException(
						"While mapping XML attributes into Java, the 'setter' method " +
						writeMethod.getName() + " was found to have an inappropriate number of parameters in class " +
						clazz.getName() + " to store XML attribute '" + name + "'.");
			}
			Class paramCls = parmTypes[0];
			if ( paramCls == String.class ) {
				// For example, attribute "max-size" on class Item gives a key of "Item." followed
				// by the property name produced from "maxSize".
				String key = clazz.getSimpleName() + "." + propName;
				StringCache sc = stringCaches.get(key);
				if (sc==null) {
					if (settings != null && settings.cacheTextValues(key)) {
						sc = new RealStringCache();
					} else {
						sc = nullStringCache;
					}
					stringCaches.put(key, sc);
				}
				assigner = new StringAssigner(pd, sc);
			} else if ( Integer.class.isAssignableFrom(paramCls) || int.class.isAssignableFrom(paramCls) ) {
				assigner = new IntegerAssigner(pd);
			} else if ( Double.class.isAssignableFrom(paramCls) || double.class.isAssignableFrom(paramCls) ) {
				assigner = new DoubleAssigner(pd);
			} else if ( Float.class.isAssignableFrom(paramCls) || float.class.isAssignableFrom(paramCls) ) {
				assigner = new FloatAssigner(pd);
			} else if ( Long.class.isAssignableFrom(paramCls) || long.class.isAssignableFrom(paramCls) ) {
				assigner = new LongAssigner(pd);
			} else if ( Boolean.class.isAssignableFrom(paramCls) || boolean.class.isAssignableFrom(paramCls) ) {
				assigner = new BooleanAssigner(pd);
			} else if ( paramCls.isEnum() ) {
				assigner = new EnumAssigner(pd, paramCls);
			} else if ( helper != null && helper.getClass().isAssignableFrom(paramCls) ) {
				assigner = new HelperAssigner(pd, name);
			} else {
				// The assigner is not cached before this throw, so every later call with this name
				// throws again.
				throw new IllegalArgumentException("Unhandled type for " + propName + ":" + paramCls.getSimpleName());
			}
			assigners.put(name, assigner);
		}
		// Parse and invocation failures are printed and the value is dropped, while the cached
		// assigner stays in place for later calls.
		try {
			assigner.assign(o, value);
		} catch (Exception e) {
			System.err.println("Unable to write value to property '" + getPropertyName(name) + "' on class " + clazz.getName() + ": " + e.getMessage());
		}
	}

	public static final String ANY_ATTRIBUTE_PROP = "_attributeValue";

	public static String getPropertyName(String attributeName) {
		attributeName = fixName(attributeName);
		return StringUtility.asPropertyName(attributeName);
	}

	// Removes each '-' and upper-cases the character that follows it.
	private static String fixName(String name) {
		// Trace for "a-b-c": a dash is found at 1, giving "aB-c". The search resumes at 1 and
		// finds a dash at 2, giving "aBC". A trailing dash is simply dropped, as in "ab-" becoming
		// "ab". "a--b" becomes "a-b" and then "aB".
		int index = 0;
		String head, tail;
		while ( (index=name.indexOf('-', index)) >= 0) {
			if ( index > 0 ) head = name.substring(0, index);
			else head = "";
			if ( index < name.length()-1 ) {
				tail = name.substring(index+1, index+2).toUpperCase();
				if ( index < name.length()-2 ) tail += name.substring(index+2);
			} else {
				tail = "";
			}
			name = head+tail;
		}
		return name;
	}


	/**
	 * Converts the attribute text and passes it to the property's setter on the target.
	 */
	interface PropertyAssigner {
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException;
	}
	abstract static class BasePropertyAssigner implements PropertyAssigner {
		protected Method writeMethod;

		BasePropertyAssigner(PropertyDescriptor pd) {
			writeMethod = pd.getWriteMethod();
		}
	}

	static class StringAssigner extends BasePropertyAssigner {
		StringCache sc;

		StringAssigner(PropertyDescriptor pd, StringCache sc) {
			super(pd);
			// Keeps the cache only when isCache() is true; otherwise the raw value is passed
			// straight to the setter.
			this.sc = sc!=null && sc.isCache() ? sc : null;
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			if (sc==null) {
				writeMethod.invoke(target, value);
			} else {
				writeMethod.invoke(target, sc.get(value));
			}
		}
	}

	static class IntegerAssigner extends BasePropertyAssigner {
		IntegerAssigner(PropertyDescriptor pd) {
			super(pd);
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			// "12" becomes 12, which autoboxing fits to an int or an Integer setter. "1.5" or an
			// empty string throws NumberFormatException, which setValue catches.
			writeMethod.invoke(target, Integer.parseInt(value));
		}
	}

	static class LongAssigner extends BasePropertyAssigner {
		LongAssigner(PropertyDescriptor pd) {
			super(pd);
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			writeMethod.invoke(target, Long.parseLong(value));
		}
	}

	static class FloatAssigner extends BasePropertyAssigner {
		FloatAssigner(PropertyDescriptor pd) {
			super(pd);
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			writeMethod.invoke(target, Float.parseFloat(value));
		}
	}

	static class DoubleAssigner extends BasePropertyAssigner {
		DoubleAssigner(PropertyDescriptor pd) {
			super(pd);
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			writeMethod.invoke(target, Double.parseDouble(value));
		}
	}

	static class BooleanAssigner extends BasePropertyAssigner {
		BooleanAssigner(PropertyDescriptor pd) {
			super(pd);
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			// Yields true only for "true" in any case; any other text, including null, gives false
			// without an error.
			writeMethod.invoke(target, Boolean.valueOf(value));
		}
	}

	static class EnumAssigner extends BasePropertyAssigner {
		Class<?> paramCls;

		EnumAssigner(PropertyDescriptor pd, Class paramCls) {
			super(pd);
			this.paramCls = paramCls;
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			Enum e = (Enum) paramCls.getEnumConstants()[0];
			// The text is passed through asSafeIdentifier before the lookup. A name with no
			// matching constant throws IllegalArgumentException, which setValue reports.
			writeMethod.invoke(target, Enum.valueOf((Class<Enum>)paramCls, StringUtility.asSafeIdentifier(value, null)));
		}
	}

	static class HelperAssigner extends BasePropertyAssigner {
		String attrName;

		HelperAssigner(PropertyDescriptor pd, String attrName) {
			super(pd);
			this.attrName = attrName;
		}
		public void assign(Object target, String value)
			throws IllegalAccessException, InvocationTargetException
		{
			// Builds a new AttributeValue on each call, carrying the original attribute name
			// rather than the property name.
			writeMethod.invoke(target, new AttributeValue(attrName, value));
		}
	}

}
