/*
 * Tests the ROM dialog opened from the toolbar, which copies, moves or deletes ROM archives for
 * either the listed machines or the selected one, and can carry their images along. Before each
 * test, a titles.zip image archive and one zip per machine are rewritten under the sample folder;
 * the class setup registers titles.zip as a second image source named titles. The helpers open the
 * modal dialog by queuing the toolbar click and then fetching the dialog. They fill its text
 * fields by position (0 for the ROM source, 1 for the destination, 2 for the image folder) and
 * pick the operation by the radio button's action command. Each test then inspects the folder tree
 * to see which files moved.
 */
package ca.renronor.maws.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.renronor.maws.Config;
import ca.renronor.maws.SampleData;

/** The ROM dialog (toolbar ROM after a search) on a folder of sample ROM zips. */
public class RomDialogTest {
    /**
     * Every path checked by these tests is resolved against this sample folder.
     */
    static final Path DIR = SampleData.DIR;

    @BeforeClass
    public static void start() throws Exception {
        Gui.start();
        // This adds an image source that is a zip archive, so image copying is exercised on an
        // archive as well as on plain folders.
        Config.setConfig("image-src", "titles", "titles.zip");
    }

    /**
     * The default ROM folder "roms" with a zip for each sample machine that has ROMs, and a second
     * image source, a zip holding the clone's title.
     */
    @Before
    public void roms() throws IOException {
        // The archive is rewritten before each test because the image-move test takes the entry
        // out of it.
        zip(DIR.resolve("titles.zip"), "astrorun2.png", Files.readAllBytes(DIR.resolve("snap/cyberq.png")));
        Files.createDirectories(DIR.resolve("roms"));
        // Each zip holds one entry containing the name's bytes; rewriting them restores archives
        // that an earlier test moved or deleted.
        for (String name : new String[] {"astrorun", "astrorun2", "sbios", "cyberq", "mechtab"})
            zip(DIR.resolve("roms/" + name + ".zip"), name + ".bin", name.getBytes());
    }

    /** Closes what a failed step left open. */
    @After
    public void close() throws Exception {
        Gui.closeDialogs();
    }

