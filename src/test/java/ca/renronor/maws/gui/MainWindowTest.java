/*
 * Checks the shared main frame's side panel searches, the result table and the back, forward,
 * previous, next and random navigation. Before each test, simple selects the Simple style in the
 * toolbar combo, which rebuilds the side panel, so choices and text from the previous test are
 * gone. Components are found by text, name or type under the split pane's left side, the side
 * panel, or its right side, which holds either the result table or the detail screen. Buttons are
 * pressed through their text with click.
 */
package ca.renronor.maws.gui;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.renronor.maws.ConfigHelper;

/** The side panel's searches, the results table and the navigation. */
public class MainWindowTest {
    static Maws2 f;
    static JSplitPane split;

    @BeforeClass
    public static void start() throws Exception {
        f = Gui.start();
        // The first split pane in the frame; its left and right components change as screens are
        // swapped, so they are read again each time.
        split = Gui.find(f.getContentPane(), JSplitPane.class, s -> true);
    }

    /** A fresh side panel: picking a style in the toolbar combo rebuilds it. */
    @Before
    public void simple() throws Exception {
        style("Simple");
    }

    static void style(String name) throws Exception {
        // The style combo is the one whose last item is Maws2.CUSTOM_SEARCH; selecting an item
        // rebuilds the side panel.
        Gui.run(() -> Gui.find(f.getContentPane(), JComboBox.class,
                c -> Maws2.CUSTOM_SEARCH.equals(c.getItemAt(c.getItemCount() - 1))).setSelectedItem(name));
    }

    static Container left() {
        return (Container) split.getLeftComponent();
    }

    static JComboBox<?> combo(String name) {
        // Side panel combos carry a component name such as "genre"; null if there is no such
        // combo.
        return Gui.find(left(), JComboBox.class, c -> name.equals(c.getName()));
    }

    /** Clicks the button with this text: toolbar alt text or side panel label. */
    static void click(String text) throws Exception {
        Gui.run(() -> Gui.button(f.getContentPane(), text).doClick());
    }

    static JTable table() {
        // Null while the right side shows a detail screen instead of results.
        return Gui.find((Container) split.getRightComponent(), JTable.class, t -> true);
    }

    static List<String> names() {
        List<String> l = new ArrayList<>();
        // getValueAt takes view rows, so the names come in the table's current sort order.
        for (int i = 0; i < table().getRowCount(); i++)
            l.add(table().getValueAt(i, 0).toString());
        return l;
    }

