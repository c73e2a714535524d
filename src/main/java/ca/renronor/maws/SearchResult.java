package ca.renronor.maws;

import ca.renronor.maws.SearchCols.FieldInfo;

import java.util.List;

/**
 * One row per machine found, one column per result field.
 */
public class SearchResult {
    public List<FieldInfo> resultFields;
    public Object[][] data;

    public SearchResult(List<FieldInfo> resultFields, Object[][] data) {
        this.resultFields = resultFields;
        this.data = data;
    }
}
