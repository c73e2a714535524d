package ca.renronor.maws.gui.config;

import ca.renronor.maws.SearchCols.FieldInfo;
import ca.renronor.maws.export.CSVExporter;

import java.util.ArrayList;

/**
 * The CSV export columns, kept under the "export" section.
 */
public class ExportConfigPanel extends SearchConfigPanel {

	public ExportConfigPanel() {
		super("export", CSVExporter.exportFields);
	}

	@Override
	protected boolean apply(ArrayList<FieldInfo> chosen) {
		CSVExporter.exportFields = chosen;
		// No shown screen uses the export columns.
		return false;
	}
}
