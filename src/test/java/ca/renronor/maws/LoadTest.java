/*
 * Each test shares one load: setup installs the sample into the working directory, moves
 * catver.ini into an ini folder, records that path in the config, then touches DataAccess.da. The
 * tests read machines through DataAccess.da.getMachine and the lists through
 * DataAccess.getFieldValues. savedDatabaseLoadsInFreshJvm writes the database and runs Restart in
 * a child JVM, comparing its printed line with the names this JVM sees. developerMainsPrintCounts
 * copies catver.ini back to the root, then captures what the TextFiles and Catver mains print.
 */
package ca.renronor.maws;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.renronor.mame.model.Cheat;
import ca.renronor.mame.model.Chip;
import ca.renronor.mame.model.ControlDetail;
import ca.renronor.mame.model.Dipvalue;
import ca.renronor.mame.model.Display;
import ca.renronor.mame.model.Driver;
import ca.renronor.mame.model.Input;
import ca.renronor.mame.model.Machine;
import ca.renronor.mame.model.Rom;
import ca.renronor.maws.gui.config.FileConfig;
import ca.renronor.maws.parser.Catver;
import ca.renronor.maws.parser.TextFiles;

/** The sample loads through DataAccess, the saved database restarts, and the developer mains run. */
public class LoadTest {
    @BeforeClass
    public static void load() throws Exception {
        SampleData.install();
        // catver.ini elsewhere, its path kept as Settings > Input Files keeps it
        Files.createDirectory(SampleData.DIR.resolve("ini"));
        // install has just emptied the working directory, so neither the ini folder nor the moved
        // file exists yet and neither call fails on an existing target.
        Files.move(SampleData.DIR.resolve("catver.ini"), SampleData.DIR.resolve("ini/catver.ini"));
        // This comes after install, whose Config.loadConfig call has already run.
        Config.setConfig(FileConfig.SECTION, "catver.ini", "ini/catver.ini");
        // The count is discarded; the call only reaches DataAccess.da before any test runs.
        DataAccess.da.numMachines();
    }

    private static Machine m(String name) {
        return DataAccess.da.getMachine(name);
    }

    private static List<Object> values(String path) {
        // The array is wrapped so that assertEquals compares it element by element with an
        // expected list.
        return asList(DataAccess.getFieldValues(path));
    }

    @Test
    public void mameXmlReachesMachines() {
        assertEquals(6, DataAccess.da.numMachines());
        Machine a = m("astrorun");
        // Joining three fields with '|' puts all three in a single failure message.
        assertEquals("Astro Runner (set 1)|1982|Sample Soft", a.getDescription() + "|" + a.getYear() + "|" + a.getManufacturer());
        assertEquals(3072000, a.getChip(0).getClock());
        assertEquals(Chip.TypeEnum.audio, a.getChip(1).getType());
        // A Java name cannot start with a digit, so the constant for a rotation of 90 begins with
        // an underscore.
        assertEquals(Display.RotateEnum._90, a.getDisplay(0).getRotate());
        assertEquals(Rom.StatusEnum.baddump, a.getRom(1).getStatus());
        assertEquals(1, a.getDeviceRefs().size());
        // findFirst().get() throws if no value is marked as the default, which fails the test.
        Dipvalue lives = a.getDipswitch(0).getDipvalues().stream()
                .filter(v -> v.getDefault() == Dipvalue.DefaultEnum.yes).findFirst().get();
        assertEquals("3", lives.getName());
        Input in = a.getInput();
        assertEquals(Input.ServiceEnum.yes, in.getService());
        assertEquals("2 joy 4", in.getPlayers() + " " + in.getControl(1).getType() + " " + in.getControl(1).getWays());
        Machine clone = m("astrorun2");
        assertEquals("astrorun astrorun", clone.getCloneof() + " " + clone.getRomof());
        assertEquals(Driver.StatusEnum.imperfect, clone.getDriver().getStatus());
        assertEquals(Machine.IsbiosEnum.yes, m("sbios").getIsbios());
        assertEquals(Machine.RunnableEnum.no, m("z80").getRunnable());
    }

