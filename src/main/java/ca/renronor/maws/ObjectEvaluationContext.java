/*
 * Lets the expression evaluator read properties of one target object through the getter ClassUtils
 * derives from each name; ReflectUtils points the target at each list item before a filter.
 */
package ca.renronor.maws;

import ca.renronor.scripting.EvaluationContext;

import java.lang.reflect.InvocationTargetException;

import xmc.util.ClassUtilException;
import xmc.util.ClassUtils;

public class ObjectEvaluationContext implements EvaluationContext {

    @Override
    public Object getProperty(String name) {
        if (name == null)
            return null;
        try {
            return ClassUtils.invokeGetter(target, ClassUtils.getMethodName(name));
        } catch (ClassUtilException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reflection failures are printed and read as null, like a null name.
        return null;
    }

    Object target;    
}
