package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.filter.ExportFilterLDF;
import de.tellevo.util.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Empfaengt alle Fehler, die beim LDF-Export aufgedeckt werden, und gibt diese als Text heraus.
 *
 */
public class LDFErrorReporter {
	
	/**
	 * Fehlermeldung, die ausgegeben wird, wenn wenn kein Master vorhanden ist.
	 */
	private static final String LINBUS_WITHOUT_MASTER = "Auf dem LIN-Bus ist kein Master vorhanden.";

	/**
	 * Fehlermeldung, die ausgegeben wird, wenn wenn mehrere Master vorhanden ist.
	 */
	private static final String LINBUS_WITH_MANY_MASTERS = "Auf dem LIN-Bus sind mehrere Master vorhanden.";
	
	/**
	 * Fehlermeldung, die ausgegeben wird, wenn wenn kein Slave vorhanden ist.
	 */
	private static final String LINBUS_WITHOUT_SLAVES = "Auf dem LIN-Bus sind keine Slaves vorhanden.";
	
	/**
	 * Fehlermeldung, die ausgegeben wird, wenn wenn KEIN NodeAttribute Jitter beim Master angegeben ist.
	 */
	private static final String MASTER_WITHOUT_JITTER = "Beim Master ist kein Jitter angegeben.";

	/**
	 * Fehlermeldung, die ausgegeben wird, wenn beim Master keine Zeitbasis angegeben ist.
	 */
	private static final String MASTER_WITHOUT_TIMEBASE = "Beim Master ist keine Zeitbasis angegeben.";

	/**
	 * Fehlermeldung, die ausgegeben wird, wenn wenn der LIN-Bus keine Signale beinhaltet.
	 */
	private static final String LINBUS_WITHOUT_SIGNALS = "Auf dem LIN-Bus werden Signale weder gesendet noch empfangen.";


	/**
	 * The exporter whose LDF matrix supplies the messages for the length and structure checks in
	 * the report.
	 */
	private LDFExporter exporter;

	/**
	 * Haelt eine Liste aller Frames, die entweder keinen Sender oder mehr als einen Sender haben.
	 */
	private Collection<Message> framesWithNoOrMoreThanOneSender = new ArrayList<Message>();
	
	/**
	 * Eine Liste von Signalen, die keine Empfaenger haben
	 */
	private Collection<Signal> signalsWithoutReceivers = new ArrayList<Signal>();

	/**
	 * Eine Liste von Signalen, die keine Sender haben.
	 */
	private Collection<Signal> signalsWithoutSenders = new ArrayList<Signal>();
	
	/**
	 * Eine Liste von Signalen, die mehr als einen Sender haben.
	 */
	private Collection<Signal> signalsWithMoreThanOneSender = new ArrayList<Signal>();

	
	/**
	 * Haelt eine Liste aller Event Triggered Frames, deren ID nicht im Bereich von 0 bis 59 liegt.
	 */
	private Collection<LINComposedFrame> eventTriggeredFramesWithWrongId = new ArrayList<LINComposedFrame>();
	
	/**
	 * Haelt eine Liste aller Signal Encoding Attributes, die physikalische Bereiche ohne Einheit haben.
	 */
	private Collection<AbstractSignalEncodingAttributes> signalEncodingAttributesWithPhysicalRangesWithoutUnit = new HashSet<AbstractSignalEncodingAttributes>();

	/**
	 * Haelt eine Liste aller Signal Encoding Attributes, die logische Werte ohne Beschreibung haben.
	 */
	private Collection<AbstractSignalEncodingAttributes> signalEncodingAttributesWithLogicalValuesWithoutDescription = new HashSet<AbstractSignalEncodingAttributes>();

	/**
	 * Haelt alle Schedule-Table-Eintraege, die keinen Frame haben.
	 */
	private Collection<ScheduleTableEntry> scheduleTableEntriesWithoutFrame = new HashSet<ScheduleTableEntry>();

	/**
	 * Haelt eine Liste aller Signale, die in mehreren Frames vorkommen.
	 */
	private Collection<String> signalsWithMoreThanOneMessage = new ArrayList<String>();
	
	/**
	 * true, wenn wenn die Masternode keine Slaves hat
	 */
	private boolean noSlaves;
	
	/**
	 * true, wenn wenn der Jitter bei der Mastemode nicht vergeben ist
	 */
	private boolean jitterNull;
	
