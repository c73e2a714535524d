/*
 * Each press toggles one criterion between its combo box and a scrolled JList built from the
 * combo's items. The listPane field is the only state: null means the combo is shown, non-null
 * means the list has replaced it. Both branches put the new component in the parent's BorderLayout
 * center, then revalidate and repaint so the swap shows at once.
 */
package ca.renronor.maws.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Switches one search criterion between its single-choice combo box and a multi-select list of
 * the same values, under the same component name, and back.
 */
public class MagicButton2 extends JButton implements ActionListener {
    private static final String MULTI_TIP = "Choose more than one value";
    private static final String SINGLE_TIP = "Back to a single choice";

    private final JLabel label;
    private final JComboBox combo;
    private final Font stdFont;
    private final Font boldFont;
    /**
     * Null while the combo is shown; it holds the list's scroll pane while the list replaces the
     * combo.
     */
    private JScrollPane listPane;

    public MagicButton2(JLabel label, JComboBox combo, Font stdFont, Font boldFont) {
        super("+");
        this.label = label;
        this.combo = combo;
        this.stdFont = stdFont;
        this.boldFont = boldFont;
        setMargin(new Insets(0, 2, 0, 2));
        setToolTipText(MULTI_TIP);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Container parent;
        if (listPane == null) {
            parent = combo.getParent();
            Object[] values = new Object[combo.getItemCount()];
            for (int i = 0; i < values.length; i++)
                values[i] = combo.getItemAt(i);
            JList list = new JList(values);
            list.setName(combo.getName());
            list.setToolTipText(AdvSearchList2.TOOLTIP);
            list.setVisibleRowCount(8);
            list.addListSelectionListener(new HighlightListener(label, stdFont, boldFont));
            // Selects the combo's current choice in the list and scrolls to it, so switching to
            // the list keeps the value.
            list.setSelectedValue(combo.getSelectedItem(), true);
            listPane = new JScrollPane(list);
            parent.remove(combo);
            parent.add(listPane, BorderLayout.CENTER);
            setText("-");
            setToolTipText(SINGLE_TIP);
        } else {
            parent = listPane.getParent();
            // getSelectedValue gives only the first selected value, so if several were chosen the
            // combo keeps just that one; with none chosen, the combo is set to ANY.
            Object selected = ((JList) listPane.getViewport().getView()).getSelectedValue();
            parent.remove(listPane);
            // Cleared so that the next press takes the first branch again and builds a fresh list.
            listPane = null;
            parent.add(combo, BorderLayout.CENTER);
            combo.setSelectedItem(selected == null ? DeluxeSearchPanel.ANY : selected);
            setText("+");
            setToolTipText(MULTI_TIP);
        }
        parent.revalidate();
        parent.repaint();
    }
}
