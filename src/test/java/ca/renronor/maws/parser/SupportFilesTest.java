/*
 * Feeds each support-file parser hand-written input against the sample machines and checks both
 * the fields set on Machine objects and the summary the parser prints. The class setup installs
 * the samples, deletes every support file and calls DataAccess so the machines load without
 * support data. Each test then writes its own file under the sample folder and runs one parser
 * through load, which swaps System.out for a buffer to capture the summary and restores it even if
 * the parser throws. The inputs mix valid lines with comments, unknown machines and malformed
 * lines to show which ones are skipped.
 */
package ca.renronor.maws.parser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.renronor.mame.model.ControlDetail;
import ca.renronor.mame.model.Input;
import ca.renronor.mame.model.Machine;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SampleData;

/** Each support-file parser's format: what it takes and which odd lines it skips. */
public class SupportFilesTest {
    /** The sample mame.xml alone, so the machines start without support data. */
    @BeforeClass
    public static void loadMameXmlOnly() throws Exception {
        SampleData.install();
        for (String f : "nplayers.ini hiscore.dat controls.ini Colors.ini arcade.ini mess.ini history.dat mameinfo.dat cheat.7z catver.ini mawler-tags.ini".split(" "))
            Files.delete(SampleData.DIR.resolve(f));
        // The call is made for its effect: the machines load here, after the deletions, with the
        // support files gone.
        DataAccess.da.numMachines();
    }

    /**
     * This interface lets method references that throw checked exceptions be passed to load.
     */
    interface Loader {
        void load(String file) throws Exception;
    }

