package ca.renronor.maws.utils;

import ca.renronor.maws.Config;
import ca.renronor.maws.gui.config.ImageConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import xmc.util.RegexUtils;

public class ImageManager {

	/**
	 * Callback for each existing image source found in the configuration, reported with the core
	 * image type it was configured under.
	 */
	public interface ImageAction {

		public void foundDirectory( String type, File dir );
		
		public void foundZip( String type, File zipFile );
	}
	
	/**
	 * Each core type may list several paths in its "image-src" setting, split by RegexUtils.PATHS.
	 * Blank entries and paths that do not exist are reported on stderr and skipped. Any other
	 * existing non-directory is passed to foundZip without checking its format.
	 */
	public static void findImageSources( ImageAction action ) {
		
		for (String type : ImageConfig.coreTypes) {
			
			String path = Config.getConfig("image-src", type, type);
			if (path == null) continue;
			if (path.trim().length() < 1) continue;	// Missing, do nothing
			
			String files[] = RegexUtils.PATHS.split(path);
			
			for (String s : files) {
				
				s = s.trim();
				if (s.length() < 1) { System.err.println("Image file path '" + type + "' contains a blank entry"); continue; }

				File f = new File(s);
				if (!f.exists()) {
						
					if (path.trim().length() > 0) System.err.println("Could not locate file '" + s + "'" );
					continue;
				}
				
				if (f.isDirectory()) {
					
					action.foundDirectory(type, f);
				}
				else {	// Assume zip file or error!
					
					action.foundZip(type, f);
				}
				
			}
		}
	}
	
	
// PUBLIC STATIC METHODS *************************************************************************************************************************
	
	
	/**
	 * Search for an image in the given directory, trying the .png, .ico and .jpg extensions in that order.
	 * @return File if a match was found, else null.
	 */
	public static File getImageFile( File dir, String game ) {
		
		// The first existing file wins, so game.png hides game.ico and game.jpg in the same
		// directory.
		File imgfile = new File(dir, game + ".png");
		if (!imgfile.exists()) {			
			imgfile = new File(dir, game + ".ico");
			if (!imgfile.exists()) {
				imgfile = new File(dir, game + ".jpg");
				if (!imgfile.exists()) return null;
			}
		}
		return imgfile;
	}
	
	
	/**
	 * Attempts to grab the specified icon from a zipped archive file.
	 * @param filename Name of the zip archive file (relative path or fully qualified).
	 * @param game The name of the game to find an icon for.
	 * @return A BufferedImage from the zipped archive, or null if not successful.
	 */
	public static BufferedImage getZippedImage( String filename, String game ) {

		File f = new File(filename);
		if (!f.exists()) return null;
		
		try (ZipFile zipf = new ZipFile(f)) {
			
			// After the directory lookup's .png, .ico and .jpg, the zip lookup also tries .gif.
			ZipEntry entry = zipf.getEntry(game + ".png");
			if (entry == null) entry = zipf.getEntry(game + ".ico");
			if (entry == null) entry = zipf.getEntry(game + ".jpg");
			if (entry == null) entry = zipf.getEntry(game + ".gif");
			if (entry != null) {
				InputStream is = zipf.getInputStream(entry);
				// The image is fully read before the archive is closed, because the entry stream
				// belongs to the ZipFile. ImageIO.read returns null when no installed reader
				// accepts the data, so a found entry can still yield null.
				return ImageIO.read(is);
			}
		}
		catch( RuntimeException | IOException e ) {
			e.printStackTrace();
		}
		return null;
	}
}
