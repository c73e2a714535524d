package ca.renronor.maws.gui.config;

import ca.renronor.maws.Config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row per image kind: its name, its sources (folders or zips, several split as
 * RegexUtils.PATHS splits them) and a browse button. A blank field turns the kind off.
 */
public class ImageConfig extends JPanel implements ConfigDialog.ConfigPanel {

	public static final String SECTION = "image-src";

	/**
	 * The image kinds ImageManager scans. Each is its config key and its default folder; a kind
	 * whose name holds "icon" feeds the icon column.
	 */
	public static final String[] coreTypes = 
		{"snap", "titles", "flyers", "cabinets", "cpanel", "marquees", "pcb", "artpreview", "icons"};

	private JTextField[] flds = new JTextField[coreTypes.length];

	public ImageConfig() {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(0, 0, 
				1, 1, 0, 0, 
				GridBagConstraints.LINE_START, 
				GridBagConstraints.NONE,
				new Insets(2, 4, 3, 8), 0, 0);

		for (int i=0; i < coreTypes.length; i++) {
			c.gridx = 0;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(coreTypes[i]), c);

			c.gridx++;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(flds[i] = new JTextField(Config.getConfig(SECTION, coreTypes[i], coreTypes[i]), 30), c);

			c.gridx++;
			c.weightx = 0.0;
			JButton btn = new JButton("...");
			btn.addActionListener(new FileBtnActionListener(this, flds[i], false, null, "Images: " + coreTypes[i]));
			add(btn, c);
			c.gridy++;
		}

		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		add(Box.createGlue(), c);
	}

	@Override
	public boolean commitChanges() {
		boolean chg = false;
		for (int i=0; i < coreTypes.length; i++) {
			String txt = flds[i].getText().trim();
			chg |= !txt.equals(Config.getConfig(SECTION, coreTypes[i], coreTypes[i]));
			Config.setConfig(SECTION, coreTypes[i], txt);
		}
		return chg;
	}
}
