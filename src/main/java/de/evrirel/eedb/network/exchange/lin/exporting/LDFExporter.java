/*
 * Builds the text of an LDF description for one LIN bus and wraps it in an export result. export
 * first runs prepareExport. That stores the bus, master ECU and renaming flag from the filter,
 * calculates a SignalMatrixLIN, and indexes which matrix messages carry each signal. It then
 * builds one sub-exporter per LDF section and hands each this object, so they read the bus,
 * configuration, matrix and naming helpers back through it. getOutput joins the sections in a
 * fixed order, and only after that is the LDFErrorReporter asked for its report, because the
 * sub-exporters record problems on it while they produce their text.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusMasterEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixLIN;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterLDF;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Creates an LDF file for given bus.
 */
public class LDFExporter extends FilteredDatabaseExport implements
		IFilterCalledExport<ExportFilterLDF> {

	/**
	 * Paired by index with REPLACEMENTS: convertName replaces the character at ILLEGALCHARS[j]
	 * with the string REPLACEMENTS[j], so both arrays must keep the same length and order.
	 */
	private static final char[] ILLEGALCHARS = { (char)220, (char)252, (char)214, (char)246, (char)196, (char)228, (char)223 };
	private static final String[] REPLACEMENTS = { "UE", "ue", "OE", "oe", "AE", "ae", "ss" };
	private static final String UNDERSCORE = "_";
	private LINBus linBus;
	private ECU master;

	private LDFErrorReporter ldfErrorReporter;

	/**
	 * Maps each signal to the set of matrix messages carrying it and is filled by
	 * initDuplicateSignalsMap; a set size above one marks a signal shared by several frames. The
	 * TreeSet keeps messages in their natural order and holds any message that compares equal only
	 * once.
	 */
	private final HashMap<Signal, TreeSet<Message>> duplicateSignalsMap = new HashMap<Signal, TreeSet<Message>>();

	private NodeDefExporter nodeDefExporter;
	private NodeAttributesDefExporter nodeAttributesExporter;
	private SignalDefExporter signalDefExporter;
	private SporadicFrameDefExporter sporadicFrameDefExporter;
	private DiagnosticFrameDefExporter diagnosticFramesDefExporter;
	private FrameDefExporter frameDefExporter;
	private EventTriggeredFrameDefExporter eventTriggeredFrameDefExporter;
	private ScheduleTableDefExporter scheduleTableDefExporter;
	private SignalEncodingTypeDefExporter signalEncodingTypeDefExporter;
	private SignalRepresentationDefExport signalRepresentationDefExport;
	private DiagnosticSignalDefExporter diagnosticSignalDefExporter;
	private HeaderExporter headerExporter;
	private SignalMatrixLIN ldfMatrix;

	/**
	 * Taken from the filter; when true, getExpandedName adds a suffix to shared signal names so
	 * each frame gets its own name for the signal.
	 */
	private boolean isRenaming;

	public LDFExporter(Factory pProxiedFactory) {
		super(pProxiedFactory);
	}

	/**
	 * Order matters here. The bus must be set before the matrix is built, the matrix must be
	 * calculated before initDuplicateSignalsMap reads its messages, and the sub-exporters come
	 * last because NodeDefExporter and NodeAttributesDefExporter read the bus ECUs in their
	 * constructors. The cast throws ClassCastException if the filter's bus is not a LINBus.
	 */
	private void prepareExport(final ExportFilterLDF filter) {
		LINBus realLinBus = (LINBus) filter.bus;
		this.setLinBus(realLinBus);
		this.setMaster(filter.getEcuMaster());
		this.setRenaming(filter.isRenamingFilter());
		// A new reporter is created on every prepareExport, so flags set in an earlier run are not
		// seen by this one.
		this.setLdfErrorReporter(new LDFErrorReporter(this));
		this.setLdfMatrix(new SignalMatrixLIN(this.getFactory(), this
				.getConfiguration(), this.getLinBus()));
		this.getLdfMatrix().calculate(this.getConfiguration());
		this.initDuplicateSignalsMap();
		this.setHeaderExporter(new HeaderExporter(this, filter.getEcuMaster()));
		this.setNodeDefExporter(new NodeDefExporter(this));
		this.setNodeAttributesExporter(new NodeAttributesDefExporter(this));
		this.setSignalDefExporter(new SignalDefExporter(this));
		this
				.setDiagnosticSignalDefExporter(new DiagnosticSignalDefExporter(
						this));
		this
				.setSporadicFrameDefExporter(new SporadicFrameDefExporter(this));
		this
				.setDiagnosticFramesDefExporter(new DiagnosticFrameDefExporter(
						this));
		this.setFrameDefExporter(new FrameDefExporter(this));
		this
				.setEventTriggeredFrameDefExporter(new EventTriggeredFrameDefExporter(
						this));
		this
				.setScheduleTableDefExporter(new ScheduleTableDefExporter(this));
		this
				.setSignalEncodingTypeDefExporter(new SignalEncodingTypeDefExporter(
						this));
		this
				.setSignalRepresentationDefExport(new SignalRepresentationDefExport(
						this));
	}

	private void setRenaming(boolean isRenaming) {
		this.isRenaming = isRenaming;
	}

	public boolean isRenaming() {
		return isRenaming;
	}

	private void initDuplicateSignalsMap() {
		// Maps every signal to all messages of the matrix that contain it.
		for (Message msg : this.getLdfMatrix().getMessages()) {
			for (SignalPosition sigPos : msg
					.getSignalPositions(this.getConfiguration())) {
				// The first time a signal is seen, its set is created; later sightings in other
				// messages add to that same set.
				if (duplicateSignalsMap.get(sigPos.getSignal()) == null) {
					duplicateSignalsMap.put(sigPos.getSignal(),
							new TreeSet<Message>());
				}
				duplicateSignalsMap.get(sigPos.getSignal()).add(msg);
			}
		}
	}

	/**
	 * Returns null for a signal that appears in no matrix message.
	 */
	protected Collection<Message> getMessages(Signal signal) {
		return this.duplicateSignalsMap.get(signal);
	}

	/**
	 * With renaming on and the signal carried by more than one message, the result is the name, an
	 * underscore, and the message's protocol id as a two-digit hex string from NumberOps. For
	 * example, a signal Speed in two frames gets a differently suffixed name in each. Otherwise
	 * the result is the plain name, made non-null by StringUtilities.notNull. With renaming on,
	 * the signal must be in the map or size() throws NullPointerException; with renaming off the
	 * map is not read.
	 */
	protected String getExpandedName(Signal signal, Message msg) {
		if (isRenaming() && this.duplicateSignalsMap.get(signal).size() > 1) {
			return StringUtilities.notNull(signal.getName())
					+ UNDERSCORE
					+ NumberOps.convertToHexString(msg.getProtocolId(), 2);
		} else {
			return StringUtilities.notNull(signal.getName());
		}
	}

	/**
	 * Appends the header, the fixed LIN_description_file line and the protocol, language and speed
	 * lines, then each section exporter in the order the sections appear in the file. Moving an
	 * append moves that section in the output.
	 */
	private String getOutput() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer
				.append(this.getHeaderExporter().export())
				.append("LIN_description_file;")
				.append(FileUtils.LINE_SEPARATOR)
				.append(this.exportLINProtocolVersionDef())
				.append(this.exportLINLanguageVersionDef())
				.append(this.exportLINSpeedDef())
				.append(this.getNodeDefExporter().export())
				.append(this.getSignalDefExporter().export())
				.append(this.getDiagnosticSignalDefExporter().export())
				.append(this.getFrameDefExporter().export())
				.append(this.getSporadicFrameDefExporter().export())
				.append(this.getEventTriggeredFrameDefExporter().export())
				.append(this.getDiagnosticFramesDefExporter().export())
				.append(this.getNodeAttributesExporter().export())
				.append(this.getScheduleTableDefExporter().export())
				.append(this.getSignalEncodingTypeDefExporter().export())
				.append(this.getSignalRepresentationDefExport().export());
		return exportBuffer.toString();
	}

	/**
	 * Only IOException is caught and turned into an ERROR result with the technical error
	 * attached. Runtime exceptions, such as one from the cast in prepareExport, reach the caller.
	 */
	@Override
	public ExportRunResult export(final ExportFilterLDF filter) {
		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.LDF;

		try {
			this.prepareExport(filter);
			// getBytes() encodes with the platform default charset.
			result.exportFile.write(this.getOutput().getBytes());
			String errorResult;
			// Must run after getOutput, because the sub-exporters set the reporter's flags, such
			// as jitter or time base missing, while generating their text.
			errorResult = this.getLdfErrorReporter().getErrorReport(filter);

			// An empty report gives OK. Any report text goes to the functional log and makes the
			// result WARNING, and the LDF file content is kept either way.
			if (errorResult.isEmpty()) {
				result.setResult(ExportRunResult.RESULT.OK);
			} else {
				result.functionalLogFile.write(errorResult.getBytes());
				result.setResult(ExportRunResult.RESULT.WARNING);
			}
		} catch (IOException e) {
			result.addTechnicalError(e);
			result.setResult(ExportRunResult.RESULT.ERROR);
		}
		return result;
	}

	Configuration getConfiguration() {
		return this.getFactory().getConfiguration();
	}

	LINBus getLinBus() {
		return linBus;
	}

	private void setLinBus(LINBus linBus) {
		this.linBus = linBus;
	}

	/**
	 * @return the bus master name or null if no name exists.
	 */
	protected String getBusMaster() {
		// Null when there is no master ECU, the master has no entry for this bus, or the entry's
		// name is empty.
		if (this.master != null) {
			LINBusMasterEntry entry = this.master
					.findLinBusMasterEntry(this.linBus);
			if (entry != null && StringUtilities.notEmpty(entry.getBusMasterName())) {
				return entry.getBusMasterName();
			}
		}
		return null;
	}

	protected ECU getMaster() {
		return this.master;
	}

	private String exportLINLanguageVersionDef() {
		return "LIN_language_version = " + "\""
				+ this.getLinLanguageVersion() + "\";" + FileUtils.LINE_SEPARATOR;
	}

	private String getLinLanguageVersion() {
		return this.getLinBus().getLinLanguageVersionAsString(
				this.getConfiguration());
	}

	private String exportLINProtocolVersionDef() {
		return "LIN_protocol_version = " + "\""
				+ this.getLinProtocolVersion() + "\";" + FileUtils.LINE_SEPARATOR;
	}

	private String getLinProtocolVersion() {
		return this.getLinBus().getLinProtocolVersionAsString(
				this.getConfiguration());
	}

	/**
	 * The BigDecimal is printed as is; for example, a speed of 19.2 gives LIN_speed = 19.2 kbps;.
	 */
	private String exportLINSpeedDef() {
		return "LIN_speed = " + this.getLinSpeed() + " kbps;" + FileUtils.LINE_SEPARATOR;
	}

	private BigDecimal getLinSpeed() {
		return this.getLinBus().getSpeed(this.getConfiguration());
	}

	public LDFErrorReporter getLdfErrorReporter() {
		return ldfErrorReporter;
	}

	private void setLdfErrorReporter(LDFErrorReporter ldfErrorReporter) {
		this.ldfErrorReporter = ldfErrorReporter;
	}

	private void setMaster(ECU master) {
		this.master = master;
	}

	/**
	 * Turns a name into an identifier made only of ASCII letters, digits and underscores that does
	 * not start with a digit. The name must not be null, since the StringBuffer constructor throws
	 * NullPointerException on null.
	 */
	public static String convertName(String name) {
		final StringBuffer buffer = new StringBuffer(name);

		// substitute Umlaute
		chars:
		for (int i = 0; i < buffer.length(); i++) {
			char currentChar = buffer.charAt(i);
			for (int j = 0; j < ILLEGALCHARS.length; j++) {
				char illegalChar = ILLEGALCHARS[j];
				if (currentChar == illegalChar) {
					// A two-character replacement grows the buffer. continue chars then moves i on
					// by one, so the next pass checks the second replacement character, which is a
					// letter and is kept.
					buffer.replace(i, i + 1, REPLACEMENTS[j]);
					continue chars;
				}
			}

			// Substitute all chars that are NOT 0-9, a-z, A-Z or "_".
			if ((currentChar >= (char) 0x30 && currentChar <= (char) 0x39)
					|| (currentChar >= (char) 0x41 && currentChar <= (char) 0x5A)
					|| (currentChar >= (char) 0x61 && currentChar <= (char) 0x7A)
					|| currentChar == (char) 0x5F) {
				// Do nothing, char is acceptable
			} else {
				// Every other character becomes a single underscore, so the length stays the same;
				// for example, Door-Lock 1 becomes Door_Lock_1.
				buffer.replace(i, i + 1, "_");
			}
		}

		// If name is empty or starts with a number, insert an "_" at the beginning.
		if (buffer.length() == 0 || Character.isDigit(buffer.charAt(0))) {
			// For example, 2nd becomes _2nd and an empty name becomes _.
			buffer.insert(0, '_');
		}

		return buffer.toString();
	}

	/**
	 * True only when the signal has no global encoding and has at least one logical encoding with
	 * error value or at least one physical encoding.
	 */
	public static boolean exportLogicalEncoding(Signal signal) {
		return !signal.isGlobalEncodingDefined()
				&& (!signal.getLogicalEncodingsWithErrorValue().isEmpty() || !signal
						.getPhysicalEncodings().isEmpty());
	}

	protected SignalDefExporter getSignalDefExporter() {
		return signalDefExporter;
	}

	private DiagnosticFrameDefExporter getDiagnosticFramesDefExporter() {
		return diagnosticFramesDefExporter;
	}

	private void setDiagnosticFramesDefExporter(
			DiagnosticFrameDefExporter diagnosticFramesDefExporter) {
		this.diagnosticFramesDefExporter = diagnosticFramesDefExporter;
	}

	private DiagnosticSignalDefExporter getDiagnosticSignalDefExporter() {
		return diagnosticSignalDefExporter;
	}

	private void setDiagnosticSignalDefExporter(
			DiagnosticSignalDefExporter diagnosticSignalDefExporter) {
		this.diagnosticSignalDefExporter = diagnosticSignalDefExporter;
	}

	private EventTriggeredFrameDefExporter getEventTriggeredFrameDefExporter() {
		return eventTriggeredFrameDefExporter;
	}

	private void setEventTriggeredFrameDefExporter(
			EventTriggeredFrameDefExporter eventTriggeredFrameDefExporter) {
		this.eventTriggeredFrameDefExporter = eventTriggeredFrameDefExporter;
	}

	private FrameDefExporter getFrameDefExporter() {
		return frameDefExporter;
	}

	private void setFrameDefExporter(FrameDefExporter frameDefExporter) {
		this.frameDefExporter = frameDefExporter;
	}

	private NodeAttributesDefExporter getNodeAttributesExporter() {
		return nodeAttributesExporter;
	}

	private void setNodeAttributesExporter(
			NodeAttributesDefExporter nodeAttributesExporter) {
		this.nodeAttributesExporter = nodeAttributesExporter;
	}

	private NodeDefExporter getNodeDefExporter() {
		return nodeDefExporter;
	}

	private void setNodeDefExporter(NodeDefExporter nodeDefExporter) {
		this.nodeDefExporter = nodeDefExporter;
	}

	private ScheduleTableDefExporter getScheduleTableDefExporter() {
		return scheduleTableDefExporter;
	}

	private void setScheduleTableDefExporter(
			ScheduleTableDefExporter scheduleTableDefExporter) {
		this.scheduleTableDefExporter = scheduleTableDefExporter;
	}

	private SignalEncodingTypeDefExporter getSignalEncodingTypeDefExporter() {
		return signalEncodingTypeDefExporter;
	}

	private void setSignalEncodingTypeDefExporter(
			SignalEncodingTypeDefExporter signalEncodingTypeDefExporter) {
		this.signalEncodingTypeDefExporter = signalEncodingTypeDefExporter;
	}

	private SignalRepresentationDefExport getSignalRepresentationDefExport() {
		return signalRepresentationDefExport;
	}

	private void setSignalRepresentationDefExport(
			SignalRepresentationDefExport signalRepresentationDefExport) {
		this.signalRepresentationDefExport = signalRepresentationDefExport;
	}

	private SporadicFrameDefExporter getSporadicFrameDefExporter() {
		return sporadicFrameDefExporter;
	}

	private void setSporadicFrameDefExporter(
			SporadicFrameDefExporter sporadicFrameDefExporter) {
		this.sporadicFrameDefExporter = sporadicFrameDefExporter;
	}

	private void setSignalDefExporter(SignalDefExporter signalDefExporter) {
		this.signalDefExporter = signalDefExporter;
	}

	protected SignalMatrixLIN getLdfMatrix() {
		return ldfMatrix;
	}

	private void setLdfMatrix(SignalMatrixLIN ldfMatrix) {
		this.ldfMatrix = ldfMatrix;
	}

	/**
	 * For a LIN-master ECU whose bus entry has a master name, returns that name. Otherwise it
	 * returns the ECU's own name, or an empty string for a null ECU.
	 */
	protected String getBusMasterOrEcuName(ECU ecu) {
		if (ecu != null && ecu.isLinMaster() && this.getBusMaster() != null) {
			return this.getBusMaster();
		} else {
			return ecu != null ? ecu.getName() : "";
		}
	}

	public HeaderExporter getHeaderExporter() {
		return headerExporter;
	}

	public void setHeaderExporter(HeaderExporter headerExporter) {
		this.headerExporter = headerExporter;
	}
}
