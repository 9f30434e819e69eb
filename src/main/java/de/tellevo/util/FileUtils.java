package de.tellevo.util;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Helpers for files: names and extensions, temporary files, copying, writing and closing.
 */
public final class FileUtils {

	/** line separator of the platform */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** separator between directory and file name of the platform */
	public static final String PATH_DELIMITER = File.separator;

	private FileUtils() {
	}

	/**
	 * Adds the extension to the file unless its name already ends with it.
	 *
	 * @param file the file, may be null
	 * @param extension the extension, with or without leading dot
	 * @return the file with the extension, or null for a null file
	 */
	public static File completeExtension(final File file, final String extension) {
		// A null or empty extension leaves the file as it is, so null comes back only for a null
		// file.
		if (file == null || extension == null || extension.length() == 0) {
			return file;
		}
		final String ext = extension.startsWith(".") ? extension : "." + extension;
		// Case is ignored: "a.XML" with "xml" stays unchanged.
		if (file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
			return file;
		}
		// The parent directory is kept: "out/report" with "pdf" gives "out/report.pdf".
		return new File(file.getPath() + ext);
	}

	/**
	 * @param file the file, may be null
	 * @return the file without the extension of its name, or null for a null file
	 */
	public static File removeExtension(final File file) {
		// For a bare name the parent is null, and the result is the name alone.
		return (file == null) ? null : new File(file.getParentFile(), removeExtension(file.getName()));
	}

	/**
	 * @param fileName a file name or path, may be null
	 * @return the name without the extension of its last part ("a/b.xml" gives "a/b")
	 */
	public static String removeExtension(final String fileName) {
		if (fileName == null) {
			return null;
		}
		final int dot = extensionDot(fileName);
		return (dot < 0) ? fileName : fileName.substring(0, dot);
	}

	/**
	 * Replaces the extension of the file's name (or adds it if there is none).
	 *
	 * @param file the file, may be null
	 * @param extension the new extension, with or without leading dot
	 * @return the renamed file, or null for a null file
	 */
	public static File replaceExtension(final File file, final String extension) {
		// "a.txt" with "xml" gives "a.xml". A name without an extension just gets one added.
		return (file == null) ? null : completeExtension(removeExtension(file), extension);
	}

	/**
	 * @param file the file
	 * @param withDot whether the result starts with the dot
	 * @return the extension of the file's name, or "" if it has none
	 */
	public static String getExtension(final File file, final boolean withDot) {
		// The file must not be null.
		final String name = file.getName();
		final int dot = extensionDot(name);
		if (dot < 0) {
			return "";
		}
		// Only the last dot counts: "b.tar.gz" gives "gz", or ".gz" with the dot.
		return withDot ? name.substring(dot) : name.substring(dot + 1);
	}

	/**
	 * @param path a path
	 * @return the last part of the path, i.e. the file name with its extension
	 */
	public static String simpleName(final String path) {
		return (path == null) ? null : new File(path).getName();
	}

	/**
	 * Creates an empty temporary file that is deleted when the program ends.
	 *
	 * @param prefix start of the file name
	 * @param suffix end of the file name, e.g. ".xml"
	 * @return the new file
	 * @throws IOException if the file could not be created
	 */
	public static File createTempFile(final String prefix, final String suffix) throws IOException {
		// A null prefix becomes empty and is then padded: null gives "___" and "ab" gives "ab_".
		String p = (prefix == null) ? "" : prefix;
		// File.createTempFile needs a prefix of at least three characters
		while (p.length() < 3) {
			p += "_";
		}
		final File file = File.createTempFile(p, suffix);
		// The file is removed only when the virtual machine ends normally.
		file.deleteOnExit();
		return file;
	}

