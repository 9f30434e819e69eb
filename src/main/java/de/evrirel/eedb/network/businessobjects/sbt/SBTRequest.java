package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.errorhandling.SBTExportFailedInvalidDocumentException;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

import org.apache.xmlbeans.SchemaTypeLoaderException;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptionCharEscapeMap;
import org.apache.xmlbeans.XmlOptions;
import org.autosar.x322.ADMINDATA;
import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;
import org.autosar.x322.AUTOSARDocument;
import org.autosar.x322.SD;
import org.autosar.x322.SDG;

public abstract class SBTRequest {
	protected static final String						NS									= "http://autosar.org/3.2.2";
	protected static final String						PREFIX								= "declare namespace a='" + NS + "'; ";
	protected static final String						NS_ALIAS							= "a:";
	protected static final String						SD_GID								= PREFIX + "//" + NS_ALIAS + "SD[@GID='%s']";

	protected static final String						SDG_GID								= PREFIX + "//" + NS_ALIAS + "SDG[@GID='%s']";

	protected static final String						SIG_REF								= "SIGNAL-REF";
	protected static final String						SHORT_NAME							= "SHORT-NAME";

	protected static final String						EXPORT_ID							= "ExportId";
	protected static final String						EXPORT_FILE							= "ExportFile";
	protected static final String						REQUEST								= "Request";
	protected static final String						COMMIT								= "Commit";
	protected static final String						REQUESTER							= "Requester";
	protected static final String						CHANGE								= "Change";
	protected static final String						DELETE								= "Delete";
	protected static final String						KEYELEMENTINFO						= "KeyElementInfo";
	protected static final String						SIGNALUSAGE							= "SignalUsage";
	protected static final String						GID_VALUE_FOR_COMMIT				= "Commit";
	protected static final String						GID_VALUE_FOR_REJECT				= "Reject";

	// query XPath fuer Zugriff auf AR-Packages: "/Paket[SHORT-NAME='<Paket-Name>']"
	protected static final String						PACK_BY_NAME						= "/AR-PACKAGE[SHORT-NAME='%s']";

	protected AUTOSARDocument							autosarDoc;

	private static XmlOptionCharEscapeMap			escapes								= new XmlOptionCharEscapeMap();

