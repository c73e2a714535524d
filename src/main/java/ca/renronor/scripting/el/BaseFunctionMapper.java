/*
 * Builds EL function tables from a class's public methods, keyed first by prefix and then by
 * method name, and answers lookups from them. The tables live in one static map, so every instance
 * reads and writes the same mappings, and mapping a prefix again replaces its earlier table.
 */
package ca.renronor.scripting.el;

import ca.renronor.maws.ConfigurationException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.el.FunctionMapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Maps the public methods of the given classes to EL functions, looked up by
 * prefix and method name.
 */
public class BaseFunctionMapper extends FunctionMapper {

	private static final Logger logger = Logger.getLogger(BaseFunctionMapper.class);

	private static final HashMap<String, HashMap<String, Method>> fnPrefixMap = new HashMap<>();

	public BaseFunctionMapper() throws ConfigurationException {

		Class<?> fnClass;
		try {
			String fnClassName = null;
			if(fnClassName == null) return;
			fnClass = Class.forName(fnClassName);
		}
		catch(ClassNotFoundException c) {
			throw new ConfigurationException("Cannot instantiate default UEL function class", c);
		}
		mapClassFunctions("", fnClass);
	}

	/**
	 * Each entry maps its class under its key after the default setup, and a blank key replaces
	 * the nameless table. If one class fails, the prefixes mapped before it stay in the shared
	 * map.
	 */
	public BaseFunctionMapper(HashMap<String, Class<?>> prefixMap) throws ConfigurationException {

		this();
		for(Map.Entry<String, Class<?>> entry : prefixMap.entrySet())   {
			if(StringUtils.isBlank(entry.getKey())) logger.warn("Overriding the nameless context");
			mapClassFunctions(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Method resolveFunction(String prefix, String functionName) {

		// A null prefix is looked up as the nameless one, and an unknown prefix or function name
		// gives null.
		if(prefix == null) prefix = "";

		HashMap<String, Method> fnMap;
		if(fnPrefixMap.containsKey(prefix)) {
			fnMap = fnPrefixMap.get(prefix);
			if(fnMap != null) {
				if(fnMap.containsKey(functionName)) return fnMap.get(functionName);
			}
		}
		return null;
	}

	protected void mapClassFunctions(String prefix, Class<?> fnClass) throws ConfigurationException {

		Method[] methods = fnClass.getMethods();
		HashMap<String, Method> result = new HashMap<>();

		for(Method m : methods)    {
			// Methods inherited from Object (e.g. the overloaded wait) are not functions of the class.
			if(m.getDeclaringClass() == Object.class) continue;
			// Currently, java polymorphism is not supported.
			if(Modifier.isPublic(m.getModifiers()))   {
				// put returns any earlier method of the same name, so an overload, such as two
				// public format methods, throws before the table is stored.
				if(result.put(m.getName(), m) != null)  {
					throw new ConfigurationException("Class uses polymorphism, which is not currently supported");
				}
			}
		}
		
		fnPrefixMap.put(prefix, result);
	}
}
