/*
 * Drives the main window's result toolbar against the sample data and checks each action twice: in
 * the visible result table and in what the program leaves on disk. The files checked are
 * mawler-tags.ini for tags, MAWLER.properties for settings, MAWLER-save.db and the index for save
 * and clean, and mame.log for Play. The class setup starts the shared window through
 * MainWindowTest once, and every test reuses it, so the tag test puts the side panel's tag back to
 * Any before it ends. The helpers make Swing changes through Gui.run, answer modal dialogs from a
 * daemon thread, and poll for effects that arrive asynchronously.
 */
package ca.renronor.maws.gui;

import static ca.renronor.maws.gui.MainWindowTest.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import ca.renronor.maws.Config;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

/** Tags, purge, save / clean, Play and the window size. */
public class ResultActionsTest {
    /**
     * Each test gets 30 seconds, so a dialog that nobody answers fails the test instead of hanging
     * the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @BeforeClass
    public static void begin() throws Exception {
        MainWindowTest.start();
        // The style is switched once, before any test, so every test works on the same side-panel
        // layout.
        style("Deluxe");
    }

    /**
     * The "?" button is what the tests press to run the side panel's search; names() then reads
     * the result.
     */
    static void search(String genre) throws Exception {
        Gui.run(() -> combo("genre").setSelectedItem(genre));
        click("?");
    }

    static void select(String name) throws Exception {
        Gui.run(() -> {
            // If the name is not in the current result, indexOf gives -1 and
            // setRowSelectionInterval throws, so callers must pass a listed name.
            int r = names().indexOf(name);
            table().setRowSelectionInterval(r, r);
        });
    }

    /** Answers the next dialogs in turn, each once it has closed. */
    static void answers(String... texts) {
        // The answers come from their own thread so they can be given while the test thread is
        // busy with the click that raised the dialog.
        Thread t = new Thread(() -> {
            try {
                for (String s : texts) {
                    JDialog d = Gui.dialog();
                    // The press is queued onto the event thread rather than made from this helper
                    // thread.
                    SwingUtilities.invokeLater(Gui.button(d.getContentPane(), s)::doClick);
                    // Waiting until the dialog has closed keeps the next answer from going to the
                    // same dialog again.
                    while (d.isShowing())
                        Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // test ended
            }
        });
        // A daemon thread that is still waiting for a dialog that never came does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * The check is retried every 50 ms for up to 200 tries, about 10 seconds, then asserted once
     * more so that a condition which never held fails the test.
     */
    static void poll(Callable<Boolean> ok) throws Exception {
        for (int i = 0; i < 200 && !ok.call(); i++)
            Thread.sleep(50);
        assertTrue(ok.call());
    }

    static List<String> tagged(String tag) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("mawler-tags.ini")), out = new ArrayList<>();
        // The loop starts just after the "[tag]" header and stops at the next "[" line or at the
        // end of the file. For the lines "[Fun]", "astrorun", "[X]", i goes from 0 to 1, which
        // adds astrorun, and then to 2, which stops. A missing header gives -1 and an empty list.
        for (int i = lines.indexOf("[" + tag + "]"); i >= 0 && ++i < lines.size() && !lines.get(i).startsWith("[");)
            out.add(lines.get(i));
        // The names are sorted so the assertions do not depend on the order the program wrote them
        // in.
        out.sort(null);
        return out;
    }

    /**
     * The file is read fresh on each call, so polling sees later writes.
     */
    static Properties props() throws IOException {
        Properties p = new Properties();
        try (FileReader r = new FileReader("MAWLER.properties")) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void tagsAddSearchRemoveClear() throws Exception {
        search("Shooter");
        // The tag combo is told apart from the others as the editable combo that sits directly in
        // a toolbar.
        JComboBox<?> tags = Gui.find(f.getContentPane(), JComboBox.class, c -> c.getParent() instanceof JToolBar && c.isEditable());
        Gui.run(() -> tags.setSelectedItem("Fun"));
        select("astrorun");
        click("Add");
        assertEquals(Arrays.asList("astrorun"), tagged("Fun"));
        // Only the values are checked: some saved setting now holds the new tag name.
        assertTrue(props().containsValue("Fun"));
        // the side panel's tag list now offers it
        Gui.run(() -> combo("tag").setSelectedItem("Fun"));
        // With tag Fun set in the side panel and genre Any, only the tagged machine is listed.
        search("Any");
        assertEquals(Arrays.asList("astrorun"), names());
        // Rem takes the tag off the listed machine, which empties both the result and the tag's
        // section in the file.
        click("Rem");
        assertEquals(0, names().size());
        assertEquals(0, tagged("Fun").size());
        Gui.run(() -> combo("tag").setSelectedItem("Favourites"));
        // The sample data starts with astrorun and cyberq under Favourites.
        click("?");
        assertEquals(Arrays.asList("astrorun", "cyberq"), names());
        select("cyberq");
        // Clear removes only the selected row from the tag, and the file is updated to match.
        click("Clear");
        assertEquals(Arrays.asList("astrorun"), names());
        assertEquals(Arrays.asList("astrorun"), tagged("Favourites"));
        // This reset lets later tests search without a tag filter.
        Gui.run(() -> combo("tag").setSelectedItem("Any"));
    }

    @Test
    public void purgeAsksFirst() throws Exception {
        search("Shooter");
        select("astrorun2");
        // Cancel on the confirmation leaves both rows in place.
        answers("Cancel");
        click("Del");
        assertEquals(Arrays.asList("astrorun", "astrorun2"), names());
        // Deleting a selected row raises two dialogs, the confirmation and a following message,
        // and both are answered OK.
        answers("OK", "OK");
        click("Del");
        assertEquals(Arrays.asList("astrorun"), names());
        // no selection: the whole result, after a yes
        search("Electromechanical");
        // With no selection the question covers the whole result, so it is answered Yes, and the
        // message after it OK.
        answers("Yes", "OK");
        click("Del");
        assertEquals(0, names().size());
        search("Any");
        // A search over every genre shows that only the two purged entries are gone.
        assertEquals(Arrays.asList("astrorun", "cyberq", "sbios", "z80"), names());
    }

    @Test
    public void saveThenClean() throws Exception {
        // Save shows one message, which has to be answered before the click returns control.
        answers("OK");
        click("Save");
        assertTrue(new File("MAWLER-save.db").isFile());
        assertTrue(DataAccess.hasIndexFile());
        // Clean removes both the saved database and the index file.
        click("Clean");
        assertFalse(new File("MAWLER-save.db").exists());
        assertFalse(DataAccess.hasIndexFile());
    }

    @Test
    public void playStartsEmulator() throws Exception {
        search("Maze");
        select("cyberq");
        click("Play");
        File log = new File("mame.log");
        // Play starts the emulator in the background, so the test polls until mame.log exists and
        // names the machine.
        poll(() -> log.exists() && Files.readAllLines(log.toPath()).contains("cyberq"));
    }

    @Test
    public void windowSizeKept() throws Exception {
        // The new width reaches MAWLER.properties after the resize, so the next line polls for it.
        Gui.run(() -> f.setSize(811, 607));
        poll(() -> "811".equals(props().getProperty("window.width")));
        // The configuration is reloaded before the size is read, so the check covers what was
        // stored and not only the in-memory value.
        Config.loadConfig();
        assertEquals(new Dimension(811, 607), ConfigHelper.getWindowSize());
    }
}