    static void mouse(JComponent c, int id, int clicks, int row) throws Exception {
        // For a table the press lands 2 pixels inside column 0 of the given row; other components
        // get it at (2, 2).
        Rectangle r = c instanceof JTable ? ((JTable) c).getCellRect(row, 0, true) : new Rectangle();
        Gui.run(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, r.x + 2, r.y + 2, clicks, false)));
    }

    /** The set name on the detail screen. */
    static String shown() {
        GamePanel p = Gui.find((Container) split.getRightComponent(), GamePanel.class, g -> true);
        // The name is read from GamePanel's child at index 9, so this depends on the order the
        // panel adds its labels.
        return ((JLabel) p.getComponent(9)).getText();
    }

    @Test
    public void sidePanelSearch() throws Exception {
        Gui.run(() -> combo("genre").setSelectedItem("Shooter"));
        click("Search");
        // Genre Shooter matches two of the six sets.
        assertEquals(Arrays.asList("astrorun", "astrorun2"), names());
        assertNotNull(Gui.find(split, JLabel.class, l -> "Search returned 2 results".equals(l.getText())));
        click("Unmatched");
        click("?");
        // With Unmatched selected the search returns four of the six sets.
        assertEquals(4, names().size());
        click("Matched");
        click("Reset");
        // The free-text field is named after the two fields it searches.
        JTextField text = Gui.find(left(), JTextField.class, t -> "name,description".equals(t.getName()));
        Gui.run(() -> text.setText("quest"));
        click("?");
        assertEquals(Arrays.asList("cyberq"), names());
        click("Reset");
        // Reset empties the text and puts the genre back to "Any", so the next search returns all
        // six sets.
        assertEquals("", text.getText());
        assertEquals("Any", combo("genre").getSelectedItem());
        click("?");
        assertEquals(6, names().size());
    }

    @Test
    public void multiSelectOrsValues() throws Exception {
        // The MagicButton2 beside the genre combo switches it to a multi-select list.
        Gui.run(() -> Gui.find(combo("genre").getParent(), MagicButton2.class, b -> true).doClick());
        JList<?> list = Gui.find(left(), JList.class, l -> "genre".equals(l.getName()));
        // Indices 2 and 3 hold Maze and Shooter, as the assert confirms.
        Gui.run(() -> list.setSelectedIndices(new int[] {2, 3}));
        assertEquals(Arrays.asList("Maze", "Shooter"), list.getSelectedValuesList());
        click("?");
        // Maze or Shooter gives three sets.
        assertEquals(3, names().size());
        // back to the single choice: the list's first pick stays
        Gui.run(() -> Gui.find(list.getParent().getParent().getParent(), MagicButton2.class, b -> true).doClick());
        // After switching back no list remains in the side panel.
        assertNull(Gui.find(left(), JList.class, l -> true));
        click("?");
        // Only the first pick, Maze, stays, and that matches cyberq alone.
        assertEquals(Arrays.asList("cyberq"), names());
    }

    @Test
    public void styleComboSwitchesPanel() throws Exception {
        // The tag combo exists only in the Deluxe style.
        assertNull(combo("tag"));
        style("Deluxe");
        assertNotNull(combo("tag"));
        // The chosen style is stored in the configuration.
        assertEquals("Deluxe", ConfigHelper.getSearchStyle());
        style("Simple");
        assertNull(combo("tag"));
    }

    @Test
    public void savedFilterRunsWhenPicked() throws Exception {
        // as CustomSearchDialog's Save stores them
        ConfigHelper.addQuery("maze", "genre=Maze");
        ConfigHelper.addQuery("shooters", "genre=Shooter");
        // Rebuilding the side panel lets the saved-filter combo pick up the two queries just
        // added.
        style("Simple");
        click("?");
        // The saved-filter combo is the only one without a name.
        JComboBox<?> saved = Gui.find(left(), JComboBox.class, c -> c.getName() == null);
        Gui.run(() -> saved.setSelectedItem("maze"));
        Gui.run(() -> saved.setSelectedItem("shooters"));
        // Picking a second filter replaces the first instead of adding to it: only the Shooter
        // sets remain.
        assertEquals(Arrays.asList("astrorun", "astrorun2"), names());
    }

    @Test
    public void resultTable() throws Exception {
        click("?");
        AbstractButton play = Gui.button(f.getContentPane(), "Play");
        // Play is enabled only while exactly one row is selected.
        assertFalse(play.isEnabled());
        Gui.run(() -> table().setRowSelectionInterval(0, 0));
        assertTrue(play.isEnabled());
        Gui.run(() -> table().setRowSelectionInterval(0, 1));
        assertFalse(play.isEnabled());
        // two header clicks: name, descending
        Gui.run(() -> table().getRowSorter().toggleSortOrder(0));
        Gui.run(() -> table().getRowSorter().toggleSortOrder(0));
        // The second toggle turns the name sort to descending, so z80 comes first.
        assertEquals("z80", names().get(0));
        // A double press on view row 3, cyberq in the descending order, opens its detail screen.
        mouse(table(), MouseEvent.MOUSE_PRESSED, 2, 3);
        assertEquals("cyberq", shown());
        click("<<<");
        // <<< goes back to the results, which keep the descending order.
        assertEquals(Arrays.asList("z80", "sbios", "mechtab", "cyberq", "astrorun2", "astrorun"), names());
    }

    @Test
    public void hyperLabelSearchesItsValue() throws Exception {
        Gui.run(() -> combo("genre").setSelectedItem("Maze"));
        click("?");
        // Only cyberq matches Maze, so row 0 opens it.
        mouse(table(), MouseEvent.MOUSE_PRESSED, 2, 0);
        HyperLabel link = Gui.find((Container) split.getRightComponent(), HyperLabel.class,
                l -> "Sample Systems".equals(l.getText()));
        mouse(link, MouseEvent.MOUSE_CLICKED, 1, 0);
        // The maker link searches that maker, matching cyberq and sbios.
        assertEquals(Arrays.asList("cyberq", "sbios"), names());
    }

    @Test
    public void backForwardPrevNextRandom() throws Exception {
        click("?");
        Gui.run(() -> table().getRowSorter().toggleSortOrder(0));
        // Sorted ascending by name, row 0 is astrorun.
        mouse(table(), MouseEvent.MOUSE_PRESSED, 2, 0);
        assertEquals("astrorun", shown());
        // Previous is disabled on the first row of the sorted list.
        assertFalse(Gui.button(f.getContentPane(), "<|").isEnabled());
        click("|>");
        click("|>");
        // Two nexts step through the sorted list: astrorun2, then cyberq.
        assertEquals("cyberq", shown());
        click("<|");
        assertEquals("astrorun2", shown());
        click("<<<");
        // <<< walks the viewing history, not the list order: after cyberq then astrorun2, back
        // leads to cyberq.
        assertEquals("cyberq", shown());
        click("<<<");
        click("<<<");
        click("<<<");
        // Three more steps back reach the result table with all six sets.
        assertEquals(6, names().size());
        click(">>>");
        // Forward from the results returns to the first detail screen opened from them.
        assertEquals("astrorun", shown());
        click("Random");
        // Random shows some set that the data access layer knows.
        assertNotNull(ca.renronor.maws.DataAccess.da.getMachine(shown()));
    }
}