    /**
     * Writes a zip with a single entry, replacing any file already at that path.
     */
    static void zip(Path file, String entry, byte[] bytes) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(bytes);
        }
    }

    static boolean has(String file) {
        return Files.exists(DIR.resolve(file));
    }

    /**
     * Returns the clone's title bytes, or null when the archive exists but lacks the entry; an
     * archive that does not exist makes ZipFile throw instead.
     */
    static byte[] title(String zip) throws IOException {
        try (ZipFile z = new ZipFile(DIR.resolve(zip).toFile())) {
            ZipEntry e = z.getEntry("astrorun2.png");
            return e == null ? null : z.getInputStream(e).readAllBytes();
        }
    }

    /** Lists all machines and selects the row of this one. */
    static void select(String name) throws Exception {
        Gui.run(() -> Gui.button(Gui.find(Maws2.frame.getContentPane(), DeluxeSearchPanel.class, p -> true), "Search").doClick());
        Gui.run(() -> {
            JTable t = Gui.find(Maws2.frame.getContentPane(), JTable.class, x -> true);
            // Every row whose name matches is selected; if the name is absent, nothing is
            // selected.
            for (int r = 0; r < t.getRowCount(); r++)
                if (t.getValueAt(r, 0).equals(name))
                    t.setRowSelectionInterval(r, r);
        });
    }

    static void search(String text) throws Exception {
        // The text is searched for in the description field.
        Gui.run(() -> DeluxeSearchPanel.showSimpleSearch("description", text));
    }

    /** Opens the dialog from the toolbar (it is modal: clicked later on the event thread). */
    static RomDialog open(String dest) throws Exception {
        SwingUtilities.invokeLater(Gui.button(Maws2.frame.getContentPane(), "ROM")::doClick);
        RomDialog d = (RomDialog) Gui.dialog();
        // The destination folder is created before the dialog is pointed at it.
        Files.createDirectories(DIR.resolve(dest));
        Gui.run(() -> field(d, 1).setText(dest));
        return d;
    }

    /**
     * Fields are taken in component order, so these indices follow the dialog's layout.
     */
    static JTextField field(RomDialog d, int i) {
        List<JTextField> f = DetailScreenTest.all(d.getContentPane(), JTextField.class, t -> true);
        return f.get(i);
    }

    static void choose(RomDialog d, String cmd) throws Exception {
        // The radio button is chosen by its action command, such as del-all or move-sel.
        Gui.run(() -> Gui.find(d.getContentPane(), JRadioButton.class, r -> r.getActionCommand().equals(cmd)).doClick());
    }

    static void click(RomDialog d, String text) throws Exception {
        Gui.run(() -> Gui.button(d.getContentPane(), text).doClick());
    }

    @Test(timeout = 60000)
    public void copyMoveAndDeleteTheListedAndSelectedRoms() throws Exception {
        search("Astro");
        RomDialog d = open("dest");
        Files.createDirectories(DIR.resolve("imgs"));
        Gui.run(() -> {
            // This turns on image copying and points it at imgs under the sample folder.
            Gui.button(d.getContentPane(), "Copy images as well as ROMS").doClick();
            field(d, 2).setText("imgs");
        });
        click(d, "OK");
        // Only the two listed Astro machines are copied, and copying leaves the source zip in
        // roms.
        assertTrue(has("dest/astrorun.zip") && has("dest/astrorun2.zip") && has("roms/astrorun.zip"));
        assertFalse(has("dest/cyberq.zip"));
        // Each image lands in a subfolder named after its image source.
        assertTrue(has("imgs/snap/astrorun.png") && has("imgs/icons/astrorun.png"));
        byte[] title = Files.readAllBytes(DIR.resolve("snap/cyberq.png"));
        // The title taken from titles.zip arrives in a titles.zip under the image target.
        assertArrayEquals(title, title("imgs/titles.zip"));

        // overwrite, with the image folder left at the program's folder, where the sources are
        long size = Files.size(DIR.resolve("snap/astrorun.png"));
        // With the image target set to the folder that already holds the sources, overwrite copies
        // each image onto itself.
        Gui.run(() -> {
            Gui.button(d.getContentPane(), "Overwrite files in destination").doClick();
            field(d, 2).setText(".");
        });
        click(d, "OK");
        // The unchanged size shows that the source image survives being overwritten by itself.
        assertEquals(size, Files.size(DIR.resolve("snap/astrorun.png")));
        assertArrayEquals(title, title("titles.zip"));

        // a ROM kept as .7z
        Files.move(DIR.resolve("roms/astrorun2.zip"), DIR.resolve("roms/astrorun2.7z"));
        // The del-all choice deletes the listed machines' ROMs, and the Yes is queued before OK so
        // that it answers the confirmation.
        choose(d, "del-all");
        Gui.answer("Yes");
        click(d, "OK");
        // The ROM stored as .7z is deleted in the same way as a zip.
        assertFalse(has("roms/astrorun.zip") || has("roms/astrorun2.7z"));
        // cyberq was not in the listed result, so its ROM stays.
        assertTrue(has("dest/astrorun.zip") && has("roms/cyberq.zip"));
        // A fresh dialog is opened after the selection changes.
        click(d, "Cancel");

        // the selected row of the full list
        select("cyberq");
        RomDialog m = open("dest");
        choose(m, "move-sel");
        click(m, "OK");
        // The move-sel choice moves only the selected machine, leaving the others, such as sbios,
        // in roms.
        assertTrue(has("dest/cyberq.zip") && !has("roms/cyberq.zip") && has("roms/sbios.zip"));
    }

    @Test(timeout = 60000)
    public void moveImagesToAFolderItCreates() throws Exception {
        // the clone's images: its title in titles.zip (reported before the icons) and an icon
        Files.copy(DIR.resolve("icons/astrorun.png"), DIR.resolve("icons/astrorun2.png"));
        // The clone's icon was copied from astrorun's just before, so the clone has both an icon
        // and a title to move.
        select("astrorun2");
        RomDialog d = open("dest3");
        choose(d, "move-sel");
        Gui.run(() -> {
            Gui.button(d.getContentPane(), "Move images as well as ROMS").doClick();
            field(d, 2).setText("imgs2");
        });
        byte[] title = title("titles.zip");
        // The future completes with the text of the dialog it answered, and that text is checked
        // once the click is done.
        CompletableFuture<Object> create = Gui.answer("Yes");
        click(d, "OK");
        assertEquals("Image target directory does not exist.  Do you wish to create it?", create.get());
        assertTrue(has("dest3/astrorun2.zip") && has("imgs2/icons/astrorun2.png") && !has("icons/astrorun2.png"));
        assertArrayEquals(title, title("imgs2/titles.zip"));
        // Moving the title removes the entry from the source titles.zip; the archive itself stays,
        // which is why the result is null rather than an exception.
        assertEquals(null, title("titles.zip"));

        // a new title in the source; overwrite is off, so the moved archive stays
        zip(DIR.resolve("titles.zip"), "astrorun2.png", "new".getBytes());
        // Overwrite is off on this second run, so the destination keeps the older title and the
        // source keeps the new one.
        click(d, "OK");
        assertArrayEquals(title, title("imgs2/titles.zip"));
        assertArrayEquals("new".getBytes(), title("titles.zip"));
    }

    @Test(timeout = 60000)
    public void parentsOfClonesAndAMissingSourceFolder() throws Exception {
        // words are matched one by one: "2)" is in the clone's description alone
        search("2)");
        RomDialog d = open("dest2");
        click(d, "OK");
        // The first run copies only the clone and not its parent.
        assertTrue(has("dest2/astrorun2.zip") && !has("dest2/astrorun.zip"));
        click(d, "Include parents of clones");
        // The second run finds astrorun2 already in the destination and reports it, and that
        // report is answered OK.
        Gui.answer("OK"); // astrorun2 is there already
        click(d, "OK");
        assertTrue(has("dest2/astrorun.zip"));

        // Field 0 is the ROM source folder; pointing it at a missing folder produces the message
        // checked below.
        Gui.run(() -> field(d, 0).setText("nothere"));
        CompletableFuture<Object> message = Gui.answer("OK");
        click(d, "OK");
        assertEquals("The specified ROM path does not exist", message.get());
    }
}
