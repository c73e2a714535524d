/*
 * Drives the running program's main frame through its toolbar to check the custom search dialog
 * and the three export formats. One frame, started once by start, is shared by both tests, so each
 * test begins by clicking the side panel's Search. Modal dialogs are opened through open, which
 * posts the click so the test thread stays free to find the dialog. Results are read back through
 * screen and shown, which reduce the result screen's rows to a sorted line of set names.
 */
package ca.renronor.maws.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.renronor.maws.Config;
import ca.renronor.maws.SampleData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** The custom search dialog and the exports, through the toolbar. */
public class CustomSearchTest {
    /**
     * Set once in start and read by every test and helper in the class.
     */
    static Maws2 frame;

    @BeforeClass
    public static void start() throws Exception {
        // Gui.start installs the sample data, runs main and waits up to 60 seconds for the frame
        // to show.
        frame = Gui.start();
    }

    /** Clicks a toolbar button whose action opens a modal dialog, and returns the dialog. */
    static JDialog open(String button) throws Exception {
        AbstractButton b = Gui.button(frame.getContentPane(), button);
        // Posted with invokeLater, not Gui.run: the modal dialog blocks the event task that opened
        // it until it closes, so an invokeAndWait click would hang the test thread before it could
        // reach the dialog.
        SwingUtilities.invokeLater(b::doClick);
        // Gui.dialog polls for up to 10 seconds for a showing JDialog and returns null if none
        // appears; the assert turns that null into a failure named by the button.
        JDialog d = Gui.dialog();
        assertNotNull(button, d);
        return d;
    }

    /** The dialog's image button with this action command (their alt texts repeat). */
    static AbstractButton cmd(JDialog d, String command) {
        // Matched by action command, since several image buttons share an alt text; returns the
        // first match in depth-first order, or null.
        return Gui.find(d.getContentPane(), AbstractButton.class, b -> command.equals(b.getActionCommand()));
    }

    static SearchResultScreen screen() throws Exception {
        // Looked up on the event thread because the result screen is swapped by event-thread code;
        // the always-true test takes the first SearchResultScreen found.
        return Gui.onEdt(() -> Gui.find(frame.getContentPane(), SearchResultScreen.class, s -> true));
    }

    static String shown() throws Exception {
        // The TreeSet sorts the names and drops duplicates, so rows cyberq, astrorun give
        // "astrorun cyberq" whatever the table order.
        TreeSet<String> names = new TreeSet<>();
        for (Object[] row : screen().getSearchResult().data)
            names.add((String) row[0]);
        return String.join(" ", names);
    }

    @Test
    public void customSearchDialog() throws Exception {
        Gui.run(() -> Gui.button(frame.getContentPane(), "Search").doClick());
        JDialog d = open("Custom");
        JTextArea text = Gui.find(d.getContentPane(), JTextArea.class, t -> true);
        Gui.run(() -> {
            // Maze or Shooter games after 1980; the expected result further down holds three sets.
            text.setText("genre={Maze, Shooter} and year>1980");
            // no saved filter yet and no name typed: save, delete and load leave the text
            for (String c : new String[] {"save", "delsaved", "loadsaved"})
                cmd(d, c).doClick();
            // Gui.run can still reach the event thread here because the modal dialog's loop keeps
            // dispatching events while it is open.
            Gui.button(d.getContentPane(), "OK").doClick();
        });
        // Waits until the work queued by OK has run, so the new result screen is in place before
        // shown reads it.
        Gui.idle();
        assertEquals("astrorun astrorun2 cyberq", shown());

        // opens on the current filter, which heads the recent searches (newest first)
        JDialog d2 = open("Custom");
        JTextArea text2 = Gui.find(d2.getContentPane(), JTextArea.class, t -> true);
        JList<?> recent = Gui.find(d2.getContentPane(), JList.class, l -> true);
        String current = Gui.onEdt(text2::getText);
        // The filter comes back in the program's own spacing, "year > 1980", not as typed, so only
        // that part is checked.
        assertTrue(current, current.contains("year > 1980"));
        assertEquals(current, Gui.onEdt(() -> recent.getModel().getElementAt(0)));
        Gui.run(() -> {
            text2.setText("");
            recent.setSelectedIndex(0);
            // The text is cleared first, so the assert below proves loadhist refilled it from the
            // selected history entry.
            cmd(d2, "loadhist").doClick();
        });
        assertEquals(current, Gui.onEdt(text2::getText));

        // saved filters: save (written to the properties file), load, delete
        JComboBox<?> saved = Gui.find(d2.getContentPane(), JComboBox.class, JComboBox::isEditable);
        Gui.run(() -> {
            saved.setSelectedItem("mine");
            cmd(d2, "save").doClick();
            text2.setText("year=1978");
            // The text is changed before loading, so the check below shows the load replaced it
            // with the filter saved under "mine".
            cmd(d2, "loadsaved").doClick();
        });
        assertEquals(current, Gui.onEdt(text2::getText));
        Properties written = new Properties();
        // The properties file in the working folder is read directly, to prove Save wrote the
        // filter under the key query.mine.
        try (FileInputStream in = new FileInputStream("MAWLER.properties")) {
            written.load(in);
        }
        assertEquals(current, written.getProperty("query.mine"));
        Gui.run(() -> cmd(d2, "delsaved").doClick());
        assertNull(Config.getConfig("query", "mine"));

        // an error in the text gives its message and leaves the result as it was
        SearchResultScreen before = screen();
        // The parse error's message is expected on System.err, so that stream is captured for the
        // OK click.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Autoflush makes every println reach the buffer before it is read.
        System.setErr(new PrintStream(err, true));
        try {
            Gui.run(() -> {
                text2.setText("year=1982 genre=Maze");
                Gui.button(d2.getContentPane(), "OK").doClick();
            });
            Gui.idle();
        } finally {
            // Restored even when the click throws, so later output goes to the real stream.
            System.setErr(old);
        }
        // The text has no operator between its two terms; index 10 is where 'genre' starts, after
        // the 10 characters of "year=1982 ".
        assertTrue(err.toString(), err.toString().contains("Expecting logical operator, but instead found 'genre' at index 10"));
        // assertSame: the failed search left the very same screen object in place.
        assertSame(before, screen());
    }

