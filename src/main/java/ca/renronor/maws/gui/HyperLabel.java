package ca.renronor.maws.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A value shown as a link: a click searches for machines with the same value at path. A null text
 * gives a plain empty label.
 */
public class HyperLabel extends JLabel {

    public HyperLabel(String text, String path) {
        this(text, text, path);
    }

    public HyperLabel(String text, final String value, final String path) {
        super(text);
        if (text == null)
            return;
        setForeground(Color.BLUE);
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>(getFont().getAttributes());
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        setFont(getFont().deriveFont(attributes));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DeluxeSearchPanel.showSimpleSearch(path, value);
            }
        });
    }
}
