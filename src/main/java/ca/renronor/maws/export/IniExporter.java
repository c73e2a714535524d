/*
 * Writes the names from a search as a bracketed section header followed by one name per line. The
 * header is the destination file name without its last extension, e.g. favorites.ini gives
 * [favorites]; a name with no dot, or whose only dot comes first, is used whole.
 */
package ca.renronor.maws.export;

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

public class IniExporter {
    
    public static ArrayList<FieldInfo> exportFields =
        SearchCols.toList(new String[] { "name" });

    public IniExporter(SearchRequest request, File destFile) throws IOException {
        SearchRequest newSearch = new SearchRequest(exportFields, request);
        SearchResult result = DataAccess.da.search(newSearch);
        BufferedWriter w = null;
        try {
            w = new BufferedWriter(new FileWriter(destFile));
            String filename = destFile.getName();
            int endIndex = filename.lastIndexOf('.');
            w.write("[" + (endIndex > 0 ? filename.substring(0, endIndex) : filename) + "]\n");
            for (Object[] cols: result.data) {
                // Null or empty rows are skipped; only the first column is written.
                if (cols == null || cols.length <= 0)
                    continue;
                w.write(cols[0].toString());
                w.write("\n");
            }
            w.close();
        } finally {
            // Closes the writer if a write failed; an error here is printed instead of thrown, so
            // it does not hide the exception already on its way out.
            try {
                if (w != null) w.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
