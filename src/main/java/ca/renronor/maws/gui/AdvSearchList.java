/*
 * Builds a fixed-width search panel on a custom layout, in which helper methods place a label, a
 * control and a spacer in successive grid rows and name each control with its search path.
 * Drop-down rows also get a MagicButton and a GraphButton beside the list. Choosing a search style
 * here only asks the main frame to lay itself out again; no controls are built from the style
 * name.
 */
package ca.renronor.maws.gui;

import ca.renronor.maws.SearchCols;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The list.
 * Content would be determined based on active search configuration.
 */
public class AdvSearchList extends JPanel implements Reloadable {

    static final String TOOLTIP = "Hold CTRL/Shift/Cmd to select more than one item";

    /**
     * Combo boxes that addDropList registered as reloadable.
     */
    private ArrayList<JComboBox> reloadables = new ArrayList<JComboBox>();
    
    /**
     * One constraints object shared by all add helpers, which move it down a row after each
     * component, so their call order sets the on-screen order.
     */
    private GridBagConstraints c;

    public AdvSearchList() {
        super();
        setLayout(new MyFancyLayoutManager());
        setAlignmentY(TOP_ALIGNMENT);
        // Uses the first configured search name; Maws2.frame must already exist, since
        // setSearchStyle validates it.
        setSearchStyle(SearchCols.getConfiguredSearchNames()[0]);
    }
    
    void setSearchStyle(String name) {
        Maws2.frame.validate();
    }

    @Override
    public void reload() {
    }

    @Override
    public Dimension getPreferredSize() {
        // Keeps the layout's preferred height but pins the width at 180 pixels.
        Dimension ps = super.getPreferredSize();
        ps.width = 180;
        return ps;
    }

    private void addComp(String label, JComponent comp, String path) {
        add(createLabel(label), c);
        c.gridy++;
        add(comp, c);
        c.gridy++;
        add(Box.createVerticalStrut(5), c);
        c.gridy++;
        comp.setName(path);
    }

    private void addCB(String label, String data) {
        addCB(label, data, false);
    }

    private void addCB(String label, String data, boolean reloadable) {
        addDropList(label, data, data, null, reloadable);
    }

    private void addList(String label, String path, Enum[] values) {
        addDropList(label, path, null, values, false);
    }

    /**
     * Places the list in column 0 at width 1 and its buttons in column 1 without stretching, then
     * resets the constraints to a full-width, horizontally filled column 0 on the next row.
     */
    private void addDropList(String label, String searchPath, String dataPath, Enum[] values, boolean reloadable) {
        add(createLabel(label), c);
        c.gridy++;
        c.gridwidth = 1;
        JComboBox cb = createCB(dataPath);
        cb.setName(searchPath);
        if (values != null) {
            for (Enum value: values) {
                cb.addItem(value.toString());
            }
        }
        add(cb, c);
        c.gridx++;
        c.weightx=0;
        c.fill = GridBagConstraints.NONE;
        add(getExtras(cb), c);
        add(Box.createVerticalStrut(5), c);
        if (reloadable) 
            reloadables.add(cb);
        c.gridwidth = 2;
        c.gridx = 0;
        c.weightx = 1;
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
    }

    private static JLabel createLabel(String label) {
        JLabel lbl = new JLabel(label, JLabel.LEFT);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setForeground(Color.blue);
        return lbl;
    }

    private static JComboBox createCB(String dataPath) {
        return null;
    }

    private JComponent getExtras(JComboBox cb) {
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEADING, 2,2));
        jp.add(new MagicButton(cb));
        jp.add(new GraphButton(cb));
        return jp;
    }

}
