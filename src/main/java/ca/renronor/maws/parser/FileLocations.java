package ca.renronor.maws.parser;

import ca.renronor.maws.gui.config.FileConfig;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * This class reads in the mapping of file names to file locations found in the
 * file-locations.json file.
 *
 */
public class FileLocations {
    
    /**
     * The file from which the file locations are read. This is in JSON format.
     */
    public static final String FILENAME = "file-locations.json";
    
    /**
     * An array of the information contained in the locations file. This is the
     * data read in from the file.
     */
    private static FileInfo[] fileInfo;
    
    public static class FileInfo {
        /**
         * The name of the file.
         */
        public String name;
        
        /**
         * The URL from which the file can be downloaded.
         */
        public String url;
        
        /**
         * Additional instructions on downloading the file.
         */
        public String dlcomments;
        
        /**
         * A link for more information about the file.
         */
        public String homepage;
        
        /**
         * TRUE if this file should be extracted after downloading, FALSE for
         * single files.
         */
        public boolean extract;
        
        /**
         * If extract is TRUE, this is the directory where it should be extracted to.
         */
        public String extractDir;
    }
    public static FileInfo getFileInfo(String filename) {
        if (fileInfo == null) {
            return null;
        }
        // If a name appears more than once, the first entry wins. Entries with no name are
        // skipped.
        for (FileInfo fi : fileInfo) {
            if (fi.name != null && fi.name.equals(filename)) {
                return fi;
            }
        }
        return null;
    }
    
    public static boolean hasHomepage(String filename) {
        FileInfo f = getFileInfo(filename);
        // A homepage made only of spaces counts as missing.
        return (f != null && f.homepage != null && f.homepage.trim().length() > 0);
    }
    
    public static boolean hasURL(String filename) {
        FileInfo f = getFileInfo(filename);
        return (f != null && f.url != null && f.url.trim().length() > 0);
    }
    
    private static void load() throws IOException {
        // Load in the JSON file
        byte[] bytes = Files.readAllBytes(Paths.get(FILENAME));
        String json = new String(bytes);
        Gson gson = new Gson();
        fileInfo = gson.fromJson(json, FileInfo[].class);
        // An empty file yields no entries
        if (fileInfo == null) {
            return;
        }
        
        // Make sure file names are not null or blank
        String[] filenames = Arrays.copyOf(FileConfig.names, FileConfig.names.length);
        Arrays.sort(filenames);
        for (FileInfo loc : fileInfo) {
            if (loc.name == null) {
                System.err.println("File locations contains an entry with no file name");
            } else {
                // The trimmed name is stored back, so lookups must use the trimmed name. Bad
                // entries are reported but kept.
                loc.name = loc.name.trim();
                if (loc.name.length() < 1) {
                    System.err.println("File locations contains an entry with a blank file name");
                } else {
                    // Make sure the file name actually exists
                    if (Arrays.binarySearch(filenames, loc.name) < 0) {
                        System.err.println("File locations contains an entry with an unknown file name: '" + loc.name + "'");
                    }
                }
            }
        }
    }

    static {
        // Runs once when the class is first used. A read failure, such as a missing file, is only
        // printed, so fileInfo stays null and every lookup returns null.
        try {
            load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