	/**
	 * true, wenn die Zeitbasis bei der Masternode nicht vergeben ist
	 */
	private boolean timebaseNull;
	
	/**
	 * true, wenn der LIN-Bus keine Signale beinhaltet.
	 */
	private boolean noSignals;

	/**
	 * true, wenn der LIN-Bus keinen Master enthaelt.
	 */
	private boolean noMaster;

	/**
	 * true, wenn der LIN-Bus mehr als einen Master enthaelt.
	 */
	private boolean masterNotUnique;
	
	/**
	 * Erzeugt einen Fehlerreporter fuer den angegebenen Exporter.
	 * 
	 * @param exporter
	 */
	public LDFErrorReporter(LDFExporter exporter){
		setExporter(exporter);
	}
	
	/**
	 * Fuegt Frame mit keinem oder mehr als einem Sender zur Fehlerliste hinzu.
	 * 
	 * @param frame
	 */
	public void addFrameWithIncorrectSenders(Message frame) {
		// Duplicates are rejected by contains() on a list, which keeps the order in which frames
		// were first reported.
		if (!framesWithNoOrMoreThanOneSender.contains(frame)) {
			framesWithNoOrMoreThanOneSender.add(frame);
		}
	}

	/**
	 * Gibt alle Frames zurueck, die keinen oder mehr als einen Sender haben.
	 * 
	 * @return
	 */
	public Collection<Message> getFramesWithNoOrMoreThanOneSender() {
		// Returns the live list, so callers see and can change later additions.
		return framesWithNoOrMoreThanOneSender;
	}
	
	/**
	 * Fuegt einen Event Triggered Frame mit falscher ID zur Fehlerliste hinzu.
	 * 
	 * @param frame
	 */
	public void addEventTriggeredFrameWithWrongId(
			LINComposedFrame frame) {
		if (!eventTriggeredFramesWithWrongId.contains(frame)) {
			eventTriggeredFramesWithWrongId.add(frame);
		}
	}
	
	/**
	 * Fuegt Signal, das keinen Empfaenger hat, zur Fehlerliste hinzu.
	 * @param signal
	 */
	public void addSignalWithoutReceivers(Signal signal) {
		if (!signalsWithoutReceivers.contains(signal)) {
			signalsWithoutReceivers.add(signal);
		}
	}
	
	/**
	 * Fuegt Signal, das keinen Sender hat, zur Fehlerliste hinzu.
	 * @param signal
	 */
	public void addSignalWithoutSenders(Signal signal) {
		if (!signalsWithoutSenders.contains(signal)) {
			signalsWithoutSenders.add(signal);
		}
	}
	
	/**
	 * Gibt alle Signale zurueck, die keinen Sender haben.
	 * @return
	 */
	public Collection<Signal> getSignalsWithoutSenders() {
		return signalsWithoutSenders;
	}

	/**
	 * Gibt alle Signale zurueck, die keinen Empfaenger haben.
	 * @return
	 */
	public Collection<Signal> getSignalsWithoutReceivers() {
		return signalsWithoutReceivers;
	}

	/**
	 * Gibt alle Event Triggered Frames zurueck, die falsche IDs haben.
	 * @return
	 */
	public Collection<LINComposedFrame> getFramesEventTriggeredWithWrongId() {
		return eventTriggeredFramesWithWrongId;
	}

	/**
	 * Erzeugt einen Fehlertext für eine Kollektion mir objekten die sich von Version ableiten.
	 * @param elementsWithErrors
	 * @return
	 */
	private static String getErrorReport(Collection<? extends Version> elementsWithErrors, String errorMessage){
		// Returns an empty string for an empty collection, so callers can append the result
		// without testing for emptiness first. Names are passed through LDFExporter.convertName
		// and joined with ", ".
		StringBuffer errorReport = new StringBuffer();
		String lineSep = FileUtils.LINE_SEPARATOR;
		if (!elementsWithErrors.isEmpty()) {
			errorReport.append(errorMessage);

			Iterator<? extends Version> iter = elementsWithErrors.iterator();
			while (iter.hasNext()) {
				Version nameable = iter.next();
				errorReport.append(LDFExporter.convertName(nameable.getName()));
				if (iter.hasNext()) {
					errorReport.append(", ");
				}
			}
			errorReport.append(lineSep);
		}
		return errorReport.toString();
	}
	
