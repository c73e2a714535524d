/*
 * Base for titled panels that list headings down the left and let a subclass fill the area beside
 * them. The constructor draws a raised, titled border, places each heading in column 0 on its own
 * row, then hands addContent constraints pointing at row 0 of column 1, filled horizontally with
 * weight 1, so content lines up with the headings.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Displays a set of information including title.
 * Expects the content to be managed by an overridden 
 * addContent method. 
 */
public abstract class BorderedPanel extends JPanel {

    public BorderedPanel(Machine machine, String name, String[] headings) {
        super(new GridBagLayout(), true);

        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createRaisedBevelBorder(), 
                name, TitledBorder.LEFT, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0D, 0D,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(
                        2, 4, 3, 8), 0, 0);

        //add in headings
        if ( headings!=null && headings.length>0 ){
            for (int i=0;i<headings.length;i++){
                JLabel lbl = new JLabel(headings[i]);
                lbl.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                add(lbl, c);
                c.gridy++;
            }
            //set our constraints
            c.gridy = 0;
            c.gridx++;
            c.weightx = 1D;
            c.fill = GridBagConstraints.HORIZONTAL;
        }
        
        // With no headings the constraints still point at row 0, column 0. addContent runs inside
        // this constructor, before any subclass field initializers.
        addContent(machine, c);
    }

    abstract void addContent(Machine machine, GridBagConstraints c);
}
