/*
 * Keeps application settings in one shared Properties table keyed as "section.option", and reads
 * or writes that table to MAWLER.properties in the working directory. Setters only change memory;
 * saveConfig must be called to persist, and loadConfig merges the file into whatever is already
 * held.
 */
package ca.renronor.maws;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Config {

    public static void setConfig(String sectionName, String option, String value) {
        props.setProperty(sectionName + "." + option, value);
    }

    public static void setBoolean(String sectionName, String option, boolean value) {
        props.setProperty(sectionName + "." + option, Boolean.toString(value));
    }

    public static String getConfig(String sectionName, String option) {
        return props.getProperty(sectionName + "." + option);
    }

    /**
     * Matches keys by plain prefix rather than "section.", so section "tag" also takes a key
     * "tags.x"; each returned name is the text after the key's first dot, e.g. "query.a.b" gives
     * "a.b".
     */
    public static HashMap<String, String> getAll(String sectionName) {
        HashMap<String, String> result = new HashMap<String, String>();

        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String key = entry.getKey().toString();
            if (key.startsWith(sectionName)) {
                result.put(key.substring(key.indexOf('.') + 1), entry.getValue().toString());
            }
        }
        return result;
    }

    /**
     * Here the dot is part of the prefix, so removing "tag" leaves "tags.x" keys alone.
     */
    public static void remove(String sectionName) {
        props.keySet().removeIf(key -> key.toString().startsWith(sectionName + "."));
    }

    public static void remove(String sectionName, String item) {
        props.remove(sectionName + "." + item);
    }

    /**
     * A missing option reads as false, since parseBoolean gives false for null.
     */
    public static boolean getBoolean(String sectionName, String option) {
        return Boolean.parseBoolean(props.getProperty(sectionName + "." + option));
    }

    public static String getConfig(String sectionName, String option, String defaultValue) {
        String result = props.getProperty(sectionName + "." + option);
        return result == null ? defaultValue : result;
    }

    public static void saveConfig() {

        // Write errors are only printed; the in-memory settings stay as they are.
        try (FileOutputStream fos = new FileOutputStream("MAWLER.properties")) {
            props.store(fos, "Be careful if editing this\nLast update:");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadConfig() {

        // A missing or unreadable file is ignored and the getters fall back to their defaults;
        // loaded keys overwrite same-named ones already set.
        try (FileInputStream fis = new FileInputStream("MAWLER.properties")) {
            props.load(fis);
        } catch (IOException e) {
            // Ignore..
        }
    }

    private static final Properties props = new Properties();

}
