/*
 * Turns one signal request from an AUTOSAR 3.2.2 document into a Signal and, if present, a
 * separate SignalEncoding, then yields a delete or import requirement for it. validate runs first:
 * for the older document form, the I-SIGNAL short name must resolve to a SYSTEM-SIGNAL element and
 * no signal requirement may already exist for the export ID; the newer form is handed to
 * NewSBTValidations instead. parseData fills the Signal, chooses the global MasterData encoding
 * package when one exists and the local Encodings package otherwise, and walks each COMPU-SCALE as
 * either a logical value or a physical range. The getters return what parseData stored, so signal
 * and encoding stay null until it has run.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.Signal.DbcGenSigFuncType;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlRuntimeException;
import org.autosar.x322.AUTOSARDocument;

public class SBTSignalRequest extends SBTRequest {

	private static final String ELEMENT_DESC = "/DESC/L-2";
	private static final String SIGNAL_VERSION = "SignalVersion";
	private static final String SIGNAL_TYPE = "SignalTyp";

	private static final String SIGNAL_SHORT_NAME = "/I-SIGNAL/SHORT-NAME";

	/**
	 * The %s is filled with the signal short name, so the same template serves validate and
	 * parseData.
	 */
	private static final String SIGNAL_REF = "/ELEMENTS/SYSTEM-SIGNAL[SHORT-NAME='%s']";

	private static final String UNIT_REF = "/OPAQUE-TYPE/SW-DATA-DEF-PROPS/UNIT-REF";
	/**
	 * Only its length is used: parseUnit cuts that many leading characters off the unit reference,
	 * so a reference of this prefix plus "km_h" yields the unit name "km_h".
	 */
	private static final String UNIT_REF_PREFIX = "/VAG/Common/MasterData/Units/";
	private static final String UNIT = "/AR-PACKAGE[SHORT-NAME='MasterData']/AR-PACKAGE[SHORT-NAME='Units']/ELEMENTS/UNIT[SHORT-NAME='%s']";
	private static final String UNIT_CODE = "UnitCode";
	private static final String UNIT_ID = "UnitId";
	private static final String UNIT_GROUP = "UnitGroup";

	private static final String GLOBAL_CODING_PACK = "/AR-PACKAGE[SHORT-NAME='MasterData']/AR-PACKAGE[SHORT-NAME='Encodings']";
	private static final String LOCAL_CODING_PACK = "/AR-PACKAGE[SHORT-NAME='Encodings']";

	private static final String CODINGS = "/COMPU-INTERNAL-TO-PHYS/COMPU-SCALES/COMPU-SCALE";
	private static final String CODING_NAME = "/AR-PACKAGE[SHORT-NAME='Types']/ELEMENTS/OPAQUE-TYPE/SHORT-NAME";
	private static final String CODING_LENGTH = "/AR-PACKAGE[SHORT-NAME='Types']/ELEMENTS/OPAQUE-TYPE/NUMBER-OF-BITS";
	// Kodierung berechnet ?
	private static final String PHYSICAL_CODING_FLAG = "/COMPU-RATIONAL-COEFFS";
	// Zahl ist eine DECIMAL oder INTEGER
	private static final String PHYSICAL_CODING = "/COMPU-RATIONAL-COEFFS/COMPU-NUMERATOR/VF";
	/**
	 * Read as the value of a logical scale and as the minimum of a physical range.
	 */
	private static final String LOWER_LIMIT = "/LOWER-LIMIT";
	private static final String UPPER_LIMIT = "/UPPER-LIMIT";

	private static final String LOG_CODING_DESC = "/COMPU-CONST/VT";
	private static final String ERROR_VALUE = "ErrorValue";

	private Signal signal;
	private SignalEncoding encoding;
	/**
	 * Null means the document has not been searched yet; hasGlobalEncoding fills it on first call.
	 */
	private Boolean hasGlobalEncoding;
	//adds tolerance if attribute offset or factor does not contain a number
	private boolean faultTolerantReadForSignalAttributes = false;

	/**
	 * The flag only affects parsePhysicalEncoding: when true, a non-numeric offset or factor is
	 * stored as null instead of aborting the import.
	 */
	public SBTSignalRequest(AUTOSARDocument autosarDoc, boolean faultTolerantReadForSignalAttributes) {
		super(autosarDoc);
		this.faultTolerantReadForSignalAttributes = faultTolerantReadForSignalAttributes;
	}

	@Override
	public void validate(Factory factory) throws SBTImportFailedInvalidDocumentException {
		super.validate(factory);
		// The older form needs the reference and duplicate checks here, and the newer form gets
		// its own rule set.
		if (!isNewAutosarDocument()) {
			//Prüfen ob eine Signal-Referenz vorhanden ist
			if (getSignalName() == null || findElement(String.format(SIGNAL_REF, getSignalName())) == null) {
				throw new SBTImportFailedInvalidDocumentException("Signal-Referenz fehlt!");
			}
			//existieren zur ExportId schon Signal-Anträge?
			Collection<AbstractSignalRequirement> existing = findSignalRequirements(factory, getExportID());
			// Any requirement already carrying this export ID means the request was imported
			// before, so the message lists the existing ones separated by commas.
			if (!existing.isEmpty()) {
				throw new SBTImportFailedInvalidDocumentException(
						"Signal-Antrag existiert bereits in " + CollectionsOps.insertSeparator(existing, ",") + "!");
			}
		} else {
			new NewSBTValidations(autosarDoc).validateFile();
		}

	}

	@Override
	public String getSignalName() {
		return getElementText(SIGNAL_SHORT_NAME);
	}

	public boolean hasGlobalEncoding() {
		// Cached after the first lookup, so parseData and later callers share one answer.
		if (hasGlobalEncoding == null) {
			hasGlobalEncoding = findElement(GLOBAL_CODING_PACK) != null;
		}
		return hasGlobalEncoding;
	}

	@Override
	protected void parseData() throws SBTImportFailedInvalidDocumentException {
		super.parseData();
		try {
			XmlObject xoSignal = findElement(String.format(SIGNAL_REF, getSignalName()));
			signal = new Signal();
			signal.setName(getSignalName());
			signal.setDescription(getElementText(xoSignal, ELEMENT_DESC));
			// The signal number comes from the SignalVersion SD entry, and the SignalTyp entry is
			// mapped through getSigFuncType.
			signal.setNumber(getSdGidElementText(SIGNAL_VERSION));
			signal.setDBCGenSigFuncType(getSigFuncType(getSdGidElementText(SIGNAL_TYPE)));

			XmlObject xoEncoding;
			// With a global package the scales go into a new SignalEncoding named after the opaque
			// type and linked to the signal; otherwise they are added to the signal itself and
			// encoding stays null, which getSBTEncodingAttributes relies on.
			if (hasGlobalEncoding()) {
				xoEncoding = findElement(GLOBAL_CODING_PACK + "/SUB-PACKAGES");
				encoding = new SignalEncoding( //
						getElementText(xoEncoding, CODING_NAME));
				signal.setGlobalEncodingDefined(true);
				signal.setGlobalSignalEncoding(encoding);
				parseEncodingData(encoding, xoEncoding);
			} else {
				xoEncoding = findElement(LOCAL_CODING_PACK + "/SUB-PACKAGES");
				parseEncodingData(signal, xoEncoding);
			}

		} catch (XmlRuntimeException e) {
			final String msg = "Invalid XML data !";
			LOG.logger().debug(msg, e);
			throw new SBTImportFailedInvalidDocumentException(msg);
		}
	}

	private void parseEncodingData(AbstractSignalEncodingAttributes enc, XmlObject xo) //
			throws SBTImportFailedInvalidDocumentException {

		// The unit is resolved once and attached to every physical range of this package, while
		// the bit length always lands on the signal.
		MOSTUnit unit = parseUnit(xo);
		signal.setLength(getElementTextAsInt(xo, CODING_LENGTH));

		// The query binds the AUTOSAR 3.2.2 namespace to prefix a so the converted path matches;
		// scales are handled in document order.
		for (XmlObject x : xo.execQuery("declare namespace " + //
				"a='http://autosar.org/3.2.2'; " + convertToXPath(CODINGS, true))) {
			if (isLogicalEncoding(x)) {
				parseLogicalEncoding(enc, x);
			} else {
				parsePhysicalEncoding(enc, x, unit);
			}
		}

	}

	/**
	 * Returns null when the type has no unit reference or the named unit is not under
	 * MasterData/Units. The reference must be at least as long as UNIT_REF_PREFIX, or substring
	 * throws.
	 */
	private MOSTUnit parseUnit(XmlObject xo) {
		String unitRef = getTextValue(findElement(xo, UNIT_REF));
		if (unitRef == null) {
			return null;
		}
		String unitName = unitRef.substring(UNIT_REF_PREFIX.length());
		XmlObject unitXo = findElement(String.format(UNIT, unitName));
		if (unitXo == null) {
			return null;
		}
		MOSTUnit unit = new MOSTUnit(unitName);
		unit.setDescription(getElementText(unitXo, ELEMENT_DESC));
		unit.setCode(getSdGidElementText(unitXo, UNIT_CODE));
		unit.setGroup(getSdGidElementText(unitXo, UNIT_GROUP));
		unit.setUnitId(getSdGidElementText(unitXo, UNIT_ID));
		return unit;
	}

	/**
	 * The ErrorValue SD entry is read at request level, not from the scale: if it equals the
	 * scale's SHORT-LABEL, the lower limit becomes the error value. Example: ErrorValue "Fehler",
	 * label "Fehler", lower limit 255 gives setErrorValue(255) and no logical value.
	 */
	private void parseLogicalEncoding(AbstractSignalEncodingAttributes enc, XmlObject x) {

		BigInteger value = getElementTextAsBigInt(x, LOWER_LIMIT);
		String errorValueReference = getSdGidElementText(ERROR_VALUE);
		String portRef = getElementText(x, "SHORT-LABEL");

		if (StringUtilities.notEmpty(errorValueReference) && errorValueReference.equals(portRef)) {
			enc.setErrorValue(value);
		} else {
			SignalEncodingLogicalValue logEnc = enc.addLogicalValue();
			logEnc.setValue(value);
			logEnc.setDescription(getElementText(x, LOG_CODING_DESC));
		}

	}

	private void parsePhysicalEncoding(AbstractSignalEncodingAttributes enc, XmlObject x, MOSTUnit unit) //
			throws SBTImportFailedInvalidDocumentException {

		// The numerator VF values follow the rational formula v0 + v1*x, so the first is stored as
		// offset and the second as factor; VF 0 and 0.5 give offset 0 and factor 0.5. A missing VF
		// leaves that attribute unset.
		XmlObject[] xo = findElements(x, PHYSICAL_CODING);
		SignalEncodingPhysicalRange physEnc = enc.addPhysicalRange();
		physEnc.setMinValue(getElementTextAsBigInt(x, LOWER_LIMIT));
		physEnc.setMaxValue(getElementTextAsBigInt(x, UPPER_LIMIT));
		if (xo.length > 0) {
			BigDecimal offset = getValueAsBigDecimal(getTextValue(xo[0]));
			
			if(offset == null && !faultTolerantReadForSignalAttributes){
				final String msg =  "Invalid XML data ! Physical Encoding hat ein Element für das Attribut Offset, aber es besitzt keinen Zahlenwert.";
				LOG.logger().debug(msg);
				throw new SBTImportFailedInvalidDocumentException(msg);
			} 
			physEnc.setOffset(offset);
		}
		if (xo.length > 1) {
			BigDecimal factor = getValueAsBigDecimal(getTextValue(xo[1]));
			
			if (factor == null && !faultTolerantReadForSignalAttributes) {
				final String msg =  "Invalid XML data ! Physical Encoding hat ein Element für das Attribut Factor, aber es besitzt keinen Zahlenwert.";
				LOG.logger().debug(msg);
				throw new SBTImportFailedInvalidDocumentException(msg);
			}
			
			physEnc.setFactor(factor);
		}
		physEnc.setUnit(unit);
	}

	/**
	 * A scale without rational coefficients carries a fixed text, so it is treated as logical.
	 */
	private boolean isLogicalEncoding(XmlObject x) {
		return findElement(x, PHYSICAL_CODING_FLAG) == null;
	}

	/**
	 * Matching is exact and case-sensitive: "crc" or any unlisted text falls through to
	 * NoFunction, as does an empty or null value.
	 */
	private DbcGenSigFuncType getSigFuncType(String s) {
		if (StringUtilities.isEmpty(s)) {
			return DbcGenSigFuncType.NoFunction;
		}
		if (s.equals("CRC")) {
			return DbcGenSigFuncType.CRC8;
		}
		if (s.equals("CRC32")) {
			return DbcGenSigFuncType.CRC32;
		}
		if (s.equals("BZ")) {
			return DbcGenSigFuncType.MsgCounter;
		}
		if (s.equals("BZ16")) {
			return DbcGenSigFuncType.MsgCounter16;
		}
		if (s.equals("DataLength")) {
			return DbcGenSigFuncType.DataLength;
		}
		if (s.equals("DataLength")) {
			return DbcGenSigFuncType.DataLength;
		}
		if (s.equals("DataID")) {
			return DbcGenSigFuncType.DataID;
		}
		if (s.equals("SOK-Signatur")) {
			return DbcGenSigFuncType.SOK;
		}
		return DbcGenSigFuncType.NoFunction;
	}

	@Override
	public AbstractRequirement newRequirement() {
		// Only the exact SD value "Delete" produces a delete requirement; a missing or other value
		// gives an import.
		return isDeleteRequest() ? new SignalDeleteRequirement(this) : new SignalImportRequirement(this);
	}

	public Signal getSBTSignal() {
		return signal;
	}

	public SignalEncoding getSBTSignalEncoding() {
		return encoding;
	}

	public AbstractSignalEncodingAttributes getSBTEncodingAttributes() {
		// The global encoding when one was parsed, otherwise the signal, which then holds the
		// scales itself.
		return encoding == null ? signal : encoding;
	}

	public MOSTUnit getSBTUnit() {
		// Throws NullPointerException if parseData has not run, since signal is still null.
		return signal.getDbcRangeUnit();
	}

	/**
	 * exportID must not be null; its decimal text is matched against the EXPORT_ID_REF attribute.
	 */
	public static Collection<AbstractSignalRequirement> findSignalRequirements(Factory fct, Integer exportID) {
		return fct.readAllObjectsWithAttribute( //
				AbstractSignalRequirement.class, AbstractRequirement.EXPORT_ID_REF, exportID.toString());
	}

	public boolean isDeleteRequest() {
		return "Delete".equals(getSdGidElementText("Request"));
	}

}
