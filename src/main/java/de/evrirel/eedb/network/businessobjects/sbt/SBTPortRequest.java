/*
 * Turns an AUTOSAR document holding a signal-port request into a model that later creates
 * requirement objects and port configuration connections. parseData classifies the request as
 * protection, security or communication, then fills only that type's fields and collects the
 * nested scope packages. newRequirement, the getters and createPortConnections all read the state
 * that parseData leaves behind. Before parseData runs, portRequiremetType is null, so the switch
 * in newRequirement would throw a NullPointerException, and scopes is null, so
 * createPortConnections adds nothing.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.LOG;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlRuntimeException;
import org.autosar.x322.AUTOSARDocument;

/**
 * Model for SBT port requests
 */
public class SBTPortRequest extends SBTRequest {

    private static final String ECU = "/ECU/SHORT-NAME";
    private static final String I_SIGNAL_TRIGGERING = "/I-SIGNAL-TRIGGERING";
    private static final String TRIG_REF = "/I-SIGNAL-TRIGGERINGS/I-SIGNAL-TRIGGERING/I-SIGNAL-PORT-REFS/I-SIGNAL-PORT-REF";
    private static final String EVENT = "Event";
    private static final String INHIBIT_TIME = "InhibitTime";
    private static final String INTERNAL_SIGNAL = "InternalSignal";
    private static final String PROTOCOLS = "Protocols";
    private static final String PROTOCOL = "Protocol";
    private static final String ACTIVE_REP = "ActiveRepetition";
    private static final String CYCLE_TIME = "/CYCLIC-TIMING/REPEATING-TIME/VALUE";
    private static final String CYCLE_TIME_FAST = "/EVENT-CONTROLLED-TIMING/REPETITION-PERIOD/VALUE";
    private static final String NR_OF_REPETIONS = "/EVENT-CONTROLLED-TIMING/NUMBER-OF-REPEATS";
    private static final String INACTIVE_VALUE = "InactiveValue";
    private static final String OVERRIDE = "Override";
    /**
     * Locates the sub-packages of the package named Scopes; findElementsRecursively applies it
     * again at each level to reach nested scopes.
     */
    private static final String SCOPE = "/AR-PACKAGE[SHORT-NAME='Scopes']/SUB-PACKAGES/AR-PACKAGE";
    /**
     * Format template whose %s is filled with a signal port's short name taken from a scope's port
     * reference.
     */
    private static final String DIRECTION = "/ELEMENTS/ECU-INSTANCE/CONNECTORS/COMMUNICATION-CONNECTOR/ECU-COMM-PORT-INSTANCES/SIGNAL-PORT[SHORT-NAME='%s']/COMMUNICATION-DIRECTION";
    private static final String INCLUDE = "INCLUDE";
    private static final String OVERRIDE_LOCATION = "/AR-PACKAGE/ELEMENTS/COMMUNICATION-CLUSTER/PHYSICAL-CHANNELS/PHYSICAL-CHANNEL/I-SIGNAL-TRIGGERINGS/I-SIGNAL-TRIGGERING";
    private static final String ABSICHERUNG = "Absicherung";
    private static final String BEGRUENDUNG = "Begruendung";
    private static final String ASIL_STRING = "ASIL";
    private static final String FBLOCK = "/AR-PACKAGE[SHORT-NAME='FunctionBlocks']/SUB-PACKAGES/AR-PACKAGE/SHORT-NAME";
    private static final String INITIAL_VALUE = "Initvalue";
    private static final String KLEMME_15_AUS = "Terminal15_Enum";

    private String sendType;
    private BigDecimal cycleTime;
    private BigDecimal cycleTimeFast;
    private BigDecimal inhibitTime;
    private Integer nrOfRepetition;
    private Integer activeRepetitions;
    private Integer inactiveValue;
    private XmlObject[] scopes;
    private String reason;
    private String asil;
    private boolean isInternalSignal;
    /**
     * Set only by calcTypeAndReturnTypeSpecificElement; it decides which fields parseData fills
     * and which subclass newRequirement builds.
     */
    private PORT_REQUIREMENT_TYPES portRequiremetType;
    private BigInteger initValue;
    private AbstractTransfer.KLEMME15AUS klemme15Aus;
    private XmlObject xmlServiceProtocols;

