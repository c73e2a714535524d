package ca.renronor.maws;

import ca.renronor.maws.SearchCols.FieldInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;

/**
 * The criteria of a search, the columns it returns and the sort the result table last showed.
 */
public class SearchRequest {
    public static enum Combiner {
        and, or
    }

    private Criteria criteria;
    private List<FieldInfo> resultFields;
    private List<? extends RowSorter.SortKey> sortKeys;

    /**
     * The columns are the search result columns configured now.
     */
    public SearchRequest(Criteria criteria) {
        this.criteria = criteria;
        this.resultFields = new ArrayList<FieldInfo>(SearchCols.searchResultFields);
    }

    /**
     * Shares the criteria and sort keys of other, with these columns.
     */
    public SearchRequest(List<FieldInfo> fields, SearchRequest other) {
        this.criteria = other.criteria;
        this.sortKeys = other.sortKeys;
        this.resultFields = fields;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public List<FieldInfo> getResultFields() {
        return resultFields;
    }

    public List<? extends RowSorter.SortKey> getSortKeys() {
        return sortKeys;
    }

    public void setSortKeys(List<? extends RowSorter.SortKey> sortKeys) {
        this.sortKeys = sortKeys == null ? null : new ArrayList<RowSorter.SortKey>(sortKeys);
    }
}
