package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBCExportContext {

	/**
	 * Parallel to REPLACEMENTS: the character at index j is replaced by the string at index j, so
	 * both arrays must keep the same order and length.
	 */
	private static final char[] ILLEGALCHARS = { 'Ü', 'ü', 'Ö', 'ö', 'Ä', 'ä', 'ß' };
	private static final String[] REPLACEMENTS = { "UE", "ue", "OE", "oe", "AE", "ae", "ss" };

	private static final String UNDERSCORE = "_";

	private static final char TAB = 9;
	private static final char CR = 13;
	private static final char LF = 10;

	
	protected CANBus bus;
	protected DBCMapping mapping;
	protected Factory factory;
	protected Configuration configuration;
	protected SignalMatrix signalMatrix;

	private final List<DBCDatabaseAttribute> dbcDatabaseAttributes = new ArrayList<>();
	private final List<DBCNodeAttribute> dbcNodeAttributes = new ArrayList<DBCNodeAttribute>();
	private final List<DBCMappedRxAttribute> dbcMappedRxAttributes = new ArrayList<DBCMappedRxAttribute>();
	private final List<DBCMessageAttribute> dbcMessageAttributes = new ArrayList<DBCMessageAttribute>();
	private final List<DBCSignalAttribute> dbcSignalAttributes = new ArrayList<DBCSignalAttribute>();
	
	
	
	
	/** Maps from long strings to their substituted representation. */
	private Map<String, String> substitutionMapping;
	// These constants specify how long substituted names get.
	static final int MAX_NAME_SIZE_GENERAL = 32;
	static final int MAX_NAME_SIZE_ECU = 32;
	static final int MAX_COMMENT_SIZE = 255;

	/** Counts how many long strings have been substituted (0, ..., 999). */
	private int substitutionCounter;

	private static final int COUNTER_SIZE = 3;
	/**
	 * Defines the number of characters used for substitution, e.g. 000, 001,
	 * ...
	 */
	private static final DecimalFormat SUBSTITUTION_COUNTER_FORMAT;

	static {
		// Builds the pattern "000" from COUNTER_SIZE so the counter is always printed with exactly
		// that many digits.
		StringBuffer zeros = new StringBuffer("");
		for (int i = 0; i < COUNTER_SIZE; ++i) {
			zeros.append("0");
		}
		SUBSTITUTION_COUNTER_FORMAT = new DecimalFormat(zeros.toString());
	}

	

	/**
	 * The bus and configuration must be set before the attribute lists are built, because isFD()
	 * decides which FD or classic attributes get added.
	 */
	public DBCExportContext(Factory _proxiedFactory, CANBus _bus, Configuration _config) {

		this.factory = _proxiedFactory;
		this.configuration = _config;
		this.bus = _bus;
		
		
		// Each context starts with an empty substitution table and counter 0; calling this again
		// later resets them, so the same long name may then get a different short name.
		initializeSubstitutionMapping();
		
		initializeDBCAttributes();
	}
	
	private void initializeDBCAttributes(){
		
		initializeDBCNodeAttribute();
		
		initializeDBCSignalAttribute();
		
		initializeDBCDatabaseAttribute();
		
		initializeDBCMessageAttribute();
		
		initializeDBCMappedRxAttribute();
	}

	
	
	// BA_ of the nodes
	private void initializeDBCNodeAttribute(){
		dbcNodeAttributes.add(new DBCNodeAttribute.GenNodAutoGenDsp());
		dbcNodeAttributes.add(new DBCNodeAttribute.GenNodAutoGenSnd());
		dbcNodeAttributes.add(new DBCNodeAttribute.GenNodSleepTime());
		dbcNodeAttributes.add(new DBCNodeAttribute.ILUsed());	
		dbcNodeAttributes.add(new DBCNodeAttribute.ECUVariantDefault());
		dbcNodeAttributes.add(new DBCNodeAttribute.ECUVariantGroup());
		dbcNodeAttributes.add(new DBCNodeAttribute.VAGTP20_TargetAddress());
		dbcNodeAttributes.add(new DBCNodeAttribute.NodeLayerModules());
		dbcNodeAttributes.add(new DBCNodeAttribute.NmhNode());
		dbcNodeAttributes.add(new DBCNodeAttribute.NmNode());
		dbcNodeAttributes.add(new DBCNodeAttribute.NmStationAddress());

		// The FD timing attributes are only added when the bus is CAN FD; a null bus or
		// configuration counts as not FD.
		if(isFD()){
			dbcNodeAttributes.add(new DBCNodeAttribute.SamplePointMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.SamplePointMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.SyncJumpWidthMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.SyncJumpWidthMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.SyncJumpWidthCANFDMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.SyncJumpWidthCANFDMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.SamplePointCANFDMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.SamplePointCANFDMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.SSPOffsetCANFDMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.SSPOffsetCANFDMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.TimeQuantaMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.TimeQuantaMax());
			dbcNodeAttributes.add(new DBCNodeAttribute.TimeQuantaCANFDMin());
			dbcNodeAttributes.add(new DBCNodeAttribute.TimeQuantaCANFDMax());
		}
	}
	
	// BA_ of the signal
	private void initializeDBCSignalAttribute(){

		dbcSignalAttributes.add(new DBCSignalAttribute.GenSigActiveRepetitions());
		dbcSignalAttributes.add(new DBCSignalAttribute.GenSigInactiveValue());
		dbcSignalAttributes.add(new DBCSignalAttribute.GenSigSendType());
		dbcSignalAttributes.add(new DBCSignalAttribute.GenSigStartValue());
		dbcSignalAttributes.add(new DBCSignalAttribute.NWM_WakeupAllowed());
		dbcSignalAttributes.add(new DBCSignalAttribute.GenSigFuncType());
		dbcSignalAttributes.add( new DBCSignalAttribute.GenSigSwitchedByIgnition());
		dbcSignalAttributes.add( new DBCSignalAttribute.Fehlerwert() );
		dbcSignalAttributes.add( new DBCSignalAttribute.GenSigMissingSourceValue() );
	}
	
	// BA_ of the database
	private void initializeDBCDatabaseAttribute(){

		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.DBName());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApBusSleep());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApCanNormal());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApCanOff());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApCanOn());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApCanSleep());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMApCanWakeUp());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMGotoMode_Awake());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMGotoMode_BusSleep());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMSleepTime());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.GenNWMTalkNM());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.Manufacturer());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmBaseAddress());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmMessageCount());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhBaseAddress());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhMessageCount());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmType());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.VAGTP20_SetupMessageCount());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.VAGTP20_SetupStartAddress());
		dbcDatabaseAttributes.add(new DBCDateAttribute.VersionDay());
		dbcDatabaseAttributes.add(new DBCDateAttribute.VersionMonth());
		dbcDatabaseAttributes.add(new DBCDateAttribute.VersionWeek());
		dbcDatabaseAttributes.add(new DBCDateAttribute.VersionYear());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.VersionNumber());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.BusType());
		// The baud-rate attribute depends on the FD flag too, so the bus must be set before this
		// list is built; setBus() afterwards does not rebuild these lists.
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.Baudrate(isFD()));

		// Classic buses get the timing attributes at database level, while FD buses get
		// BaudrateCANFD here and their timing attributes per node.
		if(!isFD()){
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.SamplePointMin());
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.SamplePointMax());
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.SyncJumpWidthMin());
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.SyncJumpWidthMax());
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NbtMin());
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NbtMax());
		}
		else{
			dbcDatabaseAttributes.add(new DBCDatabaseAttribute.BaudrateCANFD());
		}

		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhTimeoutTimer());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhWaitBusSleepTimer());	
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhPrepareBusSleepTimer());		
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhLongTimer());
		dbcDatabaseAttributes.add(new DBCDatabaseAttribute.NmhNStart());
	}
	
	// BA_ of the messages
	private void initializeDBCMessageAttribute(){

		dbcMessageAttributes.add(new DBCMessageAttribute.DiagRequest());
		dbcMessageAttributes.add(new DBCMessageAttribute.DiagResponse());
		dbcMessageAttributes.add(new DBCMessageAttribute.DiagState());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgChkConstant());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgCycleTime());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgCycleTimeFast());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgDelayTime());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgILSupport());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgNrOfRepetition());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgPDUConstants());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgSendType());
		dbcMessageAttributes.add(new DBCMessageAttribute.GenMsgStartDelayTime());
		dbcMessageAttributes.add(new DBCMessageAttribute.NmMessage());
		dbcMessageAttributes.add(new DBCMessageAttribute.NmhMessage());
		dbcMessageAttributes.add(new DBCMessageAttribute.MessageType());
		dbcMessageAttributes.add(new DBCMessageAttribute.VAGTP20_API());
		dbcMessageAttributes.add(new DBCMessageAttribute.VAGTP20_DynConnection());
		dbcMessageAttributes.add(new DBCMessageAttribute.VAGTP20_DynSetup());
		dbcMessageAttributes.add(new DBCMessageAttribute.VAGTP20_StatConnection());
		if(isFD()){
			dbcMessageAttributes.add(new DBCMessageAttribute.FDBRSBit());	
			dbcMessageAttributes.add(new DBCMessageAttribute.VFrameFormat());	
		}
	}
	
	/**
	 * A null bus or configuration gives false, so the classic attribute set is used.
	 */
	private boolean isFD(){
		return this.bus != null && this.configuration != null ?
				this.bus.isBusTypeFD(this.configuration) : false;
	}
	
	// BA_ of the mapped RX
	private void initializeDBCMappedRxAttribute(){

		dbcMappedRxAttributes.add(new DBCMappedRxAttribute.GenSigTimeoutTime());
	}
	
	/**
	 * Initializes the mapping data structure.
	 */
	public void initializeSubstitutionMapping() {
		substitutionMapping = new HashMap<String, String>();
		substitutionCounter = 0;
	}

	/**
	 * Returns a <strong>unmodifiable</strong> Collection with all the DBC attributes.
	 */
	public Collection<DBCTypedAttribute> getDBCAttributes() {
		// The fixed order database, node, mapped RX, message, signal is the order in which
		// attributes come out to callers.
		Collection<DBCTypedAttribute> allAttributes = new ArrayList<DBCTypedAttribute>();
		allAttributes.addAll(dbcDatabaseAttributes);
		allAttributes.addAll(dbcNodeAttributes);
		allAttributes.addAll(dbcMappedRxAttributes);
		allAttributes.addAll(dbcMessageAttributes);
		allAttributes.addAll(dbcSignalAttributes);
		return Collections.unmodifiableCollection(allAttributes);
	}
	
	/**
	 * Returns a <strong>unmodifiable</strong> Collection with all the DBC attributes including the dynamic ones.
	 * @param _dynamicAttributes
	 *            the dynamic DBCAttributes to add to the set of attributes
	 */
	public Collection<DBCTypedAttribute> getDBCAttributes(Collection<DBCTypedAttribute> _dynamicAttributes) {
		Collection<DBCTypedAttribute> allAttributes = new ArrayList<DBCTypedAttribute>();
		allAttributes.addAll(dbcDatabaseAttributes);
		allAttributes.addAll(dbcNodeAttributes);
		allAttributes.addAll(dbcMappedRxAttributes);
		allAttributes.addAll(dbcMessageAttributes);
		allAttributes.addAll(dbcSignalAttributes);
		// The dynamic attributes come after all static ones; a null collection throws.
		allAttributes.addAll(_dynamicAttributes);
		return Collections.unmodifiableCollection(allAttributes);
	}

	/**
	 * Looks up a long string in the substitution table and returns its
	 * substituted representation. If its substituted name does not yet exist,
	 * it is newly created. The number of substitutions is limited; if it is
	 * exceeded, an exception is thrown.
	 * 
	 * @param s
	 *            the string to substitute.
	 * 
	 * @param maxSize
	 *            the maximum size that the substituted string gets.
	 * @return the substituted string.
	 */
	private String findSubstitution(String s, int maxSize) {
		// If the string is short enough, it doesn't need substitution.
		if (s.length() <= maxSize) {
			return s;
		}

		// Look for the string in the substitution map first..
		String alreadyStoredName = substitutionMapping.get(s);
		// The same long input always yields the same short name, so repeated references to one
		// element stay consistent across the export.
		if (alreadyStoredName != null) {
			// .. if it's already there, return the already stored substitution.
			return (alreadyStoredName);
		}

		// Oops, not there yet..
		if (substitutionCounter >= Math.pow(10, COUNTER_SIZE)) {
			throw new IllegalStateException("Counter overflow while calculating a substitution string");
		}
		// Keeps the first maxSize - 3 characters and appends the zero-padded counter, so the
		// result is exactly maxSize long; with maxSize 32 the fifth substitution ends in "004".
		String newName = s.substring(0, maxSize - COUNTER_SIZE) + SUBSTITUTION_COUNTER_FORMAT.format(substitutionCounter);
		// .. enter the new substitution in the map ..
		substitutionMapping.put(s, newName);
		// .. increase the counter (for the next substitution)
		++substitutionCounter;
		return newName;
	}

	/**
	 * Converts the given name to a name that fits into Vector's CANdb++.
	 * <ul>
	 * <li> Static DBC export. This means that the names are replaced.
	 * <li> "Ü", "ü", "Ö", "ö", "Ä", "ä" and "ß" are replaced.
	 * <li> All other characters except digits, ASCII letters and '_' are not
	 * allowed and are replaced by a '_'
	 * <li> Names must not start with a digit. If they do, they are prepended
	 * with a '_'.
	 * </ul>
	 * 
	 * @param name
	 *            the name to transform.
	 * @param
	 *            maxSize the maximum size that the substituted string gets.
	 */
	public String convertName(String name, int maxSize) {
		StringBuffer buffer = new StringBuffer(name);
		for (int i = 0; i < buffer.length(); i++) {
			// 1. Step:
			// Perform static replacement in accordance with the documentation
			char currentChar = buffer.charAt(i);

			boolean replaced = false;
			for (int j = 0; j < ILLEGALCHARS.length; j++) {
				if (currentChar == ILLEGALCHARS[j]) {
					// Replacing one char with two shifts the rest right; the loop then checks the
					// first inserted letter, which is plain ASCII and left unchanged, so no
					// replacement is applied twice.
					buffer.replace(i, i + 1, REPLACEMENTS[j]);
					replaced = true;
					break;
				}
			}
			// Only ASCII letters, digits and '_' survive; anything else, including other accented
			// letters, becomes a single '_', so the length stays the same.
			if (!replaced && !isDigit(currentChar) && !isUpperLetter(currentChar) && !isLowerLetter(currentChar) && currentChar != '_') {
				// some character is not allowed anywhere (always replaced by
				// '_')
				buffer.replace(i, i + 1, UNDERSCORE);
			}
		}
		// 2. Step:
		// make sure, that the leading character is not a digit
		if (buffer.length() == 0 || Character.isDigit(buffer.charAt(0))) {
			buffer.insert(0, '_');
		}

		// 3. Step:
		// substitution only if the length is too big after static replacement
		if (buffer.length() > maxSize) {
			return findSubstitution(buffer.toString(), maxSize);
		}

		return buffer.toString();
	}

	private boolean isLowerLetter(char currentChar) {
		return currentChar >= 'a' && currentChar <= 'z';
	}

	private boolean isUpperLetter(char currentChar) {
		return currentChar >= 'A' && currentChar <= 'Z';
	}

	private boolean isDigit(char currentChar) {
		return currentChar >= '0' && currentChar <= '9';
	}

	/**
	 * Perform a conversion on the given ECU name.
	 */
	public String convertECUName(String pOldName) {
		// Compares against the original name so the rename note is logged only when conversion
		// actually changed something and a mapping is set.
		String pNewName = convertName(pOldName, MAX_NAME_SIZE_ECU);

		if ((!pOldName.equals(pNewName)) && (mapping != null)) {
			mapping.renamedElementsMessage.add("INFO - Renamed ECU " + pOldName + " " + "to" + " " + pNewName);
		}

		return pNewName;
	}

	/**
	 * Converts the given name to a name that fits into Vector's CANdb++.
	 * 
	 * @param name
	 *            the name to transform.
	 */
	public String convertName(String name) {
		return convertName(name, MAX_NAME_SIZE_GENERAL);
	}

	/**
	 * Creates a quoted "escaped" comment.
	 * 
	 * @param comment
	 *            the comment to convert
	 * @return the comment, quoted and escaped
	 */
	public String convertCommentWithQuote(String comment) {
		return DBCAttribute.quote(convertComment(comment));
	}

	/**
	 * Prepares the given comment for inserting into the DBC format. Quotes and
	 * control characters are replaced and the comment is cut to the maximum
	 * comment length.
	 * 
	 * 
	 * @param comment
	 *            the comment to prepare.
	 * @return the converted string.
	 */
	public String convertComment(String comment) {
		StringBuffer buffer = new StringBuffer();

		// A null comment yields an empty string rather than failing.
		if (comment != null) {
			buffer.append(comment);
		}
		// perform static replacement of not allowed characters according to
		// DBC specification
		for (int i = 0; i < buffer.length(); i++) {
			char currentChar = buffer.charAt(i);
			// quote characters are replaced by a simple '
			if (currentChar == '"') {
				buffer.replace(i, i + 1, "'");
			}
			// control characters are not allowed and are replaced by a '_'
			// horizontal tab, carriage return and line feed are exceptions:
			// - horizontal tab (TAB)
			// - carriage return (CR)
			// - line feed (LF)
			else if ((currentChar < ' ') && (currentChar != TAB) && (currentChar != CR) && (currentChar != LF)) {
				buffer.replace(i, i + 1, "_");
			}
		}
		// count carriage return and line feed characters
		int newLines = 0;
		// Counts CR/LF only within the part that can survive the cut; each one found shrinks the
		// scan window, so newlines beyond the final limit do not reduce it further.
		for (int i = 0; (i < buffer.length()) && (i < (MAX_COMMENT_SIZE - newLines)); i++) {
			char currentChar = buffer.charAt(i);
			if (currentChar == CR || currentChar == LF) {
				newLines++;
			}
		}
		// cut to maximum comment length and reserve one character per CR/LF
		int maxSize = MAX_COMMENT_SIZE - newLines;
		if (buffer.length() > maxSize) {
			return buffer.substring(0, maxSize);
		}

		return buffer.toString();
	}
	

	/**
	 * @param pBus the bus to set
	 */
	public void setBus(CANBus pBus) {
		this.bus = pBus;
	}
	
	/**
	 * Returns a fresh copy, so changes by the caller do not affect this context's list.
	 */
	public Collection<DBCSignalAttribute> getDBCSignalAttributes() {
		Collection<DBCSignalAttribute> allAttributes = new ArrayList<DBCSignalAttribute>();
		allAttributes.addAll(dbcSignalAttributes);
		return allAttributes;
	}
	
	public Collection<DBCDatabaseAttribute> getDBCDatabaseAttributes() {
		Collection<DBCDatabaseAttribute> allAttributes = new ArrayList<DBCDatabaseAttribute>();
		allAttributes.addAll(dbcDatabaseAttributes);
		return allAttributes;
	}

	public Collection<DBCNodeAttribute> getDBCNodeAttributes() {
		Collection<DBCNodeAttribute> allAttributes = new ArrayList<DBCNodeAttribute>();
		allAttributes.addAll(dbcNodeAttributes);
		return allAttributes;
	}

	public Collection<DBCMessageAttribute> getDBCMessageAttributes() {
		Collection<DBCMessageAttribute> allAttributes = new ArrayList<DBCMessageAttribute>();
		allAttributes.addAll(dbcMessageAttributes);
		return allAttributes;
	}

	public Collection<DBCMappedRxAttribute> getDBCMappedRxAttributes() {
		Collection<DBCMappedRxAttribute> allAttributes = new ArrayList<DBCMappedRxAttribute>();
		allAttributes.addAll(dbcMappedRxAttributes);
		return allAttributes;
	}
}
