package com.norrolix.common.gui.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Images by path. An icon path is looked up on the class path (the bundle's own classes and resources);
 * an icon file that is not there is served as one shared blank 16x16 image, except the two check-state
 * icons, whose blank would hide the state they show: they are drawn plainly (an empty box, a box with a
 * tick). Images are cached per path and live as long as the display.
 */
public class ImageFactory {

	/** The paths of the check-state icons (Images.CHECKED and Images.UNCHECKED). */
	private static final String CHECKED = "icons/checked.gif";

	private static final String UNCHECKED = "icons/unchecked.gif";

	/**
	 * Keyed by the path exactly as given, so "icons/a.png" and "/icons/a.png" are cached apart.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	/**
	 * Keyed by extension with its dot, e.g. ".pdf".
	 */
	private static final Map<String, Image> FILE_IMAGES = new HashMap<String, Image>();

	/**
	 * The placeholder is never put in IMAGES, so a missing icon is looked up again on every call.
	 */
	private static Image placeholder;

	private ImageFactory() {
	}

	/**
	 * @param path icon path, e.g. "icons/add.png"
	 * @return the image at the path, or the blank placeholder when the path is null or names no file
	 */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return getPlaceholder();
		}
		Image image = IMAGES.get(path);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		URL url = findResource(path);
		// The check box is drawn only when no icon file exists; a real checked.gif or
		// unchecked.gif is used in its place.
		if (url == null && (CHECKED.equals(path) || UNCHECKED.equals(path))) {
			image = new Image(Display.getDefault(), createCheckImageData(CHECKED.equals(path)));
			IMAGES.put(path, image);
			return image;
		}
		if (url == null) {
			return getPlaceholder();
		}
		// A file that cannot be read gives the placeholder and is not cached, so the next call
		// reads it again.
		try (InputStream in = url.openStream()) {
			image = new Image(Display.getDefault(), in);
		} catch (Exception e) {
			return getPlaceholder();
		}
		IMAGES.put(path, image);
		return image;
	}

	/** the image of a check state: Images.CHECKED or Images.UNCHECKED */
	public static Image getCheckImage(boolean checked) {
		return getImage(checked ? CHECKED : UNCHECKED);
	}

	/**
	 * @param path icon path
	 * @return a descriptor for the icon file, or for the blank placeholder when it is not there
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		URL url = path == null ? null : findResource(path);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		// Image data is given only for 100% zoom; other zooms get null.
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? createBlankImageData() : null);
	}

	/**
	 * The image the operating system shows for files with the extension of the given file; the blank
	 * placeholder when the system has none.
	 */
	public static synchronized Image getFileImage(File file) {
		// A null file or a name with no dot gets the placeholder, because no program is looked up
		// for an empty extension.
		String name = file == null ? "" : file.getName();
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot);
		Image image = FILE_IMAGES.get(extension);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		Program program = extension.isEmpty() ? null : Program.findProgram(extension);
		ImageData data = program == null ? null : program.getImageData();
		if (data == null) {
			return getPlaceholder();
		}
		image = new Image(Display.getDefault(), data);
		FILE_IMAGES.put(extension, image);
		return image;
	}

	private static URL findResource(String path) {
		// ClassLoader.getResource takes names without a leading '/'. The file fallback below uses
		// the path unchanged.
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader loader = ImageFactory.class.getClassLoader();
		// A null class loader means the bootstrap loader; only the file system is tried then.
		URL url = loader == null ? null : loader.getResource(name);
		if (url == null) {
			File file = new File(path);
			if (file.isFile()) {
				try {
					url = file.toURI().toURL();
				} catch (Exception e) {
					url = null;
				}
			}
		}
		return url;
	}

	private static Image getPlaceholder() {
		if (placeholder == null || placeholder.isDisposed()) {
			placeholder = new Image(Display.getDefault(), createBlankImageData());
		}
		return placeholder;
	}

	/** A 16x16 box (12x12, dark grey on white), with a black tick in it when checked. */
	private static ImageData createCheckImageData(boolean checked) {
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0), new RGB(96, 96, 96),
				new RGB(250, 250, 250) });
		// Depth 2 gives four palette entries: 0 white, 1 black, 2 grey, 3 near-white.
		ImageData data = new ImageData(16, 16, 2, palette);
		// Index 0 is transparent, and the border rows and columns 0, 1, 14 and 15 stay 0, so only
		// the box shows.
		data.transparentPixel = 0;
		for (int i = 2; i <= 13; i++) {
			for (int j = 2; j <= 13; j++) {
				// The outermost row and column of the range (2 and 13) form the grey frame; the
				// inside is filled with index 3.
				data.setPixel(i, j, i == 2 || i == 13 || j == 2 || j == 13 ? 2 : 3);
			}
		}
		if (checked) {
			// the short stroke down from (4, 7) to (6, 9), the long one up to (11, 4), two pixels thick
			for (int x = 4; x <= 11; x++) {
				// For example, x=4 gives y=7, x=6 gives 9, x=7 gives 8 and x=11 gives 4. The
				// second setPixel adds the pixel below, making the stroke two pixels thick.
				int y = x <= 6 ? x + 3 : 15 - x;
				data.setPixel(x, y, 1);
				data.setPixel(x, y + 1, 1);
			}
		}
		return data;
	}

	private static ImageData createBlankImageData() {
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) });
		// New image data is all index 0, which is transparent, so the whole image is blank.
		ImageData data = new ImageData(16, 16, 1, palette);
		data.transparentPixel = 0;
		return data;
	}
}
