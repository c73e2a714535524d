package ca.renronor.scripting.el;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ListELResolver;
import javax.el.MapELResolver;

/**
 * Read-only resolver for filter expressions: arrays, lists, maps, then bean properties.
 */
public class BaseELResolver extends CompositeELResolver {

	public BaseELResolver() {
		add(new ArrayELResolver(true));
		add(new ListELResolver(true));
		add(new MapELResolver(true));
		add(new BeanELResolver(true));
	}
}