	/**
	 * Erzeugt einen Fehlertext, der alle Fehler enthaelt, die im Export gefunden werden
	 */
	public String getErrorReport(ExportFilterLDF filter) {

		StringBuffer errorReport = new StringBuffer();
		String lineSep = FileUtils.LINE_SEPARATOR;

		//Aufbereitungen
		if (filter.isRenamingFilter())
		{
			// Unlike the other sections, this header is written whenever the filter renames, even
			// if no signal was recorded, so an empty list still yields a header line.
			errorReport.append(LDFErrorReporter.SIGNALS_WITH_MORE_THAN_ONE_FRAME);

			Iterator<String> iter = getSignalsWithMoreThanOneMessage().iterator();
			while (iter.hasNext()) {
				String s = iter.next();
				errorReport.append(s);
				if (iter.hasNext()) {
					errorReport.append(", ");
				}
			}
			errorReport.append(lineSep);
		}
		
		//bisherige Pruefungen
		errorReport.append(getErrorReport(getFramesWithNoOrMoreThanOneSender(), LDFErrorReporter.THE_FRAMES_WITH_NO_OR_MORE_THAN_ONE_SENDERS));
		// Each call adds nothing when its list is empty. Otherwise it adds one line: the message
		// text followed by the comma-separated names.
		errorReport.append(getErrorReport(getFramesEventTriggeredWithWrongId(), LDFErrorReporter.EVENT_TRIGGERED_FRAMES_WITH_WRONG_ID));
		errorReport.append(getErrorReport(getSignalsWithoutSenders(), LDFErrorReporter.SIGNALS_WITHOUT_SENDERS));
		errorReport.append(getErrorReport(getSignalsWithoutReceivers(), LDFErrorReporter.SIGNALS_WITHOUT_RECEIVERS));
		errorReport.append(getErrorReport(getSignalsWithMoreThanOneSender(), LDFErrorReporter.SIGNALS_WITH_MORE_THAN_ONE_SENDER));

		if (!getSignalEncodingAttributesWithPhysicalRangesWithoutUnit().isEmpty()) {
			errorReport.append(LDFErrorReporter.SIGNALS_WITH_PHYSICAL_RANGES_WITHOUT_UNIT);

			Iterator<AbstractSignalEncodingAttributes> iter = getSignalEncodingAttributesWithPhysicalRangesWithoutUnit().iterator();
			while (iter.hasNext()) {
				AbstractSignalEncodingAttributes nameable = iter.next();
				// Unlike the Version-based lists, these names are written as they are, without
				// convertName.
				errorReport.append(nameable.getName());
				if (iter.hasNext()) {
					errorReport.append(", ");
				}
			}
			errorReport.append(lineSep);
		}
		if (!getSignalEncodingAttributesWithLogicalValuesWithoutDescription().isEmpty()) {
			errorReport.append(LDFErrorReporter.SIGNALS_WITH_LOGICAL_RANGES_WITHOUT_DESCRIPTION);

			Iterator<AbstractSignalEncodingAttributes> iter = getSignalEncodingAttributesWithLogicalValuesWithoutDescription().iterator();
			while (iter.hasNext()) {
				AbstractSignalEncodingAttributes nameable = iter.next();
				errorReport.append(nameable.getName());
				if (iter.hasNext()) {
					errorReport.append(", ");
				}
			}
			errorReport.append(lineSep);
		}
		if (!getScheduleTableEntriesWithoutFrame().isEmpty()) {
			errorReport.append(LDFErrorReporter.SCHEDULE_TABLE_ENTRIES_WITHOUT_FRAME);

			Iterator<ScheduleTableEntry> iter = getScheduleTableEntriesWithoutFrame().iterator();
			while (iter.hasNext()) {
				ScheduleTableEntry scheduleTableEntry = iter.next();
				// The literal 0 is concatenated as text, so a table named "ST" is reported as
				// "ST0"; one name is written per entry, so a table with several frameless entries
				// appears several times.
				errorReport.append(scheduleTableEntry.getScheduleTable().getName() + 0);
				if (iter.hasNext()) {
					errorReport.append(", ");
				}
			}
			errorReport.append(lineSep);
		}
		
		//Fehlermeldungen bei LIN-Bus Verbindungen
		if (isNoSignals()) {
			errorReport.append(LDFErrorReporter.LINBUS_WITHOUT_SIGNALS);
			errorReport.append(lineSep);
		}
		if (isTimebaseNull()){
			errorReport.append(LDFErrorReporter.MASTER_WITHOUT_TIMEBASE);
			errorReport.append(lineSep);
		}
		if (isJitterNull()){
			errorReport.append(LDFErrorReporter.MASTER_WITHOUT_JITTER);
			errorReport.append(lineSep);
		}
		if (isNoSlaves()){
			errorReport.append(LDFErrorReporter.LINBUS_WITHOUT_SLAVES);
			errorReport.append(lineSep);
		}
		if (isMasterNotUnique()){
			errorReport.append(LDFErrorReporter.LINBUS_WITH_MANY_MASTERS);
			errorReport.append(lineSep);
		}
		if (isNoMaster()){
			errorReport.append(LDFErrorReporter.LINBUS_WITHOUT_MASTER);
			errorReport.append(lineSep);
		}
		// The collected lists and flags above only cover what the exporter recorded. The global
		// checks below report through this monitor, and each result's description is appended to
		// the same buffer.
		CheckMonitor m = new CheckMonitor() {
			
			@Override
			public void receiveResults(Collection<CheckResult> rs) {
				for (CheckResult checkResult : rs) {
					receiveResult(checkResult);
				}
			}
			
			@Override
			public void receiveResult(CheckResult r) {
				// The newline goes before each check description, not after it. The first result
				// therefore starts on a new line after the text so far, and the report does not
				// end with a separator.
				errorReport.append('\n');
				errorReport.append(r.getDescription());
			}
		};

		// The checks run against the object returned by DBObject.getOriginal for the filter's bus,
		// not against the filter's bus reference itself.
		Bus bus = (Bus)DBObject.getOriginal(filter.bus);
		CheckRegistry.getInstance().createCheckInstance(GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.class, filter.getFactory()).check(m, filter.getFactory(), bus);
		
		CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, filter.getFactory()).check(m, filter.getFactory(), bus);