    /** Writes text (if any) to file, runs the loader on it and returns what it printed. */
    private static String load(String file, String text, Loader loader) throws Exception {
        // A null text runs the parser on a file that already exists, as the 7z test does.
        if (text != null)
            Files.writeString(SampleData.DIR.resolve(file), text);
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on so that everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            loader.load(file);
        } finally {
            // Restoring System.out in finally keeps a failing parser from leaving later output
            // captured.
            System.setOut(old);
        }
        return buf.toString();
    }

    private static Machine m(String name) {
        return DataAccess.da.getMachine(name);
    }

    @Test
    public void nplayersHiscoreAndFolderIni() throws Exception {
        String out = load("np.ini", ";; c\n[NPlayers]\nmechtab=4P sim / 2P alt\nsbios=2P\nz80=Weird\nastrorun=Pinball\nno equals\nnosuch=1P\ncyberq=3P / 2P alt\n",
                TextFiles::loadNPlayers);
        assertTrue(out, out.contains("Processed 3 games, 3 failed, 2 games, 1 non-games"));
        // "4P sim / 2P alt" gives 4 simultaneous and 2 alternating players.
        assertEquals("4/2", m("mechtab").getMaxSimPlrs() + "/" + m("mechtab").getMaxAltPlrs());
        // An unrecognised value such as Pinball leaves the counts at 0/0.
        assertEquals("0/0", m("astrorun").getMaxSimPlrs() + "/" + m("astrorun").getMaxAltPlrs());
        // The comment after the "mechtab:" header is tolerated; "sbios:a:b" does not mark support,
        // and nosuch is not a machine.
        out = load("hs.dat", "; c\nmechtab:  ; note\n0,4c00,40,00,00\nsbios:a:b\nnosuch:\n", TextFiles::loadHiscoreDat);
        assertTrue(out, out.contains("Processed 1 games"));
        assertTrue(m("mechtab").isHiscoreDatSupport());
        assertFalse(m("sbios").isHiscoreDatSupport());
        out = load("m.ini", "[FOLDER_SETTINGS]\nmechtab\n\n[ROOT_FOLDER]\nsbios\nnosuch\n",
                f -> TextFiles.loadArcadeMessIni(f, Machine.SubsystemEnum.mess));
        // Only entries under ROOT_FOLDER are applied, so sbios becomes mess and mechtab, listed
        // under FOLDER_SETTINGS, stays unknown.
        assertTrue(out, out.contains("Processed 1 games of 2 entries"));
        assertEquals(Machine.SubsystemEnum.mess, m("sbios").getSubsystem());
        assertEquals(Machine.SubsystemEnum.unknown, m("mechtab").getSubsystem());
    }

    @Test
    public void controlsThenColorsIni() throws Exception {
        // For the duplicate P1_BUTTON1 key the first value wins. Text from ";;" onward is dropped,
        // while a single ";" stays in the value.
        String out = load("c.ini", ";; c\n[mechtab]\nP1_BUTTON1=Flip ;x ;; note\nP1_BUTTON1=Again\ngameName=Mech\nno equals\n"
                + "miscDetails=Tilt it\n[nosuch]\nP1_BUTTON2=Lost\n[z80]\nP1_BUTTON1=No input\n", TextFiles::loadControlsIni);
        assertTrue(out, out.contains("Processed 3 games"));
        load("col.ini", "[mechtab]\nP1_BUTTON1=Red\nP1_BUTTON2=Blue\n", TextFiles::loadColorIni);
        Input in = m("mechtab").getInput();
        // The colours file adds P1_BUTTON2 after the existing P1_BUTTON1, with a null function
        // because controls.ini never named it.
        assertEquals(asList("P1_BUTTON1", "P1_BUTTON2"), new ArrayList<>(in.getControlDetails().keySet()));
        ControlDetail b1 = in.getControlDetail("P1_BUTTON1"), b2 = in.getControlDetail("P1_BUTTON2");
        assertEquals("Flip ;x Red", b1.getFunction() + " " + b1.getColour());
        assertEquals("null Blue", b2.getFunction() + " " + b2.getColour());
        assertEquals("Tilt it", m("mechtab").getMiscControlsDetails());
    }

    @Test
    public void playerControlKeys() {
        control("P1_JOYSTICK_UP", "1 joystick null 0 up");
        control("P2_BUTTON3", "2 button null 3 null");
        control("P1_JOYSTICKLEFT_LEFT", "1 joystick left 0 left");
        control("P1_TRACKBALL_X", "1 trackball null 0 x");
        control("P1_AD_STICK_Y", "1 ad_stick null 0 y");
        control("P3_PADDLE_V", "3 paddle null 0 null");
        for (String key : new String[] { "gameName", "numPlayers", "P1NumButtons", "P1Controls", "miscDetails", "P1_WHEEL" })
            assertNull(key, PlayerControl.parse(key));
    }

    private static void control(String key, String expected) {
        ControlDetail c = PlayerControl.parse(key);
        assertEquals(key, c.getBaseName());
        // The parsed key reads as player number, type, side, count and axis; for example,
        // P2_BUTTON3 gives player 2 with count 3.
        assertEquals(key, expected, c.getPlayerNum() + " " + c.getType() + " " + c.getSide() + " " + c.getCount() + " " + c.getAxis());
    }

    @Test
    public void historyDat() throws Exception {
        // The ",,z80," list shares one history between sbios and z80, skipping its empty names,
        // and the "$info=x" line inside that body stays part of the text. The later $drv block
        // leaves mechtab's history unchanged, and the "$other" header gives mechtab no info.
        String out = load("h.dat", "$info=mechtab\n$bio\nbefore the first end\n$end\n"
                + "$info=sbios,,z80,\n$bio\n$info=x\nBody\n$end\n"
                + "$info=mechtab\n$drv\ndriver text\n$end\n"
                + "$info=cyberq\n$mame\nInfo\n$end\n"
                + "$other=mechtab\n$mame\nOther\n$end\n", History::parseHistoryDat);
        assertTrue(out, out.contains("Loaded info for 3 games"));
        assertEquals("$info=x\nBody\n", m("sbios").getHistory());
        assertEquals("$info=x\nBody\n", m("z80").getHistory());
        assertEquals("Info\n", m("cyberq").getInfo());
        assertEquals("before the first end\n", m("mechtab").getHistory());
        assertNull(m("mechtab").getInfo());
    }

    @Test
    public void catverIni() throws Exception {
        // FOLDER_SETTINGS lines and the ";" line are skipped. "Maze / Collect / Big" splits at the
        // first " / ", "Puzzle /" gives a null category, the ROOT_FOLDER entry is still read, and
        // the VerAdded value is trimmed.
        String out = load("cv.ini", "[FOLDER_SETTINGS]\nmechtab=Before / Section\n[Category]\n;sbios=Comment\nsbios=Sports\n"
                + "z80=Maze / Collect / Big\ncyberq=Puzzle /\nno equals\nnosuch=Foo / Bar\n[ROOT_FOLDER]\nastrorun=Ball / Paddle\n"
                + "[VerAdded]\nsbios= .100 \n", Catver::parse);
        assertTrue(out, out.contains("Loaded 4 genre/category details into games, 1 version-added entries"));
        assertNull(m("mechtab").getGenre());
        assertEquals("Sports null .100", m("sbios").getGenre() + " " + m("sbios").getCategory() + " " + m("sbios").getVersionAdded());
        assertEquals("Maze|Collect / Big", m("z80").getGenre() + "|" + m("z80").getCategory());
        assertEquals("Puzzle null", m("cyberq").getGenre() + " " + m("cyberq").getCategory());
        assertEquals("Ball Paddle", m("astrorun").getGenre() + " " + m("astrorun").getCategory());
    }

    @Test
    public void userTags() throws Exception {
        Object[] result = new Object[1];
        // mechtab comes before any header and gets no tag; nosuch is not a machine.
        load("mawler-tags.ini", "mechtab\n[Fav]\nsbios\nnosuch\n[Other]\nz80\n", f -> result[0] = UserTags.loadTags());
        // Each bracketed list is replaced by 1, so this assertion checks only the tag names in the
        // result map, not the machines under them.
        assertEquals("{Fav=1, Other=1}", result[0].toString().replaceAll("\\[[^]]*]", "1"));
        assertEquals(asList("Fav"), m("sbios").getTags());
        assertEquals(asList("Other"), m("z80").getTags());
        assertEquals(asList(), m("mechtab").getTags());
    }

    @Test
    public void cheat7z() throws Exception {
        try (SevenZOutputFile z = new SevenZOutputFile(new File("odd.7z"))) {
            // In mechtab.xml, the self-closing Plain cheat, the blank description and the spaced
            // "desc =" cheat are left out. The entry named sbios, which has no .xml suffix, still
            // gives sbios a cheat.
            String[][] entries = { { "mechtab.xml", "<mamecheat>\n  <cheat desc=\"Plain\"/>\n  <cheat desc=\"  \">\n  </cheat>\n"
                    + "  <cheat  desc = \"Spaced\">\n  </cheat>\n"
                    + "  <cheat desc=\"Range\">\n    <parameter min=\"0\" max=\"9\" step=\"3\"/>\n  </cheat>\n"
                    + "  <cheat desc=\"List\">\n    <parameter>\n      <item value=\"0x00\">Off</item>\n"
                    + "      <item value=\"0x01\">On</item>\n    </parameter>\n    <script state=\"run\">\n  </cheat>\n"
                    + "  <cheat desc=\"None\">\n    <script state=\"run\">\n  </cheat>\n</mamecheat>\n" },
                    { "nosuch.xml", "<cheat desc=\"Lost\">\n" }, { "sbios", "<cheat desc=\"Bios\">\n" } };
            for (String[] e : entries) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(e[0]);
                z.putArchiveEntry(entry);
                z.write(e[1].getBytes());
                z.closeArchiveEntry();
            }
        }
        String out = load("odd.7z", null, Cheat::loadCheatCodes);
        assertTrue(out, out.contains("2 files had cheat codes, 1 files had none"));
        List<ca.renronor.mame.model.Cheat> cheats = m("mechtab").getCheats();
        // Only the last three cheats of mechtab.xml are kept, in file order.
        assertEquals("[Range, List, None]", cheats.stream().map(c -> c.getDesc()).toList().toString());
        ca.renronor.mame.model.Cheat.Parameter range = cheats.get(0).getParameter();
        // The Range parameter is read from its min, max and step attributes.
        assertEquals("0 9 3", range.getMin() + " " + range.getMax() + " " + range.getStep());
        assertEquals(asList("Off", "On"), cheats.get(1).getParameter().getItems());
        assertNull(cheats.get(2).getParameter());
        assertEquals("Bios", m("sbios").getCheats().get(0).getDesc());
    }
}