    /**
     * Porttypes
     */
    public enum PORT_REQUIREMENT_TYPES {
        PROTECTION("Absicherungsrelevanz"),
        SECURITY("Securityrelevanz"),
        COMMUNICATION("");

        private String gidName;

        private PORT_REQUIREMENT_TYPES(String name) {
            this.gidName = name;
        }

        public String getGidName() {
            return gidName;
        }
    }

    /**
     * Constuctor
     *
     * @param autosarDoc
     */
    public SBTPortRequest(AUTOSARDocument autosarDoc) {
        super(autosarDoc);
    }

    @Override
    public void validate(Factory factory) throws SBTImportFailedInvalidDocumentException {
        super.validate(factory);

        if (!isNewAutosarDocument()) {
            if (getEcuName() == null) {
                throw new SBTImportFailedInvalidDocumentException("ECU-Referenz fehlt!");
            }

            // Export IDs are compared as strings, so export ID 42 matches stored requirements
            // whose export-id attribute is "42", and the error message lists every match.
            Collection existing = findPortRequirements(factory, getExportID());
            if (!existing.isEmpty()) {
                throw new SBTImportFailedInvalidDocumentException("Signalverwendungs-Antrag existiert bereits in " + CollectionsOps.insertSeparator(existing, ",") + "!");
            }
        } else {
            new NewSBTValidations(autosarDoc).validateFile();
        }
    }

    /**
     * Parse the XML and fill the member variables
     *
     * @throws SBTImportFailedInvalidDocumentException
     */
    @Override
    protected void parseData() throws SBTImportFailedInvalidDocumentException {
        super.parseData();

        try {
            // For PROTECTION and SECURITY the returned element is the type's SDG block, read via
            // the element overloads; COMMUNICATION reads from the whole document instead.
            XmlObject xmlElement = calcTypeAndReturnTypeSpecificElement();
            switch (portRequiremetType) {
                case PROTECTION:
                    asil = getSdGidElementText(xmlElement, ASIL_STRING);
                    reason = getSdGidElementText(xmlElement, BEGRUENDUNG);
                    break;
                case SECURITY:
                    reason = getSdGidElementText(xmlElement, BEGRUENDUNG);
                    break;
                case COMMUNICATION:
                    sendType = getSdGidElementText(EVENT);
                    inhibitTime = getValueAsBigDecimal(getSdGidElementText(INHIBIT_TIME));
                    activeRepetitions = getValueAsInteger(getSdGidElementText(ACTIVE_REP));
                    cycleTime = getValueAsBigDecimal(getElementText(CYCLE_TIME), null);
                    cycleTimeFast = getValueAsBigDecimal(getElementText(CYCLE_TIME_FAST), null);
                    nrOfRepetition = getValueAsInteger(getElementText(NR_OF_REPETIONS));
                    inactiveValue = getValueAsInteger(getSdGidElementText(INACTIVE_VALUE));
                    isInternalSignal = getValueAsBoolean(getSdGidElementText(INTERNAL_SIGNAL));
                    klemme15Aus = getKlemme15(getSdGidElementText(KLEMME_15_AUS));
                    initValue = getValueAsBigInteger(getSdGidElementText(INITIAL_VALUE));
                    xmlServiceProtocols = findSdgGidElement(PROTOCOLS);
                    break;
                // calcTypeAndReturnTypeSpecificElement always assigns one of the three constants,
                // so this branch is reached only if the enum gains a constant.
                default:
                    throw new SBTImportFailedInvalidDocumentException("Could not resolve SBT Port request type");
            }

            // Scopes are collected for every request type, not only for communication requests.
            parseScopes();

        } catch (XmlRuntimeException e) {
            LOG.logger().debug("Invalid XML data !", e);
            throw new SBTImportFailedInvalidDocumentException("Invalid XML data !");
        }
    }