		// This is filled while the message lengths are checked. The E2E and multiple-signal checks
		// further down run only on these structures, so they must stay after this block.
		Collection<MessageStructure> messageStructs = new HashSet<>();
		{
			{
				GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
				
				// A set, so a message used by several matrix entries is passed to the length check
				// once. The filter limits the CAN/LIN length check to the messages of the exported
				// LDF matrix.
				Collection<Message> messages = new HashSet<>();
				for (SignalMatrixEntry entry: getExporter().getLdfMatrix().getEntries()) {
					messages.add(entry.getMessage());
					messageStructs.add(entry.getMessage().getMessageStructure());
				}
				gcCanLin.setAdditionalFilter(messages);
				gcCanLin.check(m, filter.getFactory(), filter.getCfg());
			}
		}
		// The LIN parameter consistency check needs a master ECU, so it is skipped when the filter
		// has none.
		if (filter.getEcuMaster() != null)
		{
			CheckRegistry.getInstance().createCheckInstance(GlobalChecks.INCONSISTENT_LIN_PARAMETERS.class, filter.getFactory()).check(m, filter.getFactory(), filter.getEcuMaster());
		}

		{
			GlobalChecks.E2E_WITHOUT_PDUCONSTANT e2eWithoutPduConstant = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
			GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES gcMultipleSignals = new GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES();
			for (MessageStructure messageStructure : messageStructs) {
				e2eWithoutPduConstant.check(m, filter.getFactory(), messageStructure);
				gcMultipleSignals.check(m, filter.getFactory(), messageStructure);
			}
		}

