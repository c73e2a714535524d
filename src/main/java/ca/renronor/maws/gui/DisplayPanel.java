/*
 * Fills the "Display" bordered panel with the driver's colour and palette values, then four rows
 * for each display: type, orientation, resolution and refresh. One GridBagConstraints moves down
 * row by row. Labels sit in column 0 at weightx 0 and values in column 1 at weightx 1, and each
 * display's rows end with a glue row.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Display;
import ca.renronor.mame.model.Driver;
import ca.renronor.mame.model.Machine;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

public class DisplayPanel extends BorderedPanel
{
    private static final String[] headings = new String[]{"Colour emulation:", "Palette:"};

    public DisplayPanel(final Machine machine)
    {
        super(machine, "Display", headings);
    }

    @Override
    void addContent(final Machine machine, final GridBagConstraints c)
    {
        Driver driver = machine.getDriver();
        // With no driver on the machine, the getters below run on a new Driver rather than on
        // null.
        if (machine.getDriver() == null) driver = new Driver();

        List<Display> displays = machine.getDisplays();

        // The colour and palette values fill the two rows that match the two headings; a null
        // colour shows as an empty label.
        add(new JLabel(driver.getColor() == null ? "" : driver.getColor().toString()), c);
        c.gridy++;

        add(new HyperLabel(driver.getPalettesize(), "driver.palettesize"), c);

        // Example: if the palette sits on row r, the first display uses rows r+1 to r+4, its glue
        // goes on r+5, and a second display starts at r+6.
        for (int i=0; i<displays.size(); i++)
        {
            Display display = displays.get(i);
            c.gridy++;
            // gridx and weightx are reset on every row because the row before left the value
            // column selected.
            c.gridx = 0;
            c.weightx = 0;
            add(new JLabel("Display type:"), c);

            c.gridx++;
            c.weightx = 1;
            add(new HyperLabel(display.getType().toString(), "display.type"), c);

            c.gridx = 0;
            c.weightx = 0;
            c.gridy++;
            add(new JLabel("Orientation:"), c);

            c.gridx++;
            c.weightx = 1;
            add(new HyperLabel(display.getOrientation().toString(), "display.orientation"), c);

            c.gridx = 0;
            c.weightx = 0;
            c.gridy++;
            add(new JLabel("Resolution:"), c);

            c.gridx++;
            c.weightx = 1;
            add(new HyperLabel(display.getResolution(), "display.resolution"), c);

            c.gridx = 0;
            c.weightx = 0;
            c.gridy++;
            add(new JLabel("Frequency:"), c);

            c.gridx++;
            c.weightx = 1;
            add(new HyperLabel(Double.toString(display.getRefresh()), "display.refresh"), c);

            // Glue spanning both columns with weighty 1 takes spare height on a row of its own.
            // The gridwidth, fill and weighty are put back for the rows of any later display.
            c.gridx = 0;
            c.gridy++;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1;
            c.weightx = 1;
            add(Box.createVerticalGlue(), c);
            c.gridwidth = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0;
        }
    }
}
