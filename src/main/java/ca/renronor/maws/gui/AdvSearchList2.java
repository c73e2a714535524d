/*
 * Builds the search panel from a named search configuration. Choosing a style clears the panel and
 * adds, top to bottom, a Matched/Unmatched choice that sets negate, a saved-query list that runs
 * the chosen query at once, and one labelled control per configured field: a fixed list for enum
 * fields, a cache-filled drop-down for list fields and a text box for text fields. Each control is
 * named with its search path and highlights its label through HighlightListener; cache-filled
 * drop-downs are kept in reloadables so reload() can refill them from Cache.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.Cache;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.Criteria;
import ca.renronor.maws.ReflectUtils;
import ca.renronor.maws.SearchCols;
import ca.renronor.maws.SearchCols.RequestField;
import ca.renronor.maws.SearchRequest;
import ca.renronor.maws.Searchable;
import ca.renronor.maws.parser.FilterParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The list.
 * Content would be determined based on active search configuration.
 */
public class AdvSearchList2 extends JPanel implements Reloadable {

    static final String TOOLTIP = "Hold CTRL/Shift/Cmd to select more than one item";

    private ArrayList<JComboBox> reloadables = new ArrayList<JComboBox>();
    
    /**
     * Plain and bold label fonts, taken from the first label created; null until then.
     */
    private Font boldFont;
    private Font stdFont;

    private String searchStyle;

    
    /**
     * True while Unmatched is the selected result choice; set only by the radio button listener.
     */
    boolean negate = false;

    public AdvSearchList2() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(LEFT_ALIGNMENT);
        setAlignmentY(TOP_ALIGNMENT);

