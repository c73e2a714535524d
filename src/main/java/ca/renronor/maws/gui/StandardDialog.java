package ca.renronor.maws.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Base of the application's dialogs. Registers the "CANCEL" action, which hides the dialog;
 * subclasses bind keys to it.
 */
public class StandardDialog extends JDialog {

    public StandardDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        getRootPane().getActionMap().put("CANCEL", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }
}
