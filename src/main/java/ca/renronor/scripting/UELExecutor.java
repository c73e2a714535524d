package ca.renronor.scripting;

import ca.renronor.scripting.el.BaseELContext;

import de.odysseus.el.ExpressionFactoryImpl;

import java.util.Properties;

import javax.el.ExpressionFactory;

import org.apache.log4j.Logger;

public class UELExecutor {

	private static final Logger logger = Logger.getLogger(UELExecutor.class);

	/**
	 * These settings are shared by every factory built in the Object overload. They turn on method
	 * calls and varargs in expressions and ignore the declared return type.
	 */
	private static final Properties JUEL_PROPERTIES = new Properties();

	static {
		JUEL_PROPERTIES.setProperty("javax.el.methodInvocations", "true");
		JUEL_PROPERTIES.setProperty("javax.el.varArgs", "true");
		JUEL_PROPERTIES.setProperty("javax.el.ignoreReturnType", "true");
	}

	/**
	 * Evaluates the expression in the provided CONTEXT, assuming an object return type.
	 * @param context EvaluationContext used to fill in expression paramaters (variables with functions like "x.y.z()" where x is the name of a variable within the context)
	 * @param expression An EL expression without the surrounding ${}, which is added automatically.
	 * @return object resulting from the evaluation of the expression in the specified context, or null on failure
	 */
	public Object evaluate(EvaluationContext context, String expression) {

		// A fresh context and factory are built on every call, so nothing is cached between
		// evaluations.
		BaseELContext elContext= new BaseELContext(context);
		ExpressionFactory factory= new ExpressionFactoryImpl( JUEL_PROPERTIES);

		try {

			// The trimmed text is wrapped, so "a.b()" becomes "${a.b()}". A null expression throws
			// inside the try and ends up as a logged null result.
			return factory.createValueExpression(elContext,"${"+expression.trim() + "}", Object.class).getValue(elContext);

		} catch (Exception e) {
			// Failures are logged at info level and swallowed, so callers cannot tell a failure
			// from an expression that evaluates to null.
			logger.info(e.getMessage(), e);
			return null;
		}
	}


	/**
	 * Evaluates the expression in the provided CONTEXT, using the specified return type.
	 * @param context EvaluationContext used to fill in expression paramaters (variables with functions like "x.y.z()" where x is the name of a variable within the context)<br>
	 * @param expression An EL expression without the surrounding ${}, which is added automatically. <br>
	 * @param type Type that the EvaluationContext returns after expression evaluation. <br>
	 * @param <T> Type that the EvaluationContext returns after expression evaluation. <br>
	 * @return object resulting from the evaluation of the expression in the specified context, or null on failure
	 */
	@SuppressWarnings("unchecked")
	public <T> T evaluate(EvaluationContext context, String expression, Class<T> type) {

		BaseELContext elContext= new BaseELContext(context);
		// Unlike the Object overload, this factory is created without JUEL_PROPERTIES.
		ExpressionFactory factory= new ExpressionFactoryImpl();

		try {

			// The cast is unchecked, so any conversion to the requested type comes only from the
			// expression's expected type.
			return (T) factory.createValueExpression(elContext,"${"+expression.trim() + "}", type).getValue(elContext);

		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			return null;
		}
	}
}
