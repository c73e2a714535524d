/*
 * Fills the "Game" bordered panel with eight value rows of the machine's identity and driver
 * details. To their right come three cells that span all eight rows: an image browser, a video
 * area and a Play button. The button plays a video file looked up by set name and is disabled when
 * that file is absent.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GamePanel extends BorderedPanel
{
    /**
     * Eight headings match the eight value rows filled below and the gridheight of the image
     * columns.
     */
    private static final String[] headings = new String[]{"Title:", "Set name:", "Manufacturer:", "Year:", "Genre:", "Category:", "Driver Status:", "Driver Source:"};

    public GamePanel(final Machine machine)
    {
        super(machine, "Game", headings);
    }

    @Override
    void addContent(final Machine machine, final GridBagConstraints c)
    {
        add(new JLabel(machine.getDescription()), c);
        c.gridy++;

        add(new JLabel(machine.getName()), c);
        c.gridy++;

        add(new HyperLabel(machine.getManufacturer(), "manufacturer"), c);
        c.gridy++;

        add(new HyperLabel(machine.getYear(), "year"), c);
        c.gridy++;

        add(new HyperLabel(machine.getGenre(), "genre"), c);
        c.gridy++;

        add(new HyperLabel(machine.getCategory(),  "category"), c);
        c.gridy++;

        // The row is advanced even when the driver or its status is missing, so the source row
        // still lines up with its heading.
        if (machine.getDriver() != null && machine.getDriver().getStatus() != null)
        	add(new JLabel(machine.getDriver().getStatus().name()), c);
        c.gridy++;

        add(new HyperLabel(machine.getSourcefile(), "sourcefile"), c);

        c.gridx ++;
        // gridy 0 with gridheight equal to the heading count makes this cell and the next two each
        // span rows 0 to 7; fill NONE keeps them at their own size.
        c.gridy = 0;
        c.gridheight = headings.length;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        JPanel iconPanel = new ImgScrollPanel(machine.getName());
        add(iconPanel, c);
        
        c.gridx ++;
        JPanel videoPanel = new JPanel();
        videoPanel.setMinimumSize(new Dimension(320, 250));
        add(videoPanel, c);

        c.gridx ++;
        JButton playbtn = new JButton("Play");
        add(playbtn, c);
        // The path is relative, so it resolves against the working directory; for set name abc it
        // is video/abc.mp4.
        File f = new File("video/"+machine.getName()+".mp4");
        if (f.exists()) {
			playbtn.addActionListener(e -> {
				VideoPlayer.getVideo(videoPanel, f);
			});
        } else {
        	playbtn.setEnabled(false);
        	System.err.println("No video found at "+f.getAbsolutePath());
        }
    }
}
