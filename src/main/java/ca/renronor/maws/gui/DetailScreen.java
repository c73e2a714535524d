/*
 * Builds a scrollable detail view of one machine by stacking section panels top to bottom, each
 * built from the same Machine. Display and sound, then hardware and controls, share a row as two
 * equal grid columns. The stack sits in a scroll pane that scrolls only vertically.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class DetailScreen extends JPanel {


    public DetailScreen(final Machine machine) {
        super(new BorderLayout(5, 5));

        // A page-axis BoxLayout keeps the sections in the order they are added.
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));

        content.add(new GamePanel(machine));

        JPanel subpanel = new JPanel(new GridLayout(1, 2, 8, 4));
        subpanel.add(new DisplayPanel(machine));
        subpanel.add(new SoundPanel(machine));
        content.add(subpanel);

        subpanel = new JPanel(new GridLayout(1, 2, 8, 4));
        subpanel.add(new HardwarePanel(machine));
        subpanel.add(new ControlsPanel(machine));
        content.add(subpanel);

        content.add(new DataPanel(machine));

        content.add(new CheatPanel(machine));

        content.add(new DipswitchPanel(machine));

        content.add(new AdditionalPanel(machine));



        // Glue takes any height the viewport gives beyond the sections' preferred heights, so the
        // sections stay packed at the top.
        content.add(Box.createVerticalGlue());

        final JScrollPane sp = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(sp, BorderLayout.CENTER);

        // Queued on the event thread so the scroll bar is set back to the top after the
        // constructor has returned; each wheel or arrow step then moves 16 pixels.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                sp.getVerticalScrollBar().setValue(0);
                sp.getVerticalScrollBar().setUnitIncrement(16);
            }
        });

    }

}
