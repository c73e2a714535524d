/*
 * Gives named access to settings held in Config, mapping each to a fixed section and option.
 * Boolean flags and the MAME paths are only set in memory, while window size, search style,
 * queries and tags are saved at once. Tags are stored as numbered options in the "tag" section and
 * renumbered from zero each time one is added; queries are stored under their label in the "query"
 * section.
 */
package ca.renronor.maws;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigHelper {
    public static String getMameExePath() {
        return Config.getConfig("mame-paths", "exe");
    }

    public static void setMameExePath(String path) {
        Config.setConfig("mame-paths", "exe", path);
    }

    public static String getMameRomPath() {
        return Config.getConfig("mame-paths", "roms");
    }
    
    public static boolean swapRes() {
        return Config.getBoolean("general", "swap-res");
    }

    public static boolean textMatchAll() {
        return Config.getBoolean("general", "all-text");    
    }

    public static boolean loadUnknowns() {
        return Config.getBoolean("general", "load-unknowns");    
    }    

    public static boolean loadDriverInfo() {
        return Config.getBoolean("general", "load-driver-info");    
    }
    
    public static void setSwapRes(boolean b) {
        Config.setBoolean("general", "swap-res", b);
    }
    public static void setTextMatchAll(boolean b) {
        Config.setBoolean("general", "all-text", b);
    }
    public static void setLoadUnknowns(boolean b) {
        Config.setBoolean("general", "load-unknowns", b);        
    }
    public static void setLoadDriverInfo(boolean b) {
        Config.setBoolean("general", "load-driver-info", b);
    }
    
    /**
     * Falls back to 700×500 when an option is missing; when one holds a non-number, both are reset
     * to those values and saved, so the bad entry is replaced.
     */
    public static Dimension getWindowSize() {
        int width;
        int height;
        
        try {
            width = Integer.parseInt(Config.getConfig("window", "width", "700"));
            height = Integer.parseInt(Config.getConfig("window", "height", "500"));
        } catch (NumberFormatException nfx) {
            width = 700;
            height = 500;
            setWindowSize(width, height);
        }
        
        return new Dimension(width, height);
    }

    public static void setWindowSize(int iw, int ih) {
        Config.setConfig("window", "width", Integer.toString(iw));
        Config.setConfig("window", "height", Integer.toString(ih));    
        Config.saveConfig();
    }

    public static String getSearchStyle() {
        return Config.getConfig("search", "style");         
    }

    public static void setSearchStyle(String style) {
        Config.setConfig("search", "style", style);
        Config.saveConfig();
    }

    public static String[] getTags() {
        return getArray("tag");
    }

    public static boolean addTag(String tag) {
        return addNumberedItem("tag", tag);
    }
    
    /**
     * Returns false when the tag is already stored, matching the duplicate check inside
     * addNumberedItem.
     */
    public static boolean addTagIfNotExists(String tag) {
        HashMap<String, String> tags = Config.getAll("tag");
                
        for (String value : tags.values()) {
            if (tag.equals(value)) return false;
        }
        
        return addTag(tag);
    }

    public static String getQuery(String queryLabel) {
        return Config.getConfig("query", queryLabel);
    }
    
    public static String[] getQueries() {
        return getArray("query");
    }    

    /**
     * Config.getAll has already dropped the "query." prefix, so this cuts again after the label's
     * own first dot: "a.b" becomes "b", while a label with no dot stays whole because indexOf
     * gives -1.
     */
    public static String[] getQueryNames() {
        HashMap<String, String> all = Config.getAll("query");
        ArrayList<String> result = new ArrayList<String>();
        
        for (String key : all.keySet()) {
            result.add(key.substring(key.indexOf('.') + 1));
        }
        
        return result.toArray(new String[result.size()]);
    }

    /**
     * Both sides are compared trimmed; if several labels hold the same query, which one is
     * returned follows HashMap order. Null means no stored query matches.
     */
    public static String getQueryNameForValue(String text) {

        text = text.trim();
        HashMap<String, String> all = Config.getAll("query");

        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue().trim().equals(text.trim())) {
                return entry.getKey();
            }
        }
        
        return null;
    }

    public static void addQuery(String label, String query) {
        Config.setConfig("query", label, query);
        Config.saveConfig();
    }

    /**
     * Returns false without changes when the text is already stored. Otherwise every entry is
     * removed and written back as 0, 1, 2 and so on in HashMap iteration order, then the new text
     * takes the next number and all is saved; e.g. options 0 and 5 become 0 and 1, and the new
     * item becomes 2.
     */
    private static boolean addNumberedItem(String confSect, String text) {
        HashMap<String, String> items = Config.getAll(confSect);

                
        for (String value : items.values()) {
            if (value.equals(text)) return false;
        }
        
        // Clear the existing entries and rewrite them renumbered.
        for (String key : items.keySet()) {
            Config.remove(confSect, key);
        }

        int i = 0;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            Config.setConfig(confSect, Integer.toString(i++), entry.getValue());
        }
        
        Config.setConfig(confSect, Integer.toString(i++), text);
        Config.saveConfig();

        return true;
    }

    /**
     * Element order follows HashMap iteration, not the numbers in the option names.
     */
    private static String[] getArray(String confSect) {
        HashMap<String, String> items = Config.getAll(confSect);
        String[] result = new String[items.size()];
        int i = 0;
        
        for (String value : items.values()) {
            result[i++] = value;
        }
        
        return result;
    }    
}