		return errorReport.toString();
	}

	public LDFExporter getExporter() {
		return exporter;
	}

	/**
	 * Set once by the constructor; there is no public setter.
	 */
	private void setExporter(LDFExporter exporter) {
		this.exporter = exporter;
	}

	public void addSignalWithMoreThanOneSender(Signal signal) {
		if (!signalsWithMoreThanOneSender.contains(signal)) {
			signalsWithMoreThanOneSender.add(signal);
		}
	}

	public Collection<Signal> getSignalsWithMoreThanOneSender() {
		return signalsWithMoreThanOneSender;
	}

	public boolean isNoSlaves() {
		return noSlaves;
	}

	public void setNoSlaves(boolean noSlaves) {
		this.noSlaves = noSlaves;
	}

	public boolean isJitterNull() {
		return jitterNull;
	}

	public void setJitterNull(boolean jitterNull) {
		this.jitterNull = jitterNull;
	}

	public boolean isTimebaseNull() {
		return timebaseNull;
	}

	public void setTimebaseNull(boolean timebaseNull) {
		this.timebaseNull = timebaseNull;
	}
	public boolean isNoSignals() {
		return noSignals;
	}

	public void setNoSignals(boolean noSignals) {
		this.noSignals = noSignals;
	}

	public boolean isMasterNotUnique() {
		return masterNotUnique;
	}

	public void setMasterNotUnique(boolean masterNotUnique) {
		this.masterNotUnique = masterNotUnique;
	}

	public boolean isNoMaster() {
		return noMaster;
	}

	public void setNoMaster(boolean noMaster) {
		this.noMaster = noMaster;
	}

	public void addSignalEncodingAttributesWithPhysicalRangeWithoutUnit(
			AbstractSignalEncodingAttributes signalEncodingAttributes) {
		// Backed by a HashSet, so duplicates are dropped by equals/hashCode. Report order is then
		// not insertion order.
		signalEncodingAttributesWithPhysicalRangesWithoutUnit.add(signalEncodingAttributes);
	}

	private Collection<AbstractSignalEncodingAttributes> getSignalEncodingAttributesWithPhysicalRangesWithoutUnit() {
		return signalEncodingAttributesWithPhysicalRangesWithoutUnit;
	}

	public void addSignalEncodingAttributesWithLogicalValuesWithoutDescription(
			AbstractSignalEncodingAttributes signalEncodingAttributes) {
		signalEncodingAttributesWithLogicalValuesWithoutDescription.add(signalEncodingAttributes);
	}

	private Collection<AbstractSignalEncodingAttributes> getSignalEncodingAttributesWithLogicalValuesWithoutDescription() {
		return signalEncodingAttributesWithLogicalValuesWithoutDescription;
	}

	public void addScheduleTableEntryWithoutFrame(ScheduleTableEntry scheduleTableEntry) {
		// Stored in a HashSet, so report order is undefined, and duplicate entries depend on
		// ScheduleTableEntry's equality.
		scheduleTableEntriesWithoutFrame.add(scheduleTableEntry);
	}

	private Collection<ScheduleTableEntry> getScheduleTableEntriesWithoutFrame() {
		return scheduleTableEntriesWithoutFrame;
	}

	/**
	 * Names are plain strings here, so two different signals with the same name are recorded only
	 * once.
	 */
	public void addSignalWithMoreThanOneMessage(String signal) {
		if (!signalsWithMoreThanOneMessage.contains(signal)) {
			signalsWithMoreThanOneMessage.add(signal);
		}		
	}

	public Collection<String> getSignalsWithMoreThanOneMessage() {
		return signalsWithMoreThanOneMessage;
	}
	

	public static final String THE_FRAMES_WITH_NO_OR_MORE_THAN_ONE_SENDERS ="Folgende Frames haben entweder keinen Sender oder mehr als einen Sender: ";
	public static final String EVENT_TRIGGERED_FRAMES_WITH_WRONG_ID ="Die IDs von folgenden Event Triggered Frames müssen im Bereich von 0 bis 59 liegen: ";
	public static final String SIGNALS_WITHOUT_RECEIVERS = "Folgende Signale haben keine Empfänger: ";
	public static final String SIGNALS_WITHOUT_SENDERS = "Folgende Signale haben keine Sender: ";
	public static final String SIGNALS_WITH_MORE_THAN_ONE_SENDER = "Folgende Signale haben mehr als einen Sender: ";
	public static final String SIGNALS_WITH_MORE_THAN_ONE_FRAME = "Folgende Signale, die in mehr als einem Frame verwendet werden, wurden umbennant: ";
	public static final String SIGNALS_WITH_PHYSICAL_RANGES_WITHOUT_UNIT = "Folgende Signale mit Physikalischen Bereichen haben keine Einheit: ";
	public static final String SIGNALS_WITH_LOGICAL_RANGES_WITHOUT_DESCRIPTION = "Folgende Signale mit Logischen Bereichen haben keine Beschreibungen: ";
	public static final String SCHEDULE_TABLE_ENTRIES_WITHOUT_FRAME = "Folgende Schedule-Tabellen haben Einträge ohne Frame: ";

}
