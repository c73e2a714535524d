/*
 * Resolves EL variables read-only from an EvaluationContext, turning each value it finds into a
 * constant value expression.
 */
package ca.renronor.scripting.el;

import ca.renronor.scripting.EvaluationContext;

import de.odysseus.el.ExpressionFactoryImpl;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

import org.apache.log4j.Logger;

public class BaseVariableMapper extends VariableMapper {

	private static final Logger logger = Logger.getLogger(BaseVariableMapper.class);

	private EvaluationContext context;

	public BaseVariableMapper(EvaluationContext context) {

		this.context = context;
	}

	@Override
	public ValueExpression resolveVariable(String variable) {

		ValueExpression expr = null;

		ExpressionFactory factory = new ExpressionFactoryImpl();

		Object object = context.getProperty(variable);

		// A found value is wrapped with its runtime class as the expected type, while a missing
		// one is logged and returned as null, which leaves the identifier to the ELResolver.
		if (object != null) {

			expr = factory.createValueExpression(object, object.getClass());

		} else {
			logger.warn("UEL variable not available in context: " + variable);
		}

		return expr;
	}

	@Override
	public ValueExpression setVariable(String variable, ValueExpression expression) {
		// Variables can only be read, so defining one through this mapper always fails.
		throw new UnsupportedOperationException();
	}
}
