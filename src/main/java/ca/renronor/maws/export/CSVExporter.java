/*
 * Writes the rows of a search to a comma-separated file. A static initializer picks the columns
 * once, when the class loads: every field whose path is switched on under the export section of
 * the config, or the default list when none is. The constructor reruns the caller's request with
 * those columns, then writes one line per row before it returns.
 */
package ca.renronor.maws.export;

import ca.renronor.maws.Config;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchCols.FieldInfo;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.SearchResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class CSVExporter {
    
    public static final String[] DEFAULT_CSV_FIELDS = new String[] {
        "name", "description", "cloneof", "manufacturer", "year", "genre", "category"
    };

    /**
     * Columns used by every export, in the order getAllFields returns them; set once by the static
     * block.
     */
    public static ArrayList<FieldInfo> exportFields;

    static {
        // set output columns based on config
        // fallback on default CSV fields
        ArrayList<String> exportPaths = new ArrayList<String>();
        Collection<FieldInfo> infos = SearchCols.getAllFields();
        for (FieldInfo info: infos) {
            String path = info.path;
            if (Config.getBoolean("export", path)) {
                exportPaths.add(path);
            }
        }
        // No field is enabled for export, so the seven default columns are used.
        if (exportPaths.size() < 1) {
            setExportFields(DEFAULT_CSV_FIELDS); // default columns
        } else {
            setExportFields(exportPaths.toArray(new String[exportPaths.size()]));
        }
    }
    
    private static void setExportFields(String[] paths) {
        exportFields = SearchCols.toList(paths);
    }

    private BufferedWriter w;
    
    public CSVExporter(SearchRequest request, File destFile) throws IOException {
        // The search runs before the file is opened, so a failed search leaves the destination
        // untouched.
        SearchRequest newSearch = new SearchRequest(exportFields, request);
        SearchResult result = DataAccess.da.search(newSearch);
        w = new BufferedWriter(new FileWriter(destFile));
        try {
            for (Object[] cols: result.data) {
                for (int i=0; i<cols.length; i++) {
                    // Nulls become empty cells. Example: the value Say "hi", Bob is written as
                    // "Say ""hi"", Bob".
                    String col = (cols[i] == null) ? "" : cols[i].toString();
                    // A value holding a separator, quote or line break is quoted, its quotes doubled.
                    if (col.contains(",") || col.contains("\"") || col.contains("\n"))
                        col = "\"" + col.replace("\"", "\"\"") + "\"";
                    if (i > 0) {
                        // col separator
                        w.write(",");
                    }
                    w.write(col);
                }
                w.write("\n");
            }
        } finally {
            // A write error reaches the caller; the file is closed either way.
            w.close();
        }
    }

}
