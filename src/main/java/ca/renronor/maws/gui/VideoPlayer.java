package ca.renronor.maws.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;

/**
 * Plays the pictures of an mp4 file (no sound) in a panel. Frames are decoded on a background
 * thread and painted at the file's frame rate, scaled to 320x240 with the aspect kept.
 */
public class VideoPlayer extends JComponent {
	private static final Logger log = Logger.getLogger(VideoPlayer.class);

	private volatile BufferedImage frame;

	private VideoPlayer() {
		setPreferredSize(new Dimension(320, 240));
	}

	/**
	 * Replaces the panel's content with a new player and starts it. Called on the event thread.
	 */
	public static void getVideo(JPanel panel, File mp4) {
		VideoPlayer player = new VideoPlayer();
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		panel.add(player, BorderLayout.CENTER);
		panel.revalidate();
		Thread t = new Thread(() -> player.play(mp4), "Video " + mp4.getName());
		t.setDaemon(true);
		t.start();
	}

	private void play(File mp4) {
		try (SeekableByteChannel ch = NIOUtils.readableChannel(mp4)) {
			FrameGrab grab = FrameGrab.createFrameGrab(ch);
			DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
			long nanosPerFrame = (long) (meta.getTotalDuration() * 1e9 / meta.getTotalFrames());
			long next = System.nanoTime();
			Picture pic;
			// Stops at the end, or once the player has left the screen (Play again, another view).
			while (isDisplayable() && (pic = grab.getNativeFrame()) != null) {
				frame = AWTUtil.toBufferedImage(pic);
				repaint();
				next += nanosPerFrame;
				long wait = next - System.nanoTime();
				// A late frame moves the schedule on rather than hurrying the next ones.
				if (wait > 0)
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				else
					next = System.nanoTime();
			}
		} catch (Exception e) {
			log.error("Could not play " + mp4.getAbsolutePath(), e);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage img = frame;
		if (img != null) {
			double scale = Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight());
			int w = (int) (img.getWidth() * scale);
			int h = (int) (img.getHeight() * scale);
			g.drawImage(img, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		}
	}
}