    /**
     * Checks types in declaration order, so PROTECTION wins over SECURITY when both blocks exist
     * with Absicherung set to "true" (case-insensitive, so "TRUE" also counts). If neither
     * qualifies, the type falls back to COMMUNICATION and the whole document is returned.
     */
    private XmlObject calcTypeAndReturnTypeSpecificElement() {

        for (PORT_REQUIREMENT_TYPES type : SBTPortRequest.PORT_REQUIREMENT_TYPES.values()) {
            if (!type.equals(PORT_REQUIREMENT_TYPES.COMMUNICATION)) {
                XmlObject xmlObject = findSdgGidElement(type.getGidName());
                if (xmlObject != null && "true".equalsIgnoreCase(getSdGidElementText(xmlObject, ABSICHERUNG))) {
                    portRequiremetType = type;
                    return xmlObject;
                }
            }
        }
        portRequiremetType = PORT_REQUIREMENT_TYPES.COMMUNICATION;
        return autosarDoc;

    }

    /**
     * Parses all Sub Packages from Scopes package
     */
    private void parseScopes() {
        // Starts at the document root; the root itself is left out, so scopes holds only real
        // scope packages in depth-first pre-order.
        List<XmlObject> scopeList = findElementsRecursively(autosarDoc);
        scopes = new XmlObject[scopeList.size()];
        for (int i = 0; i < scopeList.size(); i++) {
            scopes[i] = scopeList.get(i);
        }
    }

    /**
     * Searches in the current node for AUTOSAR sub packages.
     *
     * @param node
     * @return List of XmlObjects. If node is not an instance of type AUTOSARDocument, the node itself is also in List
     */
    private List<XmlObject> findElementsRecursively(final XmlObject node) {
        // Recursion stops at a package that has no Scopes sub-packages. Example: Scopes holding A,
        // where A holds Scopes with B, yields [A, B].
        XmlObject[] nextscopes = findElements(node, SCOPE);
        List<XmlObject> result = new ArrayList<>();
        if (!(node instanceof AUTOSARDocument)) {
            result.add(node);
        }

        for (XmlObject nextscope : nextscopes) {
            result.addAll(findElementsRecursively(nextscope));
        }
        return result;
    }

    @Override
    public String getSignalName() {
        // Returns the last path segment of SIGNAL-REF, e.g. "/Pkg/Sig" gives "Sig". With no slash,
        // or with a trailing slash, the whole text is returned; a missing or empty reference gives
        // null.
        String subText = getElementText("/I-SIGNAL-TRIGGERING/SIGNAL-REF");
        if ((subText != null) && !subText.isEmpty()) {
            int start = subText.lastIndexOf('/') + 1;
            return (start > 0) && (subText.length() > start) ? subText.substring(start) : subText;
        } else {
            return null;
        }
    }

    public String getEcuName() {
        return getElementText(ECU);
    }

    public String getFBlockName() {
        return getElementText(FBLOCK);
    }

    /**
     * A request counts as a port request only when an I-SIGNAL-TRIGGERING element is present.
     */
    protected boolean isPortRequest() {
        return (findElement(I_SIGNAL_TRIGGERING) != null);
    }

    @Override
    public AbstractRequirement newRequirement() {
        switch (portRequiremetType) {
            case PROTECTION:
                return new ProtectionPortRequirement(this);
            case SECURITY:
                return new SecurityPortRequirement(this);
            case COMMUNICATION:
                return new CommunicationPortRequirement(this);
            default:
                return null;
        }
    }

    public String getSendType() {
        return sendType;
    }

    public BigDecimal getCycleTime() {
        return cycleTime;
    }

    public BigDecimal getCycleTimeFast() {
        return cycleTimeFast;
    }

    public BigDecimal getInhibitTime() {
        return inhibitTime;
    }

    public Integer getNrOfRepetition() {
        return nrOfRepetition;
    }

    public Integer getActiveRepetitions() {
        return activeRepetitions;
    }

    public Integer getInactiveValue() {
        return inactiveValue;
    }

    /**
     * A scope without any I-SIGNAL-TRIGGERING yields null from getScopeInclude and is skipped. The
     * direction may be null when it cannot be resolved. An unknown scope name makes
     * isDeleteRequest throw, which aborts the loop.
     */
    public void createPortConnections(AbstractPortRequirement req) {
        if (scopes != null && scopes.length > 0) {
            for (XmlObject x : scopes) {
                Boolean inc = getScopeInclude(x);
                if (inc != null) {
                    String scope = getScopeShortcut(x);
                    boolean delete = isDeleteRequest(scope);
                    req.addConfigConnection(new PortConfigConnection(scope, getScopeDirection(x), inc, delete));
                }
            }
        }
    }

