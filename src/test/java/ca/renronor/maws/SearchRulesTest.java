package ca.renronor.maws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.parser.FilterParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the search jobs: FilterParser, ValueSearchable, ReflectUtils, the index seeding. */
public class SearchRulesTest {

    @BeforeClass
    public static void load() throws Exception {
        // a search's error dialog then fails the test instead of waiting for a click
        System.setProperty("java.awt.headless", "true");
        SampleData.install();
        DataAccess.getIndices();
    }

    private static Searchable parse(String text) {
        return new FilterParser(text).parse();
    }

    private static String format(String text) {
        return FilterParser.format(parse(text));
    }

    /** Runs filter text as the custom search does: the names found, sorted. */
    private static String find(String text) {
        Searchable s = parse(text);
        return names(s instanceof Criteria ? (Criteria) s
                : new Criteria(SearchRequest.Combiner.or, new ArrayList<>(List.of(s))));
    }

    private static String names(Criteria c) {
        TreeSet<String> names = new TreeSet<>();
        for (Object[] row : DataAccess.da.search(new SearchRequest(c)).data)
            names.add((String) row[0]);
        return String.join(" ", names);
    }

    /** What System.out (or System.err) receives while r runs. */
    private static String capture(boolean err, Runnable r) {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream to = new PrintStream(buf, true);
        if (err) System.setErr(to); else System.setOut(to);
        try {
            r.run();
        } finally {
            if (err) System.setErr(old); else System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void parserGrammar() {
        assertEquals("(genre = Maze or genre = Shooter) and year > 1980", format("genre={Maze, Shooter} and year>1980"));
        // no precedence: read from left to right
        assertEquals("(year = 1982 or year = 1983) and genre = Shooter", format("year=1982 or year=1983 and genre=Shooter"));
        assertEquals("genre = Maze and (year = 1982 or manufacturer = 'Sample Systems')",
                format("genre=Maze and (year=1982 or manufacturer=\"Sample Systems\")"));
        assertEquals("year = 1982 or year = 1983", format("year={1982 1983,}"));
        // a list keeps its relation; != must match none of the values
        assertEquals("year != 1982 and year != 1983", format("year!={1982, 1983}"));
        assertEquals("year != 1 and year < 2 and year <= 3 and year > 4 and year >= 5",
                format("year!=1 and year<2 and year<=3 and year>4 and year>=5"));
        assertEquals("it's", ((ValueSearchable) parse("description='it\\'s'")).value);
        // quoted values that are not bare words stay quoted, so the text reads back
        String quoted = "manufacturer = 'Sample-Systems' or description = 'it\\'s'";
        assertEquals(quoted, format(quoted));
    }

    @Test
    public void parserErrorMessages() {
        String[][] cases = {
            {"foo=1", "Unknown query element 'foo' at index 0.  Expected a filter field name."},
            {"year=1982 genre=Maze", "Expecting logical operator, but instead found 'genre' at index 10"},
            {"(year=1982", "Missing a closing parenthesis"},
            {"year=1982)", "Found closing parenthesis when a value was expected"},
            {")", "Unexpected closing parenthesis at index 0"},
            {"()", "Empty parenthetical group"},
            {"year={}", "Empty list of values"},
            {"year={, 1982}", "Value list must be comma separated"},
            {"year={1982", "Value list not closed, expected '}'"},
            {"year==1982", "Unknown sequence at index 4: '=='"},
            {"@year=1", "Unknown character at index 0: '@'"},
            {"description='astro", "Could not find closing '"},
            {"year='-1'", "Unexpected character(s) '-1'"},
            {"year=''", "Empty quotes at 7"},
            {"year=1982 @", "Unknown character at index 10: '@'"},
        };
        for (String[] c : cases) {
            String err = capture(true, () -> assertNull(c[0], parse(c[0])));
            assertTrue(c[0] + " gave: " + err, err.contains(c[1]));
        }
    }

    @Test
    public void relationsAndFreeText() {
        assertEquals("astrorun2 cyberq sbios", find("year>1982"));
        assertEquals("astrorun mechtab", find("year<=1982"));
        assertEquals("astrorun2 sbios", find("year>=1983 and year<1991"));
        // z80 has no year: a missing value matches no relation
        assertEquals("astrorun2 cyberq mechtab sbios", find("year!=1982"));
        // one item of a list is enough
        assertEquals("cyberq sbios", find("buttons>=3"));
        // free text is a case-blind substring, even once its path has an index (the dialog's value box)
        DataAccess.getFieldValues("name");
        assertEquals("astrorun astrorun2", find("name=astrorun"));
        assertEquals("astrorun astrorun2", find("description=ASTRO"));
        assertEquals("cyberq mechtab sbios z80", find("description!=astro"));
        // several words: any of them
        assertEquals("astrorun astrorun2 cyberq", find("description='runner quest'"));
        // Name/Desc as the custom search writes it: one path for both fields
        DataAccess.getFieldValues("name,description");
        assertEquals("cyberq sbios", find("namedesc=sbios or namedesc=quest"));
    }

    @Test
    public void reflectPaths() throws Exception {
        Machine a = DataAccess.da.getMachine("astrorun"), c = DataAccess.da.getMachine("cyberq");
        assertEquals(Arrays.asList("Zilog Z80", "Speaker", "AY-3-8910A PSG"), ReflectUtils.getValue(a, "chip.name"));
        assertEquals("Zilog Z80", ReflectUtils.getValue(a, "chip[type==\"cpu\"].name"));
        assertEquals(Arrays.asList("Speaker", "AY-3-8910A PSG"), ReflectUtils.getValue(a, "chip[type==\"audio\"].name"));
        assertEquals(Arrays.asList("lspeaker", "rspeaker"), ReflectUtils.getValue(c, "chip[name=='Speaker'].tag"));
        assertEquals("screen", ReflectUtils.getValue(c, "display[width>300].tag"));
        assertNull(ReflectUtils.getValue(a, "display[width>300].tag"));
        assertEquals(Arrays.asList(1, 1), ReflectUtils.getValue(a, "input.control.buttons"));
        assertEquals(2, (int) ReflectUtils.getValue(a, "sample.size"));
        assertEquals(0, (int) ReflectUtils.getValue(c, "sample.size"));
        // a list property's own getter: filtered, and the next segment taken from each item
        assertEquals(a.getChip(0), ReflectUtils.getValue(a, "chips[type==\"cpu\"]"));
        assertEquals(Arrays.asList("lspeaker", "rspeaker", "ym"), ReflectUtils.getValue(c, "chips[type==\"audio\"].tag"));
        assertEquals(3, (int) ReflectUtils.getValue(c, "chip[type==\"audio\"].size"));
        ReflectUtils.visit(a, "name");
    }

    /** The candidates seeded from the index are never fewer than the answer. */
    @Test
    public void indexSeeding() {
        assertEquals("astrorun cyberq sbios", find("year=1982 or manufacturer='Sample Systems'"));
        assertEquals("astrorun astrorun2", find("year=1982 or year=1983"));
        assertEquals("astrorun", find("year=1982"));
        assertEquals("astrorun2", find("year=1983"));
        assertEquals("astrorun", find("year=1899 or year=1982"));
        // Unmatched with one list criterion, as the side panel builds it
        assertEquals("astrorun astrorun2 mechtab sbios z80", names(new Criteria(SearchRequest.Combiner.and,
                new ArrayList<>(List.of(new ValueSearchable("genre", "Maze"))), true)));
        assertEquals("cyberq", find("(year=1982 or manufacturer='Sample Systems') and genre={Maze, Sports}"));
    }

    /** FilterParser.main prints the words and a parse that reads back the same. */
    @Test
    public void filterParserMain() {
        String[] err = new String[1];
        String out = capture(false, () -> err[0] = capture(true, () -> FilterParser.main(new String[0])));
        assertTrue(out, out.contains("\t'hanafuda'\n") && out.contains("\t'!='\n"));
        String[] parsed = out.substring(out.indexOf("Parsing...\n") + 11).split("\n");
        assertTrue(parsed[0], parsed[0].startsWith("(coins = 1 or coins = 2 or coins = 3) and mature = no and "));
        assertEquals(parsed[0], parsed[1]);
        assertFalse(err[0], err[0].contains("Could not parse"));
    }
}
