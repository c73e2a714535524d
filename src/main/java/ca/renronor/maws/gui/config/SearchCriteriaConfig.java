/*
 * Edits named search styles, each an ordered list of request fields, using a combo box of style
 * names and two lists, Available and Chosen. On construction the styles are copied from SearchCols
 * into a static working map. Edits stay in that map until commitChanges saves the shown style,
 * copies the map back and tells the main frame to update its search set. Choosing a style in the
 * combo reloads both lists from the map. Before that reload, an item listener saves the style
 * being left if its lists were changed. Adding or removing a style changes the map and the combo
 * directly.
 */
package ca.renronor.maws.gui.config;

import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchCols.RequestField;
import ca.renronor.maws.gui.Maws2;
import ca.renronor.maws.gui.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class SearchCriteriaConfig extends JPanel	implements ConfigDialog.ConfigPanel,
								ActionListener
		{

	/**
	 * Holds the style names in the map's order; the selected item is the style shown in the lists.
	 */
	private JComboBox cb;

	private JList avail;

	private JList chosen;

	private JButton add;

	private JButton del;
	
	/**
	 * Names of searches mapped to the RequestFields to match in searching.
	 */
	private static LinkedHashMap<String, ArrayList<RequestField>> configuredSearches = new LinkedHashMap<>();

	/**
	 * Set by any move between the lists and cleared when a style is loaded; it decides whether the
	 * style being left is saved.
	 */
	private boolean changed;

	public SearchCriteriaConfig() {
		// Make a copy of the search configs so that we can edit without affecting the config until approved later.
		copyIn();

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(0, 0, 
				1, 1, 0, 0, 
				GridBagConstraints.FIRST_LINE_START, 
				GridBagConstraints.NONE,
				new Insets(2, 4, 3, 8), 0, 0);
		
		Set<String> names = configuredSearches.keySet();
		
		JPanel jp = new JPanel();
		
		jp.add(cb = new JComboBox(names.toArray(new String[names.size()])));
		jp.add(Box.createHorizontalGlue());
		jp.add(add = Utils.createImageButton("plus", "add", "Add new search style", "Add", this));
		jp.add(del = Utils.createImageButton("cross", "remove", "Remove current style", "Remove", this));
		cb.addActionListener(this);

		c.gridwidth = 3;
		add(jp, c);
		c.gridy++;
		c.gridwidth = 1;
		add(new JLabel("Available Filters"), c);
		c.gridx += 2;
		add(new JLabel("Chosen Filters"), c);

		c.gridy++;
		c.gridx = 0;
		c.gridheight = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;

		// Both lists hold field names as strings, which are mapped back to RequestFields when a
		// style is saved.
		add(new JScrollPane(avail = new JList(new DefaultListModel())), c);

		c.gridx += 2;
		add(new JScrollPane(chosen = new JList(new DefaultListModel())), c);

		c.fill = GridBagConstraints.NONE;
		c.weighty = 0.0;
		c.weightx = 0.0;

		c.gridx = 1;
		c.gridheight = 1;
		add(Box.createGlue(), c);

		c.gridy++;
		add(Utils.createImageResourceButton("navigation/Forward24", "fwd", "Add selected fields to Chosen", "Add", this), c);
		c.gridy++;
		add(Utils.createImageResourceButton("navigation/Back24", "back", "Remove chosen fields, moving them back to Available", "Remove",
				this), c);

		avail.setVisibleRowCount(12);
		avail.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		chosen.setVisibleRowCount(12);
		chosen.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Fires the action listener, which fills both lists for the first style; the item listener
		// is added only afterwards, so this first selection saves nothing.
		cb.setSelectedIndex(0);
		
		// Save changed values if combo changes
		cb.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED && changed) {
					saveCurrent(e.getItem().toString());
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("back")) {
			back();
		} else if (e.getActionCommand().equals("fwd")) {
			forward();
		} else if (e.getActionCommand().equals("add")) {
			startNew();
		} else if (e.getActionCommand().equals("remove")) {			
			// Removing the selected item moves the combo's selection, which fires its listeners
			// and reloads the lists for the style now shown.
			String name = cb.getSelectedItem().toString();

			configuredSearches.remove(name);
			cb.removeItemAt(cb.getSelectedIndex());
		} else if (e.getSource() == cb) {
			changed = false;
			
			DefaultListModel chosenModel = (DefaultListModel) chosen.getModel();
			chosenModel.removeAllElements();
			
			String sel = cb.getSelectedItem().toString();
			ArrayList<RequestField> flds = configuredSearches.get(sel);
			for (RequestField fld : flds) {
				chosenModel.addElement(fld.name);
			}
			DefaultListModel availModel = (DefaultListModel) avail.getModel();
			availModel.removeAllElements();
			
			// Available is rebuilt as every requestable field not in Chosen, in the order
			// SearchCols returns them.
			Collection<RequestField> all = SearchCols.getAllRequestables();
			for (RequestField fld : all) {
				if (!chosenModel.contains(fld.name)) {
					availModel.addElement(fld.name);
				}						
			}
			// The first two styles are built in and cannot be removed
			del.setEnabled(cb.getSelectedIndex() >= 2);
		}
	}

	/**
	 * Chosen is rebuilt rather than appended to, as every requestable field missing from
	 * Available, so it takes SearchCols' order and not the order in which fields were chosen.
	 */
	private void forward() {
		DefaultListModel availModel = (DefaultListModel) avail
				.getModel();
		DefaultListModel chosenModel = (DefaultListModel) chosen
				.getModel();

		Object[] availSelections = avail.getSelectedValues();
		if (availSelections == null || availSelections.length < 1) {
			return;
		}

		for (Object c : availSelections) {
			availModel.removeElement(c);
		}

		chosenModel.removeAllElements();
		Collection<RequestField> all = SearchCols
				.getAllRequestables();
		for (RequestField fld : all) {
			if (!availModel.contains(fld.name)) {
				chosenModel.addElement(fld.name);
			}
		}

		changed = true;
	}

	/**
	 * Mirrors forward: removes the selected names from Chosen, then rebuilds Available from every
	 * field no longer chosen.
	 */
	private void back() {
		DefaultListModel availModel = (DefaultListModel) avail
				.getModel();
		DefaultListModel chosenModel = (DefaultListModel) chosen
				.getModel();

		Object[] chosenSelections = chosen.getSelectedValues();
		if (chosenSelections == null || chosenSelections.length < 1) {
			return;
		}

		for (Object selected : chosenSelections) {
			chosenModel.removeElement(selected);
		}

		availModel.removeAllElements();
		Collection<RequestField> all = SearchCols
				.getAllRequestables();
		for (RequestField fld : all) {
			if (!chosenModel.contains(fld.name)) {
				availModel.addElement(fld.name);
			}
		}
		changed = true;
	}

	/**
	 * Always returns true, so pressing OK always refreshes the main screens.
	 */
	@Override
	public boolean commitChanges() {
		// Save the current changes.
		saveCurrent(cb.getSelectedItem().toString());
		copyOut();
		Maws2.frame.updateSearchSet();
		return true;
	}
	
	/**
	 * Refills the style's existing list in place from Chosen, turning each name back into a
	 * RequestField through getRequestByName; an unknown style name only prints a message.
	 */
	private void saveCurrent(String name) {		
		ArrayList<RequestField> list = configuredSearches.get(name);

		if (list != null) {
			list.clear();
			ListModel model = chosen.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				Object val = model.getElementAt(i);
				list.add(SearchCols.getRequestByName(val.toString()));
			}
		} else {
			System.err.println("Cannot find list: " + name);			
		}		
	}

	/**
	 * Cancelled or blank input does nothing, and "Custom..." is refused like a name already in
	 * use. Selecting the new item fires the combo's listeners, so a changed previous style is
	 * saved and the lists reload with Chosen empty.
	 */
	private void startNew() {		
		String name = JOptionPane.showInputDialog(this, "Provide a name for the search set", "Create Search",
				JOptionPane.PLAIN_MESSAGE);

		if (name != null && name.trim().length() > 0) {
			if (configuredSearches.get(name) == null && !"Custom...".equals(name)) {
				configuredSearches.put(name, new ArrayList<RequestField>());
				cb.addItem(name);
				cb.setSelectedItem(name);
			} else {
				// reserved or already exists.
	            JOptionPane.showMessageDialog(this,
	            		"That name is already in use",
						"Search",
						JOptionPane.ERROR_MESSAGE);				
			}
		}
	}
	
	/**
	 * The map is static, so every instance shares it, and each constructor passes it to
	 * SearchCols.copyTo again.
	 */
	private void copyIn() {		
		SearchCols.copyTo(configuredSearches);
	}
	
	private void copyOut() {		
		SearchCols.copyFrom(configuredSearches);
	}
}
