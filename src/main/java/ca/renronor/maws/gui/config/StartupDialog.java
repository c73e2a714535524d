package ca.renronor.maws.gui.config;

import ca.renronor.maws.Config;
import ca.renronor.maws.gui.Maws2;
import ca.renronor.maws.gui.StandardDialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown when mame.xml cannot be found: lets the user point at the input files before loading.
 * The dialog is shown by the constructor; hitOK tells whether OK closed it.
 */
public class StartupDialog extends StandardDialog {

	public boolean hitOK;

	public StartupDialog(boolean modal) {
		super(Maws2.frame, "MAWLER Input Files", modal);

		JLabel msg = new JLabel("mame.xml was not found. Please locate the input files.");
		msg.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(msg, BorderLayout.NORTH);

		FileConfig files = new FileConfig();
		add(files, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			files.commitChanges();
			Config.saveConfig();
			hitOK = true;
			dispose();
		});
		buttons.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