	static {
		try {
			// The five XML special characters use mode 0, unlike the non-ASCII range below; a
			// failure here is only logged and the class still loads with a partial map.
			escapes.addMapping('<', 0);
			escapes.addMapping('>', 0);
			escapes.addMapping('&', 0);
			escapes.addMapping('\'', 0);
			escapes.addMapping('\"', 0);
		}
		catch (XmlException e) {
			LOG.logger().info("Error Initialising ");
		}
		// Every char above 0x7F is mapped with mode 1, so on save all non-ASCII text is written as
		// character references; the loop stops before 0xFFFF, so that char itself is never mapped.
		for (char i = 0; i < 0xFFFF; i++) {
			try {
				if (i > 0x7F) {
					escapes.addMapping(i, 1);
				}
			}
			catch (XmlException e) {
				LOG.logger().info("Error Initialising " + i + " -> " + e.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Konstruktor
	 * 
	 * @param autosarDoc
	 */
	public SBTRequest(AUTOSARDocument autosarDoc) {
		super();
		Assert.isNotNull(autosarDoc);
		this.autosarDoc = autosarDoc;
	}

	/**
	 * Factory fuer Anfrage- bzw. Antwortobjekte
	 * 
	 * @param autosarDoc
	 * @return Ein entsprechendes Konkret-Objekt
	 * @throws SBTImportFailedInvalidDocumentException
	 */
	public static SBTRequest create(Factory factory, AUTOSARDocument autosarDoc, boolean faultTolerantReadForSignalAttributes) throws SBTImportFailedInvalidDocumentException {
		// Es wird approximativ ueberprueft, ob die uebergebene Anfrage fuer ein Signal oder einen Port auszusehen scheint...

		SBTRequest request;
		// A port request is built first only to test the document; if the test fails it is dropped
		// and a signal request is built over the same document.
		SBTPortRequest pRequest = new SBTPortRequest(autosarDoc);

		if (pRequest.isPortRequest()) {
			request = pRequest;
		} else {
			request = new SBTSignalRequest(autosarDoc, faultTolerantReadForSignalAttributes);
		}

		// With a null factory the GID and Export-ID checks are skipped entirely, but parseData
		// still runs.
		if (factory != null) {
			request.validate(factory);
		}

		// parseData runs after validate, so subclass parsing only sees documents that passed
		// validation when a factory is given.
		request.parseData();
		return request;

	}

	public void validate(Factory factory) throws SBTImportFailedInvalidDocumentException {
		// Request, ExportId and ExportFile must all be present; an empty but present SD passes,
		// since only null fails.
		String[] gids =  new String []{REQUEST, EXPORT_ID, EXPORT_FILE};
		for (String gid : gids) {
			if (this.getSdGidElementText(gid) == null) {
				throw new SBTImportFailedInvalidDocumentException("GID " + gid + " fehlt!");
			}		}
		// A Commit SD marks a document as already answered, so a second import of a committed or
		// accepted file is refused.
		if (getSdGidElementText(COMMIT) != null) {
			throw new SBTImportFailedInvalidDocumentException("Document wurde bereits bearbeitet!");
		}

		String exportId = getSdGidElementText(EXPORT_ID);

		// The Export-ID is matched as text against the stored "exportId" attribute; any existing
		// requirement with it rejects the document.
		if (exportId != null) {
			Collection<AbstractPortRequirement> sig = factory.readAllObjectsWithAttribute(AbstractPortRequirement.class, "exportId", exportId);
			if (sig.size() > 0) {
				StringBuilder sb = new StringBuilder("Export-ID ");
				sb.append(exportId).append(" wird schon verwendet!");
				throw new SBTImportFailedInvalidDocumentException(sb.toString());
			}
		}
	}

	/**
	 * @return Instanz des fachgerechten Anforderungs-Objekts
	 */
	public abstract AbstractRequirement newRequirement();

	/**
	 * @param pathInput XPath in der Form "Paket-Name/Paket[SHORT-NAME='Name']/..."
	 * @param _includeAnyLevel true: Suche ueber alle Level ("//")
	 * @return Basiert auf dem uebergebenen Pfad einen Verweis in der Form "<xml-namespace...Name...>"
	 */
	protected String convertToXPath(final String pathInput, final boolean _includeAnyLevel) {
		String path;
		// A path without a leading '/' gets one, so "X" becomes "/a:X", or "//a:X" when any
		// level is allowed.
		if (!pathInput.startsWith("/")) {
			path = "/" + pathInput;
		} else {
			path = pathInput;
		}
		String result;
		if (_includeAnyLevel) {
			// Every slash gains the namespace alias; for example "A/B[C='d']" becomes
			// "//a:A//a:B[a:C='d']" in any-level mode, since the first slash here is the one added
			// above.
			result = path.replaceAll("\\/", "//a:");
		} else {
			result = path.replaceAll("\\/", "/a:");
		}
		// Only the first name after each '[' is prefixed, so predicates must start with an element
		// name.
		result = result.replaceAll("\\[", "[" + NS_ALIAS);
		return result;
	}

	/**
	 * Liest das Element mit dem angegebenen SD-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected XmlObject findSdGidElement(XmlObject x, String s) {
		// A null array from findSdGidElements on invalid XML is handed to CollectionsOps.first
		// unchanged.
		return CollectionsOps.first(this.findSdGidElements(x, s));
	}

	/**
	 * Liest die Elemente mit dem angegebenen SD-GID
	 * 
	 * @param s GID
	 * @return Null bei ungueltigen XML-Daten
	 */
	protected XmlObject[] findSdGidElements(XmlObject x, String s) {
		try {
			// The GID is pasted into the query between single quotes, so a GID holding a quote
			// changes the query.
			return x.selectPath(String.format(SD_GID, s));
		} catch (SchemaTypeLoaderException e) {
			LOG.logger().debug("Invalid XML data !", e);
			return null;
		}
	}

	/**
	 * Liest das Element mit dem angegebenen SD-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected XmlObject findSdGidElement(String s) {
		return this.findSdGidElement(autosarDoc, s);
	}

	/**
	 * Liefert den Knoten mit dem angegebenen SDG-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected XmlObject findSdgGidElement(XmlObject x, String s) {
		return CollectionsOps.first(this.findSdgGidElements(x, s));
	}

	/**
	 * Liefert die Knoten mit dem angegebenen SDG-GID
	 * 
	 * @param s GID
	 * @return Null bei ungueltigen XML-Daten
	 */
	protected XmlObject[] findSdgGidElements(XmlObject x, String s) {
		try {
			return x.selectPath(String.format(SDG_GID, s));
		} catch (SchemaTypeLoaderException e) {
			LOG.logger().debug("Invalid XML data !", e);
			return null;
		}
	}

	/**
	 * Liefert den Knoten mit dem angegebenen SDG-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected XmlObject findSdgGidElement(String s) {
		return this.findSdgGidElement(autosarDoc, s);
	}

	protected XmlObject[] findSdgGidElements(String s) {
		return this.findSdgGidElements(autosarDoc, s);
	}

	/**
	 * Liest Wert fuer den angegebenen SD-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected String getSdGidElementText(XmlObject x, String s) {
		return getTextValue(findSdGidElement(x, s));
	}

	/**
	 * Liest Wert fuer den angegebenen SD-GID
	 * 
	 * @param s GID
	 * @return Null wenn Element nicht vorhanden
	 */
	protected String getSdGidElementText(String s) {
		return getTextValue(findSdGidElement(s));
	}

	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param path XPath
	 * @return Das erste gefundene Element oder null
	 */
	protected XmlObject findElement(XmlObject x, String path) {
		XmlObject[] xo = findElements(x, path);
		// Unlike the SD/SDG lookups, execQuery is used here with no catch; an empty result gives
		// null.
		return (xo.length > 0 ? xo[0] : null);
	}

	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param path XPath
	 * @return Liefert die XML-Objekte anhand des gegebenen Pfades
	 */
	protected XmlObject[] findElements(XmlObject x, String path) {
		return findElements(x, path, true);
	}

	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param path XPath
	 * @param _includAnyLevel true: Die Suche ist ueber alle Level erlaubt
	 * @return Liefert die XML-Objekte anhand des gegebenen Pfades
	 */
	protected XmlObject[] findElements(XmlObject x, String path, boolean _includAnyLevel) {
		final String query = PREFIX + convertToXPath(path, _includAnyLevel);
		return x.execQuery(query);
	}

	/**
	 * @param path XPath bezogen auf autosarDoc
	 * @return Liefert das XML-Objekt anhand des gegebenen Pfades
	 */
	protected XmlObject findElement(String path) {
		return findElement(autosarDoc, path);
	}

	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param s XPath
	 * @return Text aus dem Element als Integer
	 */
	protected int getElementTextAsInt(XmlObject x, String s) {
		try {
			// A missing element, empty text or a value out of int range all give 0, so 0 cannot be
			// told apart from "absent".
			return Integer.parseInt(getElementText(x, s));
		} catch (Exception e) {
			// Ignorieren
		}
		return 0;
	}

	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param s XPath
	 * @return Text aus dem Element als BigInt
	 */
	protected BigInteger getElementTextAsBigInt(XmlObject x, String s) {
		try {
			// Missing or unparsable text gives BigInteger.ZERO rather than null.
			return new BigInteger(getElementText(x, s));
		} catch (Exception e) {
			// Ignorieren
		}
		return BigInteger.ZERO;
	}

	
	/**
	 * @param x Objekt fuer den Beginn der Suche
	 * @param s XPath
	 * @return Text aus dem Element als Long
	 */
	protected long getElementTextAsLong(XmlObject x, String s) {
		try {
			// Missing or unparsable text gives 0L.
			return Long.parseLong(getElementText(x, s));
		} catch (Exception e) {
			// Ignorieren
		}
		return 0L;
	}

	/**
	 * Konvertiert einen String in Integer
	 * 
	 * @param s
	 * @return Null falls nicht konvertierbar
	 */
	protected Integer getValueAsInteger(String s) {
		try {
			return (s == null ? null : Integer.valueOf(s));
		} catch (Exception e) {
			// Ignorieren
		}
		return null;
	}

	/**
	 * Konvertiert einen String in BigInteger
	 * 
	 * @param s
	 * @return Null falls nicht konvertierbar
	 */
	protected BigInteger getValueAsBigInteger(String s) {
		try {
			// Parsing goes through Long, so values outside the long range give null although
			// BigInteger could hold them.
			return (s == null ? null : BigInteger.valueOf(Long.valueOf(s).longValue()));
		} catch (Exception e) {
			// Ignorieren
		}
		return null;
	}

	/**
	 * Konvertiert einen String in BigDecimal
	 * 
	 * @param s
	 * @return defaultValue falls nicht konvertierbar
	 */
	protected BigDecimal getValueAsBigDecimal(String s, BigDecimal defaultValue) {
		try {
			// Only NumberFormatException is caught here; a null input returns the default without
			// parsing.
			return (s == null ? defaultValue : new BigDecimal(s));
		} catch (NumberFormatException e) {
			// Ignorieren
		}
		return defaultValue;
	}

	/**
	 * Konvertiert einen String in BigDecimal
	 * 
	 * @param s
	 * @return Null falls nicht konvertierbar
	 */
	protected BigDecimal getValueAsBigDecimal(String s) {
		try {
			return (s == null ? null : new BigDecimal(s));
		} catch (NumberFormatException e) {
			// Ignorieren
		}
		return null;
	}

	/**
	 * Konvertiert einen String in Boolean
	 * 
	 * @param s
	 * @return false falls nicht konvertierbar
	 */
	protected boolean getValueAsBoolean(String s) {
		// Only "true" in any letter case gives true; "1", "yes" and null give false.
		if (StringUtilities.notEmpty(s) && "true".equalsIgnoreCase(s)) {
			return true;
		}
		return false;
	}

	/**
	 * Die Suche wird auf alle Level erstreckt!
	 * 
	 * @param s XPath ausgehend von autosarDoc
	 * @return Null wenn Element nicht vorhanden
	 */
	protected String getElementText(String s) {
		return getTextValue(findElement(s));
	}

	/**
	 * Die Suche wird auf alle Level erstreckt!
	 * 
	 * @param s XPath ausgehend von xo
	 * @return Null wenn Element nicht vorhanden
	 */
	protected String getElementText(XmlObject xo, String s) {
		return getTextValue(findElement(xo, s));
	}

	/**
	 * @param xo
	 * @return Der Text-Wert des gegebenen Elements
	 */
	protected String getTextValue(XmlObject xo) {
		if (xo == null) {
			return null;
		}
		// The cursor is disposed after reading; an exception from getTextValue would leave it
		// undisposed.
		XmlCursor cs = xo.newCursor();
		String r = cs.getTextValue();
		cs.dispose();
		return r;
	}

	/**
	 * @return Signal-Name
	 */
	public abstract String getSignalName();

	/**
	 * @return Interne Export-Id
	 */
	public Integer getExportID() {
		return getValueAsInteger(getSdGidElementText(EXPORT_ID));
	}

	/**
	 * @return Export-Datei
	 */
	public String getExportFile() {
		return getSdGidElementText(EXPORT_FILE);
	}

	/**
	 * @return Anfragesteller
	 */
	public String getRequester() {
		return getSdGidElementText(REQUESTER);
	}

	/**
	 * @return Optionen zum Speichern des XML (UTF-8, Ersetzungszeichen, Pretty-Print)
	 */
	public static XmlOptions getXmlOptions() {
		XmlOptions options = new XmlOptions();

		options.setCharacterEncoding("UTF-8");
		options.setSaveSubstituteCharacters(escapes);
		// Both CDATA thresholds at Integer.MAX_VALUE keep text from being written as CDATA
		// sections, so the escape map above applies to all character data.
		options.setSaveCDataLengthThreshold(Integer.MAX_VALUE);
		options.setSaveCDataEntityCountThreshold(Integer.MAX_VALUE);
		options.setSavePrettyPrint();

		return options;
	}

	/**
	 * @return Das gesamte XML als String.
	 */
	public String getXMLContent() {

		// The saved text uses getXmlOptions, so non-ASCII characters come out as character
		// references.
		return autosarDoc.xmlText(getXmlOptions());
	}

	/**
	 * Wertet die Daten des Dokuments aus; standardmaessig ohne Aktion.
	 * 
	 * @throws SBTImportFailedInvalidDocumentException
	 */
	protected void parseData() throws SBTImportFailedInvalidDocumentException {

	}

	/**
	 * Fuegt ein neues SD-Element in das SDG mit GID KeyElementInfo ein
	 * 
	 * @return Das neue SD-Element
	 */
	private SD insertSDInKeyElementInfo() throws SBTExportFailedInvalidDocumentException {

		final XmlObject element = findSdgGidElement(KEYELEMENTINFO);

		// Suche von Element KeyElementInfo fehlgeschlagen
		if (!(element instanceof SDG)) {
			throw new SBTExportFailedInvalidDocumentException("Element with GID=KeyElementInfo not found!");
		}

		SDG sdgElement = (SDG) element;
		return sdgElement.addNewSD();
	}

	public String insertCommitStatusAccept() throws SBTExportFailedInvalidDocumentException {
		// Old-style documents get one SD in the single KeyElementInfo SDG; new-style documents get
		// one in every function block.
		if (!isNewAutosarDocument()) {
			SD newElem = insertSDInKeyElementInfo();
			newElem.setGID(GID_VALUE_FOR_COMMIT);
		} else {
			writeApprovalForNewAutosarDoc(true, null);
		}
		return getXMLContent();
	}

	public String insertCommitStatusReject(String _reason) throws SBTExportFailedInvalidDocumentException {

		if (!isNewAutosarDocument()) {
			SD newElem = insertSDInKeyElementInfo();
			newElem.setGID(GID_VALUE_FOR_REJECT);
			XmlCursor curr = newElem.newCursor();
			// The reject reason becomes the SD text; a null reason is passed straight to the
			// cursor.
			curr.setTextValue(_reason);
			curr.dispose();
		} else {
			writeApprovalForNewAutosarDoc(false, _reason);
		}
		return getXMLContent();
	}

	/**
	 * @return true if new document
	 */
	public boolean isNewAutosarDocument() {

		String pkgName;

		boolean isSVAorAR = false;
		boolean isNewDoc = false;

		// Only the first top-level package is inspected, through its sub-packages.
		AUTOSAR ar = NewSBTValidations.getSecureXMLObject(autosarDoc.getAUTOSAR(), AUTOSAR.class);

		AUTOSAR.TOPLEVELPACKAGES tlp = NewSBTValidations.getSecureXMLObject(ar.getTOPLEVELPACKAGES(), AUTOSAR.TOPLEVELPACKAGES.class);

		ARPACKAGE.SUBPACKAGES sub = NewSBTValidations.getSecureXMLObject(tlp.getARPACKAGEArray(0).getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class);

		final ARPACKAGE[] mainPkgs = sub.getARPACKAGEArray();

		for (ARPACKAGE mainPkg : mainPkgs) {
			pkgName = mainPkg.getSHORTNAME();

			// Package names are compared ignoring case, so "Common" and "COMMON" both count.
			if (pkgName.equalsIgnoreCase("common")) {

				final ARPACKAGE[] sections = NewSBTValidations.getSecureXMLObject(mainPkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class).getARPACKAGEArray();

				for (ARPACKAGE arpackage : sections) {
					if (arpackage.getSHORTNAME().equalsIgnoreCase("hwresources")) {
						isSVAorAR = true;
					}
				}
			} else if (pkgName.equalsIgnoreCase("scopes")) {
				// Only the first scope package is inspected; other scopes are ignored.
				final ARPACKAGE scope = NewSBTValidations.getSecureXMLObject(mainPkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class).getARPACKAGEArray(0);

				if (scope.getSUBPACKAGES() != null) {
					for (ARPACKAGE arpackage : scope.getSUBPACKAGES().getARPACKAGEArray()) {
						if (arpackage.getSHORTNAME().equalsIgnoreCase("functionatscope")) {
							final ARPACKAGE fcnAtScope = NewSBTValidations.getSecureXMLObject(arpackage.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class).getARPACKAGEArray(0);
							for (ARPACKAGE arpackage2 : NewSBTValidations.getSecureXMLObject(fcnAtScope.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class).getARPACKAGEArray()) {
								if (arpackage2.getSHORTNAME().equalsIgnoreCase("functionblocks")) {
									isNewDoc = true;
								}
							}
						}
					}
				}
			}

		}

		// A document is new only if it has both common/hwresources and a functionblocks package
		// under the first scope's functionatscope.
		return isSVAorAR && isNewDoc;
	}

	private void writeApprovalForNewAutosarDoc(boolean accepted, String _reason) throws SBTExportFailedInvalidDocumentException {
		// Accepted = true Ratify data, Accepted = false Reject data
		final ARPACKAGE mainpkg;
		final ARPACKAGE[] pkgs;
		final AUTOSAR ar = NewSBTValidations.getSecureXMLObject(autosarDoc.getAUTOSAR(), AUTOSAR.class);

		mainpkg = NewSBTValidations.getSecureXMLObject(ar.getTOPLEVELPACKAGES(), AUTOSAR.TOPLEVELPACKAGES.class).getARPACKAGEArray(0);

		pkgs = NewSBTValidations.getSecureXMLObject(mainpkg.getSUBPACKAGES(), ARPACKAGE.SUBPACKAGES.class).getARPACKAGEArray();

		approveFBlocks(NewSBTValidations.getFunctionBlocksFromARDocument(pkgs), accepted, _reason);
	}

	private void approveFBlocks(Collection<ARPACKAGE> coll, boolean accepted, String _reason) throws SBTExportFailedInvalidDocumentException {
		// Accepted = true Ratify data, Accepted = false Reject data
		ADMINDATA adminData;
		ADMINDATA.SDGS sdgs;

		for (ARPACKAGE element : coll) {
			adminData = NewSBTValidations.getSecureXMLObject(element.getADMINDATA(), ADMINDATA.class);

			sdgs = NewSBTValidations.getSecureXMLObject(adminData.getSDGS(), ADMINDATA.SDGS.class);

			for (SDG sdg : sdgs.getSDGArray()) {
				// Only SDGs with GID SignalUsage are searched, and each nested KeyElementInfo SDG
				// in them gets its own SD.
				if (NewSBTValidations.getSecureXMLObject(sdg.getGID(), String.class).equalsIgnoreCase(SIGNALUSAGE)) {

					for (SDG underSdg : sdg.getSDGArray()) {

						if (NewSBTValidations.getSecureXMLObject(underSdg.getGID(), String.class).equalsIgnoreCase(KEYELEMENTINFO)) {
							SD newElem = underSdg.addNewSD();
							// Accept writes GID Commit with the reason as text, which is null when
							// called from insertCommitStatusAccept.
							newElem.setGID(accepted ? GID_VALUE_FOR_COMMIT : GID_VALUE_FOR_REJECT);
							XmlCursor curr = newElem.newCursor();
							curr.setTextValue(_reason);
							curr.dispose();
						}

					}
				}
			}
		}
	}
}
