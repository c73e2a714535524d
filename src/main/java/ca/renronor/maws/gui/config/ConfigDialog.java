/*
 * Shows a modal settings dialog with six configuration panels in tabs, each implementing
 * ConfigPanel. OK commits every panel and saves the configuration once. It then refreshes the main
 * frame's screens, but only if at least one commit reported a change. Cancel closes the dialog
 * without committing.
 */
package ca.renronor.maws.gui.config;

import ca.renronor.maws.Config;
import ca.renronor.maws.gui.Maws2;
import ca.renronor.maws.gui.StandardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class ConfigDialog extends StandardDialog {

	private final GeneralConfigPanel config;
	private final SearchCriteriaConfig srchConfig;
	private final SearchConfigPanel srch;
	private final ExportConfigPanel export;
	private final FileConfig files;
	private final ImageConfig images;

	public ConfigDialog() {
		this(0);
	}

	/**
	 * @param startTab 0-based index of the tab to show first
	 */
	public ConfigDialog(int startTab) {
		// Modal, and owned by the main frame.
		super(Maws2.frame, "MAWLER Configuration", true);

		JTabbedPane tabs = new JTabbedPane();

		config 		= new GeneralConfigPanel();
		srchConfig	= new SearchCriteriaConfig();
		srch 		= new SearchConfigPanel();
		export		= new ExportConfigPanel();
		files 		= new FileConfig();
		images 		= new ImageConfig();

		tabs.addTab("General", config);
		tabs.addTab("Search Styles", srchConfig);
		tabs.addTab("Search Results", srch);
		tabs.addTab("Export Fields", export);
		tabs.addTab("Input Files", files);
		tabs.addTab("Images", images);
		
		// An out-of-range startTab leaves the first tab selected.
		if (startTab >= 0 && startTab < tabs.getTabCount()) {
			tabs.setSelectedIndex(startTab);
		}
		
		add(tabs, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton ok;
		buttons.add(ok = new JButton(new AbstractAction("OK") {	
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Uses the non-short-circuit |= so that every panel commits, even after an earlier
				// one has reported a change.
				boolean chg = srch.commitChanges();
				chg |= export.commitChanges();
				chg |= srchConfig.commitChanges();
				chg |= files.commitChanges();
				chg |= config.commitChanges();
				chg |= images.commitChanges();
				// Saved whether or not any panel reported a change.
				Config.saveConfig();

				if (chg) {
					Maws2.frame.refreshScreens();
				}
				
				dispose();			
			}
		}));
		buttons.add(new JButton(new AbstractAction("Cancel") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The user doesn't want us to save.
				dispose();			
			}
		}));
		add(buttons, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(ok);

		// Sizing and centring over the main frame are done before showing; because the dialog is
		// modal, setVisible(true) returns only once the dialog is disposed.
		pack();
		setLocationRelativeTo(Maws2.frame);
		setVisible(true);

		initCloseListener();
	}

	/**
	 * Binds Escape and Enter, in the focused-window input map, to an action that disposes of the
	 * dialog without committing.
	 */
	private void initCloseListener() {
		JRootPane rootPane = this.getRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
				"close"); //$NON-NLS-1$
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
				"close"); //$NON-NLS-1$
		rootPane.getActionMap().put("close", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}


	/**
	 * Implemented by each tab; OK calls commitChanges on all of them, and their combined result
	 * decides whether the main frame refreshes.
	 */
	public static interface ConfigPanel {	
		/**
		 * Transfer newly configured values to Config
		 * @return true if the search settings have changed, else false
		 */
		boolean commitChanges();
	}
}
