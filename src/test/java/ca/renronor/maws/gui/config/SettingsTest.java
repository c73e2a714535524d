/*
 * Exercises the settings dialog by changing one control on each tab. After OK, the test checks how
 * the running program now behaves (search columns, CSV export, detail screen and Play) and what
 * was written to MAWLER.properties. The Cancel test makes similar edits, presses Cancel, and
 * compares the columns, the emulator path, the saved file and the in-memory value with snapshots
 * taken beforehand. The window is started once for the class, and any dialog a failed step leaves
 * open is closed after each test.
 */
package ca.renronor.maws.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.renronor.maws.Config;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.SampleData;
import ca.renronor.maws.export.CSVExporter;
import ca.renronor.maws.gui.DeluxeSearchPanel;
import ca.renronor.maws.gui.Gui;
import ca.renronor.maws.gui.Maws2;

/** The settings dialog (toolbar Prefs); OK stores and the program uses the values, Cancel keeps them. */
public class SettingsTest {
    /**
     * Saved settings and test files are resolved against this folder.
     */
    static final Path DIR = SampleData.DIR;

    @BeforeClass
    public static void start() throws Exception {
        Gui.start();
    }

    @After
    public void close() throws Exception {
        Gui.closeDialogs();
    }

    static Component toolbar() {
        return Gui.find(Maws2.frame.getContentPane(), JToolBar.class, t -> true);
    }

    static ConfigDialog open() throws Exception {
        // Prefs opens a modal dialog, so the click is queued on the event thread while the test
        // thread collects the dialog.
        SwingUtilities.invokeLater(Gui.button((JToolBar) toolbar(), "Prefs")::doClick);
        return (ConfigDialog) Gui.dialog();
    }

    static <T extends Component> T tab(ConfigDialog d, Class<T> type) {
        // The class must match exactly, so a subclass of the wanted panel elsewhere in the dialog
        // is not picked.
        return Gui.find(d.getContentPane(), type, p -> p.getClass() == type);
    }

    static DeluxeSearchPanel side() {
        return Gui.find(Maws2.frame.getContentPane(), DeluxeSearchPanel.class, p -> true);
    }

