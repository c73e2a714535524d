/*
 * Dialog for editing a search query as text, with helpers to insert criterion names and their
 * known values, to save, load and delete named queries in configuration, and to reload recent
 * searches. The constructor builds three helper rows under the text area and routes every image
 * button through actionPerformed by its action command. OK, Cancel and double-clicks on the recent
 * list have their own listeners. query is set only by OK, so getQuery returns null after Cancel or
 * a window close, and callers read it once the dialog is hidden.
 */
package ca.renronor.maws.gui;

import ca.renronor.maws.Cache;
import ca.renronor.maws.Config;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;
import ca.renronor.maws.SearchCols;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class CustomSearchDialog extends StandardDialog implements ActionListener {

    /**
     * Both Insert buttons share an icon, tooltip and label, so only these action commands tell
     * them apart in actionPerformed.
     */
    private static final String CMD_INSERT = "cmdinsert";
    private static final String VAL_INSERT = "valInsert";

    private JTextArea textarea;
    private JComboBox<String> commands;
    private JComboBox<String> values;
    private JComboBox<String> saved;
    private JList<String> recent;
    JButton ok, cancel;

    /**
     * This stays null until OK copies the text area into it.
     */
    private String query;

    /**
     * Wraps each entry in an HTML body with a fixed CSS width so long queries wrap onto several
     * lines instead of widening the list. For example, width 600 and value "a b" render as
     * "<html><body style='width: 600px'>a b</html>".
     */
    static class MyCellRenderer extends DefaultListCellRenderer {
        public static final String HTML_1 = "<html><body style='width: ";
        public static final String HTML_2 = "px'>";
        public static final String HTML_3 = "</html>";
        private int width;
        public MyCellRenderer(int width) {
            this.width = width;
        }
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String text = HTML_1 + String.valueOf(width) + HTML_2 + value.toString() + HTML_3;
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }

    public CustomSearchDialog(String text) {
        super(Maws2.frame, "MAWLER Custom Search", true);
        setLocationRelativeTo(Maws2.frame);
        this.setLayout(new BorderLayout(5,5));

        add(new JLabel("Enter search criteria:"), BorderLayout.NORTH);

        JPanel content = new JPanel(new BorderLayout(5,5));

        textarea = new JTextArea(text, 3, 100);
        textarea.setBorder(BorderFactory.createEtchedBorder());

        content.add(textarea, BorderLayout.CENTER);

        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));

        JPanel btns = new JPanel(new FlowLayout(FlowLayout.LEFT, 5,5));
        btns.add(new JLabel("Criteria: "));
        btns.add(commands = new JComboBox(SearchCols.getCommandNames()));
        // Selecting a criterion maps it to a path and replaces the Values items with the cached
        // values for that path. If the cache returns null, the old items stay. The listener uses
        // values, which is created further down, and it first fires during the reselect below,
        // after values exists.
        commands.addItemListener(e -> {
            if (e.getStateChange()==ItemEvent.SELECTED) {
                Object item = e.getItem();
                String path = SearchCols.getPathForCommand(item.toString());
                Object [] fieldValues = Cache.getFieldValues(path);
                if (fieldValues != null) {
                    values.removeAllItems();
                    for (Object fieldValue : fieldValues) {
                        values.addItem(fieldValue.toString());
                    }
                }
            }
        });
        commands.setToolTipText("Select search criteria");
        btns.add(Utils.createImageButton("blue-document-insert", CMD_INSERT, "Insert selected field into filter", "Insert", this));

        btns.add(Box.createHorizontalStrut(12));
        btns.add(new JLabel("Values: "));
        btns.add(values = new JComboBox());
        // The minimum size is the maximum size with its width forced to 80.
        Dimension size = values.getMaximumSize();
        size.width = 80;
        values.setMinimumSize(size);
        // The first criterion was selected before the listener was added: reselect it to fill the
        // values.
        commands.setSelectedIndex(-1);
        commands.setSelectedIndex(0);
        btns.add(Utils.createImageButton("blue-document-insert", VAL_INSERT, "Insert selected field into filter", "Insert", this));
        rows.add(btns);

        //SAVED
        btns = new JPanel(new FlowLayout(FlowLayout.LEFT, 5,5));
        btns.add(new JLabel("Saved Filters: "));
        btns.add(saved = new JComboBox(ConfigHelper.getQueryNames()));
        // The box is editable so that a new name can be typed before pressing Save.
        saved.setEditable(true);
        // If the starting text equals a saved query, that query's name is preselected.
        String name = ConfigHelper.getQueryNameForValue(text);
        if (name!=null) {
            saved.setSelectedItem(name);
        }
        btns.add(Utils.createImageButton("blue-document-insert", "loadsaved", "Replace text above with this query", "Save", this));
        btns.add(Utils.createImageButton("disk-16", "save", "Save this query", "Save", this));
        btns.add(Utils.createImageButton("scissors-16", "delsaved", "Delete this query", "Save", this));
        rows.add(btns, BorderLayout.SOUTH);

        //HISTORY
        btns = new JPanel();
        btns.add(new JLabel("Recent: "));
        String[] searchHistory = DataAccess.da.getSearchHistory();
        // An empty history is replaced by one empty string, so the list shows a single blank row.
        if (searchHistory.length<1) {
            searchHistory = new String[]{""};
        }
        btns.add(new JScrollPane(recent = new JList(searchHistory)));
        recent.setMaximumSize(new Dimension(600,300));
        recent.setVisibleRowCount(10);
        recent.setCellRenderer(new MyCellRenderer(600));
        recent.addMouseListener(new MouseAdapter()  {
            public void mouseClicked(MouseEvent e) {
                // A double-click does the same as the loadhist button: it replaces the text with
                // the selected entry.
                if (e.getClickCount()==2)   {
                    textarea.setText(recent.getSelectedValue());
                }
            }
        });
        btns.add(Utils.createImageButton("blue-document-insert", "loadhist", "Replace text above with this query", "History", this));
        rows.add(btns);

        content.add(rows, BorderLayout.SOUTH);

        add(content, BorderLayout.CENTER);

        JPanel bottom = new JPanel();
        bottom.add(ok = new JButton("OK"));
        bottom.add(cancel = new JButton("Cancel"));
        ok.addActionListener(e->{
            query = textarea.getText();
            setVisible(false);
        });
        cancel.addActionListener(e->setVisible(false));
        bottom.add(Utils.createImageButton("blue-document", "New", "Create a new query","New", this));
        add(bottom, BorderLayout.SOUTH);

        // Escape, pressed while focus is anywhere in the dialog, is mapped to the action key
        // CANCEL.
        getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), "CANCEL" );

        // Closing from the window frame disposes the dialog without setting query.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Dispatches on the action command. The check for "save" with no chosen item comes before the
     * save, delsaved and loadsaved branches, and since all three commands contain "save", none of
     * them runs without a selected or typed name.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals(CMD_INSERT)) {
            Object selectedItem = commands.getSelectedItem();
            if (selectedItem!=null) {
                insertText(selectedItem.toString());
            }
        } else if (cmd.equals(VAL_INSERT)) {
            Object selectedItem = values.getSelectedItem();
            if (selectedItem != null) {
                insertText(selectedItem.toString());
            }
        } else if (cmd.contains("save") && saved.getSelectedItem() == null) {
            // No saved filter is chosen and no name is typed: nothing to save, delete or load.
        } else if (cmd.equals("save"))  {
            // Stores the current text under the selected or typed name.
            ConfigHelper.addQuery(saved.getSelectedItem().toString(), textarea.getText());
        } else if (cmd.equals("delsaved"))  {
            Config.remove("query", saved.getSelectedItem().toString());
        } else if (cmd.equals("loadsaved"))  {
            // Replaces the text with the value stored under that name in the "query" configuration
            // section.
            textarea.setText(Config.getConfig("query", saved.getSelectedItem().toString()));
        } else if (cmd.equals("loadhist"))  {
            // With no history entry selected, getSelectedValue is null, and
            // JTextArea.setText(null) clears the text.
            textarea.setText(recent.getSelectedValue());
        } else if (cmd.equals("New"))  {
            textarea.setText("");
        } else {
            // Unknown commands are only reported to stderr.
            System.err.println("Unknown action command: "+cmd);
        }
    }

    /**
     * Text containing a space is wrapped in single quotes so it stays one term, so Sports Game is
     * inserted as 'Sports Game'. The text goes in at the caret and does not replace any selection.
     */
    private void insertText(String text) {
        if (text.contains(" ")) {
            text = "'" + text + "'";
        }
        textarea.insert(text, textarea.getCaretPosition());
    }
}
