/*
 * Walks object graphs along dotted property paths by reflection, passing each value it reaches to
 * a Visitor; getValue gathers those values with ValueVisitor. A segment that yields a list fans
 * out over its items, which an optional bracketed filter can narrow by evaluating an expression
 * per item through UELExecutor and ObjectEvaluationContext. Getter lookups fall back to a plural
 * name, and getEnumValues follows a path through declared types instead of instances to reach an
 * enum's constants.
 */
package ca.renronor.maws;

import ca.renronor.mame.model.Chip;
import ca.renronor.scripting.UELExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xmc.exception.SystemException;
import xmc.util.ClassUtilException;
import xmc.util.ClassUtils;
import xmc.util.xml.PropertyDescriptor;

public class ReflectUtils {
    
    /**
     * No match gives null (an empty result cell), a single match itself, several the list.
     */
    public static <T> T getValue(Object o, String path) throws SystemException {
        ValueVisitor v = new ValueVisitor();
        visit(o, path, v);
        
        if (v.values.isEmpty())
            return null;
        // For several matches the visitor's own ArrayList is returned, in visit order.
        if (v.values.size() == 1)
            return (T) v.values.get(0);
        else
            return (T) v.values;
    }
    
    public static Method getMethod(Object o, String methodName) {
        return getMethod(o.getClass(), methodName);
    }

    /**
     * Tries the inherited method with the exact name first, then with its plural, e.g. "getEntry"
     * then "getEntries".
     */
    public static Method getMethod(Class c, String methodName) {

        Method m = ClassUtils.getInheritedMethod(c, methodName);
        
        if (m == null) {
            m = ClassUtils.getInheritedMethod(c, getPlural(methodName));
        }

        return m;
    }
    
    /**
     * Looks only at methods declared by c itself, of any visibility, and returns the first whose
     * name matches, ignoring parameter types.
     */
    public static Method getAnyMethod(Class c, String methodName) {
        Method[] methods = c.getDeclaredMethods();
        
        for (Method method : methods) {
            if (method.getName().equals(methodName))
                return method;
        }
        
        return null;
    }
    
    /**
     * Called once for each value a path reaches, in traversal order.
     */
    public static interface Visitor {
        public void visit(Object value);
    }

    /**
     * Values gathered here are not returned, so only the getters' own effects remain.
     */
    public static void visit(Object obj, String path) throws SystemException {
        visit(obj, path, new ValueVisitor());
    }

    /**
     * The path is dot-separated (several paths comma-separated), and a segment may end in a bracketed filter, e.g.
     * chips[type=="cpu"]. A filter must contain no dot, because the path is split on every dot. A
     * null or empty path, or a null object, does nothing.
     */
    public static void visit(Object obj, String path, Visitor visitor) throws SystemException {
        
        if (path == null || path.length() < 1)
            return;

        if (obj == null) {
            System.err.println("null object");
            return;
        }

        // "name,description" (the Name/Desc field) visits each path in turn
        for (String each : path.split(","))
            collectValues(obj, each.split("\\."), 0, visitor);
    }
    