    /**
     * Only the first triggering is examined because both branches return. An empty or missing
     * Override means include; otherwise only a case-insensitive "INCLUDE" gives true, so "include"
     * gives true and "Exclude" gives false. Null means no triggering was found.
     */
    private Boolean getScopeInclude(XmlObject x) {
        XmlObject[] y = findElements(x, OVERRIDE_LOCATION, false);
        for (XmlObject xmlObject : y) {
            String s = getSdGidElementText(xmlObject, OVERRIDE);
            if ((s != null) && !s.isEmpty()) {
                return s.toUpperCase().equals(INCLUDE);
            } else {
                return Boolean.TRUE;
            }
        }
        return null;
    }

    /**
     * The direction text must equal a Direction constant's name exactly, case included; any other
     * text gives null.
     */
    private PortConfigConnection.Direction getScopeDirection(XmlObject x) {
        String s = getDirection(x);
        if (s == null) {
            return null;
        }

        for (PortConfigConnection.Direction d : PortConfigConnection.Direction.values()) {
            if (d.name().equals(s)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Strips the port reference to its last segment, e.g. "/Ports/P1" gives "P1", then looks that
     * signal port up in the whole document rather than inside the scope.
     */
    private String getDirection(XmlObject x) {
        String portRef = getElementText(x, TRIG_REF);
        String ref = portRef != null ? portRef.substring(portRef.lastIndexOf('/') + 1, portRef.length()) : null;
        return ref != null ? getElementText(String.format(DIRECTION, ref)) : null;
    }

    private String getScopeShortcut(XmlObject x) {
        return getElementText(x, "SHORT-NAME");
    }

    /**
     * exportID must not be null, because toString is called on it.
     */
    public static Collection findPortRequirements(Factory fct, Integer exportID) {
        return fct.readAllObjectsWithAttribute(AbstractPortRequirement.class, AbstractRequirement.EXPORT_ID_REF, exportID.toString());
    }

    /**
     * Throws IllegalArgumentException when no top-level package carries the scope name. It returns
     * true only when the Request value is exactly "Delete", case-sensitive.
     */
    private boolean isDeleteRequest(String _configName) {
        XmlObject pack = findElement(String.format("/AR-PACKAGE[SHORT-NAME='%s']", _configName));
        if (pack == null) {
            throw new IllegalArgumentException("Package for config \"" + _configName + "\" not found!");
        }

        String s = getSdGidElementText("Request");
        return "Delete".equals(s);
    }

    public final String getReason() {
        return reason;
    }

    public final String getAsil() {
        return asil;
    }

    public final boolean isInternalSignal() {
        return isInternalSignal;
    }

    public BigInteger getInitValue() {
        return initValue;
    }

    public AbstractTransfer.KLEMME15AUS getKlemme15Aus() {
        return klemme15Aus;
    }

    /**
     * Matches each constant name as a case-insensitive substring of the text, in declaration
     * order, so the first constant that matches wins. Null, empty or unmatched text all give
     * GUELTIGER_WERT.
     */
    private AbstractTransfer.KLEMME15AUS getKlemme15(String s) {
        if ((s != null) && !s.isEmpty()) {
            for (AbstractTransfer.KLEMME15AUS k : AbstractTransfer.KLEMME15AUS.values()) {
                if (s.toLowerCase().indexOf(k.name().toLowerCase()) != -1) {
                    return k;
                }
            }
            return AbstractTransfer.KLEMME15AUS.GUELTIGER_WERT;
        } else {
            return AbstractTransfer.KLEMME15AUS.GUELTIGER_WERT;
        }
    }

    /**
     * Builds a new HashSet on each call, so duplicate protocol texts collapse and order is not
     * kept. It returns an empty list when there is no Protocols block or no Protocol entries.
     */
    public final Collection<String> getServiceProtocols() {

        XmlObject[] xmlProtocols = (xmlServiceProtocols == null) ? null : findSdGidElements(xmlServiceProtocols, PROTOCOL);
        if (CollectionsOps.isEmpty(xmlProtocols)) {
            return Collections.emptyList();
        }

        Collection<String> coll = new HashSet<>();
        for (XmlObject p : xmlProtocols) {
            coll.add(getTextValue(p));
        }
        return coll;
    }
}
