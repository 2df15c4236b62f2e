package zalmeno.crypto.gui.utils.swt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.program.Program;

/**
 * Images as data URIs for the page.
 */
public class ImageHandler {

	/**
	 * The image resource of that name as a data URI.
	 */
	public static String retrieveBase64Image(String name) {
		// Absolute path from the root of the class path.
		try (InputStream in = ImageHandler.class.getResourceAsStream("/zalmeno/crypto/gui/images/" + name)) {
			if (in == null) {
				throw new IOException("No image " + name);
			}
			// From the extension: "logo.png" gives "image/png", and SVG needs "image/svg+xml". A
			// name without a dot takes the whole name: "logo" gives "image/logo".
			String type = name.endsWith(".svg") ? "image/svg+xml" : "image/" + name.substring(name.lastIndexOf('.') + 1);
			return dataUri(type, in.readAllBytes());
		} catch (IOException e) {
			// Unchecked, so a missing image surfaces at the caller without a throws clause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The system's icon for the extension of the name, as a PNG data URI.
	 * @throws IOException when the system has no icon for it
	 */
	public static String retrieveSystemIcon(File file, String name) throws IOException {
		// The extension keeps its dot: "report.tar.gz" gives ".gz". A name without a dot finds no
		// program.
		Program program = name.contains(".") ? Program.findProgram(name.substring(name.lastIndexOf('.'))) : null;
		ImageData icon = program == null ? null : program.getImageData();
		if (icon == null) {
			throw new IOException("No system icon for " + file);
		}
		// Re-encoded as PNG whatever format the system gave.
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { icon };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		return dataUri("image/png", png.toByteArray());
	}

	private static String dataUri(String type, byte[] data) {
		// For example "data:image/png;base64," followed by the encoded bytes.
		return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(data);
	}
}
