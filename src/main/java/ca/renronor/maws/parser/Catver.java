/*
 * Loads catver INI data into machines already held by DataAccess. Lines are read in order and
 * section headers switch the mode. In a Category section the value sets genre and category, and in
 * a VerAdded section it sets the version added, each on the machine named before '='. main runs
 * the load twice and prints heap use around each run.
 */
package ca.renronor.maws.parser;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/*
[FOLDER_SETTINGS]
RootFolderIcon mame
SubFolderIcon folder

[ROOT_FOLDER]

[Category]
005=Maze / Collect
10-Yard Fight=Sports / Football
1000 Miglia: Great 1000 Miles Rally=Driving / Race
1000 Miglia: Great 1000 Miles Rally (Rev B)=Driving / Race
*/
public class Catver {
	/**
	 * unknown is the starting mode; data lines are ignored until a Category or VerAdded header is
	 * read.
	 */
	enum Mode {
		unknown,
		Category,
		VerAdded
	}
	/**
	 * Used heap is total minus free memory; each report subtracts the used figure before a step
	 * from the one after, with garbage collection forced before reading the figures.
	 */
	public static void main(String[] args) throws IOException {
		Runtime rt = Runtime.getRuntime();
		long st = rt.totalMemory();
		long sf = rt.freeMemory();
		
		Catver.parse("catver.ini");
		
		System.gc();
		System.runFinalization();
		System.gc();
		long et = rt.totalMemory();
		long ef = rt.freeMemory();		
		System.out.println("Memory stats:");
		System.out.format("\tBefore run, total %d free %d used %d\n\tAfter run, total %d, free %d used %d\n\tDiff used: %d\n\n",
				st,sf,st-sf, et,ef,et-ef, (et-ef)-(st-sf));
		
		System.gc();
		System.gc();
		System.gc();
		st = rt.totalMemory();
		sf = rt.freeMemory();
		System.out.println("Clearing Memory stats:");
		System.out.format("\tBefore clear, total %d free %d used %d\n\tAfter clear, total %d, free %d used %d\n\tDiff used: %d\n\n",
				et,ef,et-ef, st,sf,st-sf, (st-sf)-(et-ef));
		
		Catver.parse("catver.ini");
		System.gc();
		System.runFinalization();
		System.gc();
		et = rt.totalMemory();
		ef = rt.freeMemory();		
		System.out.println("Memory stats:");
		System.out.format("\tBefore run, total %d free %d used %d\n\tAfter run, total %d, free %d used %d\n\tDiff used: %d\n\n",
				st,sf,st-sf, et,ef,et-ef, (et-ef)-(st-sf));
		
	}

	public static void parse(String filename) throws IOException {
		int ccount = 0, vcount = 0;
		File file = new File(filename);
		if (!file.exists()) {
			System.err.println("Cannot find catver file: " + filename);
			return;
		}
		boolean loadUnknowns = ConfigHelper.loadUnknowns();
		
		BufferedReader rdr = new BufferedReader(new FileReader(file));
		int eq;
		long startTime = System.nanoTime();
		
		Mode mode = Mode.unknown;
		String line;
		while ((line = rdr.readLine()) != null) {
			if (line.startsWith(";")) {
			// comment line, skip
			} else if (line.startsWith("[")) {
				int end = line.lastIndexOf("]");
				String name = line.substring(1, end);					
				// These two headers leave mode unchanged, so lines under them are read in whatever
				// mode was active before; at the start of the file that is unknown, so they are
				// skipped.
				if (name.equals("FOLDER_SETTINGS") || name.equals("ROOT_FOLDER") ) {
					// ignore this for now
				} else {
					// Any other header must match a Mode constant exactly, e.g. "Category", or
					// valueOf throws IllegalArgumentException.
					mode = Mode.valueOf(name);
				}
			} else if (mode != Mode.unknown) {
				int end;
				eq = line.indexOf('=');
				if (eq < 0) continue;
				
				// get the rom
				String name = line.substring(0, eq).trim().intern();
				
				Machine machine = DataAccess.da.getMachine(name, loadUnknowns);
				
				if (machine == null) continue;
				
				String catver = line.substring(eq + 1).trim();
				String genre = catver;
				String category = null;
				
				if (mode == Mode.Category) {
					ccount++;
					
					// Split at the first '/': "Maze / Collect" gives genre "Maze" and category
					// "Collect"; a value without '/' keeps the whole text as genre, and an empty
					// part after '/' gives a null category.
					end = catver.indexOf('/');
					if (end >= 0) {
						genre = catver.substring(0, end).trim();
						category = catver.substring(end + 1).trim();
					} 			
					// Interning lets all machines with the same genre or category share one
					// String.
					genre = genre.intern();
					if (category == null || category.length() <= 0) category = null;
					else category = category.intern();
				
					machine.setGenre(genre);
					machine.setCategory(category);
					
				} else {
					vcount++;
					catver = catver.intern();
					machine.setVersionAdded(catver);
				}
			}
		}
		
		
		long endTime = System.nanoTime();

		System.out.format("Catver.ini: Loaded %d genre/category details into games, %d version-added entries, in %f seconds.\n",
				ccount, vcount, (endTime-startTime)/1e9);
		rdr.close();
	}
}
