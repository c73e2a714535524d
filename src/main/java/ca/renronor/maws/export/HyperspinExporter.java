/*
 * Writes a search result as an XML game list: a fixed header, then one game element per row, then
 * the closing menu tag. The constructor reruns the caller's request with a fixed set of seven
 * columns, and the loop reads each row by position, so the column order and the indexes in the
 * loop must change together. Values written through writeEnt pass through protectSpecialCharacters
 * first.
 */
package ca.renronor.maws.export;

import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchCols.FieldInfo;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.SearchResult;
import ca.renronor.maws.gui.Maws2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HyperspinExporter {
    
    /**
     * Row positions 0 to 6 follow this order: name, description, cloneof, manufacturer, year,
     * genre, category.
     */
    private static final ArrayList<FieldInfo> fields =
            SearchCols.toList(new String[] { 
                    "name",
                    "description",
                    "cloneof",
                    "manufacturer",
                    "year",
                    "genre",
                    "category"
                });

    private BufferedWriter w;

    public HyperspinExporter(SearchRequest request, File destFile) throws IOException {

        SearchRequest newSearch = new SearchRequest(fields, request);
        SearchResult result = DataAccess.da.search(newSearch);
        w = new BufferedWriter(new FileWriter(destFile));
        try {
            // The list date is today's date in the default locale's date format.
            writeXML("<?xml version=\"1.0\"?>\n" +
                    "<menu>\n" +
                    "   <header>\n" +
                    "      <listname>MAME</listname>\n" +
                    "      <lastlistupdate>" + DateFormat.getDateInstance().format(new Date()) + "</lastlistupdate>\n" +
                    "      <listversion>.150 Ongoing</listversion>\n" +
                    "      <exporterversion>" + Maws2.AppName + " via exporter.example</exporterversion>\n" +
                    "   </header>\n");
            for (Object[] cols: result.data) {
                writeXML("<game name=\"" + cols[0] + "\">\n");
                writeEnt("description", cols[1]);
                writeEnt("cloneof", cols[2]);
                // The crc and enabled elements carry fixed values, not row data.
                writeEnt("crc", "");
                writeEnt("manufacturer", cols[3]);
                writeEnt("year", cols[4]);
                // Genre and category share one element, e.g. Shooter and Flying Vertical give
                // "Shooter / Flying Vertical"; with no genre the element is left out and the
                // category is not written.
                if (cols[5] != null) {
                    if (cols[6] != null) {
                        writeEnt("genre", cols[5] + " / " + cols[6]);
                    } else {
                        writeEnt("genre", cols[5]);
                    }
                }
                writeEnt("enabled", "Yes");
                writeXML("</game>");
            }
            writeXML("</menu>\n");
        } finally {
            // A write error reaches the caller; the file is closed either way.
            w.close();
        }
    }

    /**
     * Writes text straight to the file with no escaping; used for the header and the game tags.
     */
    public void writeXML(String text) throws IOException {
        w.write(text);
    }

    /**
     * A null value yields an empty self-closing element, such as a tab then <cloneof/>, with no
     * line break after it; any other value is escaped and followed by a line break.
     */
    public void writeEnt(String ent, Object txt) throws IOException {
        if (txt == null) {
            w.write("\t<" + ent + "/>");
        } else {
            w.write("\t<" + ent + ">" + protectSpecialCharacters(txt.toString()) + "</" + ent + ">\n");
        }
    }
    
    /**
     * Protects special characters of a piece of text for use
     * within an XML element.
     * @param txt the text to protect
     * @return the protected text, or the original text if nothing needed protecting
     */
    public static String protectSpecialCharacters(String txt) {
        if (txt == null)
            return null;

        // Records whether the buffer differs from the input, so unchanged text comes back as the
        // same string object.
        boolean anyCharactersProtected = false;
        
        StringBuffer stringBuffer = new StringBuffer();
        
        for ( int i = 0; i < txt.length(); i++ ) {
            // Each UTF-16 char is handled on its own, so tabs (9) and line breaks (10) also become
            // references.
            char ch = txt.charAt(i);

            // Anything below 32, above 126, or one of < & > becomes a numeric reference, e.g. 'é'
            // (233) gives "&#233;" and '<' gives "&#60;". Quotes and apostrophes are kept as they
            // are.
            boolean controlCharacter = ch < 32;
            boolean unicodeButNotAscii = ch > 126;
            boolean characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>';
            
            if ( characterWithSpecialMeaningInXML || unicodeButNotAscii || controlCharacter ) {
                // Convert to a numeric character reference
                stringBuffer.append("&#" + (int) ch + ";");
                anyCharactersProtected = true;
            } else {
                stringBuffer.append(ch);
            }
        }

        if (!anyCharactersProtected)
            return txt;
        
        return stringBuffer.toString();
    }

}
