package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.s3.AbstractResult;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ExportRunResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * File types whose export file is re-encoded on write when an encoding is set, and unzipped
	 * eagerly after deserialization.
	 */
	private static final List<FILE_TYPE> ENCODING_TYPES = Arrays.asList(FILE_TYPE.DBC, FILE_TYPE.LDF);

	public static enum FILE_TYPE {
		NONE,
		EXCEL,
		DBC,
		LDF,
		FIBEXPLUS,
		FIBEX31,
		FIBEX41,
		MOST_FIBEX,
		MOST_DTD,
		MOST_XSD06,
		MOST_CSS,
		MOST_DB,
		BAP_DTD,
		BAP_XSD, VSDE, AUTOSAR32, AUTOSAR41, Review, MOST_XSD31, XML, XLS, DIFF, MATRIX_COVER_SHEET, DOCUMENT_LINK, EXPORT_JOBS, BUS_MAPPING, GATEWAY, KENNUNGSFOLGEN, COMMUNICATION, FIBEX31_IMPORT, MOST_DTD_IMPORT, BAP_DTD_IMPORT, MOST_XSD31_IMPORT, EXCEPTION
	}

	/**
	 * The enum is ordered by importance of the log status
	 *
	 */
	public enum RESULT {
		OK(0),
		INFO(1),
		WARNING(2),
		ERROR(3);

		/**
		 * Compared by setResult so that a lower level never replaces a higher one.
		 */
		private final int level;

		private RESULT(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	}
	/**
	 * Exposes the internal buffer of ByteArrayOutputStream so it can be read without the copy
	 * toByteArray makes; only the first size() bytes of that array are written data.
	 */
	public static class DirectByteArrayOutputStream extends ByteArrayOutputStream {

		public DirectByteArrayOutputStream() {
			super();
		}

		public byte[] getBuf() {
			return this.buf;
		}

	}
	/**
	 * Starts at OK and is changed only through setResult; getExportStatus maps it to the stored
	 * status.
	 */
	private RESULT result = RESULT.OK;
	public FILE_TYPE fileType = FILE_TYPE.NONE;
	/**
	 * Appended to the second diff file's name when that file is written next to the export target.
	 */
	public String secoundValidationFileSuffix = "Secondary";
	/**
	 * These transient streams hold the live content; after deserialization they are rebuilt from
	 * the zipped byte arrays below.
	 */
	public transient DirectByteArrayOutputStream exportFile;
	public transient DirectByteArrayOutputStream technicalLogFile;
	public transient DirectByteArrayOutputStream validationFile;
	public transient DirectByteArrayOutputStream secoundDiffFile;
	public transient DirectByteArrayOutputStream diffFile;
	public transient DirectByteArrayOutputStream functionalLogFile;
	public transient DirectByteArrayOutputStream svaToDosLogsFile;
	public String filePath;
	public String encoding;
	public String environment;

	// zipped stream contents kept as bytes for serialization
	private byte[] exportFileBytes = null;
	private byte[] technicalLogFileBytes = null;
	private byte[] validationFileBytes = null;
	private byte[] functionalLogFileBytes = null;
	private byte[] svaToDosLogsFileBytes = null;
	private byte[] diffFileBytes = null;
	private byte[] secoundDiffFileBytes = null;

	/**
	 * Transient, so lastError, validationInfo and the zipped flag are lost on serialization, and
	 * the flag reads false afterwards.
	 */
	public transient Throwable lastError;
	public transient ValidationInfo validationInfo;
	/**
	 * When true, exportFile already holds zip bytes, so flushStreamsForSerialization stores its
	 * buffer as is instead of zipping it again.
	 */
	public transient boolean exportFileAlreadyZipped = false;

	/**
	 * Only objects built here start with empty streams; deserialization does not run this
	 * constructor, which is why initializeStreamsAfterDeserialization recreates them.
	 */
	public ExportRunResult() {
		exportFile = new DirectByteArrayOutputStream();
		technicalLogFile = new DirectByteArrayOutputStream();
		validationFile = new DirectByteArrayOutputStream();
		diffFile = new DirectByteArrayOutputStream();
		secoundDiffFile = new DirectByteArrayOutputStream();
		functionalLogFile = new DirectByteArrayOutputStream();
		svaToDosLogsFile = new DirectByteArrayOutputStream();
	}

	/**
	 * Returns null for null data; otherwise deserializes the object and refills its streams from
	 * the zipped arrays, so the data must come from an instance whose flushStreamsForSerialization
	 * ran before it was written, or the logs come back empty.
	 */
	public static ExportRunResult createFromExportResult(byte[] data) throws IOException, ClassNotFoundException {
		if (data == null) {
			return null;
		}

		ObjectInputStream s = new ObjectInputStream(new ByteArrayInputStream(data));
		ExportRunResult result = (ExportRunResult) s.readObject();
		result.initializeStreamsAfterDeserialization();
		return result;
	}

	/**
	 * A null result yields null without calling getData.
	 */
	public static ExportRunResult createFromExportResult(AbstractResult exportResult) throws IOException, ClassNotFoundException {
		return exportResult == null ? null : createFromExportResult(exportResult.getData());
	}

	/**
	 * Appends the stack trace, so several errors accumulate in the technical log; closing the
	 * PrintWriter flushes its buffered text into the stream, and closing a ByteArrayOutputStream
	 * has no effect, so later writes still land.
	 */
	public void addTechnicalError(Throwable t) {
		PrintWriter pw = new PrintWriter(technicalLogFile);
		t.printStackTrace(pw);
		pw.close();
		lastError = t;
		setResult(RESULT.ERROR);
	}

	/**
	 * Because setResult only raises, this leaves ERROR in place and otherwise lifts OK or INFO to
	 * WARNING; lastError is not touched.
	 */
	public void addFunctionalError(Throwable t) {
		PrintWriter pw = new PrintWriter(functionalLogFile);
		t.printStackTrace(pw);
		pw.close();
		setResult(getResult() == RESULT.ERROR ? RESULT.ERROR : RESULT.WARNING);
	}

	/**
	 * Uses the live stream when present and otherwise unzips the stored bytes, which is the case
	 * after deserialization for file types other than DBC and LDF.
	 */
	public void writeExportFile(File _file) throws IOException {
		if (exportFile != null) {
			writeToFile(exportFile, _file);
		} else {
			writeZippedToFile(exportFileBytes, _file);
		}
	}

	/**
	 * Unzipped mode writes the export to _file and the logs beside it; the log files are written
	 * only when the result is not OK, and diffs only when saveDiffs is set. Zipped mode writes
	 * "<name>.zip" next to _file instead, holding the export and logs, and reuses already zipped
	 * bytes when present.
	 */
	public void writeExportFiles(File _file, boolean _tryZipped, boolean saveFunctionalLog, boolean saveDiffs) throws IOException {

		if (_tryZipped == false) {
			if (exportFile != null) {
				writeToFile(exportFile, _file);
			} else {
				writeZippedToFile(exportFileBytes, _file);
			}

			writeAdditionalFiles(_file);

			// export additional log files
			if (getResult() != RESULT.OK) {
				File log = new File(_file.getPath() + ".log");
				writeFunctionalLogFile(log);
				if (hasValidationErrors()) {
					log = FileUtils.replaceExtension(_file, "validation.log");
					writeValidationFile(log);
				}
				if (hasSVAToDosLog()) {
					File toDosLog = new File(_file.getPath() + ".ToDos.log");
					writeSVAToDosLogsFile(toDosLog);
				}
			}
			if (hasDiffErrors() && saveDiffs) {
				writeDiffFile(new File(_file.getAbsolutePath() + "_DIFF.txt"));
			}
			if (hasSecoundDiffErrors() && saveDiffs) {
				writeSecoundDiffFile(new File(_file.getAbsolutePath() + "_DIFF_" + secoundValidationFileSuffix + ".txt"));
			}
		} else {
			if (exportFileBytes != null) {
				writeZippedToZipFile(exportFileBytes, _file, saveFunctionalLog);
			} else {
				// Wraps the raw export into the one-entry zip format that writeZippedToZipFile
				// unpacks.
				writeZippedToZipFile(zipBytes(exportFile.toByteArray()), _file, saveFunctionalLog);
			}
		}
	}

	public void writeTechnicalLogFile(File _file) throws IOException {
		if (technicalLogFile != null) {
			writeToFile(technicalLogFile, _file);
		}
	}

	public void writeValidationFile(File _file) throws IOException {
		if (validationFile != null) {
			writeToFile(validationFile, _file);
		}
	}

	public void writeSecoundDiffFile(File _file) throws IOException {
		if (secoundDiffFile != null) {
			writeToFile(secoundDiffFile, _file);
		}
	}

	public void writeDiffFile(File _file) throws IOException {
		if (diffFile != null) {
			writeToFile(diffFile, _file);
		}
	}

	public void writeFunctionalLogFile(File _file) throws IOException {
		if (functionalLogFile != null) {
			writeToFile(functionalLogFile, _file);
		}
	}

	public void writeSVAToDosLogsFile(File _file) throws IOException {
		if (svaToDosLogsFile != null) {
			writeToFile(svaToDosLogsFile, _file);
		}
	}

	/**
	 * Strict decode: a decoder from newDecoder reports malformed input, so any bytes that are not
	 * valid UTF-8 throw and fall back to ISO-8859-1; a null export stream counts as UTF-8.
	 */
	public Charset guessEncoding() {
		if (exportFile == null) {
			return StandardCharsets.UTF_8;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(exportFile.toByteArray()));
			return StandardCharsets.UTF_8;
		} catch (CharacterCodingException e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	/**
	 * Empty streams write nothing and leave _file untouched. Content goes to a temp file first and
	 * is then copied over the target; when the encoding field is set, any stream but the export
	 * file, and the export file for DBC or LDF, is decoded with that encoding and re-encoded with
	 * the platform default charset.
	 */
	private void writeToFile(ByteArrayOutputStream stream, File _file) throws IOException {
		if (stream.size() > 0) {
			File tmpFile = File.createTempFile(_file.getName(), "trans");
			FileOutputStream fos = new FileOutputStream(tmpFile);
			try {
				if (needsEncoding(stream) && encoding != null) {
					fos.write(new String(stream.toByteArray(), encoding).getBytes());
				} else {
					stream.writeTo(fos);
				}
				FileUtils.copyFile(tmpFile, _file);
			} finally {
				fos.close();
				FileUtils.deleteSilent(tmpFile);
			}
		}
	}

	/**
	 * Unpacks only the first zip entry; an archive with no entry produces an empty target file.
	 */
	private void writeZippedToFile(byte[] stream, File _file) throws IOException {
		ByteArrayInputStream bais = null;
		FileOutputStream fos = null;
		// unzip into a temp file first, then copy it to the target file
		File tmpFile = File.createTempFile(_file.getName(), "trans");
		ZipInputStream gz = null;
		try {
			bais = new ByteArrayInputStream(stream);
			fos = new FileOutputStream(tmpFile);
			gz = new ZipInputStream(bais);
			if (gz.getNextEntry() != null) {
				byte[] buffer = new byte[1024];

				int length;
				while ((length = gz.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
			}
			FileUtils.copyFile(tmpFile, _file);
		} finally {
			if (gz != null) {
				gz.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (bais != null) {
				bais.close();
			}
			FileUtils.deleteSilent(tmpFile);
		}
	}

	/**
	 * For example /out/a.dbc becomes /out/a.dbc.zip.
	 */
	public File getZipFile(File _file) {
		return new File(_file.getParent() + System.getProperty("file.separator") + _file.getName() + ".zip");
	}

	private void writeZippedToZipFile(byte[] stream, File _file, boolean saveFunctionalLog) throws IOException {
		ZipOutputStream out = null;
		FileOutputStream fos = null;
		String fileName = _file.getName();
		// the zip is written to a temp file and copied to the zip file after closing the zipoutputstream
		File tmpFile = File.createTempFile(_file.getName(), "trans");
		File zipFile = getZipFile(_file);

		try {
			fos = new FileOutputStream(tmpFile);
			out = new ZipOutputStream(new BufferedOutputStream(fos));
			ZipInputStream gz = new ZipInputStream(new ByteArrayInputStream(stream));
			// discard ZipEntry
			gz.getNextEntry();
			out.putNextEntry(new ZipEntry(fileName));

			byte[] buffer = new byte[1024];
			int length;
			while ((length = gz.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.closeEntry();

			writeToZipFile(out, technicalLogFile, fileName + ".err");

			writeToZipFile(out, validationFile, "validation.log");
			if (hasSVAToDosLog()) {
				writeToZipFile(out, svaToDosLogsFile, "ToDos.log");
			}
			if (hasDiffErrors()) {
				writeToZipFile(out, diffFile, _file.getPath() + "_DIFF.txt");
			}
			if (hasSecoundDiffErrors()) {
				writeToZipFile(out, secoundDiffFile, _file.getPath() + "_DIFF_" + "Secondary.txt");
			}

			if (saveFunctionalLog) {
				writeToZipFile(out, functionalLogFile, fileName + ".log");
			} else {
				File log = new File(_file.getPath() + ".log");
				writeFunctionalLogFile(log);
			}
		} finally {
			// Closing the zip stream writes its central directory and flushes the buffer into the
			// temp file, so the copy to the .zip target must follow it.
			if (out != null) {
				out.close();
				FileUtils.copyFile(tmpFile, zipFile);
			}
			if (fos != null) {
				fos.close();
			}
			FileUtils.deleteSilent(tmpFile);
		}
	}

	/**
	 * Skips empty streams so the archive holds no zero-length entries.
	 */
	public void writeToZipFile(ZipOutputStream out, ByteArrayOutputStream bytes, String name) throws IOException {
		if (bytes.size() > 0) {
			out.putNextEntry(new ZipEntry(name));
			out.write(bytes.toByteArray());
			out.closeEntry();
		}
	}

	/**
	 * && binds tighter than ||: every stream other than exportFile needs encoding, and exportFile
	 * only when encoding is set and the type is DBC or LDF.
	 */
	public boolean needsEncoding(ByteArrayOutputStream stream) {
		return stream != this.exportFile || this.encoding != null && ENCODING_TYPES.contains(this.fileType);
	}

	/**
	 * A null result counts as OK; WARNING maps to FINISHED_ERROR and only ERROR maps to ERROR.
	 */
	public final ExportStatus getExportStatus() {

		if (getResult() == null) {
			return ExportStatus.FINISHED_OK;
		}
		switch (getResult()) {
		case OK:
			return ExportStatus.FINISHED_OK;
		case INFO:
			return ExportStatus.FINISHED_INFO;
		case WARNING:
			return ExportStatus.FINISHED_ERROR;
		case ERROR:
			return ExportStatus.ERROR;
		}
		return ExportStatus.FINISHED_OK;
	}

	/**
	 * Converts streams into zipped byte[] arrays
	 * @throws IOException if zipping fails
	 */
	public void flushStreamsForSerialization() throws IOException {
		// do not overwrite initial unexported zip file data
		boolean alreadyZipped = exportFileAlreadyZipped && exportFileBytes != null;
		// If the export arrived zipped, its buffer is stored directly, and bytes already stored in
		// that case are kept. Otherwise each live stream is zipped into its byte field while the
		// streams stay usable, so this must run right before serializing.
		if (!alreadyZipped && this.exportFile != null) {
			this.exportFileBytes = !exportFileAlreadyZipped ? zipBytes(this.exportFile) : this.exportFile.getBuf();
		}
		if (this.functionalLogFile != null) {
			this.functionalLogFileBytes = zipBytes(this.functionalLogFile);
		}
		if (this.technicalLogFile != null) {
			this.technicalLogFileBytes = zipBytes(this.technicalLogFile);
		}
		if (this.validationFile != null) {
			this.validationFileBytes = zipBytes(this.validationFile);
		}
		if (this.svaToDosLogsFile != null) {
			this.svaToDosLogsFileBytes = zipBytes(this.svaToDosLogsFile);
		}
		if (this.diffFile != null) {
			this.diffFileBytes = zipBytes(this.diffFile);
		}
		if (this.secoundDiffFile != null) {
			this.secoundDiffFileBytes = zipBytes(this.secoundDiffFile);
		}
	}

	/**
	 * Produces a zip holding one DEFLATED entry named "bytes" at the best compression level, the
	 * format unzipBytesAndWriteToStream reads back.
	 */
	private byte[] zipBytes(ByteArrayOutputStream unzipped) throws IOException {
		DirectByteArrayOutputStream baos = new DirectByteArrayOutputStream();
		ZipOutputStream gz = null;
		byte[] zipped = null;
		try {
			gz = new ZipOutputStream(baos);
			gz.setMethod(ZipEntry.DEFLATED);
			gz.setLevel(Deflater.BEST_COMPRESSION);
			gz.putNextEntry(new ZipEntry("bytes"));
			unzipped.writeTo(gz);
			gz.closeEntry();
			gz.flush();
			zipped = baos.toByteArray();
		} finally {
			if (gz != null) {
				gz.close();
			}
			baos.close();
		}
		return zipped;
	}

	/**
	 * Builds the same one-entry "bytes" archive as the stream variant, from an array in 1024-byte
	 * chunks.
	 */
	private byte[] zipBytes(byte[] unzipped) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(unzipped);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream gz = null;
		byte[] zipped = null;
		try {
			gz = new ZipOutputStream(baos);
			gz.setMethod(ZipEntry.DEFLATED);
			gz.setLevel(Deflater.BEST_COMPRESSION);
			gz.putNextEntry(new ZipEntry("bytes"));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = bais.read(buffer)) != -1) {
				gz.write(buffer, 0, length);
			}
			gz.closeEntry();
			gz.flush();
			zipped = baos.toByteArray();
		} finally {
			if (gz != null) {
				gz.close();
			}
			baos.close();
			bais.close();
		}
		return zipped;
	}

	/**
	 * Converts zipped byte[] arrays into streams
	 * @throws IOException if unzipping fails
	 */
	public void initializeStreamsAfterDeserialization() throws IOException {
		// The log streams are always recreated and stay empty when no bytes were stored for them.
		this.functionalLogFile = new DirectByteArrayOutputStream();
		this.technicalLogFile = new DirectByteArrayOutputStream();
		this.validationFile = new DirectByteArrayOutputStream();
		this.svaToDosLogsFile = new DirectByteArrayOutputStream();
		this.diffFile = new DirectByteArrayOutputStream();
		this.secoundDiffFile = new DirectByteArrayOutputStream();

		// The export file is unpacked eagerly only for DBC and LDF; for other types exportFile
		// stays null and its zipped bytes are kept, so getExportFile and the write methods unzip
		// them on demand. Each byte field is cleared after unpacking, so a later flush zips again
		// from the streams.
		if (unzipExportFile()) {
			this.exportFile = new DirectByteArrayOutputStream();
			unzipBytesAndWriteToStream(this.exportFileBytes, this.exportFile);
			this.exportFileBytes = null;
		}
		if (this.functionalLogFileBytes != null) {
			unzipBytesAndWriteToStream(this.functionalLogFileBytes, this.functionalLogFile);
			// Log text gets platform line separators; the export file is left byte for byte.
			this.functionalLogFile = fixLineSeparators(functionalLogFile);
			this.functionalLogFileBytes = null;
		}
		if (this.technicalLogFileBytes != null) {
			unzipBytesAndWriteToStream(this.technicalLogFileBytes, this.technicalLogFile);
			this.technicalLogFile = fixLineSeparators(technicalLogFile);
			this.technicalLogFileBytes = null;
		}
		if (this.validationFileBytes != null) {
			unzipBytesAndWriteToStream(this.validationFileBytes, this.validationFile);
			this.validationFile = fixLineSeparators(validationFile);
			this.validationFileBytes = null;
		}
		if (this.svaToDosLogsFileBytes != null) {
			unzipBytesAndWriteToStream(this.svaToDosLogsFileBytes, this.svaToDosLogsFile);
			this.svaToDosLogsFile = fixLineSeparators(svaToDosLogsFile);
			this.svaToDosLogsFileBytes = null;
		}
		if (this.diffFileBytes != null) {
			unzipBytesAndWriteToStream(this.diffFileBytes, this.diffFile);
			this.diffFile = fixLineSeparators(diffFile);
			this.diffFileBytes = null;
		}
		if (this.secoundDiffFileBytes != null) {
			unzipBytesAndWriteToStream(this.secoundDiffFileBytes, this.secoundDiffFile);
			this.secoundDiffFile = fixLineSeparators(secoundDiffFile);
			this.secoundDiffFileBytes = null;
		}
	}

	/**
	 * checks if the zipped export file bytes should be unzipped into the export file stream
	 * @return true if export file bytes are present and the file type is an encoding type
	 */
	public boolean unzipExportFile() {
		return this.exportFileBytes != null && ENCODING_TYPES.contains(this.fileType);
	}

	/**
	 * Copies only the first entry's content into stream; an archive without entries leaves stream
	 * unchanged.
	 */
	private void unzipBytesAndWriteToStream(byte[] bytes, OutputStream stream) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ZipInputStream gz = null;
		try {
			gz = new ZipInputStream(bais);
			if (gz.getNextEntry() != null) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = gz.read(buffer)) != -1) {
					stream.write(buffer, 0, length);
				}
			}
		} finally {
			if (gz != null) {
				gz.close();
			}
			bais.close();
		}
	}

	/**
	 * replaces lf in logs with the platform line separator
	 * @param stream the stream
	 * @return the formatted stream
	 */
	private DirectByteArrayOutputStream fixLineSeparators(DirectByteArrayOutputStream stream) {
		// Decodes and re-encodes with the platform default charset; for example "a\nb" becomes
		// "a\r\nb" where the separator is CRLF. An empty stream is returned as is.
		if (stream != null && stream.size() > 0) {
			DirectByteArrayOutputStream newStream = new DirectByteArrayOutputStream();
			String s = stream.toString().replaceAll("\n", FileUtils.LINE_SEPARATOR);
			byte[] bytes = s.getBytes();
			newStream.write(bytes, 0, bytes.length);
			return newStream;
		}
		return stream;
	}

	public void writeAdditionalFiles(File file) throws IOException {
		// Uses file itself when it is a directory and its parent otherwise; a path without a
		// parent writes nothing.
		File dir = file.isDirectory() ? file : file.getParentFile();
		if (dir != null) {
			AdditionalFileAdder.writeAdditionalFiles(this.fileType, dir);
		}
	}

	/**
	 * Each of these checks treats a non-empty stream as present; after deserialization the streams
	 * exist but stay empty unless bytes were stored for them.
	 */
	public boolean hasDiffErrors() {
		return diffFile != null && diffFile.size() > 0;
	}

	public boolean hasSecoundDiffErrors() {
		return secoundDiffFile != null && secoundDiffFile.size() > 0;
	}

	public boolean hasValidationErrors() {
		return validationFile != null && validationFile.size() > 0;
	}

	public boolean hasTechnicalError() {
		return technicalLogFile != null && technicalLogFile.size() > 0;
	}

	public boolean hasSVAToDosLog() {
		return svaToDosLogsFile != null && svaToDosLogsFile.size() > 0;
	}

	public boolean hasFunctionalErrors() {
		return functionalLogFile != null && functionalLogFile.size() > 0;
	}

	public boolean isFilePathValid() {
		// True when the parent directory of the absolute path exists; the file itself need not
		// exist, and a null path is invalid.
		if (this.filePath == null) {
			return false;
		}
		File f = new File(this.filePath).getAbsoluteFile();
		return f.getParent() != null && new File(f.getParent()).exists();
	}

	public String getFilename() {
		// Returns only the last path element, or "" when StringUtilities.isEmpty reports the path
		// empty.
		return StringUtilities.isEmpty(this.filePath) ? "" : new File(this.filePath).getName();
	}

	public RESULT getResult() {
		return result;
	}

	public void setResult(RESULT result) {
		// Only raises: WARNING followed by INFO stays WARNING, since level 1 is not above 2; null
		// is ignored unless the current result is null.
		if (this.result == null || result != null && this.result.getLevel() < result.getLevel()) {
			this.result = result;
		}
	}

	public DirectByteArrayOutputStream getValidationFile() {
		return validationFile;
	}

	public DirectByteArrayOutputStream getTechnicalLogFile() {
		return technicalLogFile;
	}

	public DirectByteArrayOutputStream getSvaToDosLogsFile() {
		return svaToDosLogsFile;
	}

	public DirectByteArrayOutputStream getExportFile() {
		// Lazily unpacks the stored bytes when the stream was not rebuilt; on an IOException it
		// logs a warning and returns whatever was unpacked so far. exportFileBytes is not cleared
		// here.
		if (exportFile == null) {
			try {
				this.exportFile = new DirectByteArrayOutputStream();
				unzipBytesAndWriteToStream(this.exportFileBytes, this.exportFile);
			} catch (IOException e) {
				LOG.logger().warn(e.getMessage());
			}
		}

		return exportFile;
	}
}
