/*
 * Shows a machine's cheats in a titled two-column grid: each row has the cheat description on the
 * left and, on the right, either the parameter's range as text or a drop-down of its items. With
 * no cheats a notice is shown instead, and vertical glue at the end takes the spare height.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Cheat;
import ca.renronor.mame.model.Machine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CheatPanel extends JPanel {
	
	public CheatPanel(Machine game) {
		super(new GridBagLayout(), true);
		
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(),
				"Cheats", TitledBorder.LEFT, TitledBorder.TOP));

		GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(2, 4, 3, 8), 0, 0);

		List<Cheat> cheatCodes = game.getCheats();
		if (cheatCodes != null && cheatCodes.size() >= 1) {
			for (Cheat cheatCode: cheatCodes) {
				HyperLabel descHL = new HyperLabel(cheatCode.getDesc(), "cheat.desc");
				add(descHL, c);
				c.gridx++;
				c.weightx = 1.0;
				Cheat.Parameter param = cheatCode.getParameter();
				if (param != null) {
					// A non-zero step means a numeric range, e.g. Min: 0, Max: 9, Step: 1;
					// otherwise any named items are offered in a list, and a parameter with
					// neither adds nothing.
					if (param.getStep() != 0) {
						add(new JLabel("Min: " + param.getMin() + ", Max: "+param.getMax() + ", Step: "+param.getStep()), c);
					} else if (param.getItems().size() > 0) {
						String[] items = param.getItems().toArray(new String[param.getItems().size()]);
						add(new JComboBox(items), c);
					} 
				}
				// Back to column 0 on the next row with no horizontal weight, ready for the next
				// description.
				c.gridx = 0;
				c.gridy++;
				c.weightx = 0.0;
			}
		} else {
			add(new JLabel("There are no cheat codes loaded for this title."));
		}
		
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		// The glue spans both columns and carries all vertical weight, pushing the rows to the
		// top.
		c.weighty = 1.0;
		c.weightx = 1.0;
		add(Box.createVerticalGlue(), c);
	}

}
