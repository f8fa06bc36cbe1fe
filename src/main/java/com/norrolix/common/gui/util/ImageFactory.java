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
 * an icon file that is not there is served as one shared blank 16x16 image. Images are cached per path
 * and live as long as the display.
 */
public class ImageFactory {

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private static final Map<String, Image> FILE_IMAGES = new HashMap<String, Image>();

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
		if (url == null) {
			return getPlaceholder();
		}
		try (InputStream in = url.openStream()) {
			image = new Image(Display.getDefault(), in);
		} catch (Exception e) {
			return getPlaceholder();
		}
		IMAGES.put(path, image);
		return image;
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
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? createBlankImageData() : null);
	}

	/**
	 * The image the operating system shows for files with the extension of the given file; the blank
	 * placeholder when the system has none.
	 */
	public static synchronized Image getFileImage(File file) {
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
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader loader = ImageFactory.class.getClassLoader();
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

	private static ImageData createBlankImageData() {
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) });
		ImageData data = new ImageData(16, 16, 1, palette);
		data.transparentPixel = 0;
		return data;
	}
}
