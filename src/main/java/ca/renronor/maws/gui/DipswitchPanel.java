/*
 * Lists each dip switch of a machine under a "Dip Switches" border. The switch name goes in one
 * column, and each of its settings gets its own row in the next column. The default setting is
 * coloured magenta, and no heading labels are passed to the base panel.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Dipswitch;
import ca.renronor.mame.model.Dipvalue;
import ca.renronor.mame.model.Machine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;

public class DipswitchPanel extends BorderedPanel
{
    public DipswitchPanel(final Machine machine)
    {
        super(machine, "Dip Switches", null);
    }

    @Override
    protected void addContent(final Machine machine, final GridBagConstraints c)
    {
        List<Dipswitch> dips = machine.getDipswitchs();
        // A null or empty list gives a single notice label and no grid rows.
        if (dips == null || dips.size() < 1)
        {
            add(new JLabel("There are no dip-switch settings for this title."));
            return;
        }
        for (Dipswitch dip : dips)
        {
            add(new HyperLabel(dip.getName(), "dipswitch.name"), c);
            List<Dipvalue> vals = dip.getDipvalues();
            c.gridx ++;
            c.weightx = 1;
            // Example: a switch with three settings that starts on row 0 puts its name on row 0
            // and its settings on rows 0, 1 and 2 of the next column, which leaves gridy at 3 for
            // the next name.
            for (Dipvalue val : vals)
            {
                JLabel lbl = new JLabel(val.getName());
                add(lbl, c);

                if (val.getDefault().equals(Dipvalue.DefaultEnum.yes)) lbl.setForeground(Color.magenta);
                c.gridy ++;
            }
            c.gridx = 0;
            c.weightx = 0;
        }
    }
}
