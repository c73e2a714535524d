package ca.renronor.maws.gui.config;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Browse button action: a chooser opening at the field's path, the chosen path put in the field.
 */
public class FileBtnActionListener implements ActionListener {

	private final Component parent;
	private final JTextField fld;
	private final boolean directoriesOnly;
	private final FileFilter filter;
	private final String title;

	/**
	 * @param filter may be null for no filter
	 */
	public FileBtnActionListener(Component parent, JTextField fld, boolean directoriesOnly, FileFilter filter, String title) {
		this.parent = parent;
		this.fld = fld;
		this.directoriesOnly = directoriesOnly;
		this.filter = filter;
		this.title = title;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A path that does not exist opens the chooser in its default directory.
		JFileChooser fc = new JFileChooser(new File(fld.getText().trim()).getAbsoluteFile());
		// Without directoriesOnly a folder can still be picked, e.g. an image folder or a .app bundle.
		fc.setFileSelectionMode(directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
		if (filter != null) {
			fc.setFileFilter(filter);
		}
		fc.setDialogTitle(title);

		if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			fld.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}
}
