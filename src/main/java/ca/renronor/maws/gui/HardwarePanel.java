/*
 * Builds a "Hardware" panel that lists the machine's CPU chips, then its audio chips other than
 * "Speaker", one label and value row each. Clock rates are shown through translate, which turns
 * hertz into a scaled unit.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Chip;
import ca.renronor.mame.model.Machine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class HardwarePanel extends JPanel
{
    public HardwarePanel(Machine game)
    {
        super(new GridBagLayout(), true);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Hardware", TitledBorder.LEFT, TitledBorder.TOP));
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                      GridBagConstraints.FIRST_LINE_START,
                                                      GridBagConstraints.NONE,
                                                      new Insets(2, 4, 3, 8),
                                                      0, 0);

        List<Chip> chips = game.getChips();
        // Two passes over the chip list put every CPU row before any audio row, whatever order the
        // chips come in.
        for (int i=0; i<chips.size(); i++)
        {
            Chip chip = chips.get(i);
            if (chip.getType() == Chip.TypeEnum.cpu)
            {
                add(new JLabel("cpu:"), c);
                c.gridx++;
                c.weightx = 1;
                // The text adds " @ " and the scaled clock only for a nonzero clock; the plain
                // chip name is passed to HyperLabel separately, with its key.
                add(new HyperLabel(chip.getName() + (chip.getClock() != 0 ? " @ " + translate(chip.getClock()) : ""), chip.getName(), "chip.name"), c);
                c.gridx = 0;
                c.gridy++;
                c.weightx = 0;
            }
        }

        for (int i=0; i<chips.size(); i++)
        {
            Chip chip = chips.get(i);
            if (chip.getType() == Chip.TypeEnum.audio && !chip.getName().equals("Speaker"))
            {
                add(new JLabel("audio:"), c);
                c.gridx++;
                c.weightx = 1;
                add(new HyperLabel(chip.getName() + (chip.getClock() != 0 ? " @ " + translate(chip.getClock()) : ""), chip.getName(), "chip.name"), c);
                c.gridx = 0;
                c.gridy++;
                c.weightx = 0;
            }
        }

        // Glue spanning both columns with weighty 1, on the row after the last chip, takes the
        // spare height.
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        add(Box.createVerticalGlue(), c);
    }

    static final String[] scale = new String[]{"Hz", "KHz", "MHz", "GHz", "THz", "PHz", "EHz"};
    /**
     * The loop ends only when d is below 1000 and not a multiple of ten, so a zero clock never
     * leaves it; both callers skip zero. Example: 3072000 becomes 3072.0 (i=1), then 3.072 (i=2),
     * giving "3.072MHz". 10 gives "0.01KHz", because multiples of ten are divided even below 1000.
     * For a positive int, i reaches at most 3.
     */
    public static String translate(int n) {
        int i = 0;

        double d = n;
       while ((d % 10.0 == 0) || (d >= 1000.0))
        {
            d /= 1000.0;
            i++;
        }

        return Double.toString(d)+scale[i];
    }
}
