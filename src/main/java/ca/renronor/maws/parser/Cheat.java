/*
 * Reads a 7z archive of per-machine cheat files. Each entry name, minus its extension, selects a
 * machine, and each line of that entry holding a cheat start tag adds a Cheat with its
 * description, followed by an optional Parameter read from the next lines. The tag is detected
 * both by a regex and by a plain text test, and the static counters and error messages report
 * lines where the two disagree.
 */
package ca.renronor.maws.parser;

import ca.renronor.mame.model.Cheat.Parameter;
import ca.renronor.mame.model.Machine;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class Cheat {

	/**
	 * Captures the desc attribute of a cheat start tag; because no '/' may appear before '>',
	 * self-closing tags do not match.
	 */
	static final Pattern pat = Pattern.compile("<\\s*cheat\\s+desc\\s*=\\s*\"([^\"]*)\"[^/]*>");
	/**
	 * patCount and textCount are static and never reset, so the reported mismatch accumulates
	 * over every call in the process.
	 */
	static int patCount = 0;
	public static void loadCheatCodes(String filename) throws IOException {

		File file = new File(filename);
		if (!file.exists()) {
			System.err.println("Cannot find cheat file: " + file.getName());
			return;
		}
		boolean loadUnknowns = ConfigHelper.loadUnknowns();
		
		SevenZFile sevenZFile = new SevenZFile(file);
		SevenZArchiveEntry entry; // file entry in the archive
		int count = 0, nullCount = 0;
		long startTime = System.nanoTime();
		while((entry = sevenZFile.getNextEntry()) != null) {
			count++;
			
			String gameName = entry.getName();
			// E.g. entry "abc.xml" looks up machine "abc"; a name with no '.' is looked up whole.
			int n = gameName.lastIndexOf('.');
			if (n >= 0) {
				gameName = gameName.substring(0, n).trim().intern();
			} else {
				System.err.println("No filename extension for zip entry '" + gameName + "'");
			}
			
			// if it's not found, then we need to know that...
			Machine machine = DataAccess.da.getMachine(gameName, loadUnknowns);
			if (machine != null) {
				loadCheatFile(machine, new SevenZEntryReader(sevenZFile, entry));
			} else {
				nullCount++;
			}
		}
		sevenZFile.close();
		long endTime = System.nanoTime();

		System.out.format("%s: Processed %d files in %f seconds\n\t%d files had cheat codes, %d files had none, %d pat mismatch.\n",
				filename, count, (endTime-startTime)/1e9, count-nullCount, nullCount, patCount - textCount);
		
	}
	
	static int textCount = 0;
	static final String cheatText = "<cheat desc=\"";
	static void loadCheatFile(Machine machine, SevenZEntryReader reader) throws IOException {
		
		BufferedReader rdr = new BufferedReader(reader);
		
		String line;
		while ((line = rdr.readLine()) != null) {
			// found marks lines with the literal tag text that are not self-closing; when the
			// regex misses such a line it is reported below.
			boolean found = line.contains(cheatText) && !line.contains("/>");
			if (found) textCount++;
			Matcher matcher = pat.matcher(line);
			if (matcher.find()) {
				patCount++;
				// The description is taken again by plain search for the exact prefix, ending at
				// the next quote; a regex match with different spacing has no such prefix and is
				// skipped.
				int index = line.indexOf(cheatText);
				if (index < 0) continue;
				String desc = line.substring(index + cheatText.length(), line.indexOf("\"", index+cheatText.length()));
				String patDesc = matcher.group(1);
				if (!desc.equals(patDesc)) {
					System.err.println("cheat mismatch: '" + desc + "' vs '" + patDesc + "'");
				}
				
				if (desc == null) {
					continue;
				}
				desc = desc.trim();
				if (desc.length() <= 0) continue;
				
				// create a cheat entry
				ca.renronor.mame.model.Cheat cheat = new ca.renronor.mame.model.Cheat();
				cheat.setDesc(desc);
				machine.addCheat(cheat);

				// loadParameter reads on from the same reader, so the lines it consumes, including
				// the one that ends the parameter, are not checked here for further cheat tags.
				Parameter param = loadParameter(rdr);
				cheat.setParameter(param);
				
				// TODO: we could just stop processing the whole file
				// once we add one cheat?
			} else if (found) {
				System.err.println("Found cheat line that pattern matching ignores: " + reader.entry.getName() + ": " + line);
			}
		}
		
		reader.close();
	}
	
	
	/**
	 * Returns as soon as a parameter has more than two attributes, whose min, max and step must
	 * then be integers or parseInt throws; otherwise item contents are added to the latest
	 * parameter until another element or end of input.
	 */
	static Parameter loadParameter(BufferedReader rdr) throws IOException {
		Parameter param = null;
		
		String line;
		while ((line = rdr.readLine()) != null) {
			ArrayList<XMLElement> xmlElements = xmlTokenize(line);
			// Null only for an empty line; a line with no tags gives an empty list and reading
			// continues.
			if (xmlElements == null) continue; // blank line
			for (XMLElement elem : xmlElements) {
				String entity = elem.name;
				if (entity.equals("parameter")) {
					if (param != null) System.err.println("Multiple parameters on a single cheat code");
					param = new Parameter();
					if (elem.atts.size() > 2) {
						param.setMin(Integer.parseInt(elem.atts.get("min")));
						param.setMax(Integer.parseInt(elem.atts.get("max")));
						param.setStep(Integer.parseInt(elem.atts.get("step")));
						return param;
					}
				} else if (entity.equals("item")) {
					// need a parameter first...
					if (param == null) {
						System.err.println("Found parameter item before parameter!");
					} else {
						param.addItem(elem.content);
					}
				} else { // we might have a cheat tag
					return param;
				}
			}
		}
		
		return param;
	}
	
	/**
	 * Group 1 is the tag name, group 2 its attribute text, group 3 the text up to the next '<',
	 * and group 4 a closing tag with the same name: <item value="3">Three</item> gives name item,
	 * content Three and terminal true.
	 */
	static Pattern linePat = Pattern.compile("<(\\w+)([^/>]*)?/?>([^<]*)?(?:</(\\1)>)?");
	/**
	 * Only values made of word characters match, so an attribute such as min="-1" is not recorded.
	 */
	static Pattern attsPat = Pattern.compile("(\\w+)=\"(\\w*)\"");
	
	static ArrayList<XMLElement> xmlTokenize(String text) {
		if (text == null || text.length() < 1) return null;
		ArrayList<XMLElement> result = new ArrayList<XMLElement>();
		
	    Matcher matcher = linePat.matcher(text);
	    while (matcher.find()) {
	    	String entity = matcher.group(1);
	    	XMLElement el = new XMLElement(entity, entity.equals(matcher.group(4)));
	    	result.add(el);
	        el.content = matcher.group(3).trim();
	        
	        // pattern match :: group(2) look for attributes
	        Matcher attsMatcher = attsPat.matcher(matcher.group(2));
	        while (attsMatcher.find()) {
	        	el.atts.put(attsMatcher.group(1), attsMatcher.group(2));
	        }
	    }    
	    
	    return result;
	}
	
	public static class XMLElement {
		String name;
		boolean terminal;
		HashMap<String,String> atts = new HashMap<String, String>();
		String content;
		
		public XMLElement(String name, boolean terminal) {
			this.name = name;
			this.terminal = terminal;
		}
	}
}
