/*
 * Lays out a three-column grid with one row per entry in names: the file name, an editable path,
 * and a "..." browse button. Each path is read from the "file" config section. When that value is
 * unset or blank, the field shows the entry's own name instead. commitChanges writes every field
 * back and again turns blank text into the default name. Each button opens a file chooser limited
 * to .ini, .dat, .xml and .7z files and puts the chosen path in its row's field.
 */
package ca.renronor.maws.gui.config;

import ca.renronor.maws.Config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class FileConfig extends JPanel	implements ConfigDialog.ConfigPanel {

	public static final String SECTION = "file";

	/**
	 * Used both as the labels and as the config keys; each index also ties a name to its text
	 * field and its button.
	 */
	public static final String[] names = 
		{"mame.xml", "nplayers.ini", "hiscore.dat", "controls.ini", "history.dat", "mameinfo.dat", 
				"cheat.7z", "catver.ini", "arcade.ini", "mess.ini"};

	private JTextField[] flds;

	public FileConfig() {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(0, 0, 
				1, 1, 0, 0, 
				GridBagConstraints.LINE_START, 
				GridBagConstraints.NONE,
				new Insets(2, 4, 3, 8), 0, 0);
		
		// The grid is filled one column at a time (labels, then fields, then buttons), resetting
		// gridy to 0 and moving gridx over for each.
		for (int i=0; i < names.length; i++) {
			JLabel lbl = new JLabel(names[i]);
			lbl.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			add(lbl, c);
			c.gridy++;
		}
		
		
		c.gridy = 0;
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
	
		flds = new JTextField[names.length];
		for (int i=0; i < names.length; i++) {
			String fname = Config.getConfig(SECTION, names[i]);
			if (fname == null || fname.trim().length() < 1) {
				fname = names[i];
			}
			flds[i] = new JTextField(fname);
			add(flds[i], c);
			c.gridy++;
		}

		c.gridy = 0;
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;

		for (int i=0; i < names.length; i++) {
			JButton btn = new JButton("...");
			add(btn, c);
			btn.addActionListener(new BtnActionListener(flds[i]));
			c.gridy++;
		}

		// Glue below the last button takes the leftover height, so the rows stay at the top.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		add(Box.createGlue(), c);
	}

	@Override
	public boolean commitChanges() {
		for (int i=0; i < names.length; i++) {
			String txt = flds[i].getText().trim();
			if (txt.length() < 1) {
				txt = names[i];
			}
			Config.setConfig(SECTION, names[i], txt);
		}
		// Returns false even when paths changed, so editing files alone never refreshes the main
		// screens.
		return false;
	}

	private class BtnActionListener implements ActionListener {
		JTextField fld;
		public BtnActionListener(JTextField fld) {
			this.fld = fld;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Browsing starts in the working directory, not at the field's current path.
			JFileChooser fc = new JFileChooser(new File("."));
			fc.setFileFilter(new FileFilter() {					
				@Override
				public boolean accept(File f) {
					// The suffix tests are case-sensitive, so a name such as "MAME.XML" is not
					// shown.
					return f.isDirectory() 
							|| f.getName().endsWith(".ini")
							|| f.getName().endsWith(".dat")
							|| f.getName().endsWith(".xml")
							|| f.getName().endsWith(".7z")
							;
				}
				@Override
				public String getDescription() {
					return "MAWLER Input Files";
				}
			});

			if (fc.showOpenDialog(FileConfig.this) == JFileChooser.APPROVE_OPTION) {
				try {
					// The canonical path is preferred; if resolving it throws, the absolute path
					// is used instead.
					fld.setText(fc.getSelectedFile().getCanonicalPath());
				} catch (IOException e1) {
					fld.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		}
	}
}
