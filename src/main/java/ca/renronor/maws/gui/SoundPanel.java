/*
 * Builds the "Sound" section of a machine's detail view as three rows: the driver's sound
 * emulation status, the channel count, and a three-column grid of sample names. A samples ZIP is
 * looked for in a "samples" folder beside the configured MAME executable. If this machine has
 * none, the search moves to the parent machine named by getCloneof. When such a ZIP is found, each
 * sample gets a Play button. Playing reads the named WAV entry from that ZIP into memory and
 * starts it on a Java Sound clip.
 */
package ca.renronor.maws.gui;

import ca.renronor.mame.model.Machine;
import ca.renronor.mame.model.Sample;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;

public class SoundPanel extends BorderedPanel {
	
	/**
	 * Row titles passed to BorderedPanel, in the same order as the three rows that addContent
	 * fills.
	 */
	private final static String[] headings = {"Sound emulation:", "Channels:", "Samples"};
	
	public SoundPanel(Machine machine) {
		super(machine, "Sound", headings);
	}


	/**
	 * Each section increments c.gridy even when its value is null, so the three value rows stay
	 * lined up with the three headings.
	 */
	@Override
	void addContent(Machine machine, GridBagConstraints c) {
		
		if (machine.getDriver() != null && machine.getDriver().getSound() != null) {
			JLabel lbl = new HyperLabel(machine.getDriver().getSound().toString(), "driver.sound");
			lbl.setVerticalAlignment(JLabel.TOP);
			add(lbl, c);
		}
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (machine.getSound() != null) {
			JLabel lbl = new HyperLabel(Integer.toString(machine.getSound().getChannels()), "sound.channels");
			lbl.setVerticalAlignment(JLabel.TOP);
			add(lbl, c);
		}
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		// A null or empty sample list adds no grid, but the trailing glue below is still added.
		if (machine.getSamples() != null && machine.getSamples().size() > 0) {
			JPanel samplesPanel = new JPanel(new GridLayout(0, 3));
			// Checked once before the loop rather than per sample, because the lookup may walk up
			// the clone-of chain and hit the file system at each step.
			boolean mayHaveSample = hasSamplesZip(machine);
			for (Sample sample : machine.getSamples()) {
				JLabel label = new JLabel(sample.getName());
				JPanel sampleWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
				if (mayHaveSample) {
					// The lambda captures the machine and sample name, so the ZIP is resolved
					// again, and may be found on a parent, at each click.
					JButton playButton = Utils.createImageButton("speaker-volume-none", "playSound", "Play this sample", "Play", x-> playSample(machine, sample.getName()));
					sampleWrapper.add(playButton);
				}
				sampleWrapper.add(label);
				samplesPanel.add(sampleWrapper);
			}
			add(samplesPanel, c);
		}
		// The glue spans both columns with full weight and takes the spare space, so the rows
		// above stay packed at the top.
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		add(Box.createVerticalGlue(), c);
	}

	/**
	 * Efficient method to check if a "samples" ZIP exists for the machine. No need
	 * to open the ZIP here.
	 */
	private static boolean hasSamplesZip(Machine m) {
		// The length test rejects a null path and one-character values alike.
		String path = ConfigHelper.getMameExePath();
		if (path != null && path.length() > 1) {
			// Drops the executable's file name, so the ZIP is looked up in a "samples" folder
			// beside it, e.g. "C:\mame\mame.exe" gives "C:\mame\samples\pacman.zip"; a bare name
			// gives "samples" in the working directory, where Play starts it.
			path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
			File f = new File(path + "samples", m.getName() + ".zip");
			if (f.exists() && f.isFile()) {
				return true;
			}
			// Falls back to the parent machine; the identity check stops recursion when the lookup
			// returns this same machine.
			Machine machine = DataAccess.da.getMachine(m.getCloneof());
			if (machine != null && m != machine) {
				return hasSamplesZip(machine);
			}
		}
		return false;
	}

	/**
	 * Resolves the ZIP the same way as hasSamplesZip, but moves to the parent only when this
	 * machine's ZIP is absent; if the ZIP exists and lacks "<sampleName>.wav", nothing plays.
	 */
	private static void playSample(Machine m, String sampleName) {
		String path = ConfigHelper.getMameExePath();
		if (path != null && path.length() > 1) {
			path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
			File f = new File(path + "samples", m.getName() + ".zip");
			if (f.exists() && f.isFile()) {
				try (ZipFile zip = new ZipFile(f)) {
					ZipEntry entry = zip.getEntry(sampleName + ".wav");
					if (entry != null) {
						InputStream inputStream = zip.getInputStream(entry);
						// Copying the entry into a byte array lets the audio be decoded after the
						// ZIP is closed on the following lines.
						byte[] bytes = IOUtils.toByteArray(inputStream);
						ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
						inputStream.close();
						zip.close();
						AudioInputStream audioStream = AudioSystem.getAudioInputStream(bis);
						Clip clip = AudioSystem.getClip();
						// The clip is closed when it stops, which frees its audio line.
						clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
						clip.open(audioStream);
						clip.start();
						clip.loop(0);
						System.out.println("Playing sample '" + sampleName + " for machine " + m.getName());
					}
				} catch (IOException | UnsupportedAudioFileException | LineUnavailableException e) {
					e.printStackTrace();
				}
			} else {
				Machine machine = DataAccess.da.getMachine(m.getCloneof());
				if (machine != null && m != machine) {
					playSample(machine, sampleName);
				}
			}
		}
	}
}
