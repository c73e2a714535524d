package ca.renronor.scripting;

/**
 * Interface that defines the contract for EvaluationContexts.
 * EvaluationContexts wrap data (which is generally in the form of variables but could be anything
 * that can be conceived of as 'property' or could itself be an EvaluationContext) and makes it available 
 * for evaluation to a script engine.
 */
public interface EvaluationContext {

	/**
	 * Gets variable data from the evaluation context. 
	 * @param name - name of the variable (or property object)
	 * @return Object - object that is stored under name in this context
	 */
	Object getProperty(String name);

}
