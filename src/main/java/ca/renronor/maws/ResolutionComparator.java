/*
 * Reports every pair of resolution strings as equal by returning zero.
 */
package ca.renronor.maws;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        return 0;
    }
    
}
