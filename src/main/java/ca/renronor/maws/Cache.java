/*
 * Forwards field-value lookups to DataAccess; clearing a path does nothing.
 */
package ca.renronor.maws;

public class Cache {

    public static Object[] getFieldValues(String fieldName) {

        return DataAccess.getFieldValues(fieldName);
    }

    public static void clear(String path) {
    }
}
