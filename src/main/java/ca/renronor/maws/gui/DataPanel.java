/*
 * Builds the Data section for one machine: the version added, an empty row under Last Change(s),
 * and a table with one row per ROM. Each ROM row names the set it belongs to, which is the machine
 * itself or, for a ROM with a merge name, the machine's romof set. The table decorator colours
 * rows from other sets dark blue, and double-clicking such a row asks the main frame to show that
 * set.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.mame.model.Rom;
import ca.renronor.maws.SearchCols;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Shows data about the selected game, such as
 * the version it was added in and its ROMs.
 */
public class DataPanel extends BorderedPanel {
    /**
     * The order matches the rows addContent fills.
     */
    private static final String[] headings = new String[]{"Version Added:", "Last Change(s):", "Roms:"};
    private static final Color DARK_BLUE=new Color(45,45,190);
    private static ArrayList<SearchCols.FieldInfo> tblHeaders = new ArrayList<>();

    static {
        tblHeaders.add(new SearchCols.FieldInfo("a", "Name", "WWWWWWWWWWWWWW"));
        tblHeaders.add(new SearchCols.FieldInfo("b", "Size", "888888"));
        tblHeaders.add(new SearchCols.FieldInfo("c", "CRC", "88888888"));
        // Set must stay at column index 3, because the mouse listener and formatCell both read
        // that index.
        tblHeaders.add(new SearchCols.FieldInfo("d", "Set", "WWWWWWWW"));
        tblHeaders.add(new SearchCols.FieldInfo("e", "Flags", "nodump"));
        tblHeaders.add(new SearchCols.FieldInfo("f", "SHA1", "88888888888888888888888888888888888888888"));
    }

    public DataPanel(Machine machine) {
        super(machine, "Data", headings);
    }

    @Override
    protected void addContent(Machine machine, GridBagConstraints c) {
        add(new HyperLabel(machine.getVersionAdded(),"versionAdded"), c);
        c.gridy++;

        // The second increment skips the Last Change(s) row, leaving it without content.
        c.gridy++;

        List<Rom> roms = machine.getRoms();
        Object[][] tableData = new Object[roms.size()][tblHeaders.size()];

        for (int i = 0; i < roms.size(); i++) {
            int j=0;
            Rom rom = roms.get(i);
            tableData[i][j++] = rom.getName();
            tableData[i][j++] = rom.getSize();
            tableData[i][j++] = rom.getCrc();
            // For example, in machine x with romof y, a ROM with a merge name gets set y, and one
            // without gets x.
            tableData[i][j++] = rom.getMerge()==null ? machine.getName() : machine.getRomof();
            // A good status shows blank, and any other status shows its enum value.
            tableData[i][j++] = rom.getStatus() == Rom.StatusEnum.good ? "" : rom.getStatus();
            tableData[i][j++] = rom.getSha1();
        }

        JPanel container = Utils.createTablePanel(tblHeaders, tableData, false, new Utils.TableDecorator()   {
            public JTable updateTable(JTable table) {
                table.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent me) {
                        if (me.getClickCount()==2)  {
                            JTable table =(JTable) me.getSource();
                            Point p = me.getPoint();
                            int row = table.rowAtPoint(p);
                            // The view row is converted to a model row because the set name is
                            // then read from the model, whose order can differ from a sorted view.
                            int modelRow = table.convertRowIndexToModel(row);

                            Object setName = table.getModel().getValueAt(modelRow,3);
                            // Rows of the machine's own set do nothing, and only another set's
                            // name opens that set.
                            if (!machine.getName().equals(setName))	{
                                Maws2.frame.showSet(setName.toString());
                            }
                        }
                    }
                });
                return table;
            }
            public void formatCell(JTable tbl, int row, int col, Component comp) {
                // This uses view coordinates for both the row and the lookup. Black is set
                // explicitly because renderer components are reused across cells and would
                // otherwise keep the blue.
                if (!(tbl.getValueAt(row,3).equals(machine.getName())))    {
                    comp.setForeground(DARK_BLUE);
                } else {
                    comp.setForeground(Color.black);
                }
            }
        });
        add(container, c);
    }
}
