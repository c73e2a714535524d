/*
 * Gives each EL evaluation its context: variables come from a wrapped EvaluationContext through
 * BaseVariableMapper, names resolve through a BaseELResolver, and functions through a
 * BaseFunctionMapper created on first request.
 */
package ca.renronor.scripting.el;

import ca.renronor.maws.ConfigurationException;
import ca.renronor.scripting.EvaluationContext;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;

public class BaseELContext extends ELContext {

	private VariableMapper variableMapper = null;
	private final ELResolver elResolver = new BaseELResolver();
	private FunctionMapper functionMapper;

	public BaseELContext(EvaluationContext context)
	{
		super();
		variableMapper = new BaseVariableMapper(context);
	}

	public ELResolver getELResolver() {
		return elResolver;
	}

	public FunctionMapper getFunctionMapper() {
		if(functionMapper == null)   {
			try {
				functionMapper = new BaseFunctionMapper();
			}
			catch (ConfigurationException ce) {
				// The checked ConfigurationException is rethrown as an unchecked ELException,
				// since getFunctionMapper cannot declare it.
				throw new ELException("Unable to instantiate Function Mapper, check config", ce);
			}
		}
		return functionMapper;
	}

	public VariableMapper getVariableMapper() {
		return variableMapper;
	}

}
