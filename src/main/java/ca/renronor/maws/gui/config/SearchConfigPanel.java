package ca.renronor.maws.gui.config;

import ca.renronor.maws.Config;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchCols.FieldInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A check box per result column, ticked for the columns the search results show. The choice is
 * kept as one boolean per column path under the config section.
 */
public class SearchConfigPanel extends JPanel implements ConfigDialog.ConfigPanel {

	private final String section;
	private final ArrayList<FieldInfo> current;
	private final ArrayList<JCheckBox> boxes = new ArrayList<>();

	public SearchConfigPanel() {
		this("search", SearchCols.searchResultFields);
	}

	/**
	 * @param current the columns in use now, which already fall back on the defaults
	 */
	protected SearchConfigPanel(String section, ArrayList<FieldInfo> current) {
		super(new BorderLayout());
		this.section = section;
		this.current = current;
		JPanel grid = new JPanel(new GridLayout(0, 3));
		for (FieldInfo info : SearchCols.getAllFields()) {
			JCheckBox cb = new JCheckBox(info.name, current.contains(info));
			boxes.add(cb);
			grid.add(cb);
		}
		add(grid, BorderLayout.NORTH);
	}

	@Override
	public boolean commitChanges() {
		ArrayList<FieldInfo> chosen = new ArrayList<>();
		int i = 0;
		for (FieldInfo info : SearchCols.getAllFields()) {
			if (boxes.get(i++).isSelected()) {
				chosen.add(info);
			}
		}
		// Nothing ticked keeps the current columns, as does an unchanged choice (whatever its order).
		if (chosen.isEmpty() || new HashSet<>(chosen).equals(new HashSet<>(current))) {
			return false;
		}
		for (FieldInfo info : SearchCols.getAllFields()) {
			Config.setBoolean(section, info.path, chosen.contains(info));
		}
		return apply(chosen);
	}

	/**
	 * Puts the chosen columns in use.
	 * @return true if the shown screens depend on them
	 */
	protected boolean apply(ArrayList<FieldInfo> chosen) {
		SearchCols.searchResultFields = chosen;
		return true;
	}
}
