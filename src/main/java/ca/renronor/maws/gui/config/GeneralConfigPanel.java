/*
 * Settings panel for the emulator path and four boolean flags. The constructor fills each control
 * from ConfigHelper, and commitChanges writes all of them back. The rows go down a GridBag grid:
 * the path row has a browse button that fills the field, the flag rows span three columns, and a
 * glue row takes the spare height.
 */
package ca.renronor.maws.gui.config;

import ca.renronor.maws.ConfigHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The emulator executable and the "general" flags.
 */
public class GeneralConfigPanel extends JPanel implements ConfigDialog.ConfigPanel {

	private JTextField exe;
	private JCheckBox swapRes;
	private JCheckBox allText;
	private JCheckBox unknowns;
	private JCheckBox driverInfo;

	public GeneralConfigPanel() {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(0, 0, 
				1, 1, 0, 0, 
				GridBagConstraints.LINE_START, 
				GridBagConstraints.NONE,
				new Insets(2, 4, 3, 8), 0, 0);

		add(new JLabel("MAME executable"), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		String path = ConfigHelper.getMameExePath();
		// A null stored path shows as an empty field rather than failing.
		add(exe = new JTextField(path == null ? "" : path, 30), c);
		c.gridx++;
		c.weightx = 0.0;
		JButton btn = new JButton("...");
		// false lets the chooser pick either a file or a folder; null means no filter.
		btn.addActionListener(new FileBtnActionListener(this, exe, false, null, "MAME Executable"));
		add(btn, c);

		c.gridx = 0;
		// Checkbox rows span the label, field and button columns.
		c.gridwidth = 3;
		c.gridy++;
		add(swapRes = new JCheckBox("Show vertical resolutions as height x width", ConfigHelper.swapRes()), c);
		c.gridy++;
		add(allText = new JCheckBox("Text searches match all words", ConfigHelper.textMatchAll()), c);
		c.gridy++;
		add(unknowns = new JCheckBox("Add machines named only in support files (next start)", ConfigHelper.loadUnknowns()), c);
		c.gridy++;
		add(driverInfo = new JCheckBox("Load driver notes from the info files (next start)", ConfigHelper.loadDriverInfo()), c);

		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		add(Box.createGlue(), c);
	}

	@Override
	public boolean commitChanges() {
		// Only the resolution format shows on screen; the other flags act on the next search or start.
		boolean chg = swapRes.isSelected() != ConfigHelper.swapRes();
		// The trimmed text is stored even when it is empty.
		ConfigHelper.setMameExePath(exe.getText().trim());
		// Must stay after the comparison above, which reads the old stored value; swapping the
		// order would make commitChanges always return false.
		ConfigHelper.setSwapRes(swapRes.isSelected());
		ConfigHelper.setTextMatchAll(allText.isSelected());
		ConfigHelper.setLoadUnknowns(unknowns.isSelected());
		ConfigHelper.setLoadDriverInfo(driverInfo.isSelected());
		return chg;
	}
}