    @Test
    public void supportFilesReachMachines() {
        Machine a = m("astrorun"), cq = m("cyberq");
        assertEquals(2, a.getMaxAltPlrs());
        assertEquals(2, cq.getMaxSimPlrs());
        assertTrue(a.isHiscoreDatSupport());
        assertFalse(cq.isHiscoreDatSupport());
        // The key has the form PlayerControl.parse reads: player 1, a button, count 1.
        ControlDetail fire = a.getInput().getControlDetail("P1_BUTTON1");
        assertEquals("Fire Red", fire.getFunction() + " " + fire.getColour());
        assertTrue(a.getMiscControlsDetails().startsWith("The cocktail cabinet"));
        assertEquals(Machine.SubsystemEnum.arcade, a.getSubsystem());
        assertEquals(Machine.SubsystemEnum.mess, m("mechtab").getSubsystem());
        assertTrue(m("astrorun2").getHistory().contains("Fly a small ship"));
        assertTrue(cq.getInfo().contains("Hard disk image added."));
        List<Cheat> cheats = a.getCheats();
        assertEquals(3, cheats.size());
        assertEquals(8, cheats.get(1).getParameter().getMax());
        assertEquals(asList("Normal", "Fast"), cheats.get(2).getParameter().getItems());
        // the side panel's lists
        assertEquals(asList("Electromechanical", "Maze", "Shooter", "System"), values("genre"));
        assertEquals(asList("BIOS", "Collect * Mature *", "Device", "Flying Vertical", "Tabletop"), values("category"));
        // The order is string order, in which ".37b5" follows ".190" because '3' sorts after '1'.
        assertEquals(asList(".150", ".190", ".37b5"), values("versionAdded"));
        assertEquals(asList(1, 2), values("input.players"));
        assertEquals(asList(0, 1, 2), values("maxSimPlrs"));
        assertEquals(asList("Favourites"), values("tag"));
    }

    @Test
    public void savedDatabaseLoadsInFreshJvm() throws Exception {
        DataAccess.serialize();
        // The child uses this JVM's java.home and classpath and runs headless; stderr is merged,
        // so messages from either stream end up in out.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Restart.class.getName()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // Passing out as the message shows the child's output if it fails.
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("MAWLER-save.db: Loaded user saved database containing 6 games"));
        // values("name") runs in this JVM, so the child's printed name list must equal the one
        // loaded here.
        assertTrue(out, out.contains("shooters 2 machines " + values("name") + " cheats 3"));
    }

    /** The restart: a Genre search as the side panel builds it, right after loading the saved database. */
    public static class Restart {
        public static void main(String[] args) {
            // The child shares only files on disk with the test, so it loads the config before
            // searching.
            Config.loadConfig();
            ArrayList<Searchable> c = new ArrayList<>();
            c.add(new ValueSearchable("genre", "Shooter"));
            // One genre criterion under and; r.data holds one row per matching machine.
            SearchResult r = DataAccess.da.search(new SearchRequest(new Criteria(SearchRequest.Combiner.and, c)));
            System.out.println("shooters " + r.data.length + " machines " + values("name")
                    + " cheats " + m("astrorun").getCheats().size());
        }
    }

    @Test
    public void developerMainsPrintCounts() throws Exception {
        // Puts a copy back at the root, where catver.ini lay before setup moved it;
        // REPLACE_EXISTING lets the copy overwrite a file already there.
        Files.copy(SampleData.DIR.resolve("ini/catver.ini"), SampleData.DIR.resolve("catver.ini"), StandardCopyOption.REPLACE_EXISTING);
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Auto-flushing, so each line reaches buf; the finally block restores System.out even if a
        // main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            TextFiles.main(new String[0]);
            Catver.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        assertTrue(out, out.contains("controls.ini: Processed 2 games"));
        assertTrue(out, out.contains("Colors.ini: Processed 2 games"));
        assertTrue(out, out.contains("Catver.ini: Loaded 6 genre/category details into games, 6 version-added entries"));
    }
}
