package ca.renronor.maws;

import ca.renronor.mame.model.Display;
import ca.renronor.mame.model.Machine;
import ca.renronor.mame.model.Mame;
import ca.renronor.maws.gui.Maws2;
import ca.renronor.maws.gui.Utils;
import ca.renronor.maws.gui.config.StartupDialog;
import ca.renronor.maws.parser.Catver;
import ca.renronor.maws.parser.Cheat;
import ca.renronor.maws.parser.FilterParser;
import ca.renronor.maws.parser.History;
import ca.renronor.maws.parser.TextFiles;
import ca.renronor.maws.parser.UserTags;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

import xmc.exception.SystemException;
import xmc.util.xml.ParserHelper;
import xmc.util.xml.Settings;

/**
* Class to handle data access and filtering
*
* 1) Provides access to data 
* 2) retrieves and caches values of different fields (used 
*    by gui to build auto-complete/drop-down)
* 3) Handles searching
*
* DataAccess.da is a singleton
*/
public class DataAccess {
    /**
     * volatile so the unsynchronized null check in getMame sees a fully assigned reference.
     */
    private static volatile Mame mameData;
    public static final HashSet<String> freeFormTextFields = new HashSet<String>();
    static {
        freeFormTextFields.add("name");
        freeFormTextFields.add("description");
        freeFormTextFields.add("name,description");
        freeFormTextFields.add("history,info");
        freeFormTextFields.add("history");
        freeFormTextFields.add("info");
        freeFormTextFields.add("dipswitch.name");
        freeFormTextFields.add("cheat.desc");
        freeFormTextFields.add("cheat.parameter.item");
    }

    
    /**
     * Three levels: field path, then a value's toString(), then machine name to machine. A machine
     * appears at most once under a given value, however often that value occurs in it.
     */
    private static volatile HashMap<String, HashMap<Object, HashMap<String, Machine>>> pathValueIndices;
    /**
     * Field path to its sorted distinct values. This may be read from the index file, and
     * deserializeFile replaces it wholesale.
     */
    private static volatile HashMap<String, Object[]> filterValues = new HashMap<String, Object[]>(); //save the top level list values for quick retrieval
    
    private ArrayDeque<String> searchHistory = new ArrayDeque<String>();

    /** gets the singleton DataAccess object */
    public final static DataAccess da = new DataAccess();
    
    /**
     * Set only after a non-empty index file has been read.
     */
    static boolean indicesLoaded = false;
    /**
     * Both names are relative to the working directory.
     */
    private static final String DEFAULT_SAVE_FILE_NAME = "MAWLER-save.db";
    private static final String DEFAULT_INDEX_FILE_NAME = "MAWLER.indices";
    
    private DataAccess() {}
    
    public int numMachines() {
        return DataAccess.getMame().getMachines().size();
    }
    
    public Machine getMachine(String gameName) {
        return getMachine(gameName, false);
    }
    
    public Machine getMachine(String gameName, boolean create) {
        Machine machine;
        
        Mame m = getMame();
        machine = m.getMachine(gameName);

        // is machine is null and we're asked to create if needed, then create!    
        if (machine == null && create) {
            machine = new Machine();
            machine.setName(gameName);
            m.addMachine(machine);
        }
        
        return machine;
    }
    
    public Machine getRandomMachine() {
        Mame m = getMame();
        return m.getRandomMachine();
    }

