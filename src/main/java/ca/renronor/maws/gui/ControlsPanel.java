/*
 * Builds the Controls section for one machine by filling one grid row for each heading passed to
 * the BorderedPanel constructor. addContent adds each value at the current c.gridy and advances
 * the row whether or not anything was added, so each value stays beside its heading even when the
 * machine has no input data. Player, button and coin counts become HyperLabels keyed by a model
 * path. Control types and player modes are plain labels, per-control details become a table, and
 * misc text goes into a wrapping text area.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Control;
import ca.renronor.mame.model.ControlDetail;
import ca.renronor.mame.model.Input;
import ca.renronor.mame.model.Machine;
import ca.renronor.maws.SearchCols;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class ControlsPanel extends BorderedPanel {
    /**
     * The order must match the seven rows addContent fills: players, player modes, control types,
     * buttons, coins, detail table and misc text.
     */
    private static final String[] headings = new String[]{"Players:", "nPlayers:", "Controls:", "Buttons:", "Coin Slots:", "Detail", "Misc:"};
    /**
     * The column order matches the three values written per row in addContent: base name,
     * function, then colour.
     */
    private static final ArrayList<SearchCols.FieldInfo> tblHeaders = new ArrayList<>();

    static {
        tblHeaders.add(new SearchCols.FieldInfo("a", "Control", "WWWWWWWW"));
        tblHeaders.add(new SearchCols.FieldInfo("b", "Function", "WWWWWWWW"));
        tblHeaders.add(new SearchCols.FieldInfo("c", "Colour", "WWWWWWWW"));
    }

    public ControlsPanel(Machine machine) {
        super(machine, "Controls", headings);
    }

    @Override
    void addContent(Machine machine, GridBagConstraints c)   {
        Input input=machine.getInput();
        if (input != null)
            add(new HyperLabel(Integer.toString(input.getPlayers()), "input.players"), c);
        // The row advances outside the null check so that later values stay under their own
        // headings.
        c.gridy++;

        // For example, simultaneous=2 and alternating=4 give "2P Simultaneous, 4P Alternating",
        // simultaneous=0 and alternating=3 give "3P Alternating", and both zero leave the label
        // empty.
        int simultaneous=machine.getMaxSimPlrs();
        int alternating=machine.getMaxAltPlrs();
        String nplr = "";

        if (simultaneous > 0)  {
            nplr = simultaneous + "P Simultaneous";
        }

        if (alternating > 0)  {
            if (simultaneous > 0) {
                nplr += ", " ;
            }
            nplr += alternating + "P Alternating";
        }

        add(new JLabel(nplr), c);
        c.gridy++;

        if (input != null)  {
            StringBuilder sb = new StringBuilder();

            List<Control> ctls = input.getControls();
            // Each control adds its type plus a "way" suffix for each non-null ways value, and
            // controls are comma-separated. For example, type T with ways 8 and ways2 4 followed
            // by type U with neither gives "T 8way 4way, U".
            for (Control ctl : ctls) {
                if (sb.length() > 0)    {
                    sb.append(", ");
                }
                sb.append(ctl.getType());
                if (ctl.getWays() != null) {
                    sb.append(" ").append(ctl.getWays()).append("way");
                }
                if (ctl.getWays2() != null) {
                    sb.append(" ").append(ctl.getWays2()).append("way");
                }
            }
            add(new JLabel(sb.toString()), c);
        }
        c.gridy++;

        // Only the first control's button count is shown, and the size check guards the lookup at
        // index 0 when the list is empty.
        if (input != null && input.getControls().size() > 0) {
            add(new HyperLabel(Integer.toString(input.getControl(0).getButtons()), "input.control.buttons"), c);
        }
        c.gridy++;

        if (input != null)      {
            add(new HyperLabel(Integer.toString(input.getCoins()), "input.coins"), c);
        }
        c.gridy++;

        if (input != null)  {
            Map<String,ControlDetail> details = input.getControlDetails();
            if (details != null)    {
                // There is one row per map entry in the map's iteration order; i counts the rows,
                // so exactly details.size() rows are filled.
                Object[][] tableData = new Object[details.size()][tblHeaders.size()];

                int i=0;
                for (ControlDetail detail : details.values() )   {
                    int j=0;
                    tableData[i][j++] = detail.getBaseName();
                    tableData[i][j++] = detail.getFunction();
                    tableData[i][j++] = detail.getColour();
                    i++;
                }

                // This decorator changes nothing: the table is returned as built and cells keep
                // their default look.
                JPanel container = Utils.createTablePanel(tblHeaders, tableData, false, new Utils.TableDecorator()   {
                    public JTable updateTable(JTable table) {
                        return table;
                    }
                    public void formatCell(JTable tbl, int row, int col, Component comp) {
                    }
                });
                add(container, c);
            }
        }
        c.gridy++;

        String txt = machine.getMiscControlsDetails();
        // Null, empty or whitespace-only text adds nothing, leaving the Misc row blank.
        if (txt != null && txt.trim().length() > 0) {
            add(createTextComponent(machine.getMiscControlsDetails()), c);
        }
    }

    /**
     * Both areas hold the same text, are read-only, wrap at word boundaries and put the caret at 0
     * so they open at the top. Only ta is added to the panel, while ta2 is given to the panel's
     * MyLayoutmanager instead.
     */
    private static JComponent createTextComponent(String text) {
        JTextArea ta = new JTextArea(text);
        ta.setEditable(false);
        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta.setCaretPosition(0);

        JTextArea ta2 = new JTextArea(text);
        ta2.setEditable(false);
        ta2.setLineWrap(true);
        ta2.setWrapStyleWord(true);
        ta2.setCaretPosition(0);

        JPanel mp = new JPanel(new MyLayoutmanager(ta2));
        mp.add(ta);
        return mp;
    }
}
