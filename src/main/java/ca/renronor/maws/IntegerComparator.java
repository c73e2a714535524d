/*
 * Orders Integers ascending by value; intValue comparison avoids boxed reference equality.
 */
package ca.renronor.maws;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer x, Integer y) {
        return x < y ? -1 : (x.intValue() == y.intValue() ? 0 : 1);
    }
}
