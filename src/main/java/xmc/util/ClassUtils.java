package xmc.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import xmc.util.xml.PropertyDescriptor;

public class ClassUtils {

	/**
	 * Descriptors per class and property, misses included, since searches look them up for every
	 * machine.
	 */
	private static final HashMap<Class, HashMap<String, PropertyDescriptor>> descriptors = new HashMap<Class, HashMap<String, PropertyDescriptor>>();

	/**
	 * The first method of that name, whatever its parameters, in the class or its superclasses;
	 * null if none.
	 */
	public static Method getInheritedMethod(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					return m;
				}
			}
		}
		return null;
	}

	public static synchronized PropertyDescriptor getInheritedPropertyDescriptor(Class c, String property) {
		HashMap<String, PropertyDescriptor> map = descriptors.computeIfAbsent(c, k -> new HashMap<String, PropertyDescriptor>());
		if (!map.containsKey(property)) {
			map.put(property, PropertyDescriptor.get(property, c));
		}
		return map.get(property);
	}

	/**
	 * "driver" gives "getDriver".
	 */
	public static String getMethodName(String property) {
		return "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	/**
	 * Calls the public no-argument method of that name on target.
	 */
	public static Object invokeGetter(Object target, String methodName) throws ClassUtilException, InvocationTargetException {
		try {
			return target.getClass().getMethod(methodName).invoke(target);
		} catch (NoSuchMethodException e) {
			throw new ClassUtilException("No getter " + methodName + " on " + target.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			throw new ClassUtilException("Cannot call " + methodName + " on " + target.getClass().getName(), e);
		}
	}
}