    /** The column names of the side panel's next search. */
    static List<String> columns() throws Exception {
        // A side-panel search is run so that the table's columns reflect the current settings.
        Gui.run(() -> Gui.button(side(), "Search").doClick());
        // The first JTable found in the frame is taken as the result table.
        JTable t = Gui.find(Maws2.frame.getContentPane(), JTable.class, x -> true);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < t.getColumnCount(); i++)
            names.add(t.getColumnName(i));
        return names;
    }

    /**
     * The file is read fresh on each call, so the comparisons see what is currently saved.
     */
    static Properties saved() throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(DIR.resolve("MAWLER.properties"))) {
            p.load(r);
        }
        return p;
    }

    @Test(timeout = 60000)
    public void okStoresEachTabAndTheProgramUsesIt() throws Exception {
        Path emu = Files.createDirectories(DIR.resolve("emu")).resolve("mame");
        // The sample emulator is copied to a new folder, keeping its file attributes such as
        // permissions, so the test can check that Play runs the newly chosen path.
        Files.copy(DIR.resolve("mame"), emu, StandardCopyOption.COPY_ATTRIBUTES);
        // an image folder given by full path, outside the working directory's own names
        Path titles = Files.createDirectories(DIR.resolve("pics/t"));
        // A title image for astrorun in that folder lets the detail screen show the titles source.
        Files.copy(DIR.resolve("snap/astrorun.png"), titles.resolve("astrorun.png"));

        ConfigDialog d = open();
        Gui.run(() -> {
            JTextField exe = Gui.find(tab(d, GeneralConfigPanel.class), JTextField.class, f -> true);
            // The executable field's default value is checked before it is changed.
            assertEquals("./mame", exe.getText());
            exe.setText(emu.toString());
            Gui.button(tab(d, GeneralConfigPanel.class), "Show vertical resolutions as height x width").doClick();
            // Orientation is turned on and Genre off among the search columns; the saved keys
            // checked below reflect both clicks.
            Gui.button(tab(d, SearchConfigPanel.class), "Orientation").doClick();
            Gui.button(tab(d, SearchConfigPanel.class), "Genre").doClick();
            Gui.button(tab(d, ExportConfigPanel.class), "Orientation").doClick();
            // These fields are found by their current text, because each tab holds several text
            // fields.
            Gui.find(tab(d, FileConfig.class), JTextField.class, f -> f.getText().equals("history.dat")).setText("h.dat");
            Gui.find(tab(d, ImageConfig.class), JTextField.class, f -> f.getText().equals("titles")).setText(titles.toString());
            // OK is pressed in the same event-thread task as the edits, so nothing else runs in
            // between.
            Gui.button(d.getContentPane(), "OK").doClick();
        });

        List<String> cols = columns();
        assertTrue(cols.toString(), cols.contains("Orientation") && !cols.contains("Genre"));
        Path csv = DIR.resolve("out.csv");
        // Building the exporter writes the CSV from the side panel's current criteria, which the
        // next line reads back.
        new CSVExporter(side().getCriteria(), csv.toFile());
        // The exported astrorun row must end with its orientation value.
        assertTrue(Files.readAllLines(csv).stream().anyMatch(l -> l.startsWith("astrorun,") && l.endsWith(",vertical")));
        // kept for the next start
        Properties p = saved();
        assertEquals("true", p.getProperty("search.display.orientation"));
        assertEquals("false", p.getProperty("search.genre"));
        assertEquals(emu.toString(), p.getProperty("mame-paths.exe"));
        assertEquals("h.dat", p.getProperty("file.history.dat"));
        assertEquals(titles.toString(), p.getProperty("image-src.titles"));

        Gui.run(() -> Maws2.frame.showSet("astrorun"));
        Gui.run(() -> Gui.button(Maws2.frame.getContentPane(), "Next").doClick());
        // Next moves the detail screen to the title image from the new folder, labelled with the
        // source name.
        assertNotNull(Gui.find(Maws2.frame.getContentPane(), JLabel.class, l -> "titles".equals(l.getText())));
        // The resolution label now reads in the height x width form chosen under General.
        assertNotNull(Gui.find(Maws2.frame.getContentPane(), JLabel.class, l -> "256x224".equals(l.getText())));
        // Play starts the executable chosen under General
        Gui.run(() -> Gui.button((JToolBar) toolbar(), "Play").doClick());
        // The emulator writes its log next to its own executable.
        Path log = emu.resolveSibling("mame.log");
        // The loop waits up to 10 seconds, checking the elapsed time each round; the test's
        // 60-second timeout is the outer limit.
        for (long end = System.currentTimeMillis() + 10000; !Files.exists(log); Thread.sleep(50))
            assertTrue("emulator not started", System.currentTimeMillis() < end);
        // The log's first line is the machine that was selected when Play was pressed.
        assertEquals("astrorun", Files.readAllLines(log).get(0));
    }

    @Test(timeout = 60000)
    public void cancelKeepsTheOldValues() throws Exception {
        // Snapshots are taken before the dialog opens, so Cancel can be compared against them.
        List<String> cols = columns();
        String exe = ConfigHelper.getMameExePath();
        Properties before = saved();
        ConfigDialog d = open();
        Gui.run(() -> {
            Gui.find(tab(d, GeneralConfigPanel.class), JTextField.class, f -> true).setText("nothing");
            Gui.button(tab(d, SearchConfigPanel.class), "Dipswitch").doClick();
            Gui.find(tab(d, FileConfig.class), JTextField.class, f -> true).setText("other.xml");
            // Cancel is pressed in the same task as the edits.
            Gui.button(d.getContentPane(), "Cancel").doClick();
        });
        assertFalse(d.isShowing());
        assertEquals(cols, columns());
        assertEquals(exe, ConfigHelper.getMameExePath());
        assertEquals(before, saved());
        // The in-memory mame.xml setting still matches the saved file.
        assertEquals(before.getProperty("file.mame.xml"), Config.getConfig("file", "mame.xml"));
    }
}
