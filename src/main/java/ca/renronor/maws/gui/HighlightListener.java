/*
 * Marks a filter's label red and bold while its input holds anything but the default, and blue in
 * the standard font otherwise. One instance can listen to a combo box, a list, a text field's keys
 * or a document, and each handler applies its own default test: the item "Any" for combos and
 * lists, and blank or whitespace-only text for text input.
 */
package ca.renronor.maws.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Detects when the user selects input that is different from the default and highlights the appropriate label.
 */
class HighlightListener implements ActionListener, ListSelectionListener, KeyListener, DocumentListener
{
    /**
     * The label's colour and font change in place; the two fonts come from the caller and are
     * swapped in as given.
     */
    private final JLabel label;
    private final Font stdFont;
    private final Font boldFont;

    HighlightListener(final JLabel label, final Font stdFont, final Font boldFont)
    {
        this.label = label;
        this.stdFont = stdFont;
        this.boldFont = boldFont;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        // Events from other sources leave the label unchanged.
        if (src instanceof JComboBox)
        {
            if ("Any".equals(((JComboBox)src).getSelectedItem()))
            {
                label.setForeground(Color.BLUE);
                label.setFont(stdFont);
            }
            else
            {
                label.setForeground(Color.RED);
                label.setFont(boldFont);
            }
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        Object src = e.getSource();
        if (src instanceof JList)
        {
            Object[] selectedValues = ((JList)src).getSelectedValues();
            // The default is nothing selected or only "Any" selected; two or more selections
            // highlight the label even when "Any" is among them.
            if (selectedValues != null && (selectedValues.length > 1 || (selectedValues.length == 1 && !selectedValues[0].equals("Any"))))
            {
                label.setForeground(Color.RED);
                label.setFont(boldFont);
            }
            else
            {
                label.setForeground(Color.BLUE);
                label.setFont(stdFont);
            }
        }
    }

    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}

    public void keyReleased(KeyEvent e)
    {
        // The source is cast to JTextField, so this listener must only be added as a key listener
        // to text fields.
        String txt = ((JTextField)e.getSource()).getText();
        if (txt != null && txt.trim().length() > 0)
        {
            label.setForeground(Color.RED);
            label.setFont(boldFont);
        }
        else
        {
            label.setForeground(Color.BLUE);
            label.setFont(stdFont);
        }
    }

    public void insertUpdate(DocumentEvent e)
    {
        Document doc = e.getDocument();
        try {
            // Whitespace-only text counts as empty, the same rule keyReleased uses.
            if (doc.getLength()>0 && doc.getText(0, doc.getLength()).trim().length()>0)
            {
                label.setForeground(Color.RED);
                label.setFont(boldFont);
            }
            else
            {
                label.setForeground(Color.BLUE);
                label.setFont(stdFont);
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removals and attribute changes rerun the same test, so clearing the text restores the
     * default look.
     */
    public void removeUpdate(DocumentEvent e) { insertUpdate(e); }

    public void changedUpdate(DocumentEvent e) { insertUpdate(e); }
}