    /**
    * Returns a set of Machine objects which have a description matching 
    * the search string
    */
    public ArrayList<Machine> getGamesByDescription(String description) {
        ArrayList<Machine> result = new ArrayList<Machine>();
        if (description == null) return result;
        description = description.trim().toLowerCase();
        String descNoParens = null;                        // without parens
        // descNoParens is the text before the first '(' only when '(' is not the first character.
        // "pac-man (set 1)" gives descNoParens "pac-man", which also matches other sets.
        int n = description.indexOf('(');
        if (n > 0) {
            descNoParens = description.substring(0, n).trim(); // get desc w/o parens
        }
        // An empty search returns nothing. Otherwise contains("") would match every machine.
        if (description.length() < 1) return result;
        Mame m = getMame();
        for (Machine machine : m.getMachines().values()) {
            String gameDesc = machine.getDescription();
            if (gameDesc != null) {
                gameDesc = gameDesc.toLowerCase();
                if (gameDesc.contains(description) || 
                        (descNoParens != null && gameDesc.contains(descNoParens))) {
                    result.add(machine);
                }
            }
        }
        return result;
    }    
    
    public boolean haveGameWithDescription(String description) {
        if (description == null) return false;
        description = description.trim().toLowerCase();
        // As in getGamesByDescription, an empty search matches nothing.
        if (description.length() < 1) return false;
        String descNoParens = null;
        int n = description.indexOf('(');
        if (n > 0) {
            descNoParens = description.substring(0, n).trim(); // get desc w/o parens
        }
        Mame m = getMame();
        for (Machine machine : m.getMachines().values()) {
            String gameDesc = machine.getDescription();
            if (gameDesc != null) {
                gameDesc = gameDesc.toLowerCase();
                if (gameDesc.contains(description) || 
                        (descNoParens != null && gameDesc.contains(descNoParens))) {
                    return true;
                }
            }
        }
        return false;
    }    
    
    public Machine removeMachine(String name) {
        Mame m = getMame();
        Machine machine = m.removeMachine(name);
        if (machine == null) {
            System.err.println("Could not remove game '" + name + "', not found");
        }
        
        return machine;
    }

    private static void purgeIndices(Machine machine) {
        // blow away all mentions of this machine in the indices
        HashMap<String, HashMap<Object, HashMap<String, Machine>>> indices = DataAccess.getIndices();
        for (HashMap<Object, HashMap<String, Machine>> value : indices.values()) {
            for (HashMap<String, Machine> map : value.values()) {
                // Entries are removed by machine name from the map of every value of every path.
                map.remove(machine.getName());  
            }
        }
    }
    
    public boolean hasIndices() {
        // If the index file is missing or empty the flag stays false, so every call tries the file
        // again.
        if (!indicesLoaded) {
            loadIndices();
        }
        return indicesLoaded;
    }
    
    public static boolean hasIndexFile() {
        File f = new File(DEFAULT_INDEX_FILE_NAME);
        return f.exists();
    }
    
