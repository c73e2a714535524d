package xmc.util.xml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import xmc.exception.SystemException;

/**
 * Streams an XML file into objects of one package. Each element becomes the class of its name
 * ("device_ref" gives DeviceRef), gets its attributes through that class's XmlClassDescriptor and
 * is handed to the enclosing object's add or set method for the class. The text of an element
 * with no class and no attributes, such as description, goes to the enclosing object's property
 * of that name. Any other element is skipped with everything inside it.
 */
public class ParserHelper {

	public static Object parse(String filename, String packageName, Settings settings, boolean validate) throws SystemException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(validate);
			if (!validate) {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			Handler handler = new Handler(packageName, settings);
			factory.newSAXParser().parse(new File(filename), handler);
			return handler.root;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new SystemException("Unable to parse " + filename, e);
		}
	}

	private static class Frame {
		final Object obj;
		final XmlClassDescriptor desc;
		// An element with no class and no attributes, inside a mapped one, until a child appears.
		boolean textElement;
		final StringBuilder text;

		Frame(Object obj, XmlClassDescriptor desc, boolean textElement) {
			this.obj = obj;
			this.desc = desc;
			this.textElement = textElement;
			text = textElement ? new StringBuilder() : null;
		}
	}

	private static class Handler extends DefaultHandler {
		private final String packageName;
		private final Settings settings;
		// Misses are kept as null, so each name is resolved once.
		private final HashMap<String, Class> classes = new HashMap<String, Class>();
		private final HashMap<Class, XmlClassDescriptor> descriptors = new HashMap<Class, XmlClassDescriptor>();
		private final HashMap<String, Method> adders = new HashMap<String, Method>();
		private final ArrayDeque<Frame> stack = new ArrayDeque<Frame>();
		Object root;

		Handler(String packageName, Settings settings) {
			this.packageName = packageName;
			this.settings = settings;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			Frame parent = stack.peek();
			boolean inMapped = parent == null || parent.obj != null;
			if (parent != null) parent.textElement = false;
			Class c = inMapped ? classFor(qName) : null;
			if (c == null) {
				stack.push(new Frame(null, null, parent != null && inMapped && atts.getLength() == 0));
				return;
			}
			try {
				Object obj = c.getDeclaredConstructor().newInstance();
				XmlClassDescriptor desc = descriptors.computeIfAbsent(c, k -> new XmlClassDescriptor(k, settings));
				desc.setAttributes(obj, atts);
				if (parent == null) root = obj;
				stack.push(new Frame(obj, desc, false));
			} catch (ReflectiveOperationException e) {
				throw new SAXException("Cannot create " + c.getName(), e);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			Frame f = stack.peek();
			if (f != null && f.textElement) f.text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			Frame f = stack.pop();
			Frame parent = stack.peek();
			if (f.obj != null) {
				if (parent != null) attach(parent.obj, f.obj);
			} else if (f.textElement) {
				parent.desc.setValue(parent.obj, qName, f.text.toString());
			}
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			throw e;
		}

		private Class classFor(String element) {
			if (!classes.containsKey(element)) {
				StringBuilder name = new StringBuilder(packageName).append('.');
				for (String part : element.split("[_-]")) {
					if (part.length() > 0) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
				}
				Class c = null;
				try {
					c = Class.forName(name.toString());
				} catch (ClassNotFoundException e) {
					// not mapped
				}
				classes.put(element, c);
			}
			return classes.get(element);
		}

		private void attach(Object parent, Object child) throws SAXException {
			String name = child.getClass().getSimpleName();
			String key = parent.getClass().getName() + "/" + name;
			if (!adders.containsKey(key)) {
				Method adder = null;
				for (Method m : parent.getClass().getMethods()) {
					if ((m.getName().equals("add" + name) || m.getName().equals("set" + name)) && m.getParameterCount() == 1
							&& m.getParameterTypes()[0].isAssignableFrom(child.getClass())) {
						adder = m;
						break;
					}
				}
				if (adder == null) {
					System.err.println("No add" + name + " or set" + name + " on " + parent.getClass().getName() + "; skipped");
				}
				adders.put(key, adder);
			}
			Method adder = adders.get(key);
			if (adder == null) return;
			try {
				adder.invoke(parent, child);
			} catch (ReflectiveOperationException e) {
				throw new SAXException("Cannot add " + name + " to " + parent.getClass().getName(), e);
			}
		}
	}
}