    @Test
    public void exports() throws Exception {
        // the side panel's Search with nothing chosen lists every machine
        Gui.run(() -> Gui.button(frame.getContentPane(), "Search").doClick());
        // With nothing chosen all six sample sets are listed, so each export covers all of them.
        assertEquals("astrorun astrorun2 cyberq mechtab sbios z80", shown());
        export("CSV File");
        export("Hypserspin List File");
        export("ini List File");

        List<String> csv = Files.readAllLines(new File("out.csv").toPath());
        // The line count equals the six exported sets.
        assertEquals(6, csv.size());
        assertTrue(csv.toString(), csv.contains("astrorun2,Astro Runner (set 2),astrorun,Sample Soft,1983,Shooter,Flying Vertical"));
        // A set with missing fields still keeps every column, as the empty fields between commas
        // show.
        assertTrue(csv.toString(), csv.contains("z80,Zilog Z80,,,,System,Device"));
        // a comma or quote in a value stays inside its column
        assertTrue(csv.toString(), csv.stream().anyMatch(l -> l.startsWith("mechtab,\"Mech Tabletop, \"\"Deluxe\"\"\",,Sample Toys,1978,")));

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("out.xml"));
        XPath x = XPathFactory.newInstance().newXPath();
        // The list file has a menu root with one game element per set.
        assertEquals("6", x.evaluate("count(/menu/game)", xml));
        assertEquals("astrorun", x.evaluate("/menu/game[@name='astrorun2']/cloneof", xml));
        // The genre element carries the whole genre text, category part included.
        assertEquals("Maze / Collect * Mature *", x.evaluate("/menu/game[@name='cyberq']/genre", xml));
        // XPath gives "" both for an empty element and for a missing one, so either passes for a
        // set with no parent.
        assertEquals("", x.evaluate("/menu/game[@name='astrorun']/cloneof", xml));

        List<String> ini = Files.readAllLines(new File("out.ini").toPath());
        // The first line is a section header named after the file.
        assertEquals("[out]", ini.get(0));
        assertEquals(Arrays.asList("astrorun", "astrorun2", "cyberq", "mechtab", "sbios", "z80"),
                Arrays.asList(new TreeSet<>(ini.subList(1, ini.size())).toArray()));

        // a file that cannot be written is reported, not taken for a finished export
        new File("bad.csv").mkdir();
        // Directories named as the export targets, bad.csv and bad.xml, block writing once the
        // exporter adds the extension to "bad".
        new File("bad.xml").mkdir();
        for (String type : new String[] {"CSV File", "Hypserspin List File"}) {
            export(type, "bad");
            // Gui.dialog now returns the error message dialog shown after the chooser closed.
            JOptionPane message = Gui.find(Gui.dialog().getContentPane(), JOptionPane.class, p -> true);
            assertTrue(String.valueOf(message.getMessage()).startsWith("Unable to export."));
            // The button is found on the test thread when the method reference is formed; only
            // doClick runs on the event thread, closing the message before the next type.
            Gui.run(Gui.button(message, "OK")::doClick);
        }
    }

    /** Toolbar Export: picks the filter and the file "out" (the exporter adds the extension). */
    static void export(String filter) throws Exception {
        // The exporter writes out.csv, out.xml or out.ini, depending on the filter.
        export(filter, "out");
    }

    static void export(String filter, String file) throws Exception {
        JDialog d = open("Export");
        JFileChooser fc = Gui.find(d.getContentPane(), JFileChooser.class, c -> true);
        Gui.run(() -> {
            // Picks the filter whose description matches exactly; with no match the chooser keeps
            // its current filter.
            for (FileFilter f : fc.getChoosableFileFilters())
                if (f.getDescription().equals(filter))
                    fc.setFileFilter(f);
            fc.setSelectedFile(new File(SampleData.DIR.toFile(), file));
            // Acts as the approve button: the chooser closes and the export starts.
            fc.approveSelection();
        });
        // Waits for the event tasks posted so far, including the export's.
        Gui.idle();
    }
}