	/**
	 * Copies a file, replacing the target.
	 *
	 * @throws IOException if copying failed
	 */
	public static void copyFile(final File in, final File out) throws IOException {
		Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a resource into a directory, under the last part of its URL path.
	 *
	 * @throws IOException if reading or writing failed
	 */
	public static void copyResourceToDirectory(final File directory, final URL resource) throws IOException {
		// The resource must not be null here. The name is what follows the last slash of the URL
		// path.
		copyResourceToDirectory(directory, resource, simpleName(resource.getPath()));
	}

	/**
	 * Copies a resource into a directory under the given name, replacing a file of that name.
	 *
	 * @throws IOException if reading or writing failed
	 */
	public static void copyResourceToDirectory(final File directory, final URL resource, final String fileName)
			throws IOException {
		if (resource == null) {
			throw new IOException("Resource not found: " + fileName);
		}
		final InputStream in = resource.openStream();
		try {
			Files.copy(in, new File(directory, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally {
			// The stream is closed even when copying fails.
			in.close();
		}
	}

	/**
	 * Deletes the file if it exists; failures are ignored.
	 */
	public static void deleteSilent(final File file) {
		if (file != null) {
			// The result of delete is ignored, so a missing or undeletable file goes unnoticed.
			file.delete();
		}
	}

	/**
	 * Deletes the files of a folder whose names end with the given suffix.
	 *
	 * @param folder the folder, may be null
	 * @param suffix end of the names of the files to delete, e.g. ".tmp"
	 */
	public static void cleanupFolder(final File folder, final String suffix) {
		final File[] files = (folder == null) ? null : folder.listFiles();
		// listFiles gives null for a folder that is not a directory or cannot be read. Nothing is
		// deleted then.
		if (files == null) {
			return;
		}
		for (final File f : files) {
			// Subfolders are never entered or deleted. The suffix is compared case-sensitively and
			// must not be null.
			if (f.isFile() && f.getName().endsWith(suffix)) {
				deleteSilent(f);
			}
		}
	}

	/**
	 * Writes the lines to a file, replacing its content.
	 *
	 * @return null if written, otherwise the exception that stopped it
	 */
	public static Exception writeFile(final String fileName, final List<String> lines) {
		return writeFile(fileName, lines, false);
	}

	/**
	 * Writes the lines to a file, each followed by a line separator.
	 *
	 * @param append whether the lines are added at the end of the file
	 * @return null if written, otherwise the exception that stopped it
	 */
	public static Exception writeFile(final String fileName, final List<String> lines, final boolean append) {
		Writer writer = null;
		try {
			// The file is always written as UTF-8, whatever the platform default. Without append,
			// the existing content is truncated.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append),
					StandardCharsets.UTF_8));
			for (final String line : lines) {
				// A null line is written as an empty line.
				writer.write(line == null ? "" : line);
				writer.write(LINE_SEPARATOR);
			}
			// Closing inside the try reports a failure while flushing the buffer as the result.
			// Setting the writer to null keeps finally from closing it again.
			writer.close();
			writer = null;
			return null;
		}
		catch (final IOException e) {
			LOG.logger().error(e.getMessage(), e);
			return e;
		}
		finally {
			// Only reached with a writer still open after a failure. A second failure while
			// closing is dropped so the first one is returned.
			closeSilent(writer);
		}
	}

	/**
	 * Opens the file with the program the desktop associates with it.
	 *
	 * @param path path of the file
	 * @return false if the desktop cannot open files
	 * @throws IOException if opening failed
	 */
	public static boolean showFileLocally(final String path) throws IOException {
		// Both checks are needed. Without them getDesktop or open throws
		// UnsupportedOperationException, for example on a headless system.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			return false;
		}
		Desktop.getDesktop().open(new File(path));
		return true;
	}

	/**
	 * Closes each of the given objects; a failure is logged and the others are still closed. Null
	 * entries are skipped.
	 */
	public static void close(final Closeable... closeables) {
		for (final Closeable c : closeables) {
			if (c != null) {
				try {
					// A failing object does not stop the remaining ones from being closed.
					c.close();
				}
				catch (final IOException e) {
					LOG.logger().error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Closes each of the given objects and ignores failures. Null entries are skipped.
	 */
	public static void closeSilent(final Closeable... closeables) {
		for (final Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				}
				catch (final IOException e) {
					// ignored on purpose
				}
			}
		}
	}

	/**
	 * @return index of the dot that starts the extension of the last part of the name, or -1
	 */
	private static int extensionDot(final String name) {
		// Both separators are checked on every platform. The dot must come after the last
		// separator and must not be the first character of the last part. So "a/b.xml" gives 3,
		// while ".profile" and "a.b/c" give -1.
		final int dot = name.lastIndexOf('.');
		final int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return (dot > sep + 1) ? dot : -1;
	}
}
