/*
 * Opens each sample machine's detail screen the way the program's links do, through
 * Maws2.frame.showSet, and checks what each panel inside it shows. show posts the request, and
 * shown waits for the event queue, lays the frame out and finds the DetailScreen, so checks read a
 * laid-out screen. The helpers all, texts and panel walk the component tree depth-first through
 * Gui.find. EXPECT holds per-set counts in the same order as SETS. Tests that change Config
 * entries restore them in finally, so the next test sees the usual settings.
 */
package ca.renronor.maws.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.renronor.maws.Config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/** The detail screen, opened through the frame as the program's links open it. */
public class DetailScreenTest {
    /**
     * Indexed together with EXPECT: row i belongs to SETS[i], so astrorun expects 2 pictures, 2
     * sample buttons, 3 ROM rows and history shown.
     */
    static final String[] SETS = {"astrorun", "astrorun2", "sbios", "cyberq", "z80", "mechtab"};
    /** Per set: pictures (snap, icon column), sample play buttons, ROM rows, history / info shown. */
    static final int[][] EXPECT = {{2, 2, 3, 1}, {0, 2, 2, 1}, {0, 0, 2, 0}, {1, 0, 2, 1}, {0, 0, 0, 0}, {0, 0, 1, 0}};

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class; tests reach the frame through the static Maws2.frame.
        Gui.start();
    }

    static DetailScreen show(String name) throws Exception {
        Gui.run(() -> Maws2.frame.showSet(name));
        return shown();
    }

    static DetailScreen shown() throws Exception {
        Gui.idle();
        return Gui.onEdt(() -> {
            // Validated so the freshly swapped-in screen is laid out and its components have
            // sizes, which the width and height checks in panelsShowTheMachineData rely on.
            Maws2.frame.validate();
            return Gui.find(Maws2.frame.getContentPane(), DetailScreen.class, d -> true);
        });
    }

    /** Every component of the type under root that passes the test. */
    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // Gui.find stops at the first component its test accepts; this test records each match and
        // then returns false, because add returns true, so the walk visits every component and
        // collects all matches in depth-first order.
        Gui.find(root, type, c -> test.test(c) && !found.add(c));
        return found;
    }

    static List<String> texts(Container root) {
        List<String> t = new ArrayList<>();
        // The predicate is used only for its side effect: t.add always returns true, so every
        // label's text, null included, is collected.
        all(root, JLabel.class, l -> t.add(l.getText()));
        return t;
    }

    static <T extends Container> T panel(Container root, Class<T> type) {
        // The first component of that class under root, or null.
        return Gui.find(root, type, p -> true);
    }

    @Test
    public void eachSampleMachineOpensWithItsOwnData() throws Exception {
        for (int i = 0; i < SETS.length; i++) {
            String name = SETS[i];
            DetailScreen ds = show(name);
            assertTrue(name, texts(panel(ds, GamePanel.class)).contains(name));
            // Counts the labels holding an icon in the picture panel: the shown picture plus any
            // in the icon column.
            int pictures = all(panel(ds, ImgScrollPanel.class), JLabel.class, l -> l.getIcon() != null).size();
            // Only astrorun, index 0, is expected to have an enabled video Play button.
            assertEquals(name, EXPECT[i][0], pictures);
            // the video's Play only where video/<name>.mp4 exists
            assertEquals(name, i == 0, Gui.button(panel(ds, GamePanel.class), "Play").isEnabled());
            // sample buttons where samples/<name>.zip (or the parent's) is beside the emulator
            int samples = all(panel(ds, SoundPanel.class), AbstractButton.class, b -> "Play".equals(b.getText())).size();
            assertEquals(name, EXPECT[i][1], samples);
            // The DataPanel table's rows are the set's ROMs.
            assertEquals(name, EXPECT[i][2], Gui.find(panel(ds, DataPanel.class), JTable.class, t -> true).getRowCount());
            // A row whose history/info flag is 0 must show the placeholder sentence, and the
            // others must not.
            assertEquals(name, EXPECT[i][3] == 0,
                    texts(panel(ds, AdditionalPanel.class)).contains("There is no history or info loaded for this title."));
        }
        // cyberq's game panel shows its description, maker, year, status, source file and genre,
        // the genre split into "Maze" and its category part.
        List<String> game = texts(panel(show("cyberq"), GamePanel.class));
        assertTrue(game.toString(), game.containsAll(Arrays.asList("Cyber Quest", "Sample Systems", "1991",
                "Maze", "Collect * Mature *", "preliminary", "sbios.cpp")));
    }

    @Test
    public void bareEmulatorNameFindsTheSamplesInTheWorkingFolder() throws Exception {
        // Play starts a bare name (an emulator on the PATH) in the working folder, where samples/ is
        Config.setConfig("mame-paths", "exe", "mame");
        try {
            DetailScreen ds = show("astrorun");
            // Same count as EXPECT gives for astrorun, though the emulator setting has no folder.
            assertEquals(2, all(panel(ds, SoundPanel.class), AbstractButton.class, b -> "Play".equals(b.getText())).size());
        } finally {
            Config.setConfig("mame-paths", "exe", "./mame");
        }
    }

    @Test
    public void zippedJpgShowsUnderItsType() throws Exception {
        // a titles archive holding astrorun.jpg: Next shows it
        File zip = new File("titles.zip");
        // A zip in the working folder holding an 8x8 black JPEG named after the set.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("astrorun.jpg"));
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // Points the titles picture type at the zip; the finally block removes the entry and
        // deletes the file.
        Config.setConfig("image-src", "titles", zip.getPath());
        try {
            ImgScrollPanel images = panel(show("astrorun"), ImgScrollPanel.class);
            // Next steps to the following picture type, whose label should read "titles".
            Gui.run(() -> Gui.button(images, "Next").doClick());
            assertTrue(texts(images).toString(), texts(images).contains("titles"));
        } finally {
            Config.remove("image-src", "titles");
            zip.delete();
        }
    }

    @Test
    public void panelsShowTheMachineData() throws Exception {
        DetailScreen ds = show("astrorun");
        // Orientation, resolution and refresh rate of astrorun's screen.
        assertTrue(texts(panel(ds, DisplayPanel.class)).containsAll(Arrays.asList("vertical", "224x256", "60.606061")));
        List<String> hw = texts(panel(ds, HardwarePanel.class));
        assertTrue(hw.toString(), hw.containsAll(Arrays.asList("Zilog Z80 @ 3.072MHz", "AY-3-8910A PSG @ 1.789772MHz")));
        // The hardware panel lists chips with clocks, but no Speaker entry.
        assertTrue(hw.toString(), !hw.toString().contains("Speaker"));

        ControlsPanel controls = panel(ds, ControlsPanel.class);
        JTable table = Gui.find(controls, JTable.class, t -> true);
        List<Object> cells = new ArrayList<>();
        // Collects the first three columns of every row, so the check does not depend on which
        // column holds the button or color.
        for (int r = 0; r < table.getRowCount(); r++)
            for (int c = 0; c < 3; c++)
                cells.add(table.getValueAt(r, c));
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("Fire", "Red", "Move Up", "Black")));
        JTextArea misc = Gui.find(controls, JTextArea.class, t -> true);
        assertTrue(misc.getText().startsWith("The cocktail cabinet"));
        // wrapped at the panel's width: the text asks for no width of its own
        assertTrue(controls.getPreferredSize().width < misc.getParent().getX() + misc.getWidth());
        // At least two text lines high, which shows the text wrapped instead of running on one
        // line.
        assertTrue(misc.getHeight() >= 2 * misc.getFontMetrics(misc.getFont()).getHeight());

        CheatPanel cheats = panel(ds, CheatPanel.class);
        // A cheat name and the label for its value range.
        assertTrue(texts(cheats).containsAll(Arrays.asList("Infinite Lives", "Min: 1, Max: 8, Step: 1")));
        JComboBox<?> items = Gui.find(cheats, JComboBox.class, b -> true);
        // Item 1 of the cheat's choice combo.
        assertEquals("Fast", items.getItemAt(1));

        // Each dip switch label must be magenta exactly when its text is "3" or "Upright", and
        // another color otherwise.
        List<JLabel> dips = all(panel(ds, DipswitchPanel.class), JLabel.class, l -> true);
        for (JLabel l : dips)
            assertEquals(l.getText(), l.getText().equals("3") || l.getText().equals("Upright"),
                    l.getForeground().equals(Color.magenta));

        // Play paints the video's frames
        Gui.run(() -> Gui.button(panel(ds, GamePanel.class), "Play").doClick());
        // The video player only exists after Play, so it is looked up afterwards on the event
        // thread.
        VideoPlayer player = Gui.onEdt(() -> panel(ds, VideoPlayer.class));
        // Polls every 100 ms for up to 10 seconds until a frame shows.
        long end = System.currentTimeMillis() + 10000;
        while (!painted(player)) {
            assertTrue("no video frame", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static boolean painted(Component c) throws Exception {
        // A transparent ARGB image starts with every pixel 0, so any non-zero pixel means the
        // component painted something there.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_ARGB);
        Gui.run(() -> c.paint(img.getGraphics()));
        // Samples every fourth pixel of the middle row, y = 120, which is 80 checks.
        for (int x = 0; x < 320; x += 4)
            if (img.getRGB(x, 120) != 0)
                return true;
        return false;
    }

    @Test
    public void romTableFlagsBadDumpsAndOpensAnotherSet() throws Exception {
        JTable roms = Gui.find(panel(show("astrorun"), DataPanel.class), JTable.class, t -> true);
        // Column 4 holds the dump status: empty for a good dump, then baddump and nodump.
        assertEquals("", roms.getValueAt(0, 4).toString());
        assertEquals("baddump", roms.getValueAt(1, 4).toString());
        assertEquals("nodump", roms.getValueAt(2, 4).toString());

        JTable clone = Gui.find(panel(show("astrorun2"), DataPanel.class), JTable.class, t -> true);
        // Column 3 of a clone's first ROM names the set it comes from, here the parent.
        assertEquals("astrorun", clone.getValueAt(0, 3));
        // the parent's ROM in blue, the clone's own in black
        assertEquals(new Color(45, 45, 190), Gui.onEdt(() -> clone.prepareRenderer(clone.getCellRenderer(0, 0), 0, 0).getForeground()));
        assertEquals(Color.black, Gui.onEdt(() -> clone.prepareRenderer(clone.getCellRenderer(1, 0), 1, 0).getForeground()));
        Rectangle r = clone.getCellRect(0, 0, true);
        // A press with click count 2 inside the parent's ROM row opens that set.
        Gui.run(() -> clone.dispatchEvent(new MouseEvent(clone, MouseEvent.MOUSE_PRESSED, 0, 0,
                r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1)));
        // shown waits and finds the detail screen again, now for astrorun.
        assertTrue(texts(panel(shown(), GamePanel.class)).contains("astrorun"));
    }

    @Test
    public void historyLinksOpenTheGameAndSearch() throws Exception {
        // The "Cyber Quest" link in astrorun's history opens cyberq's detail screen.
        click(show("astrorun"), "Cyber Quest");
        assertTrue(texts(panel(shown(), GamePanel.class)).contains("cyberq"));
        // two sets match "Astro Runner": the link searches descriptions
        click(shown(), "Astro Runner");
        Gui.idle();
        // The link's search replaced the detail screen with a result screen.
        SearchResultScreen result = Gui.find(Maws2.frame.getContentPane(), SearchResultScreen.class, s -> true);
        assertEquals(2, result.getSearchResult().data.length);
    }

    /** Clicks the link text in the history / info panel as a user does. */
    static void click(DetailScreen ds, String link) throws Exception {
        Gui.run(() -> {
            for (JEditorPane pane : all(panel(ds, AdditionalPanel.class), JEditorPane.class, p -> true)) {
                try {
                    // The pane's whole document text, searched for the link's first occurrence.
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    int at = text.indexOf(link);
                    if (at >= 0) {
                        // Two characters into the link, so the click lands inside its text, not on
                        // the edge before it; the click goes 1 pixel right and at half the line's
                        // height.
                        Rectangle r = pane.modelToView2D(at + 2).getBounds();
                        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0,
                                r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
                        // Stops at the first pane holding the link text.
                        return;
                    }
                } catch (Exception e) {
                    // A bad text position becomes an assertion failure instead of a checked
                    // exception the Runnable cannot throw.
                    throw new AssertionError(e);
                }
            }
            // Reached only when no history or info pane holds the link text.
            throw new AssertionError("no link " + link);
        });
    }
}
