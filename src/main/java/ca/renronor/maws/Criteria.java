/*
 * Groups Searchable conditions under one combiner with a negation flag, and is itself Searchable,
 * so groups can nest. Iteration returns members in the order added. Unless set, the combiner is or
 * and negation is off.
 */
package ca.renronor.maws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Criteria implements Searchable
{
    /**
     * Holds just the one condition under the default or combiner.
     */
    public Criteria(Searchable searchable) {
        this.negate = false;
        this.criteria = new ArrayList<Searchable>(1);
        criteria.add(searchable);
    }
    
    public Criteria(SearchRequest.Combiner comb) {

        this.comb = comb;
        this.criteria = new ArrayList<Searchable>();
    }
    
    /**
     * The given list is kept, not copied, so later add calls and outside changes share it.
     */
    public Criteria(SearchRequest.Combiner comb, List<Searchable> criteria) {
        this.comb = comb;
        this.criteria = criteria;
    }

    public Criteria(SearchRequest.Combiner comb, List<Searchable> criteria, boolean negate) {
        this.comb = comb;
        this.criteria = criteria;
        this.negate = negate;
    }
    
    public void add(Searchable searchable) {
        criteria.add(searchable);
    }

    public boolean isNegate() {
        return negate;
    }

    public void setNegate(boolean negate) {
        this.negate = negate;
    }

    public SearchRequest.Combiner getComb() {
        return comb;
    }

    public void setComb(SearchRequest.Combiner comb) {
        this.comb = comb;
    }

    public Iterator<Searchable> iterator() {
        return criteria.iterator();
    }

    boolean negate = false;
    SearchRequest.Combiner comb = SearchRequest.Combiner.or;
    List<Searchable> criteria;  
}
