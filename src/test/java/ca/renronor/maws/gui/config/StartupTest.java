/*
 * Runs the program's first start in a child JVM inside a fresh temporary folder that has no
 * mame.xml, so the start-up dialog appears and the outcome shows up in the child's exit code and
 * printed output. Child queues its answers before calling the program's main. The run helper
 * builds the java command from the current JVM, waits up to 90 seconds, and asserts the exit code,
 * using the output as the failure message. The tests cover Cancel, OK with no file, and OK on the
 * sample mame.xml, whose path must then be saved.
 */
package ca.renronor.maws.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ca.renronor.maws.SampleData;
import ca.renronor.maws.gui.Gui;
import ca.renronor.maws.gui.Maws2;

/** The first start without mame.xml, in a child JVM on an empty folder. */
public class StartupTest {

    /** The child's main: presses args[0] in the start-up dialog (after setting mame.xml to args[1]). */
    public static class Child {
        public static void main(String[] args) throws Exception {
            // Whichever message dialog comes first is answered OK, and its text is printed so the
            // parent can find it in out.txt.
            Gui.answer("OK").thenAccept(System.out::println);
            // The helper thread is started before main so that it is already waiting when the
            // start-up dialog appears.
            new Thread(() -> {
                try {
                    JDialog d = Gui.dialog();
                    SwingUtilities.invokeLater(() -> {
                        if (args.length > 1)
                            Gui.find(d.getContentPane(), JTextField.class, f -> f.getText().equals("mame.xml")).setText(args[1]);
                        Gui.button(d.getContentPane(), args[0]).doClick();
                    });
                } catch (InterruptedException e) {
                    // ended
                }
            }).start();
            Maws2.main(args);
            // The title is printed so the parent can check which data set was loaded.
            System.out.println(Maws2.frame.getTitle());
            // on the event thread, so a window-size save there is not cut off mid-write
            SwingUtilities.invokeAndWait(() -> System.exit(0));
        }
    }

    /** Runs the child in a new empty folder; checks its exit code and gives the folder. */
    static Path run(int code, String... args) throws Exception {
        // Each run gets a new, empty folder inside the sample folder.
        Path dir = Files.createTempDirectory(SampleData.DIR, "start");
        // The child uses the same java binary and classpath as the test JVM.
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Child.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into out.txt so printed messages and stack traces land in one
        // file.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        // waitFor returns false on timeout, and the child is then killed so it does not linger.
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("no exit");
        }
        assertEquals(out(dir), code, p.exitValue());
        return dir;
    }

    static String out(Path dir) throws Exception {
        return new String(Files.readAllBytes(dir.resolve("out.txt")));
    }

    @Test
    public void cancelExitsWith9AndNoFileGivesTheMessageAndExits1() throws Exception {
        // Cancel in the start-up dialog must end the child with exit code 9.
        run(9, "Cancel");
        assertTrue(out(run(1, "OK")).contains("No mame.xml found"));
    }

    @Test
    public void pointingAtTheSampleMameXmlLoadsTheProgram() throws Exception {
        // The path is made absolute because the child runs in another folder.
        String xml = Paths.get(System.getProperty("sample.dir"), "mame.xml").toAbsolutePath().toString();
        Path dir = run(0, "OK", xml);
        assertTrue(out(dir).contains("[mame.xml: 0.200 (sample)]"));
        Properties saved = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("MAWLER.properties"))) {
            saved.load(r);
        }
        assertEquals(xml, saved.getProperty("file.mame.xml"));
    }
}
