package ca.renronor.maws.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JSplitPane;

import org.junit.Test;

/** The main window opens on the sample data with its toolbar and search panel. */
public class StartTest {
    @Test
    public void mainWindowOpensOnSampleData() throws Exception {
        Maws2 frame = Gui.start();
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("[mame.xml: 0.200 (sample)]"));
        assertNotNull(Gui.button(frame.getContentPane(), "Custom"));
        JSplitPane split = Gui.find(frame.getContentPane(), JSplitPane.class, s -> true);
        assertTrue(split.getLeftComponent() instanceof DeluxeSearchPanel);
    }
}
