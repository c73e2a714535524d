/*
 * Shows one machine's images with previous and next buttons, plus a column of its icons when any
 * exist. At construction, ImageManager.findImageSources reports image directories and zip files to
 * a MachineImageAction, which fills this panel's lists. Icons are decoded at once; other sources
 * are recorded as a type and path only when they hold an image for the set name. The buttons move
 * idx through those sources, and each move reads the image again from disk.
 */
package ca.renronor.maws.gui;

import ca.renronor.maws.utils.ImageManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImgScrollPanel extends JPanel implements ActionListener {

	/**
	 * types and fnames are parallel: entry i of each gives the caption and path of the same
	 * source.
	 */
	ArrayList<String> types = new ArrayList<String>();
	ArrayList<String> fnames = new ArrayList<String>();
	ArrayList<BufferedImage> icons = new ArrayList<BufferedImage>();

	private int idx;
	private String game;
	private JButton left, right;
	/**
	 * The component now in the centre of basePanel, removed before a new image goes in.
	 */
	private JComponent comp;
	private JPanel basePanel;

	static class MachineImageAction implements ImageManager.ImageAction {
		String machineName;
		boolean exists;
		ArrayList<String> types;
		ArrayList<String> fnames;
		ArrayList<BufferedImage> icons;

		/**
		 * The lists are the panel's own, shared by reference, so the panel reads what this action
		 * added once listImages returns.
		 */
		public MachineImageAction(String machineName, ArrayList<String> types, ArrayList<String> fnames, ArrayList<BufferedImage> icons) {
			this.machineName = machineName;
			this.types = types;
			this.fnames = fnames;
			this.icons = icons;
		}

		@Override
		public void foundDirectory(String type, File directory) {
			File imgFile = ImageManager.getImageFile(directory, machineName);
			// A source whose type contains "icon", in any letter case, is treated as an icon
			// source.
			if (type.toLowerCase().contains("icon")) {
				if (imgFile != null) try {
					icons.add(ImageIO.read(imgFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				addIfFound(imgFile != null, type, directory);
			}
		}

		@Override
		public void foundZip(String type, File file) {
			try (ZipFile zipFile = new ZipFile(file)) {
				// Entry names are tried as .png, then .jpg, then .ico, and the first one present
				// is used.
				ZipEntry entry = zipFile.getEntry(machineName+".png");
				if (entry == null) entry = zipFile.getEntry(machineName+".jpg");
				if (entry == null) entry = zipFile.getEntry(machineName+".ico");
				if (type.toLowerCase().contains("icon")) {
					if (entry != null) {
						BufferedImage img = ImageIO.read(zipFile.getInputStream(entry));
						icons.add(img);
					}
				} else {
					addIfFound(entry != null, type, file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void addIfFound(boolean found, String type, File file) {
			if (found) {
				types.add(type);
				fnames.add(file.getPath());
			}			
		}
	}

	public ImgScrollPanel(String game) {
		super(new BorderLayout(4, 4));
		this.game = game;

		listImages();

		// With icons, the viewer goes in a nested panel so the icon column can sit to its west;
		// without icons, the buttons and image go straight onto this panel.
		basePanel = icons.size() > 0 ? new JPanel(new BorderLayout(4, 4)) : this;

		left = Utils.createImageButton("control-180", "left", "Click to view previous mage", "Prev", this);
		right = Utils.createImageButton("control", "right", "Click to view next image", "Next", this);

		basePanel.add(left, BorderLayout.WEST);
		basePanel.add(right, BorderLayout.EAST);

		if (types.size() < 1) {
			basePanel.add(comp = new JLabel("No Images"), BorderLayout.CENTER);
			left.setEnabled(false);
			right.setEnabled(false);
		} else {
			idx = 0;
			setImage(0);
		}

		if (icons.size() > 0) {
			add(basePanel, BorderLayout.CENTER);
			JPanel icoPnl = new JPanel();
			BoxLayout bl = new BoxLayout(icoPnl, BoxLayout.Y_AXIS); 
			icoPnl.setLayout(bl);
			for (BufferedImage icon : icons) {
				icoPnl.add(new JLabel(new ImageIcon(icon)));
				icoPnl.add(Box.createVerticalStrut(10));
			}
			add(icoPnl, BorderLayout.WEST);
		}
	}

	private void setImage(int index) {
		// Left is enabled only past index 0 and right only before the last source, so idx stays in
		// range while these buttons are the only way to move it.
		left.setEnabled(index > 0);
		right.setEnabled(index < (types.size()-1));
		try {
			BufferedImage img = findImage(index);
			if (img != null) {
				if (comp != null) basePanel.remove(comp);
				// A null image leaves the previous one shown.
				basePanel.add(comp = new LabelledImage(img, types.get(index)), BorderLayout.CENTER);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds an image for the current index.
	 * @param index the image index
	 * @return A BufferedImage or <code>null</code> for no image.
	 * @throws IOException 
	 */
	private BufferedImage findImage(int index) throws IOException {
		// Adjust index..
		if (index < 0) {
			index = 0;
		} else if (index >= types.size()) {
			index = types.size()-1;
		}

		// The path is read at idx, which the constructor sets to 0 and actionPerformed moves
		// before each setImage call.
		File f = new File(fnames.get(idx));
		if (!f.exists()) return null;

		if (f.isDirectory()) {
			File imgfile = ImageManager.getImageFile(f, game);
			if (imgfile.exists()) {
				return ImageIO.read(imgfile);
			}
			return null;
		} else {
			return ImageManager.getZippedImage(f.getAbsolutePath(), game);
		}
	}

	public void actionPerformed(final ActionEvent e)
	{
		if (e.getActionCommand().equals("left"))
			setImage(--idx);
		else
			setImage(++idx);

		// Invalidating this panel and its parent, then validating the frame, lays out the swapped
		// image again.
		invalidate();
		if (getParent() != null)
			getParent().invalidate();
		Maws2.frame.validate();
	}

	void listImages() {
		ImageManager.findImageSources(new MachineImageAction(game, types, fnames, icons));
	}

	/**
	 * Decodes every entry in the zip, prints each distinct width-by-height once, and returns null
	 * in every case. An entry ImageIO cannot read gives null, which fails at getWidth and ends the
	 * scan through the RuntimeException catch.
	 */
	static BufferedImage getSizes(final String filename) {
		File f = new File(filename);
		if (!f.exists()) return null;

        HashSet<String> sizes = new HashSet<>();
		try (ZipFile zipFile = new ZipFile(f)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				BufferedImage img = ImageIO.read(zipFile.getInputStream(entry));
				String sz = img.getWidth() + "x" + img.getHeight();
				sizes.add(sz);
			}
			for (String size : sizes) {
				System.out.println("Image size: "+size);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static class LabelledImage extends JPanel {
		public LabelledImage(BufferedImage img, String label) {
			super(new BorderLayout(5, 5));
			add(new JLabel(label, JLabel.CENTER), BorderLayout.NORTH);
			// The image goes through Utils.scaleImage with 320 and 240 before display, with the
			// caption centred above it.
			add(new JLabel(new ImageIcon(Utils.scaleImage(img, 320, 240))), BorderLayout.CENTER);
		}
	}	
}