        String[] searchNames = SearchCols.getConfiguredSearchNames();
        // With no configured searches the panel stays empty.
        if (searchNames != null && searchNames.length>0) {
            setSearchStyle(searchNames[0]);
        }
    }

    String getSearchStyle() {
        return searchStyle;
    }

    void setSearchStyle(String name) {
        searchStyle = name;
        // Rebuilding starts from an empty panel, so each call replaces every control, and the
        // radio choice shows Matched again.
        this.removeAll();
        
        // panel for negative/positive search
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), 
                        "Result", TitledBorder.LEFT, TitledBorder.TOP));
        ButtonGroup grp = new ButtonGroup();
        JRadioButton matched = new JRadioButton("Matched", true);
        JRadioButton unmatched = new JRadioButton("Unmatched", false);
        grp.add(matched);
        grp.add(unmatched);
        // listeners are all the same
        ActionListener rblistener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A radio button's action command defaults to its text, so this compares against
                // the button label.
                negate = e.getActionCommand().equals("Unmatched");
            }
        };
        matched.addActionListener(rblistener);
        unmatched.addActionListener(rblistener);
        
        p.add(matched);
        p.add(unmatched);
        add(p);
        
        // stored queries
        p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), 
                        "Saved", TitledBorder.LEFT, TitledBorder.TOP));
        String[] queries = ConfigHelper.getQueryNames();
        JComboBox saved = new JComboBox(queries);
        p.add(saved);
        saved.setEditable(true);
        // Each selection change looks up the stored text for that name, parses it into criteria
        // and shows the result in the main frame; a typed name is looked up the same way.
        saved.addItemListener(e -> {
            String query = ConfigHelper.getQuery(saved.getSelectedItem().toString());
            Searchable searchable = (new FilterParser(query)).parse();
            SearchRequest req = new SearchRequest(new Criteria(searchable));
            Maws2.frame.showSearchResult(req);
        });
        add(p);
        

        // data lists
        // display components in a specific order, as per config
        ArrayList<RequestField> set = SearchCols.getConfiguredSearchSet(name);
        // Controls follow the order of the configured set; field types not listed here add
        // nothing.
        if (set != null) {
            for (RequestField fld : set) {
                switch (fld.prefType) {
                case enumeration: // enums have explicit values
                    addList(fld.name, fld.path, ReflectUtils.getEnumValues(Machine.class, fld.path));
                    break;
                case list:
                    addCB(fld.name, fld.path);
                    break;
                case text:  // text search only
                    addComp(fld.name, new JTextField(), fld.path);
                    break;
                default:
                    break;
                }
            }
            // The frame is revalidated only when controls were added from a set.
            Maws2.frame.validate();
        }
    }

    @Override
    public void reload() {
        for (JComboBox cb : reloadables) {
            reload(cb);
        }
    }
    
    /**
     * The combo's name is its data path, since only addCB registers reloadable lists and it uses
     * one path for both. The model is cleared and refilled only when its size differs from the
     * cached values plus the leading Any, e.g. 12 values expect 13 entries; either way Any is
     * selected again.
     */
    void reload(JComboBox cb) {
        String dataPath = cb.getName();
        Object[] values = Cache.getFieldValues(dataPath);
        // try not to remove and re-add values
        DefaultComboBoxModel mdl = (DefaultComboBoxModel) cb.getModel();
        if (mdl.getSize() != values.length + 1) {
            mdl.removeAllElements();
            mdl.addElement("Any");
            for (Object value: values) {
                mdl.addElement(value);
            }
        }
        cb.setSelectedIndex(0);
    }

    /**
     * Replaces the list's model with a fresh copy of the cached values, Any first, then selects it
     * and scrolls to it.
     */
    void reload(JList jl) {
        String dataPath = jl.getName();
        Object[] list = Cache.getFieldValues(dataPath);
        DefaultComboBoxModel mdl = new DefaultComboBoxModel(list);
        mdl.insertElementAt("Any", 0);
        jl.setModel(mdl);
        jl.setSelectedIndex(0);
        jl.ensureIndexIsVisible(0);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension ps = super.getPreferredSize();
        ps.width = 180;
        return ps;
    }

    /**
     * The label must be created first, since createLabel sets the fonts the listener receives.
     */
    private void addComp(String label, JTextField comp, String path) {
        JLabel lbl = createLabel(label);
        add(lbl);
        comp.setAlignmentX(LEFT_ALIGNMENT);
        // TODO: no need for highlight within panel?
        comp.getDocument().addDocumentListener(new HighlightListener(lbl, this.stdFont, this.boldFont));
        add(comp);
        add(Box.createVerticalStrut(5));
        if (path != null)
            comp.setName(path);
    }

    private void addCB(String label, String data) {
        // In this panel, list fields default to reloadable.
        addCB(label, data, true);
    }

    private void addCB(String label, String data, boolean reloadable) {
        addDropList(label, data, data, null, reloadable);
    }

    private void addList(String label, String path, Enum[] values) {
        addDropList(label, path, null, values, false);
    }

    /**
     * With a data path the list is filled from Cache; without one it starts with Any and the enum
     * values are appended after it. The list sits in the centre with its MagicButton2 to the east.
     */
    private void addDropList(String label, String searchPath, String dataPath, Enum[] values, boolean reloadable) {
        JLabel lbl = createLabel(label);
        add(lbl);
        JComboBox cb = createCB(dataPath);
        // TODO: no need for highlight within panel?
        cb.addActionListener(new HighlightListener(lbl, this.stdFont, this.boldFont));
        cb.setName(searchPath);
        if (values != null) {
            for (Enum value: values) {
                cb.addItem(value.toString());
            }
        }
        JPanel jp = new JPanel(new BorderLayout());
        jp.add(cb, BorderLayout.CENTER);
        jp.add(getExtras(lbl, cb), BorderLayout.EAST);
        jp.setAlignmentX(LEFT_ALIGNMENT);
        add(jp);
        add(Box.createVerticalStrut(5));
        if (reloadable) 
            reloadables.add(cb);
    }

    private JLabel createLabel(String label) {
        JLabel lbl = new JLabel(label, JLabel.LEFT);
        lbl.setAlignmentX(LEFT_ALIGNMENT);
        // Fonts are captured once from the first label, so all later labels share the same pair.
        if (boldFont == null) {
            stdFont = lbl.getFont();
            boldFont = stdFont.deriveFont(Font.BOLD);
        }
        lbl.setForeground(Color.blue);
        return lbl;
    }

    private static JComboBox createCB(String dataPath) {
        JComboBox cb = null;
        if (dataPath != null) {
            Object[] list = Cache.getFieldValues(dataPath);
            cb = new JComboBox(list);
            ((DefaultComboBoxModel)cb.getModel()).insertElementAt("Any", 0);
            cb.setSelectedIndex(0);
        } else {
            cb = new JComboBox();
            cb.addItem("Any");
        }
        cb.setAlignmentX(LEFT_ALIGNMENT);
        cb.setMaximumRowCount(20);
        return cb;
    }

    private JComponent getExtras(JLabel lbl, JComboBox cb) {
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEADING, 2,2));
        jp.add(new MagicButton2(lbl, cb, stdFont, boldFont));
        jp.setAlignmentX(LEFT_ALIGNMENT);
        return jp;
    }

}