    private void loadIndices() {
        if (!indicesLoaded) {
            try {
                filterValues = deserializeFilterValues();
                // A missing or empty file counts as not loaded. filterValues is reset to an empty
                // map so getFieldValues falls back to index().
                if (filterValues != null && filterValues.size() > 0) {
                    indicesLoaded = true;
                } else {
                    filterValues = new HashMap<String, Object[]>();
                    System.err.println("Index file does not exist, or is without content");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
    * Given a path, get the possible values for that path, into an array
    */
    public static Object[] getFieldValues(String path) {
        // Values already cached, including any read from the index file, are returned as they are.
        // Otherwise the path is indexed now.
        if (filterValues.containsKey(path)) {
            return filterValues.get(path);
        } else {
            return index(path);
        }
    }
    
    /*
    * Index a particular path, and return an array of the values
    */
    public static Object[] index(String path) {
        // The path's index is rebuilt from scratch, so values a machine no longer has (a removed
        // tag) drop out of it.
        HashMap<Object, HashMap<String, Machine>> index = new HashMap<Object, HashMap<String, Machine>>();
        HashSet<Object> values = new HashSet<Object>();
        Mame mame = DataAccess.getMame();
        Map <String, Machine> machines = mame.getMachines();
        
        try {
            for (Machine machine : machines.values()) {
                ReflectUtils.visit(machine, path, v -> {   // for each value 
                    if (v != null) {
                        String value = v.toString();
                        HashMap<String, Machine> machinesWithValue = index.computeIfAbsent(value, k -> new HashMap<String, Machine>());
                        machinesWithValue.put(machine.getName(), machine);
                        // numbers stay numbers in the value list, so they sort as numbers
                        values.add(v instanceof Number ? v : value);
                    }
            
                });
            }
        } catch (SystemException e) {
            e.printStackTrace();
            // On a reflection failure the cached values for this path are left as they were, and
            // the caller gets null.
            return null;
        }
        getPathValueIndices().put(path, index);
        filterValues.remove(path);
        
        Object[] result = values.toArray(new Object[values.size()]);
        if (result.length > 1 && Number.class.isAssignableFrom(result[1].getClass())) {
            Arrays.sort(result, (x, y) -> ((Comparable) x).compareTo(y));
        } else {
            Arrays.sort(result);
        }
        
        // Caching here lets getFieldValues skip walking all machines the next time.
        filterValues.put(path, result);
        return result;
    }
    
        
    /**
    * Gets an array of the most recently executed filter strings.  
    * most recent is first
    */
    public String [] getSearchHistory() {
        String [] result = new String[searchHistory.size()];
        // New queries are added at the tail, so the descending iterator gives the newest first.
        Iterator<String> it = searchHistory.descendingIterator();
        int i = 0;
        while (it.hasNext()) {
            result[i++] = it.next();
        }
        
        return result;
    }
    
    public SearchResult search(SearchRequest request) {
        long start = System.currentTimeMillis();
        SearchResult result = indexedSearch(request);
        // The query text is formatted after indexedSearch has reordered the criteria, so the
        // history stores the sorted order, not the typed one.
        String queryText = FilterParser.format(request.getCriteria());
        // Only a repeat of the latest query is skipped, so A, B, A makes three entries. Past 100
        // entries, remove() drops the oldest at the head.
        if (searchHistory.size() == 0 || !searchHistory.getLast().equals(queryText)) {
            searchHistory.add(queryText);
            // keep it at 100 elements
            if (searchHistory.size() > 100) searchHistory.remove();
        }
        System.out.println("Search time: " + (System.currentTimeMillis() - start));
        return result;
    }
    
    
    /*
     * do a search
     */
    @SuppressWarnings("unchecked")
    private SearchResult runSearch(SearchRequest request) {
        ArrayList<Machine> result = new ArrayList<Machine>(500);
        List<Searchable> criteria = request.getCriteria().criteria;
        // A negated request is not seeded: the index lists the machines that match.
        Collection<Machine> startingCollection = request.getCriteria().isNegate() ? null :
                getIndexedResult(request.getCriteria().getComb(), criteria);
        
        // A null result means no index applied, so every machine is scanned. A single indexed
        // criterion is already exact, so the per-machine check is skipped.
        if (startingCollection == null) {
            startingCollection = getMame().getMachines().values();
        } else if (criteria.size() == 1) {
            return mapResult(request, startingCollection);
        }
        try {
            for (Machine machine : startingCollection) {
                if (search(machine, request.getCriteria())) { 
                    result.add(machine);
                }
            }
        } catch (SystemException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "An error occurred while running the filter:\n" + e.getMessage(), 
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        return mapResult(request, result);
    }
    
    /**
     * A null return means no index can serve this request. A non-null collection is only a
     * candidate set, still checked by search() unless it came from a single criterion.
     */
    private Collection<Machine> getIndexedResult(SearchRequest.Combiner comb, List<Searchable> criteria) {
        if (criteria.size() > 0) {
            
            Searchable searchable = criteria.get(0);
            if (searchable instanceof ValueSearchable) {
                HashMap<String, Machine> accumulator = null;
                ValueSearchable vs = (ValueSearchable) searchable;
                // Only equality tests can be answered from the index; free-form text matches substrings.
                if (vs.operator != ValueSearchable.RelationEnum.eq || freeFormTextFields.contains(vs.path)) return null; //not indexed
                //validate all search criteria are eq on same field
                for (int i = criteria.size() - 1; i >= 0; i--) {
                    Searchable valueSearchable = criteria.get(i);
                    if (!(valueSearchable instanceof ValueSearchable)) return null;
                    
                    ValueSearchable valSearch = (ValueSearchable) valueSearchable;
                    if (!valSearch.path.equals(vs.path) || !valSearch.operator.equals(vs.operator)) return null;
                    
                    HashMap<Object, HashMap<String, Machine>> index = getIndices().get(valSearch.path);
                    // A path with no index adds nothing to the accumulator.
                    if (index == null) continue;
                    // A value no machine has matches none; the index's own maps are only read.
                    HashMap<String, Machine> machines = index.getOrDefault(valSearch.value, new HashMap<String, Machine>());
                    
                    if (accumulator == null) {
                        accumulator = new HashMap<String, Machine>(machines);
                    } else {
                        if (comb == SearchRequest.Combiner.or) {
                            accumulator.putAll(machines);
                        } else if (comb == SearchRequest.Combiner.and) {
                            // AND keeps only the names found in both maps. Accumulated {a,b,c} and
                            // matches {b,c,d} give {b,c}.
                            HashMap<String, Machine> result = new HashMap<String, Machine>();
                            for (Map.Entry<String, Machine> entry : accumulator.entrySet()) {
                                if (machines.containsKey(entry.getKey())) {
                                    result.put(entry.getKey(), entry.getValue());
                                }
                            }
                            accumulator = result;
                        } else {
                            System.err.println("Index search hit upon a logical operator hitherot unknown: " + comb.toString());
                            return null;
                        }
                    }
                }
                return accumulator == null ? null : accumulator.values();
            } else {
                Criteria c = (Criteria) searchable;
                // Only non-negated OR groups that the request needs (under AND, or alone) are seeded
                // from the index, each child from its own field's index.
                if (!c.negate && c.comb == SearchRequest.Combiner.or && (comb == SearchRequest.Combiner.and || criteria.size() == 1)) {
                    System.out.println("Building result from indices");
                    HashMap<String, Machine> result = new HashMap<String, Machine>();
                    for (Searchable criterion: c.criteria) {
                        if (!(criterion instanceof ValueSearchable)) return null;
                        ValueSearchable child = (ValueSearchable) criterion;
                        HashMap<Object, HashMap<String, Machine>> map = getIndices().get(child.path);
                        if (map == null || child.operator != ValueSearchable.RelationEnum.eq || freeFormTextFields.contains(child.path)) return null;
                        HashMap<String, Machine> matches = map.get(child.value);
                        // A value missing from the index adds no machines.
                        if (matches != null) result.putAll(matches);
                    }
                    return result.values();
                }
            }
        }
        return null;
    }

    /**
     * Under AND the first miss decides and returns negate. Under OR the first hit decides and
     * returns !negate.
     */
    private boolean search(Machine machine, Criteria criteria) throws SystemException {
        for (Searchable searchable : criteria.criteria) {
            boolean match = true;
            if (searchable instanceof ValueSearchable) {
                ValueSearchable vs = (ValueSearchable) searchable;
                Object objval = ReflectUtils.getValue(machine, vs.path);
                match = vs.matches(objval);
                if (match) {
                    int i = 1;      // for debugging
                }
            } else {
                match = search(machine, (Criteria) searchable);
            }
            
            if (!match) {                                
                if (criteria.comb == SearchRequest.Combiner.and) return criteria.negate;
                // else continue (or)
            } else if (criteria.comb.equals(SearchRequest.Combiner.or)) {
                return !criteria.negate;
            }
        }
        // This is reached only when nothing short-circuited: every criterion matched under AND, or
        // none matched under OR.
        return (criteria.comb == SearchRequest.Combiner.and) != criteria.negate;
    }

    private SearchResult indexedSearch(SearchRequest request) {
        // The criteria are sorted in place before runSearch, because getIndexedResult seeds the
        // candidates from criteria.get(0).
        List<Searchable> criteria = request.getCriteria().criteria;
        //order the criteria so the most selective come first
        sortCriteria(criteria);
        //the first criteria is used to initialize the set of candidates if it
        //is present
        return runSearch(request);
    }
    
    /**
     * sort criteria so that value criteria matching the fewest machines
     * come first; without indices, fields with more distinct values come
     * first.  Nested criteria go last.  Those first elements will be checked
     * first, so we'll discard most candidates as quickly as possible
     */
    private static void sortCriteria(List<Searchable> list) {
        // Collections.sort is stable, so criteria that compare equal keep their order. Nested
        // Criteria always sort after value criteria.
        Collections.sort(list, (o1, o2) -> {
            if (!(o1 instanceof ValueSearchable)) {
                if (!(o2 instanceof ValueSearchable)) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (!(o2 instanceof ValueSearchable)) {
                return -1;
            } else {
                ValueSearchable vs1 = (ValueSearchable) o1;
                ValueSearchable vs2 = (ValueSearchable) o2;
                String path1 = vs1.path;
                String path2 = vs2.path;
                HashMap<String, HashMap<Object, HashMap<String, Machine>>> indices = 
                        DataAccess.getIndices();
                HashMap<Object, HashMap<String, Machine>> index1 = indices.get(path1);
                HashMap<Object, HashMap<String, Machine>> index2 = indices.get(path2);
                if (index1 != null && index2 != null) {
                    HashMap<String, Machine> set1 = index1.get(vs1.value);
                    HashMap<String, Machine> set2 = index2.get(vs2.value);
                    if (set1 != null && set2 != null) {
                        // When both values have index entries, the smaller match set goes first.
                        // For example, 12 machines before 400.
                        return set1.size() > set2.size() ? 1 : set2.size() > set1.size() ? -1 : 0; //worst last
                    }
                }
                
                //fall back to the number of distinct values saved for each field
                Object[] list1 = filterValues.get(path1);
                Object[] list2 = filterValues.get(path2);
                if (list1 == null) {
                    if (list2 == null) return 0;
                    else {
                        return 1;
                    }
                } else if (list2 == null) {
                    return -1;
                } else {
                    return list1.length > list2.length ? -1 : list1.length == list2.length ? 0 : 1;
                }
            }
        });
    }
    
    /**
     * take the collection of results and map the fields to
     * the output requested
     */
    private static SearchResult mapResult(SearchRequest req, Collection<Machine> result) {
        // The row count comes from the collection size, and i is incremented before use so the
        // first row is 0.
        Object [][] rows = new Object [result.size()] [req.getResultFields().size()];
        int i = -1;
        try {
            for (Machine machine : result) {
                i++;
                for (int j = 0; j < req.getResultFields().size(); j++) {
                    String path = req.getResultFields().get(j).path;
                    Object value = ReflectUtils.getValue(machine, path);
                    rows[i][j] = value;
                }
            }
            return new SearchResult(req.getResultFields(), rows);
        } catch (SystemException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Writes the machine names grouped by display resolution and rotation
     * to result.dat.
     */
    public void customSearch() {
        HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
        Map<String, Machine> machines = DataAccess.getMame().getMachines();
        for (Machine machine : machines.values()) {
            for (Display display : machine.getDisplays()) {
                // Key example: width 320, height 240 gives "320x240,r:" followed by the rotation.
                // Keys are sorted as strings, so "1024x768" comes before "320x240".
                String key = display.getWidth() + "x" + display.getHeight() + ",r:" + display.getRotate();
                ArrayList<String> data = result.computeIfAbsent(key, k -> new ArrayList<String>());
                data.add(machine.getName());
            }
        }
        Object[] keys = result.keySet().toArray();
        Arrays.sort(keys);
        try {
            // Writes result.dat in the working directory, replacing any existing file.
            BufferedWriter w = new BufferedWriter(new FileWriter("result.dat"));
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                ArrayList<String> value = result.get(key);
                w.write("\n[" + key + "]\n");
                for (String s : value) {
                    w.write(s + "\n");
                }
            }
            w.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Indices are built as part of getMame's mame.xml load. The lock keeps that load from running
     * twice.
     */
    public static HashMap<String, HashMap<Object, HashMap<String, Machine>>> getIndices() {
        if (pathValueIndices == null) {
            synchronized(DataAccess.class) {
                if (pathValueIndices == null) getMame();   // this will build the indexes
            }
        }
        return pathValueIndices;
    }
    
    @SuppressWarnings("rawtypes")
    private static HashMap<String, HashMap<Object, HashMap<String, Machine>>> getPathValueIndices() {
        if (pathValueIndices == null) {
            // Created lazily with room for 50 paths.
            pathValueIndices = new HashMap<String, HashMap<Object, HashMap<String, Machine>>>(50);
        }
        return pathValueIndices;
    }

    // double-checked locking around the load
    private static Mame getMame() {
        // A loaded database is returned at once, so the title update and the indexing below happen
        // only on the loading call.
        if (mameData != null) {
            return mameData;
        }
        
        File f = new File(Config.getConfig("file", "save-db", DEFAULT_SAVE_FILE_NAME));
        // The saved database comes first. If it is missing or fails to deserialize, mameData stays
        // null and mame.xml is parsed.
        if (f.exists()) {
            mameData = deserialize(f);
            // the saved database holds no indices: build them as the mame.xml load does
            if (mameData != null) recreateIndexes();
        }
        
        // if above failed to load the static data member, try to load mame.xml
        if (mameData == null) {
            // need to syncronize so we don't load concurrently (slower init)
            synchronized(DataAccess.class) {
                
                // A second thread that waited on the lock returns what the first one loaded,
                // instead of parsing again.
                if (mameData != null) return mameData;          // maybe it loaded while we were waiting
                Mame loadedData = null;
            long loadStartTime = System.currentTimeMillis();
                
            long fileStartTime = 0;
            long fileEndTime = 0;

            String filename = Config.getConfig("file", "mame.xml", "mame.xml");
            try {    
                fileStartTime = System.currentTimeMillis();
                
                // before we fail, allow the user to pick it.  
                if (!(new File(filename).exists())) {       
                    StartupDialog dlg = new StartupDialog(true);
                    if (!dlg.hitOK) {
                        // Exit code 9 when the user cancels the startup dialog, and 1 when no
                        // usable file exists afterwards.
                        System.exit(9);
                    }
                    // The configured path is read again, since the dialog is the user's chance to
                    // point at a different file.
                    filename = Config.getConfig("file", "mame.xml", "mame.xml");

                    if (!new File(filename).exists()) {
                            JOptionPane.showMessageDialog(null, "No mame.xml found "
                                    + (f.exists() ? " and failed to load '" + f.getName() + "'" : " and no save-db found") 
                                    + ".\nApplication cannot continue.\nPlease place 'mame.xml' in current directory and try again.");
                            System.exit(1);
                    }

                    // show the splash window again
                    JWindow w = new JWindow();
                    JLabel lbl = Utils.createImageLabel("IDSshort");
                    w.getContentPane().add(lbl);
                    w.pack();
                    w.setLocationRelativeTo(null);
                    w.setVisible(true);
                }
                loadedData = (Mame) ParserHelper.parse(filename, "ca.renronor.mame.model", new Settings("app.properties"), false);
                // A null parse result becomes an empty Mame, so callers never get null from a
                // finished load.
                if (loadedData == null) loadedData = new Mame();
                // mameData is assigned before the supplementary files load, so the later calls
                // that go back through getMame, such as da.numMachines() and index(), return this
                // data at once instead of starting a second load.
                mameData = loadedData;
                fileEndTime = System.currentTimeMillis();
                System.out.format("%s: Processed %d games in %f seconds.\n", filename, 
                        loadedData.getMachines().size(), ((fileEndTime - fileStartTime) / 1000.0));
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Unable to load '" + filename 
                        + "'.\nApplication cannot continue.\nPlease ensure file is in current directory:\n   " 
                        + new File(".").getAbsolutePath()
                        + "\nand try again.");
                System.exit(1);
            }

            // An exception in any of these loaders skips the rest of the list, including
            // recreateIndexes, but keeps the machine data.
            try {
                    TextFiles.loadNPlayers(Config.getConfig("file", "nplayers.ini", "nplayers.ini"));
                    TextFiles.loadHiscoreDat(Config.getConfig("file", "hiscore.dat", "hiscore.dat"));
                    TextFiles.loadControlsIni(Config.getConfig("file", "controls.ini", "controls.ini"));
                    TextFiles.loadColorIni(Config.getConfig("file", "colors.ini", "Colors.ini"));
                    TextFiles.loadArcadeMessIni(Config.getConfig("file", "arcade.ini", "arcade.ini"), Machine.SubsystemEnum.arcade);
                    TextFiles.loadArcadeMessIni(Config.getConfig("file", "mess.ini", "mess.ini"), Machine.SubsystemEnum.mess);
                    History.parseHistoryDat(Config.getConfig("file", "history.dat", "history.dat"));
                    History.parseHistoryDat(Config.getConfig("file", "mameinfo.dat", "mameinfo.dat"));
                    Cheat.loadCheatCodes(Config.getConfig("file", "cheat.7z", "cheat.7z"));
                    Catver.parse(Config.getConfig("file", "catver.ini", "catver.ini"));
                    UserTags.loadTags();

                    long endTime = System.currentTimeMillis();
                    double loadTime = (endTime - loadStartTime) / 1000.0 ;
                    System.out.println("Database contains " + da.numMachines() + " unique entries.  Total load time of all files was " + loadTime + " seconds");
                
                    // now recreate indexes.  That will allow us to do quick searches on each value, and sort values appropriately
                    recreateIndexes();
                    // The index file is written only when the lists were not already read from it.
                    if (!indicesLoaded) {
                        DataAccess.serializeIndices();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } 
        }
        
        // once we load the MAME data, ensure we show the build in the title bar at startup
        if (mameData != null && mameData.getBuild() != null && Maws2.frame  != null) {
            Maws2.frame.setTitle(Maws2.frame.getTitle() + "  [mame.xml: " + mameData.getBuild() + "]");
        }
        
        return mameData;
    }
    
    public static void recreateIndexes() {
        long startTime = System.currentTimeMillis();
        // The per-value maps are always rebuilt. Value lists read from the index file are kept and
        // overwritten path by path by index().
        getPathValueIndices().clear();              // reset in case this was recalled.
        if (!indicesLoaded) filterValues.clear();
        // init indices for all 'list' fields that a user may search from
        Collection<SearchCols.RequestField> allRequestables = SearchCols.getAllRequestables();
        for (SearchCols.RequestField field : allRequestables) {
            // Only list-type fields are indexed up front. Other fields are indexed the first time
            // getFieldValues asks for them.
            if (field.prefType == SearchCols.SearchType.list) {
                index(field.path);
            }
        }    
        System.out.println("Created indexes in " + ((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
    }
    
    @SuppressWarnings("unused")
    private static void analyseDisplays(Mame mame) {
        HashSet<String> tag = new HashSet<String>();
        HashSet<String> type = new HashSet<String>();
        HashSet<String> rotate = new HashSet<String>();
        HashSet<Double> refresh = new HashSet<Double>();
        for (Machine machine : mame.getMachines().values()) {
            for (Display display : machine.getDisplays()) {
                tag.add(display.getTag());
                type.add(display.getType().name());
                rotate.add(display.getRotate().name());
                refresh.add(display.getRefresh());
                // hz is height times refresh, for example 262 * 60 = 15720. Only machines strictly
                // between 23000 and 27000 are printed.
                double hz = display.getHeight() * display.getRefresh();
                if (Math.abs(25000 - hz) < 2000) {
                    System.out.println(machine.getName() + " at " + hz);
                }            
            }
        }
        System.out.println("Tags");
        for (String s : tag) {
            System.out.println("\t" + s);
        }
        System.out.println("type");
        for (String s : type) {
            System.out.println("\t" + s);
        }
        System.out.println("Rotate");
        for (String s : rotate) {
            System.out.println("\t" + s);
        }
        System.out.println("Refresh");
        for (Double s : refresh) {
            System.out.println("\t" + s);
        }
    }

    /**
     * Any read or class error returns null, which makes getMame fall back to mame.xml.
     */
    private static Mame deserialize(File f) {
        ObjectInputStream ois = null;
        try {
            long startTime = System.currentTimeMillis();
            ois = new ObjectInputStream(new FileInputStream(f));
            Mame result = (Mame) ois.readObject();
            long endTime = System.currentTimeMillis();
            System.out.format("%s: Loaded user saved database containing %d games in %f seconds.\n", f.getName(), 
                    result.getMachines().size(), ((endTime - startTime) / 1000.0));
            return result;
        } catch (IOException e) {
            System.err.println("Failed to load database - perhaps a versioning issue here.");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            System.err.println("Failed to load database");
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    
    private static HashMap<String, Object[]> deserializeFilterValues() {
        File indexFile = new File(DEFAULT_INDEX_FILE_NAME);
        return deserializeFile(indexFile, "filter indices");
    }
    
    public static HashMap<String, Object[]> deserializeFile(File f, String objectName) {

        ObjectInputStream ois = null;
        try {
            if (!f.exists()) {
                System.err.println("Failed to load " + objectName + "- no such file");
                return null;
            }
            long startTime = System.currentTimeMillis();
            ois = new ObjectInputStream(new FileInputStream(f));
            @SuppressWarnings("unchecked")
            HashMap<String, Object[]> result = (HashMap<String, Object[]>) ois.readObject();
            // A successful read also replaces the static filterValues, whatever objectName says.
            filterValues = result;
            long endTime = System.currentTimeMillis();
            System.out.format("%s: Loaded " + objectName + " containing %d entries in %f seconds.\n", f.getName(), 
                    result.size(), ((endTime - startTime) / 1000.0));
            return filterValues;
        } catch (IOException e) {
            System.err.println("Failed to load " + objectName + "- perhaps a versioning issue here.");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            System.err.println("Failed to load " + objectName);
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }
    
    public static void serialize() {
        // Always writes to the default file name in the working directory, while getMame reads the
        // configured save-db path.
        serialize(new File(DEFAULT_SAVE_FILE_NAME), mameData);
    }

    public static boolean hasSerializationFile() {
        File f = new File(DEFAULT_SAVE_FILE_NAME);
        return f.exists();
    }

    /**
     * delete() results are not checked, so a file that cannot be deleted stays without notice.
     */
    public static void deleteSerializationFiles() {
        try {
            {
                File f = new File(DEFAULT_SAVE_FILE_NAME);
                if (f.exists()) f.delete();
            }
            {
                File f = new File(DEFAULT_INDEX_FILE_NAME);
                if (f.exists()) f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void serializeTags() {
        // Writes whatever the index holds under "tag", null included.
        DataAccess.serialize(new File("tags.ser"), DataAccess.getIndices().get("tag"));        
    }

    public static void serializeIndices() {
        DataAccess.serialize(new File(DEFAULT_INDEX_FILE_NAME), filterValues);        
    }

    public static void serialize(File f, Object data) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(data);
            oos.close();
        } catch (IOException e) {
            // Write errors are printed, not thrown, so callers cannot tell whether the file was
            // written.
            e.printStackTrace();
        }
    }
    
}
