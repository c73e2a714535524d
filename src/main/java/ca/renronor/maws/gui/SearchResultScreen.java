/*
 * Shows a SearchResult as a sortable table with a result count below it, and reports sorting,
 * double clicks and single-row selection to the main frame. doGUI builds the table through
 * Utils.createTablePanel, passing a decorator that stores the table in theTable, applies the sort
 * keys, adds listeners and colours each cell by the type of the machine named in column 0. reload
 * removes both children and runs doGUI again over the same result. RomDialog reads the result, the
 * selection count and the selected names through the getters, which need theTable to have been
 * set.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;

public class SearchResultScreen extends JPanel implements Reloadable {
    /**
     * Foreground colours for clone rows and BIOS rows; parents are drawn black, and any other
     * resource type also gets BIOS_COLOUR.
     */
    private static final Color CLONE_COLOUR = new Color(151, 148, 170);
    private static final Color BIOS_COLOUR = new Color(180, 60, 60);

    /**
     * Column 1 ascending, used whenever the constructor is given null sort keys.
     */
    private static final ArrayList<RowSorter.SortKey> defaultSort = new ArrayList<RowSorter.SortKey>();

    static {
        defaultSort.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
    }

    final SearchResult result;
    /**
     * Kept so doGUI can reapply them on reload; each finished sort is also sent to
     * Maws2.frame.setSort.
     */
    final List<? extends RowSorter.SortKey> sortKeys;

    private JTable theTable;

    public SearchResultScreen(SearchResult result, List<? extends RowSorter.SortKey> sortKeys) {
        super(new BorderLayout(5, 5));
        this.result = result;
        this.sortKeys = sortKeys;
        doGUI();
    }

    private void doGUI() {
        JPanel container = Utils.createTablePanel(result.resultFields, result.data, true,
                new Utils.TableDecorator() {
                    @Override
                    public JTable updateTable(JTable table) {
                        theTable = table;
                        table.getRowSorter().setSortKeys(sortKeys == null ? defaultSort : sortKeys);
                        // Only SORTED events are forwarded, so the frame receives the keys once a
                        // sort has been applied.
                        table.getRowSorter().addRowSorterListener(e -> {
                            if (e.getType() == RowSorterEvent.Type.SORTED) {
                                Maws2.frame.setSort(e.getSource().getSortKeys());
                            }
                        });
                        table.addMouseListener(new MouseAdapter() {
                            public void mousePressed(MouseEvent me) {
                                // A double click sends every visible row's name in view order plus
                                // the clicked view row, so the detail screen can step through the
                                // list; rowAtPoint gives -1 for a click below the last row.
                                if (me.getClickCount() == 2) {
                                    JTable table = (JTable) me.getSource();
                                    Point p = me.getPoint();
                                    int row = table.rowAtPoint(p);
                                    int rowCount = table.getRowCount();
                                    String[] list = new String[rowCount];
                                    for (int i = 0; i < rowCount; i++)
                                        list[i] = table.getValueAt(i, 0).toString();
                                    Maws2.frame.startDetailScreen(list, row);
                                }
                            }
                        });
                        return table;
                    }

                    @Override
                    public void formatCell(JTable tbl, int row, int col, Component comp) {
                        Object val = tbl.getValueAt(row, 0);
                        if (val == null)
                            return;
                        // Rows whose column 0 is null or names an unknown machine keep their
                        // default colour.
                        Machine machine = DataAccess.da.getMachine(val.toString());
                        if (machine == null)
                            return;
                        if (machine.getResourceType() == Machine.ResourceTypesEnum.Parent)
                            comp.setForeground(Color.BLACK);
                        else if (machine.getResourceType() == Machine.ResourceTypesEnum.Clone)
                            comp.setForeground(CLONE_COLOUR);
                        else
                            comp.setForeground(BIOS_COLOUR);
                    }
                });
        // Takes the panel's first child as the JScrollPane holding the table, which is how
        // createTablePanel's panel is read here.
        JTable table = (JTable) ((JScrollPane) container.getComponent(0)).getViewport().getView();
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Exactly one selected row shows that machine; none or several selected rows clear
                // the frame's selection.
                int count = table.getSelectedRowCount();
                if (count == 1) {
                    String gameName = table.getValueAt(table.getSelectedRow(), 0).toString();
                    Maws2.frame.searchResultSelected(DataAccess.da.getMachine(gameName));
                } else
                    Maws2.frame.searchResultUnselected();
            }
        });
        add(container, BorderLayout.CENTER);
        add(new JLabel("Search returned " + result.data.length + " results"), BorderLayout.SOUTH);
    }

    public void reload() {
        // Index 1, the count label, is removed before index 0, the table panel, because removing 0
        // first would shift the label down to index 0.
        remove(1);
        remove(0);
        doGUI();
    }

    public int getSelectionCount() {
        return theTable.getSelectedRowCount();
    }

    /**
     * Reads column 0 of each selected view row in the order getSelectedRows returns them, through
     * getValueAt, which maps view rows to the model.
     */
    public ArrayList<String> getSelectedGames() {
        int[] selectedRows = theTable.getSelectedRows();
        ArrayList<String> result = new ArrayList<>(selectedRows.length);
        for (int selectedRow : selectedRows)
            result.add(theTable.getValueAt(selectedRow, 0).toString());
        return result;
    }

    public SearchResult getSearchResult() {
        return result;
    }
}
