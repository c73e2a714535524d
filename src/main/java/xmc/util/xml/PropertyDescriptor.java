package xmc.util.xml;

import java.lang.reflect.Method;

/**
 * The public read and write methods of a bean property.
 */
public class PropertyDescriptor {

	private final Method readMethod;
	private final Method writeMethod;

	private PropertyDescriptor(Method readMethod, Method writeMethod) {
		this.readMethod = readMethod;
		this.writeMethod = writeMethod;
	}

	/**
	 * Read method: getX() or isX(), else the indexed getX(int); write method: setX with one
	 * parameter. Null when the class has neither.
	 */
	public static PropertyDescriptor get(String name, Class clazz) {
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method read = null, indexed = null, write = null;
		for (Method m : clazz.getMethods()) {
			String n = m.getName();
			Class[] parms = m.getParameterTypes();
			if (n.equals("set" + cap)) {
				if (parms.length == 1 && write == null) write = m;
			} else if ((n.equals("get" + cap) || n.equals("is" + cap)) && m.getReturnType() != void.class) {
				if (parms.length == 0) read = m;
				else if (parms.length == 1 && parms[0] == int.class) indexed = m;
			}
		}
		if (read == null) read = indexed;
		if (read == null && write == null) return null;
		return new PropertyDescriptor(read, write);
	}

	public Method getReadMethod() {
		return readMethod;
	}

	public Method getWriteMethod() {
		return writeMethod;
	}
}