    /**
     * Handles the segment at pathIndex and recurses for the rest; every reflection failure is
     * rethrown as SystemException with its cause.
     */
    private static void collectValues(Object target, String[] path, int pathIndex, Visitor visitor) throws SystemException {
        
        try {
            String pathElement = path[pathIndex].trim();
            boolean leafNode = pathIndex == path.length - 1;
            String filter = null;
            
            // For chips[type=="cpu"] the filter becomes type=="cpu" and the segment chips; a
            // closing bracket without an opening one is only reported, and the segment keeps its
            // brackets.
            if (pathElement.endsWith("]")) {
                int filtIndex = pathElement.indexOf('[');
                if (filtIndex < 0) {
                    System.err.println("Improperly formed path filter: " + pathElement);
                } else {
                    filter = pathElement.substring(filtIndex + 1, pathElement.length() - 1);
                    pathElement = pathElement.substring(0, filtIndex);                    
                }                
            } 

            PropertyDescriptor pd = ClassUtils.getInheritedPropertyDescriptor(target.getClass(), pathElement);
            
            // A property with a no-argument read method that returns no list is taken here, and
            // filters are not applied on this path.
            if (pd != null && pd.getReadMethod().getParameterTypes().length == 0 && !List.class.isAssignableFrom(pd.getReadMethod().getReturnType())) {
                // A null result ends this branch without visiting anything.
                Object value = pd.getReadMethod().invoke(target);
                
                if (value == null)
                    return;
                
                if (leafNode) {
                    // The declared return type is not List, but the runtime value can still be
                    // one, so at the leaf its items are visited one by one.
                    if (value instanceof List) {
                        List list = (List) value;
                    
                        for (Object o : list) {
                            visitor.visit(o);
                        }
                    } else {
                        visitor.visit(value);
                    }
                } else {
                    collectValues(value, path, pathIndex + 1, visitor);
                }
                
                return;
            }
            
            try {
                // If a descriptor exists but its read method takes parameters, the plural getter
                // is tried instead; a list property's own getter is used as it is.
                String getterName = pd == null ? 
                        ClassUtils.getMethodName(pathElement) : 
                        pd.getReadMethod().getParameterTypes().length == 0 ? pd.getReadMethod().getName() :
                        getPlural(ClassUtils.getMethodName(pathElement));
                        
                // Here a list comes back whole, so the item loop below can apply the filter.
                Object value = ClassUtils.invokeGetter(target, getterName);            

                if (value instanceof List) {
                    // One context and executor serve the whole list; the target is swapped per
                    // item before its filter runs.
                    ObjectEvaluationContext context = new ObjectEvaluationContext();
                    UELExecutor executor = new UELExecutor();
                    List list = (List) value;

                    // A "size" segment after a list visits only the count of the items that pass
                    // the filter. Any segments after it are ignored.
                    if (path.length > pathIndex + 1 && "size".equals(path[pathIndex + 1])) {
                        // E.g. chips[type=="cpu"].size visits how many chips are cpus; the "size"
                        // segment must match exactly, without trimming.
                        int size = 0;
                        for (Object listItem : list) {
                            context.target = listItem;
                            if (filter == null || evaluateFilter(executor, context, filter)) size++;
                        }
                        visitor.visit(size);
                    } else {
                    
                        for (Object listItem : list) {
                            context.target = listItem;

                            // Items failing the filter are skipped together with everything under
                            // them.
                            if (filter != null && !evaluateFilter(executor, context, filter)) {
                                continue;
                            }

                            if (leafNode) {
                                visitor.visit(listItem);
                            } else {
                                collectValues(listItem, path, pathIndex + 1, visitor);
                            }
                        }
                    }
                } else if (leafNode) {
                    visitor.visit(value);
                } else {
                    // A single non-list value simply moves on to the next segment.
                    collectValues(value, path, pathIndex + 1, visitor);
                }
            } catch (ClassUtilException cux) {
                throw new SystemException("Error processing request", cux);
            } catch (InvocationTargetException itx) {
                throw new SystemException("Error processing request", itx);
            }
        } catch (IllegalArgumentException iax) {
            throw new SystemException("Error processing request", iax);
        } catch (IllegalAccessException iax) {
            throw new SystemException("Error processing request", iax);
        } catch (InvocationTargetException itx) {
            throw new SystemException("Error processing request", itx);
        }
    }

    /**
     * The two chip-type filters are checked directly against Chip.getType, which needs every item
     * to be a Chip; any other filter is evaluated by the executor as a Boolean.
     */
    private static boolean evaluateFilter(UELExecutor executor, ObjectEvaluationContext context, String filter) {
        
        if (filter.equals("type==\"audio\"")) {
            return ((Chip) context.target).getType() == Chip.TypeEnum.audio;
        } else if (filter.equals("type==\"cpu\"")) {
            return ((Chip) context.target).getType() == Chip.TypeEnum.cpu;
        } else {
            return executor.evaluate(context, filter, Boolean.class);
        }
    }

    /**
     * E.g. path "chip.type" looks up getChip, else getChips; if that returns a Collection, the
     * element type comes from the first parameter of addChip, and "type" is then resolved on that
     * type. The last segment yields the enum's constants, or null when its type is not an enum. A
     * null class, an empty segment or a missing getter also give null.
     */
    public static <T> T[] getEnumValues(Class c, String path) {
        if (c == null) {
            return null;
        }

        int n = path.indexOf('.');
        
        String fldName = (n < 0 ? path :  path.substring(0, n)).trim();
        
        if (fldName.length() < 1)
            return null;

        String methodName = "get"+fldName.substring(0, 1).toUpperCase();
        if (fldName.length() > 1)
            methodName += fldName.substring(1);

        Method m = getMethod(c, methodName);
        
        if (m == null) {
            System.err.println("Cannot find accessor for '"+path+"' in object " + c.getName());
            return null;
        }
        
        Class<?> ret = m.getReturnType();
        
        // n is above zero whenever a dot follows, since a leading dot leaves an empty name, which
        // already returned null.
        if (n > 0) {
            
            if (Collection.class.isAssignableFrom(ret)) {
                m = getAnyMethod(c, "add" + methodName.substring(3));
                ret = m.getParameterTypes()[0];
            }
            
            return getEnumValues(ret, path.substring(n+1));
        } else {
            if (!ret.isEnum())
                return null;
        
            return (T[]) ret.getEnumConstants();
        }
    }
    
    /**
     * Keeps every visited value, duplicates and nulls alike, in visit order.
     */
    public static class ValueVisitor implements Visitor {
        public void visit(Object value) {
            values.add(value);
        }                
        
        ArrayList values = new ArrayList();
    }
    
    /**
     * E.g. "getEntry" gives "getEntries", but "getKey" gives "getKeys" because 'e' is a vowel;
     * every other name just gains "s".
     */
    private static String getPlural(String name) {
        if (name.endsWith("y") && name.length() > 2 && !isVowel(name.charAt(name.length() - 2))) {
            return name.substring(0, name.length() - 1) + "ies";
        } else {
            return name + "s";
        }
    }

    /**
     * Only lowercase a, e, i, o and u count; 'y' does not.
     */
    private static boolean isVowel(char c) {
        return c == 'a' || c == 'e' || c == 'i' || c == 'o'
                || c == 'u';
    }
}
