/*
 * Holds static registries of result columns and searchable request fields, plus named search sets
 * that group request fields. All of them are built once in the static initializer. Registration
 * fills path-keyed maps, a command-name map and the Deluxe list. The visible result columns come
 * from "search" config flags. Saved sets are read from and written to the "search-style" config
 * section as semicolon-separated paths, so they can only be resolved once every request field is
 * registered; loading therefore comes last.
 */
package ca.renronor.maws;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchCols {
	/**
	 * Result column entry, stored in allResultFields under its path; widest holds sample text,
	 * such as "8888x888" for the resolution column.
	 */
	public static class FieldInfo {
		public String path;
		public String name;
		public String widest;
		public FieldInfo(String path, String name, String widest) {
			this.path = path;
			this.name = name;
			this.widest = widest;
		}
	}

	public static enum SearchType {
		list, text, enumeration
	}
	
	/**
	 * Searchable field entry: name holds the display text, not the command name, and prefType
	 * holds the search type it was registered with, which is list unless stated.
	 */
	public static class RequestField {
		public String path;
		public String name;
		public SearchType prefType;
		public RequestField(String path, String name, SearchType prefType) {
			this.path = path;
			this.name = name;
			this.prefType = prefType;
		}
	}
	public interface Comparer<T> {
		public boolean isEqual(T t1, T t2);
	}
	/**
	 * Uses Integer.equals, so a null first argument throws NullPointerException.
	 */
	public static class IntegerComparer implements Comparer<Integer> {
		public boolean isEqual(Integer a, Integer b) {
			return a.equals(b);
		}

	}
	/**
	 * Result columns currently chosen for display; setSearchResults replaces the whole list rather
	 * than editing it in place.
	 */
	public static ArrayList<SearchCols.FieldInfo> searchResultFields = new ArrayList<SearchCols.FieldInfo>();
	/**
	 * Every request field registered with addToDefaultList true, in registration order; this same
	 * list is stored as the Deluxe set.
	 */
	private static ArrayList<RequestField> deluxeRequestFields = new ArrayList<RequestField>();
	/**
	 * Maps a set name to its fields, in insertion order. Simple and Deluxe go in first, and a
	 * saved set with the same name replaces the list but keeps its position.
	 */
	private static LinkedHashMap<String, ArrayList<RequestField>> configuredSearches = new LinkedHashMap<String, ArrayList<RequestField>>();
	private static LinkedHashMap<String, FieldInfo> allResultFields = new LinkedHashMap<String, FieldInfo>(); 
	/**
	 * Keyed by path, so a second field with the same path would replace the first here while both
	 * stay in commandNames.
	 */
	private static LinkedHashMap<String, RequestField> allRequestFields = new LinkedHashMap<String, RequestField>();
	/**
	 * Maps a command name to its field, e.g. "drvstatus", or "version" derived from "Version
	 * Added".
	 */
	public static LinkedHashMap<String, RequestField> commandNames = new LinkedHashMap<String, RequestField>();
	static {
		addResultCol( "name",  "Name", 					"wwwwwwww" );
		addResultCol( "description", "Description",		"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW" );
		addResultCol( "tags", "Tags", 					"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW" );
		addResultCol( "sourcefile", "Driver",			"wwwwwwwwww" );
		addResultCol( "manufacturer", "Manufacturer",	"WWWWWWWWWWWWWWWWWWWWWW" );
		addResultCol( "cloneof", "Clone Of",			"wwwwwwww" ); 
		addResultCol( "year", "Year",					"8888?" );
		addResultCol( "versionAdded", "Version Added",	"88888888" );
		addResultCol( "genre", "Genre",					"WWWWWWWWWWWWWWWW" );
		addResultCol( "category", "Category",			"WWWWWWWWWWWWWWWW" );
		addResultCol( "input.players", "Players",		"WWWWWWWWWWWWWWWW" );
		addResultCol( "input.control.buttons", "Buttons",			"WWWWWWWWWWWWWWWW" );
		addResultCol( "display.resolution", "Resolution",			"8888x888" );
		addResultCol( "display.orientation", "Orientation",			"horizontal" );
		addResultCol( "dipswitch.name", "Dipswitch",	"wwwwwwwwwwwwwwwwwwwwwwwwww");
		
		// Result columns flagged true under the "search" config section are shown, in registration
		// order. If none is flagged, a fixed default set of six columns is used.
		ArrayList<String> searchPaths = new ArrayList<String>(); 
		for (String path : allResultFields.keySet()) {
			if (Config.getBoolean("search", path))
				searchPaths.add(path);
		}
		if (searchPaths.size() < 1)
			setSearchResults( new String[] {"name", "description", "manufacturer", "year", "versionAdded", "genre" } );
		else
			setSearchResults( searchPaths.toArray( new String[searchPaths.size()]));
		//now request columns
		addRequestField( "Name",  "name", SearchType.text, false);
		// The four-argument form derives the command name, so "Description" gives "description";
		// false keeps this field and Name searchable but out of Deluxe.
		addRequestField( "Description", "description", SearchType.text, false);
		// The five-argument form names the command directly. The comma-joined path is a single
		// key, and the Simple set looks it up by that exact string.
		addRequestField( "namedesc", "Name/Desc", "name,description", SearchType.text, true);		
		addRequestField( "histinfo", "History/Info", "history,info", SearchType.text, true);		
		// Three strings resolve to the command-name form: command "tag", header "Tags", type list,
		// added to Deluxe.
		addRequestField( "tag", "Tags", "tag");
		addRequestField( "Resource Type", "resourceType", SearchType.enumeration );
		addRequestField( "drvstatus", "Driver Status", "driver.status", SearchType.enumeration, true );
		// Two-argument form: list type, added to Deluxe, with command "year" derived from "Year".
		addRequestField( "Year", "year" );
		addRequestField( "Genre", "genre" );
		addRequestField( "Category", "category");
		addRequestField( "Mature", "mature", SearchType.enumeration );
		addRequestField( "Version Added", "versionAdded" );
		addRequestField( "Manufacturer", "manufacturer" );
		addRequestField( "Driver", "sourcefile");
		addRequestField( "Players", "input.players");
		addRequestField( "simplr", "Simultaneous Players", "maxSimPlrs" );
		addRequestField( "altplr", "Alternating Players", "maxAltPlrs");
		addRequestField( "Control", "input.control.typeWays");
		addRequestField( "Buttons", "input.control.buttons");
		addRequestField( "Coins", "input.coins");
		addRequestField( "Display Type", "display.type");
		addRequestField( "Orientation", "display.orientation", SearchType.enumeration );
		addRequestField( "Resolution", "display.resolution");
		addRequestField( "palette", "Colour Palette", "driver.palettesize" );
		addRequestField( "Cocktail", "driver.cocktail");
		addRequestField( "Frequency", "display.refresh");
		addRequestField( "channels", "Sound Channels", "sound.channels");
		addRequestField( "sampreqd", "Samples Required", "samplesRequired");
		addRequestField( "numsamp", "# Samples", "sample.size");
		addRequestField( "Dipswitch", "dipswitch.name", SearchType.text, false);
		addRequestField( "CPU", "chip[type==\"cpu\"].name");
		addRequestField( "sndchip", "Audio Chip",  "chip[type==\"audio\"].name", SearchType.list, true);
		addRequestField( "CHD Required", "chdRequired", SearchType.enumeration);
		addRequestField( "nodump", "No Dump ROM(s)", "noDumpRoms", SearchType.enumeration, true);
		addRequestField( "baddump", "Bad Dump ROM(s)", "badDumpRoms", SearchType.enumeration, true);
		addRequestField( "cheatname", "Cheat Code", "cheat.desc", SearchType.text, true );
		addRequestField( "cheatvalue", "Cheat Selection", "cheat.parameter.item", SearchType.text, true);
		addRequestField( "device", "Is Device?", "isdevice", SearchType.enumeration, true );
		addRequestField( "System", "subsystem", SearchType.enumeration);
		// Paths must match registered keys exactly; any path not found is reported on stderr and
		// left out of Simple.
		ArrayList<RequestField> simpleRequestFields = requestToList( new String[] {
			 "name,description", "history,info", "resourceType", "driver.status", "year", "genre", "category", "manufacturer", "input.players",
			 "input.control.typeWays" });
		configuredSearches.put("Simple", simpleRequestFields);
		configuredSearches.put("Deluxe", deluxeRequestFields);
		 // Must run after all registration, because fromConfig resolves saved paths through
		 // allRequestFields. Saved sets named Simple or Deluxe replace the built-in lists.
		 loadConfig();
		for (String name : commandNames.keySet()) {
			System.out.println("Command: " + name);
		}
	}
	public static String[] getCommandNames() {
		return commandNames.keySet().toArray(new String[ commandNames.size()]);
	}
	/**
	 * The command must be registered; for an unknown one, get returns null and reading .path
	 * throws NullPointerException.
	 */
	public static String getPathForCommand(String command) {
		return commandNames.get(command).path;
	}
	private static void setSearchResults( String[] paths) {
		searchResultFields = toList( paths );
	}
	public static Collection<FieldInfo> getAllFields() {
		return allResultFields.values();
	}
	public static Collection<RequestField> getAllRequestables() {
		return allRequestFields.values();
	}
	public static RequestField getRequestField(String path) {
		return allRequestFields.get(path);
	}
	/**
	 * Linear search by display text; returns the first match in registration order, or null.
	 */
	public static RequestField getRequestByName(String name) {
		for (SearchCols.RequestField fld : allRequestFields.values()) {
			if (fld.name.equals(name))
				return fld;
		}
		return null;
	}
	public static String[] getConfiguredSearchNames() {
		return configuredSearches.keySet().toArray(new String[ configuredSearches.size()]);
	}
	/**
	 * Returns the stored list itself, so changes made by the caller alter the configured set;
	 * returns null for an unknown name.
	 */
	public static ArrayList<RequestField> getConfiguredSearchSet(String name) {
		return configuredSearches.get(name);
	}
	/**
	 * Unknown paths are reported on stderr and skipped, so the result can be shorter than the
	 * input, or empty.
	 */
	public static ArrayList<SearchCols.FieldInfo> toList( String[] paths) {
		ArrayList<SearchCols.FieldInfo> result = new ArrayList<SearchCols.FieldInfo>();
		for (String path : paths) {
			SearchCols.FieldInfo info = allResultFields.get( path );
			if (info == null)
				System.err.println("Search result field does not exist: '" + path + "'");
			else {
				result.add( info );
			}
		}
		return result;		
	}
	public static ArrayList<RequestField> requestToList( String[] paths) {
		ArrayList<RequestField> result = new ArrayList<RequestField>();
		for (String path : paths) {
			RequestField fld = allRequestFields.get( path );
			if (fld == null)
				System.err.println("Search request field does not exist: '" + path + "'");
			else {
				result.add( fld );
			}
		}
		return result;		
	}
	private static void addResultCol( String path, String name, String widest) {
		allResultFields.put( path, new FieldInfo( path, name, widest));
	}
	private static void addRequestField( String name, String path) {
		addRequestField( name, path, SearchType.list, true);
	}
	private static void addRequestField( String cmdName, String descr, String path) {
		addRequestField( cmdName, descr, path, SearchType.list, true);
	}
	private static void addRequestField( String name, String path, SearchType type) {
		addRequestField( name, path, type, true);
	}
	// command name is the lowercased description up to its first space
	private static void addRequestField( String descr, String path, SearchType type, boolean addToDefaultList) {
		// Example: "Resource Type" becomes "resource" and "CHD Required" becomes "chd"; with no
		// space, the whole lowercased text is used.
		String cmdName = descr.toLowerCase().trim();
		int spaceIndex = cmdName.indexOf(' ');
		if (spaceIndex > 0)
			cmdName = cmdName.substring(0, spaceIndex);
		addRequestField(cmdName, descr, path, type, addToDefaultList);
	}
	/**
	 * Every overload ends here. The field is stored by path, by command name and, if flagged, in
	 * Deluxe. A duplicate command name is reported, but the new field still replaces the old one
	 * in commandNames.
	 */
	private static void addRequestField( String cmdName, String descr, String path, SearchType type, boolean addToDefaultList) {
		RequestField fld = new RequestField( path, descr, type );
		allRequestFields.put( path, fld);
		RequestField previous = commandNames.put(cmdName, fld);
		if (previous != null)
			System.err.println("Duplicate command line filter name: " + cmdName);
		if (addToDefaultList)
			deluxeRequestFields.add( fld );
	}

	/**
	 * Puts the same list objects into dst rather than copies, so edits made through dst reach the
	 * stored sets; the "Custom..." entry is skipped.
	 */
	public static void copyTo(Map<String, ArrayList<RequestField>> dst) {
		for (Map.Entry<String, ArrayList<RequestField>> entry : configuredSearches.entrySet()) {
			if (! entry.getKey().equals("Custom..."))
				dst.put(entry.getKey(), entry.getValue());
		}
	}
	public static void copyFrom(Map<String, ArrayList<RequestField>> src) {
		// Clearing first drops any style not present in src, in config too. Each kept style is
		// written back to config.
		configuredSearches.clear();
		Config.remove("search-style");
		for (Map.Entry<String, ArrayList<RequestField>> entry : src.entrySet()) {
			if (! entry.getKey().equals("Custom...")) {
				System.out.println("Ignoring custom....");
				configuredSearches.put(entry.getKey(), entry.getValue());
				// Stored as the semicolon-joined path string from toConfig, which loadConfig reads
				// back when the class is next initialized.
				Config.setConfig("search-style", entry.getKey(), toConfig(entry.getValue()));
			}
		}
	}
	/**
	 * Each path is followed by ";", so fields with paths "name,description" and "year" give
	 * "name,description;year;"; an empty list gives "".
	 */
	private static String toConfig(ArrayList<RequestField> list) {
		StringBuilder result = new StringBuilder();
		for (SearchCols.RequestField requestField : list) {
			result.append( requestField.path ).append( ";" );
		}
		return result.toString();
	}
	/**
	 * Reverses toConfig. Items are trimmed, empty items are skipped, and paths no longer
	 * registered are dropped without any message.
	 */
	private static ArrayList<RequestField> fromConfig(String list) {
		ArrayList<RequestField> result = new ArrayList<RequestField>();
		String[] split = list.split(";");
		for (String item : split) {
			String name = item.trim();
			if (name.length() > 0) {
				RequestField fld = allRequestFields.get(name);
				if (fld != null)
					result.add(fld);
			}
		}
		return result;
	}
	private static void loadConfig() {
		HashMap<String, String> all = Config.getAll("search-style");
		for (HashMap.Entry<String, String> entry : all.entrySet()) {
			String key = entry.getKey();
			// The set name is the key text after its first '.', so "a.b" gives "b"; a key with no
			// '.' is used whole, since indexOf returns -1.
			String name = key.substring(key.indexOf('.') + 1);
			configuredSearches.put(name, fromConfig(entry.getValue())); 
		}
	}
}
