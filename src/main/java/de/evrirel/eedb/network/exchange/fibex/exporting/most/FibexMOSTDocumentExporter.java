/*
 * Builds a MOST FIBEX XML document from the function blocks chosen by an export context, checks it
 * against the schema and saves it. prepareExport resets the id manager and loads the blocks into
 * fBlocks. It then creates the FIBEX root with its namespaces and schema location and fills it in
 * a fixed order: project data, stream-case signals, parameter signals, blocks, functions with one
 * PDU per optype, companies, and last clusters and channels. The signal and parameter steps number
 * their objects in the context's id maps, and the function, optype and block exporters receive
 * that context afterwards. All steps share one FibexMOSTExportContext, one XmlBeans document and
 * the exporter objects set in the constructor.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExchangeFileFactory;
import de.evrirel.eedb.network.exchange.UnspecifiedValidationException;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FibexMOSTFunctionExporter;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.CompareTo;
import de.tellevo.util.FileUtils;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.COMPANIESDATADocument;
import fibex3.net.asam.xml.COMPANYDATA;
import fibex3.net.asam.xml.COMPANYDATAREFDocument;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.ENCODING;
import fibex3.net.asam.xml.MODIFICATION;
import fibex3.net.asam.xml.REVISIONTYPE;
import fibex3.net.asam.xml.TEAMMEMBER;
import fibex3.net.asam.xml.fbx.BITCOUNTINGPOLICY;
import fibex3.net.asam.xml.fbx.CHANNELREFDocument;
import fibex3.net.asam.xml.fbx.CLUSTERTYPE;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.PDUTYPE;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.PROJECTTYPE;
import fibex3.net.asam.xml.fbx.REVISEDELEMENTTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.VERSIONTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.most.CSTREAMSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.NUMBERSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.OPTYPETYPE;
import fibex3.net.asam.xml.fbx.most.PDUTRIGGERINGTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

/**
 * Exportiert MOST-FBlöcke nach Fibex (MOST).
 */
public class FibexMOSTDocumentExporter extends FilteredDatabaseExport {

    /**
     * Das Verzeichnis, in dem die Schemata liegen.
     *
     * Die Dateien liegen im classpath, daher wird als Trennzeichen "/" gewählt.
     */
    public static final String SCHEMA_DIR = "/fibex3/schemas/";

    /**
     * Die zu kopierenden Schema-Dateien.
     */
    public static final String[] SCHEMA_FILE_NAMES = { "fibex.xsd",
            "harmonizedObjects.xsd", "fibex4flexray.xsd",
            "fibex4manufacturer.xsd", "fibex4multiplatform.xsd",
            "fibex4can.xsd", "fibex4lin.xsd", "fibex4most.xsd",
            "fibex4ttcan.xsd", "xml.xsd",
            "fibex4cannmASR30.xsd", "fibex4cantpASR30.xsd",
            "fibex4frtpASR30.xsd", "fibex4frnmASR30.xsd", "fibex4nmASR30.xsd",
            "fibex4tpASR30.xsd" };

    /**
     * Codierung im Header
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * xsi - Konstante im Root-Element der Datei
     *
     */
    private static final String XSI = "xsi";

    /**
     * Konstante im Root-Element der Datei
     *
     */
    private static final String SCHEMA_LOCATION = "schemaLocation";

    /**
     * Url der MOST-Schemata; Außerdem enthält diese Konstante den Namen des
     * Schemas für MOST; es wird vorausgesetzt, dass das Schema im selben
     * Verzeichnis liegt wie fibex.xsd.
     *
     */
    private static final String SCHEMA_LOCATION_URL = "http://www.asam.net/xml/fbx/most"
            + " fibex4most.xsd";

    /**
     * Die standardmäßig verwendete Fibex-Version
     *
     */
    private static final String FIBEX_VERSION = "3.1.0";

    /** Fibex-Dokument */
    private FIBEXDocument fibexDocument = FIBEXDocument.Factory.newInstance();

    /**
     * Written as the VERSION attribute of the FIBEX root through VERSIONTYPE.Enum.forString, so it
     * has to be one of the version values of the schema's enumeration.
     */
    private String fibexVersion = FIBEX_VERSION;
    /**
     * Outcome of the validation inside export; stays false until export has run, and isValid
     * returns it.
     */
    private boolean valid;

    /**
     * The sub-exporters below are created in the constructor and can be replaced through their
     * setters before an export; prepareExport reaches each one only through its getter.
     */
    private PROJECTTYPEExporter fProjectTypeExporter;

    private FibexMOSTBlockExporter fibexMostBlockExporter;

    private FibexMOSTFunctionExporter fibexMOSTFunctionExporter;

    private FibexMOSTFunctionOptypeExporter fibexMOSTFunctionOptypeExporter;

    private FibexMOSTParameterExporter fibexMOSTParameterExporter;

    private FibexMOSTUnitsExporter fibexMOSTUnitsExporter;

    /**
     * Erzeugt einen Dokumentexporter.
     *
     * @param proxiedFactory
     *            Ist der Filterproxy um die eigentliche Factory.
     */
    public FibexMOSTDocumentExporter(Factory proxiedFactory) {
        super(proxiedFactory);
        // Each document exporter gets its own set of fresh sub-exporter instances.
        setProjectTypeExporter(new PROJECTTYPEExporter());
        setFibexMostBlockExporter(new FibexMOSTBlockExporter());
        setFibexMOSTFunctionExporter(new FibexMOSTFunctionExporter());
        setFibexMOSTFunctionOptypeExporter(new FibexMOSTFunctionOptypeExporter());
        setFibexMOSTParameterExporter(new FibexMOSTParameterExporter());
        setFibexMOSTUnitsExporter(new FibexMOSTUnitsExporter());
    }

    /**
     * Exportiert die FBlöcke und Funktionen anhand des Filter-Kontextes.
     *
     * @param pContext
     *            Der Filter-Kontext.
     * @param pMostFile
     *            Die MOST-Datei, wird an den Projekt-Exporter weitergereicht.
     * @throws IOException
     */
    public void export(ExportRunResult result, FibexMOSTExportContext pContext,
            File pMostFile) throws IOException {
        // The whole document is built in memory here; nothing is written to disk before
        // validation.
        prepareExport(pContext, pMostFile); // Exportiert die Funktionen!

        // Validation errors go to the run's functional log file, but the document below is saved
        // in either case; only valid records whether it passed.
        valid = this.validate(result);

        XmlOptions xmlOptions = new XmlOptions();
        // Pretty printing and the UTF-8 encoding both affect the written file only, not the
        // document tree.
        xmlOptions.setSavePrettyPrint();

        xmlOptions.setCharacterEncoding(UTF_8);

        // The target file comes from the run result, not from pMostFile, which is only handed to
        // the project exporter.
        getFibexDocument().save(result.exportFile, xmlOptions);
    }

    /**
     * Public so the document can be built without being validated or saved; afterwards it is
     * reachable through getFibexDocument.
     */
    public void prepareExport(FibexMOSTExportContext pContext, File pMostFile) {
        // Runs first so that FibexMOSTIdManager, which every later step calls through static
        // methods, starts from its initial state for this run.
        FibexMOSTIdManager.initialize();

        // Refills fBlocks from the context; every later step reads the blocks through getFBlocks.
        setFBlocks(getFactory(), pContext);

        // fibex and getFibexDocument().getFIBEX() are the same root element.
        FIBEXDocument.FIBEX fibex = getFibexDocument().addNewFIBEX();
        getFibexDocument().getFIBEX().setVERSION(
                VERSIONTYPE.Enum.forString(getFibexVersion()));

        XmlCursor cursor = getFibexDocument().getFIBEX().newCursor();
        // Moves the cursor past the start token of FIBEX, so the namespaces and the attribute
        // below are inserted on the root element itself.
        cursor.toNextToken();
        // Declares the ho, fx and most prefixes once on the root, so child elements of these
        // namespaces use them.
        cursor.insertNamespace("ho", "http://www.asam.net/xml");
        cursor.insertNamespace("fx", "http://www.asam.net/xml/fbx");
        cursor.insertNamespace("most", "http://www.asam.net/xml/fbx/most");
        // für MOST in den Header mit einfügen für MOST.
        cursor
                .insertAttributeWithValue(new QName(
                        "http://www.w3.org/2001/XMLSchema-instance",
                        SCHEMA_LOCATION, XSI), SCHEMA_LOCATION_URL);
        // Releases the cursor; XmlBeans cursors hold resources until disposed.
        cursor.dispose();

        // exportAuthorsAndCompanies later calls getPROJECT() on this root and adds to it, so the
        // project element is expected to exist after this call.
        getProjectTypeExporter().export(getFactory(), fibex, getFBlocks(),
                getFactory().getConfiguration(), pMostFile);

        // Shared containers: every following step appends its elements to these two objects.
        ELEMENTS elements = fibex.addNewELEMENTS();
        PROCESSINGINFORMATION signals = fibex.addNewPROCESSINGINFORMATION();

        // exportiert die Signale aus den Parametern!!
        exportSignals(getFBlocks(), elements, signals, pContext);

        // Reuses the SIGNALS and CODINGS containers that exportSignals may already have created;
        // stream signals therefore come before the parameter signals in the list.
        exportParameters(getFBlocks(), elements, signals,
                pContext);

        // Only adds COMPOSITES when there is at least one block.
        exportFBlocks(getFBlocks(), elements, pContext);

        // Nun alle Funktionen exportieren; NICHT direkt in die Blöcke!!
        exportFunctions(getFBlocks(), elements, signals, pContext);

        exportAuthorsAndCompanies(fibex, pContext);
        
        // Runs after the functions and reads the used channels and PDU ids held in the context.
        exportClustersAndChannels(elements, pContext);
    }

	/**
	 * Writes nothing when no channel is used; otherwise one cluster with fixed name, speed, bit
	 * order, counting policy and protocol, plus one CHANNEL per used channel, each referenced from
	 * the cluster by the same id. The PDU-triggering counter is shared across channels, so ids
	 * stay unique: a first channel with two PDUs gets numbers 0 and 1, and a second channel with
	 * one PDU gets 2.
	 */
	private void exportClustersAndChannels(ELEMENTS elements,
			FibexMOSTExportContext pContext) {
		Set<OptypeCall.Channel> usedChannels = pContext.getUsedChannels();
        if ( !usedChannels.isEmpty() ) {
    		// Ein Cluster mit einem Channel-Element für jeden genutzten Channel
    		ELEMENTS.CHANNELS channelsElement = elements.addNewCHANNELS();
    		ELEMENTS.CLUSTERS clustersElement = elements.addNewCLUSTERS();
    		CLUSTERTYPE cluster = clustersElement.addNewCLUSTER();
    		String clusterId = FibexMOSTIdManager.getClusterId();
			cluster.setID(clusterId);
			String shortName = "MOSTCluster";
			cluster.setSHORTNAME(shortName);
			cluster.addNewLONGNAME().setStringValue(shortName);
			// Speed auf 25 MBits setzen
			cluster.setSPEED(new BigInteger("25000000"));
            cluster.setISHIGHLOWBITORDER(true);
            cluster.setBITCOUNTINGPOLICY(BITCOUNTINGPOLICY.MONOTONE);
            cluster.setPROTOCOL("MOST");
			
    		CLUSTERTYPE.CHANNELREFS channelRefs = cluster.addNewCHANNELREFS();
			int pduTriggeringsGlobalCounter = 0;
            for (OptypeCall.Channel channel : usedChannels) {
    			// changeType gives the element the MOST channel type so the MOST-specific
    			// CHANNEL-TYPE setter exists; only the returned object may be used afterwards.
    			CHANNELTYPE channelType = (CHANNELTYPE)channelsElement.addNewCHANNEL().changeType(CHANNELTYPE.type);
                String channelId = FibexMOSTIdManager.getChannelId(channel);
    			channelType.setID(channelId );
    			channelType.setSHORTNAME(FibexMOSTIdManager.convertShortName(channel.getName()));
    			channelType.addNewLONGNAME().setStringValue(channel.getName());
    			// getChannelType yields null for a null or an unlisted channel, and that null is
    			// passed to the setter.
    			channelType.setCHANNELTYPE(getChannelType(channel));
    			
    			// Fully qualified because the simple name CHANNELTYPE is imported for the MOST
    			// type.
    			fibex3.net.asam.xml.fbx.CHANNELTYPE.PDUTRIGGERINGS pduTriggerings = channelType.addNewPDUTRIGGERINGS(); 
    			Set<String> pduIds = pContext.getPduIds(channel);
    			for (String pduId : pduIds) {
    				PDUTRIGGERINGTYPE pduTriggeringType = (PDUTRIGGERINGTYPE)pduTriggerings.addNewPDUTRIGGERING().changeType(PDUTRIGGERINGTYPE.type); 
    				pduTriggeringType.addNewPDUREF().setIDREF(pduId );
    				// Post-increment: the first triggering of the whole run gets number 0.
    				pduTriggeringType.setID(FibexMOSTIdManager.getPduTriggeringId(pduTriggeringsGlobalCounter++));
    			}

    			CHANNELREFDocument.CHANNELREF channelRef = channelRefs.addNewCHANNELREF(); 
				// The cluster refers to each channel by the id it was just given.
				channelRef.setIDREF(channelId);
    		}
        }
	}

	/**
	 * One-to-one mapping by constant name for the four listed channels; null for a null channel
	 * and for any other constant.
	 */
	private CHANNELTYPE.CHANNELTYPE2.Enum getChannelType(OptypeCall.Channel pChannel) {
		if (pChannel == null) {
			return null;
		}
		if (pChannel == OptypeCall.Channel.CONTROL) {
			return CHANNELTYPE.CHANNELTYPE2.CONTROL;
		}
		if (pChannel == OptypeCall.Channel.ETHERNET) {
			return CHANNELTYPE.CHANNELTYPE2.ETHERNET;
		}
		if (pChannel == OptypeCall.Channel.MOST_HIGH) {
			return CHANNELTYPE.CHANNELTYPE2.MOST_HIGH;
		}
		if (pChannel == OptypeCall.Channel.OTHER) {
			return CHANNELTYPE.CHANNELTYPE2.OTHER;
		}
		return null;
	}

	/**
	 * Adds a single COMPANIESDATA element, and only if the context holds company names. Companies
	 * are written in sorted name order; each gets the manufacturer role, and name, id and team
	 * members only when its name is non-empty. Members are matched to a company by equal company
	 * name, so the member list is scanned once per company.
	 */
	private void exportAuthorsAndCompanies(FIBEXDocument.FIBEX pFibex, FibexMOSTExportContext pContext) {
		if ( !pContext.getCompanyNames().isEmpty() ) {
			PROJECTTYPE projectType = pFibex.getPROJECT();
			// Es soll nur ein COMPANIES-Element erzeugt werden
			COMPANIESDATADocument.COMPANIESDATA projectDatas = 
				projectType.addNewCOMPANIESDATA();
			// sortiert anlegen
			for (String companyName : new TreeSet<String> (pContext.getCompanyNames()) ) {
				COMPANYDATA companyData = projectDatas.addNewCOMPANYDATA();
                companyData.setROLE(COMPANYDATA.ROLE.MANUFACTURER);

                if ( companyName != null  &&  companyName.length() > 0 ) {				
    				companyData.setSHORTNAME(FibexMOSTIdManager.convertShortName(companyName));
    				companyData.addNewLONGNAME().setStringValue(companyName);
    				companyData.setID(FibexMOSTIdManager.getCompanyId(pContext, companyName));
    				
        			// Nun alle zugehörigen Bearbeiter suchen
    				if ( !pContext.getCompanyMembers().isEmpty() ) {
	        			for (FibexMOSTExportContext.CompanyMember companyMember : pContext.getCompanyMembers()) {
	        				if ( companyMember.getCompanyName() != null  &&
	        						companyMember.getCompanyName().equals(companyName) ) {
	        					String companyMemberName = companyMember.getMemberName();
	        					if ( companyMemberName != null  &&  companyMemberName.length() > 0 ) {
	        						// TEAMMEMBERS is created on the first matching member, so a
	        						// company without members gets no empty container.
	        						COMPANYDATA.TEAMMEMBERS teamMembers = companyData.getTEAMMEMBERS();
	        						if ( teamMembers == null ) {
	        							teamMembers = companyData.addNewTEAMMEMBERS();
	        						}
	        						TEAMMEMBER teamMember = teamMembers.addNewTEAMMEMBER();
	        						teamMember.setSHORTNAME(FibexMOSTIdManager.convertShortName(companyMemberName));
	        						teamMember.addNewLONGNAME().setStringValue(companyMemberName);
	        						// Member ids come from the company name and the member name,
	        						// so the same member name under two companies yields two
	        						// separate entries.
	        						teamMember.setID(FibexMOSTIdManager.getCompanyMemberId(pContext, companyMember.getCompanyName(), companyMember.getMemberName()));
	        					}
	        				}
	        			}
	        		}
        		}
			}
		}
	}

	/**
	 * Collects the functions of all blocks for the current configuration (a HashSet drops
	 * functions shared by blocks), then their parameters, then the signals of every stream case.
	 * The TreeSet orders the signals by their natural order and drops duplicates; they are then
	 * numbered from 0 in that order into the context's signal id map. For example three sorted
	 * signals get 0, 1 and 2, and that number is part of the signal id and coding id of each.
	 */
	private void exportSignals(SortedSet<MOSTFBlock> pBlocks, ELEMENTS pElements, PROCESSINGINFORMATION pSignals, FibexMOSTExportContext pContext) {
		Set<AbstractFunction> mostFunctions = new HashSet<AbstractFunction>();
		for (final MOSTFBlock block : pBlocks) {
			mostFunctions.addAll(block.getFunctions(pContext.getFactory().getConfiguration()));
		}
		Set<AbstractParameter> allParameter = new HashSet<AbstractParameter>();
		for (final AbstractFunction function : mostFunctions) {
			allParameter.addAll(function.getAllParameters());
		}

		SortedSet<Signal> allSignals = new TreeSet<Signal>();
		for (final AbstractParameter parameter : allParameter) {
			// Only stream parameters carry signals, inside their stream cases; all other
			// parameters contribute none.
			if ( parameter.getProperty() instanceof ParameterStreamProperty ) {
				final ParameterStreamProperty params = (ParameterStreamProperty) parameter.getProperty();
				for (final Object streamCaseObj : params.getStreamCases()) {
					// The stream cases come back untyped, hence the cast.
					final ParameterStreamCase streamCase = (ParameterStreamCase) streamCaseObj;
					allSignals.addAll(streamCase.getSignals());
				}
			}
		}

		if (!allSignals.isEmpty()) {
			int signalNum = 0;
			for (final Signal signal : allSignals) {
				pContext.getSignalIdMap().put(signal, signalNum++);
			}
			// Get-or-add, because exportParameters later writes into the same SIGNALS and CODINGS
			// containers.
			ELEMENTS.SIGNALS signals = pElements.getSIGNALS();
			if ( signals == null ) {
				signals = pElements.addNewSIGNALS();
			}
			CODINGS codings = pSignals.getCODINGS();
			if ( codings == null ) {
				codings = pSignals.addNewCODINGS();
			}

			for (final Signal signal : allSignals) {								
				SIGNALTYPE signalType = signals.addNewSIGNAL();
				// str - Signal
				STRUCTURESIGNALTYPE str_signal = (STRUCTURESIGNALTYPE)signalType.changeType
					(STRUCTURESIGNALTYPE.type);
				str_signal.setID(FibexMOSTIdManager.getSignalId(signal, pContext.getSignalIdMap().get(signal) ));
				str_signal.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.STREAM);
				DESCDocument.DESC signalDesc = str_signal.addNewDESC();
				signalDesc.setStringValue(signal.getDescription());
				final String signalName = signal.getName();
				str_signal.setSHORTNAME(FibexMOSTIdManager.convertShortName(signalName));
				// SHORTNAME is always set, LONGNAME only for a non-empty name; length() here needs
				// a non-null name.
				if ( signalName.length() > 0 ) {
					str_signal.addNewLONGNAME().setStringValue(signalName);
				}
				SIGNALTYPE.CODINGREF codingRef = str_signal.addNewCODINGREF();
				// The STRUCTURE element is added empty.
				str_signal.addNewSTRUCTURE();
				// The same coding id is written into CODINGREF and as the ID of the new CODING,
				// which links the signal to its coding.
				String codingId = FibexMOSTIdManager.getSignalCodingId(signal, pContext.getSignalIdMap().get(signal)); 
				codingRef.setIDREF(codingId);
				
				CODINGTYPE coding = codings.addNewCODING();
				coding.setID(codingId);
				coding.setSHORTNAME("StreamSignal");
				CODEDTYPEDocument.CODEDTYPE codedtype = coding.addNewCODEDTYPE();
				codedtype.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
				codedtype.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
				// BITLENGTH is set only when the signal has a length.
				if ( signal.getLength() != null ) {
					codedtype.setBITLENGTH(signal.getLength().intValue());
				}
				if ( signal.isSigned() ) {
					codedtype.setENCODING(ENCODING.SIGNED);
				} else {
					codedtype.setENCODING(ENCODING.UNSIGNED);
				}
			}
		}
	}

	/**
	 * Validiert das Fibex-Dokument.
	 *
	 * @return Die Validierungsfehler.
	 */
	public Collection<LocalizedException> validate() {
		Collection<LocalizedException> errors = new ArrayList<LocalizedException>();
		XmlOptions validateOptions = new XmlOptions();
		// XmlOptions.setErrorListener takes an untyped collection, which validation fills with
		// XmlError objects.
		ArrayList/*<XmlError>*/ errorList = new ArrayList(); // Bei einem Fehler: Liste mit
		// Fehlermeldungen
		validateOptions.setErrorListener(errorList);

		boolean isValid = getFibexDocument().validate(validateOptions); // Jetzt wird
		// validiert
		if ( !isValid ) {
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = (XmlError) errorList.get(i);			

				errors.add(new UnspecifiedValidationException(error.getMessage()));
			}
		}
		return errors;
	}

    /**
     * Validiert das Fibex-Dokument und schreibt etwaige Validierungsfehler in
     * die fachliche Logdatei des Exportlaufs.
     *
     * @param result
     *            Das Ergebnis des Exportlaufs mit der Logdatei.
     * @return ob das Validieren geklappt hat oder nicht
     * @throws IOException
     *             Fehler beim erzeugen der Fehlerdatei.
     */
    public boolean validate(ExportRunResult result) throws IOException {
        XmlOptions validateOptions = new XmlOptions();
        ArrayList/*<XmlError>*/ errorList = new ArrayList(); // Bei einem
        // Fehler: Liste
        // mit
        // Fehlermeldungen
        validateOptions.setErrorListener(errorList);

        boolean isValid = getFibexDocument().validate(validateOptions); // Jetzt
        // wird
        // validiert

        if (!isValid) {
            // Fehlermeldungen in Fehlerdatei schreiben
            PrintWriter errorStreamWriter = null;
            try {
                errorStreamWriter = new PrintWriter(result.functionalLogFile);
                for (int i = 0; i < errorList.size(); i++) {
                    XmlError error = (XmlError) errorList.get(i);
                    errorStreamWriter.write("Fehlermeldung: "
                            + error.getMessage() + FileUtils.LINE_SEPARATOR);
                    errorStreamWriter.write("Stelle: "
                            + error.getCursorLocation().xmlText()
                            + FileUtils.LINE_SEPARATOR + FileUtils.LINE_SEPARATOR);
                }
            } finally {
                // The writer is closed even if writing fails, so the log file is not left open.
                if (errorStreamWriter != null) {
                    errorStreamWriter.close();
                }
            }
        }

        return isValid;
    }

    /**
     * Validiert das Fibex-Dokument und schreibt etwaige Validierungsfehler in
     * die angegebene Datei.
     *
     * @param pErrorFile
     *            Die Datei, in die etwaige Validationfehler geschrieben werden.
     * @return ob das Validieren geklappt hat oder nicht
     * @throws IOException
     *             Fehler beim erzeugen der Fehlerdatei.
     */
    public boolean validate(File pErrorFile) throws IOException {
        XmlOptions validateOptions = new XmlOptions();
        ArrayList/*<XmlError>*/ errorList = new ArrayList(); // Bei einem
        // Fehler: Liste
        // mit
        // Fehlermeldungen
        validateOptions.setErrorListener(errorList);

        boolean isValid = getFibexDocument().validate(validateOptions); // Jetzt
        // wird
        // validiert
        
        if ( !isValid && pErrorFile != null) {
            // Fehlermeldungen in Fehlerdatei schreiben
            FileOutputStream errorStream = null;
            OutputStreamWriter errorStreamWriter = null;
            try {
                errorStream = new FileOutputStream(pErrorFile);
                errorStreamWriter = new OutputStreamWriter(errorStream);
                for (int i = 0; i < errorList.size(); i++) {
                    XmlError error = (XmlError) errorList.get(i);
                    errorStreamWriter.write("Fehlermeldung: "
                            + error.getMessage() + FileUtils.LINE_SEPARATOR);
                    errorStreamWriter.write("Stelle: "
                            + error.getCursorLocation().xmlText()
                            + FileUtils.LINE_SEPARATOR + FileUtils.LINE_SEPARATOR);
                }
            } finally {
                if (errorStreamWriter != null) {
                    try {
                        errorStreamWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return isValid;
    }

	/**
	 * Exportiert alle Parameter der Funktionen sowie die Diskriminator-Parameter
	 * der Streams als Signale.
	 */
	private void exportParameters(SortedSet<MOSTFBlock> pBlocks, 
			ELEMENTS pElements, 
			PROCESSINGINFORMATION pSignals, 
			FibexMOSTExportContext pContext) {
		Set<AbstractFunction> mostFunctions = new HashSet<AbstractFunction>();
		for (MOSTFBlock block : pBlocks) {
			mostFunctions.addAll(block.getFunctions(pContext.getFactory().getConfiguration()));
		}

		SortedSet<AbstractParameter> allParameter = new TreeSet<AbstractParameter>();
		for (final AbstractFunction function : mostFunctions) {

			allParameter.addAll(function.getAllParameters());

			// Die Argumente der Optype-Aufrufe ihrer Funktion zuordnen
			for (OptypeCall optypeCall : function.getOptypeCalls()) {
				for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions()) {
					// First pass: maps each optype call argument object to its function before any
					// number exists.
					pContext.putFunction(optypeCallPosition.getArgument(), function);
				}
			}
		}

		// Für alle Stream-Parameter die Diskriminatoren sammeln.
		Set<AbstractParameter> discriminatorParameters = new HashSet<AbstractParameter>();
		for (final AbstractParameter parameter : allParameter) {
			if ( parameter.getProperty() instanceof ParameterStreamProperty ) {
				final ParameterStreamProperty property = (ParameterStreamProperty) parameter.getProperty();
				if ( property.getDiscriminatorParameter() != null ) {
					discriminatorParameters.add(property.getDiscriminatorParameter());
				}
			}
		}
		// Discriminators that are already in the set are not added twice; new ones take their
		// sorted place and so move the numbers of later parameters.
		allParameter.addAll(discriminatorParameters);

		if (!allParameter.isEmpty()) {
			int parameterNum = 0;
			for (final AbstractParameter parameter : allParameter) {
				pContext.getParameterIdMap().put(parameter, parameterNum++);
			}
			ELEMENTS.SIGNALS signals = pElements.getSIGNALS();
			if ( signals == null ) {
				signals = pElements.addNewSIGNALS();
			}
			CODINGS codings = pSignals.getCODINGS();
			if ( codings == null ) {
				codings = pSignals.addNewCODINGS();
			}

			for (final AbstractParameter parameter : allParameter) {				
				// Signal erzeugen
				// Signaltyp in Abhängigkeit des Parametertyps setzen
				Object signalObject = signals.addNewSIGNAL();
				ParameterProperty parameterProperty = parameter.getProperty();
				if ( parameterProperty instanceof AbstractParameterArrayProperty ) {
					// arr -- Signal
					ARRAYSIGNALTYPE arr_signalType = (ARRAYSIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(ARRAYSIGNALTYPE.type);
				signalObject = arr_signalType;
				}
				if ( parameterProperty instanceof ParameterBitFieldProperty ) {
					// sim -- Signal
					SIMPLESIGNALTYPE sim_signalType = (SIMPLESIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(SIMPLESIGNALTYPE.type);
					signalObject = sim_signalType;
				}
				if ( parameterProperty instanceof ParameterNumberProperty ) {
					// num -- Signal
					NUMBERSIGNALTYPE num_signalType = (NUMBERSIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(NUMBERSIGNALTYPE.type);
					signalObject = num_signalType;
				}
				if ( parameterProperty instanceof ParameterCStreamProperty ) {
					// cts -- Signal
					CSTREAMSIGNALTYPE cts_signalType = (CSTREAMSIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(CSTREAMSIGNALTYPE.type);
					signalObject = cts_signalType;
				}
				if ( parameterProperty instanceof AbstractParameterRecordProperty ) {
					// str -- Signal
					STRUCTURESIGNALTYPE str_signalType = (STRUCTURESIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(STRUCTURESIGNALTYPE.type);
					signalObject = str_signalType;
				}
				// Stream parameters become structure signals, like records.
				if ( parameterProperty instanceof ParameterStreamProperty ) {
					// str -- Signal
					STRUCTURESIGNALTYPE str_signalType = (STRUCTURESIGNALTYPE) ((SIGNALTYPE) signalObject).
						changeType(STRUCTURESIGNALTYPE.type);
					signalObject = str_signalType;
				}

				// Signal füllen
				getFibexMOSTParameterExporter().export(pSignals, signals, 
						codings, (SIGNALTYPE) signalObject, parameter, 
						pContext.getParameterIdMap().get(parameter), 
						pContext.getParameterIdMap(), pContext);
			}
		}
		// Die Argumente der Optype-Aufrufe über ihre Parameter-Id ihrer Funktion zuordnen; erst
		// hier, da die Parameter-Nummern nun vergeben sind.
		for (final AbstractFunction function : mostFunctions) {
			for (OptypeCall optypeCall : function.getOptypeCalls()) {
				for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions()) {
					String parameterId = FibexMOSTIdManager.getMOSTParameterId(optypeCallPosition.getArgument(), pContext.getParameterIdMap().get(optypeCallPosition.getArgument()));
					pContext.getParam2FunctionMap().putPartitionElement(parameterId, (MOSTFunction) function);
				}
			}
		}
		// Units are written into the processing information after all parameter signals.
		getFibexMOSTUnitsExporter().export(pSignals, getFactory());
	}

	/**
	 * Exportiert alle Funktionen und, falls es Operationstypen gibt, pro
	 * Operationstyp eine PDU.
	 */
	private void exportFunctions(Collection<MOSTFBlock> pBlocks, 
			ELEMENTS pElements, 
			PROCESSINGINFORMATION pSignals, 
			FibexMOSTExportContext pContext) {
		Map<AbstractParameter, Integer> parameterIdMap = pContext.getParameterIdMap();
		SortedSet<AbstractFunction> mostFunctions = new TreeSet<AbstractFunction>(pContext.getAllExportedFunctions());

		boolean thereIsNoOptypes = true;
		
		if (!mostFunctions.isEmpty()) {			
			ELEMENTS.FUNCTIONS functions = pElements.addNewFUNCTIONS();

			for (AbstractFunction mostFunction : mostFunctions) {
				// The parameter id map from exportParameters lets the function exporter look up
				// the parameter numbers.
				getFibexMOSTFunctionExporter().export(functions, mostFunction, parameterIdMap, pContext);	
				if ( !mostFunction.getOptypes().isEmpty() ) {
					thereIsNoOptypes = false;
				}
			}

			// nur wenn mindestens ein Operationstyp irgendeiner Funktion existiert!
			if ( !thereIsNoOptypes ) {
				// alle PDUs am Schluß
				ELEMENTS.PDUS pdus = pElements.addNewPDUS();
				for (AbstractFunction mostFunction : mostFunctions) {
					MOSTParameter functionParameter = null;
					// Case-sensitive comparisons; a null classification matches none of them,
					// since the literal is the receiver.
					if ( "Record".equals(mostFunction.getFunctionClassificationName()) ) {
						functionParameter = findRecordParameter(mostFunction);
					}
					if ( "Array".equals(mostFunction.getFunctionClassificationName()) ||
							"Dynamic Array".equals(mostFunction.getFunctionClassificationName()) ||
							"Long Array".equals(mostFunction.getFunctionClassificationName()) ||
							"Map".equals(mostFunction.getFunctionClassificationName()) ) {
						functionParameter = findArrayParameter(mostFunction);
					}

					// One set per function, handed to every optype of that function, so the optype
					// exporter sees which ids were already recorded for it.
					Set<String> exportedAccessRestrictionIds = new HashSet<String>();
					// Pro Operationstyp eine PDU
					for (AbstractOptype optype : new TreeSet<AbstractOptype>( mostFunction.getOptypes()) ) {
						PDUTYPE pduType = pdus.addNewPDU();
						OPTYPETYPE optypeType = (OPTYPETYPE) pduType.changeType(OPTYPETYPE.type);
						getFibexMOSTFunctionOptypeExporter().export(pElements, pSignals, optypeType, optype, 
								mostFunction, parameterIdMap, functionParameter, pContext, exportedAccessRestrictionIds);
					}
				}
			}
		}
	}

	/**
	 * Scans the optype call positions in call order and returns the first argument with an array
	 * property, or null if none has one; every argument must be a MOSTParameter or the cast fails.
	 */
	private MOSTParameter findArrayParameter(
			AbstractFunction pMostFunction) {
		for (OptypeCall optypeCall : pMostFunction.getOptypeCalls()) {
			for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions()) {
				MOSTParameter param = (MOSTParameter)optypeCallPosition.getArgument();
				if ( param.getProperty() instanceof ParameterArrayProperty ) {
					return param;
				}
			}
		}
		return null;
	}

	/**
	 * Like findArrayParameter, but looks for the first argument with a record property.
	 */
	private MOSTParameter findRecordParameter(AbstractFunction pMostFunction) {
		for (OptypeCall optypeCall : pMostFunction.getOptypeCalls()) {
			for (OptypeCallPosition optypeCallPosition : optypeCall.getOptypeCallPositions()) {
				MOSTParameter param = (MOSTParameter)optypeCallPosition.getArgument();
				if ( param.getProperty() instanceof ParameterRecordProperty ) {
					return param;
				}
			}
		}
		return null;
	}

	/**
	 * Exportiert die FBlöcke.
	 *
	 * @param pFBlocks
	 *            Die FBlöcke.
	 * @param pElements
	 *            Das ELEMENTS-Objekt, unter dem die Composites angelegt werden.
	 * @param pContext
	 *            Der Filter-Kontext.
	 */
	private void exportFBlocks(Collection<MOSTFBlock> pFBlocks, 
			ELEMENTS pElements, 
			FibexMOSTExportContext pContext) {
		// No COMPOSITES element is written for an empty block set.
		if (!pFBlocks.isEmpty()) {
			ELEMENTS.COMPOSITES composites = pElements.addNewCOMPOSITES();
			for (MOSTFBlock block : pFBlocks) {
				getFibexMostBlockExporter().export(composites, block, pContext);
			}
		}
	}

	public FIBEXDocument getFibexDocument() {
		return fibexDocument;
	}

	/**
	 * prepareExport adds its FIBEX root to whatever document is set here, so a replacement has to
	 * happen before it runs.
	 */
	public void setFibexDocument(FIBEXDocument pFibexDocument) {
		fibexDocument = pFibexDocument;
	}

	public String getFibexVersion() {
		return fibexVersion;
	}

	/**
	 * Read by prepareExport, so it only takes effect when set before that call.
	 */
	public void setFibexVersion(String pFibexVersion) {
		fibexVersion = pFibexVersion;
	}

	public PROJECTTYPEExporter getProjectTypeExporter() {
		return fProjectTypeExporter;
	}

	public void setProjectTypeExporter(PROJECTTYPEExporter pProjectTypeExporter) {
		fProjectTypeExporter = pProjectTypeExporter;
	}

    /**
     * Kopiert die Schemadateien aus dem classpath in das Exportverzeichnis.
     *
     * @param pExportFile
     *            Die Datei für die Exportdaten, nur, um das Exportverzeichnis
     *            zu erhalten.
     * @throws IOException
     */
    public void writeSchemaFilesToExportDirectoryIfNecessary(File pExportFile)
            throws IOException {
        // The schemas are copied next to the export file because the schemaLocation written into
        // the document names fibex4most.xsd without a path.
        File exportDirectory = pExportFile.getParentFile();

        for (String schemaFileName : SCHEMA_FILE_NAMES) {
            String resource = SCHEMA_DIR + schemaFileName;
            // The leading slash in SCHEMA_DIR makes getResource look up the name from the root of
            // the classpath.
            URL resourceURL = getClass().getResource(resource);
            FileUtils.copyResourceToDirectory(exportDirectory, resourceURL,
                    schemaFileName);
        }
    }

    /**
     * Clears and refills the existing set instead of replacing it, so a set handed in through the
     * public setFBlocks is emptied and reused.
     */
    private void setFBlocks(Factory pProxiedFactory, FibexMOSTExportContext pContext) {
    	fBlocks.clear();
    	fBlocks.addAll(pContext.getAllExportedBlocks(pProxiedFactory));
    }

    /**
     * Returns the live set, not a copy; callers see the refill done by prepareExport.
     */
    public SortedSet<MOSTFBlock> getFBlocks() {
    	return fBlocks;
    }

	public void setFBlocks(SortedSet<MOSTFBlock> pBlocks) {
		fBlocks = pBlocks;
	}

	public FibexMOSTBlockExporter getFibexMostBlockExporter() {
		return fibexMostBlockExporter;
	}

	public void setFibexMostBlockExporter(
			FibexMOSTBlockExporter pFibexMostBlockExporter) {
		fibexMostBlockExporter = pFibexMostBlockExporter;
	}

	/**
	 * Declared down here but still initialised before the constructor body runs, like every field
	 * initialiser.
	 */
	private SortedSet<MOSTFBlock> fBlocks = new TreeSet<MOSTFBlock>();

	public FibexMOSTFunctionExporter getFibexMOSTFunctionExporter() {
		return fibexMOSTFunctionExporter;
	}

	public void setFibexMOSTFunctionExporter(
			FibexMOSTFunctionExporter pFibexMOSTFunctionExporter) {
		fibexMOSTFunctionExporter = pFibexMOSTFunctionExporter;
	}

	public FibexMOSTFunctionOptypeExporter getFibexMOSTFunctionOptypeExporter() {
		return fibexMOSTFunctionOptypeExporter;
	}

	public void setFibexMOSTFunctionOptypeExporter(
			FibexMOSTFunctionOptypeExporter pFibexMOSTFunctionOptypeExporter) {
		fibexMOSTFunctionOptypeExporter = pFibexMOSTFunctionOptypeExporter;
	}

	public FibexMOSTParameterExporter getFibexMOSTParameterExporter() {
		return fibexMOSTParameterExporter;
	}

	public void setFibexMOSTParameterExporter(
			FibexMOSTParameterExporter pFibexMOSTParameterExporter) {
		fibexMOSTParameterExporter = pFibexMOSTParameterExporter;
	}

	/**
	 * Builds a text report with an error section, a warning section and a summary of both counts;
	 * each section appears only when its count is above zero, and the result is empty when there
	 * is neither. An exception that is both warning and error is counted and listed in both
	 * sections. For example, two errors and one warning give two lines under Errors, one under
	 * Warnings, and summary lines with 2 and 1.
	 */
	public static String convertToString(
			Collection<LocalizedException> fibexExportExceptions) {
		StringBuffer errorReportBuffer = new StringBuffer();
		int nErrors = 0;
		int nWarnings = 0;
		for (LocalizedException fibexExportException : fibexExportExceptions) {
			if ( fibexExportException.isWarning() ) {
				nWarnings++;
			}
			if ( fibexExportException.isError() ) {
				nErrors++;
			}
		}
		if ( nErrors > 0 ) {
			errorReportBuffer.
				append(LocalizedException.translate("Errors")).
				append(FileUtils.LINE_SEPARATOR).
				append("======").
				append(FileUtils.LINE_SEPARATOR).
				append(FileUtils.LINE_SEPARATOR);
			for (LocalizedException fibexExportException : fibexExportExceptions) {
				if ( fibexExportException.isError() ) {
					errorReportBuffer.
						append(fibexExportException.getLocalizedMessage()).
						append(FileUtils.LINE_SEPARATOR);
				}
			}
			errorReportBuffer.append(FileUtils.LINE_SEPARATOR);
		}
		if ( nWarnings > 0 ) {
			errorReportBuffer.
				append(LocalizedException.translate("Warnings")).
				append(FileUtils.LINE_SEPARATOR).
				append("======").
				append(FileUtils.LINE_SEPARATOR).
				append(FileUtils.LINE_SEPARATOR);
			for (LocalizedException fibexExportException : fibexExportExceptions) {
				if ( fibexExportException.isWarning() ) {
					errorReportBuffer.
						append(fibexExportException.getLocalizedMessage()).
						append(FileUtils.LINE_SEPARATOR);
				}
			}
			errorReportBuffer.append(FileUtils.LINE_SEPARATOR);
		}
		if ( nErrors > 0  ||  nWarnings > 0 ) {
			errorReportBuffer.
				append(LocalizedException.translate("Summary")).
				append(FileUtils.LINE_SEPARATOR).
				append("=======").
				append(FileUtils.LINE_SEPARATOR);
			errorReportBuffer.
				append(nErrors).
				append(" ").
				append(LocalizedException.translate("Errors")).
				append(FileUtils.LINE_SEPARATOR);
			errorReportBuffer.
				append(nWarnings).
				append(" ").
				append(LocalizedException.translate("Warnings")).
				append(FileUtils.LINE_SEPARATOR);
		}
		return errorReportBuffer.toString();
	}

	/**
	 * @return Ob die exportierte Fibex-Datei valide ist.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Derives the error file from the absolute path of the MOST file through ExchangeFileFactory.
	 */
	public static File getErrorFile(File pMOSTFile) {
        return ExchangeFileFactory.createErrorFileForExchangePath(pMOSTFile.getAbsolutePath());
	}

	private FibexMOSTUnitsExporter getFibexMOSTUnitsExporter() {
		return fibexMOSTUnitsExporter;
	}

	private void setFibexMOSTUnitsExporter(FibexMOSTUnitsExporter pFibexMOSTUnitsExporter) {
		this.fibexMOSTUnitsExporter = pFibexMOSTUnitsExporter;
	}

	/**
	 * Appends one ELEMENTREVISION labelled with the version number. Date and the state "offen" are
	 * set only when the version has a date. A company reference needs a non-empty company name and
	 * a team member reference a non-empty author; both ids come from the same FibexMOSTIdManager
	 * methods that exportAuthorsAndCompanies uses. Modifications are written sorted by date, and
	 * only those with both a non-empty reason and a non-empty change.
	 */
	public static void exportRevisions(REVISEDELEMENTTYPE.ELEMENTREVISIONS pElementRevisions,
			IVersion pVersion, FibexMOSTExportContext pContext) {
		REVISIONTYPE revisionType = pElementRevisions.addNewELEMENTREVISION(); 
		revisionType.setREVISIONLABEL(pVersion.getNumber());
		// Calendar.getInstance uses the default time zone; setTime then puts the version date into
		// it.
		Calendar calendar = Calendar.getInstance();
		if ( pVersion.getDate() != null ) {
			calendar.setTime(pVersion.getDate());
			revisionType.setDATE(calendar);
			revisionType.setSTATE("offen");
		}
		// Outer guard; each inner block checks its own condition again, so a present but empty
		// company or author adds nothing.
		if ( pVersion.getCompany() != null  ||
				pVersion.getAuthor() != null ||
				!pVersion.getModifications().isEmpty() ) {
			if ( pVersion.getCompany() != null  &&  pVersion.getCompany().length() > 0 ) {
				REVISIONTYPE.COMPANYREVISIONINFOS infos = revisionType.addNewCOMPANYREVISIONINFOS();
				REVISIONTYPE.COMPANYREVISIONINFOS.COMPANYREVISIONINFO info = 
					infos.addNewCOMPANYREVISIONINFO(); 
				COMPANYDATAREFDocument.COMPANYDATAREF companyRef = 
					info.addNewCOMPANYDATAREF();
				companyRef.setIDREF(FibexMOSTIdManager.getCompanyId(pContext, pVersion.getCompany()));
			}
			if ( pVersion.getAuthor() != null  &&  pVersion.getAuthor().length() > 0 ) {
				REVISIONTYPE.TEAMMEMBERREF authorRef = revisionType.addNewTEAMMEMBERREF(); 
				// The author id is built from the version's company and author, so it matches a
				// team member entry only for that same company name.
				authorRef.setIDREF(FibexMOSTIdManager.getCompanyMemberId(pContext, pVersion.getCompany(), pVersion.getAuthor()));
			}

			if ( !pVersion.getModifications().isEmpty() ) {
				List<Modification> modificationsList = new ArrayList<Modification>(pVersion.getModifications());
				// Sorts a copy, so the version's own modification collection keeps its order.
				Collections.sort(modificationsList, new Comparator<Modification>() {
					@Override
					public int compare(Modification pO1, Modification pO2) {
						return CompareTo.lexCompareTo( pO1.getDate(), pO2.getDate());
					}
				});
	            for (Modification functionModification : modificationsList) {
	            	if ( functionModification.getReason() != null  &&
	            			functionModification.getReason().length() != 0 &&
	            			functionModification.getChange() != null &&
	            			functionModification.getChange().length() != 0) {
						// MODIFICATIONS is created on the first modification that qualifies, so a
						// revision without such modifications gets no empty container.
						REVISIONTYPE.MODIFICATIONS infos = revisionType.getMODIFICATIONS();
						if ( infos == null ) {
							infos = revisionType.addNewMODIFICATIONS();
						}
						MODIFICATION modification =  infos.addNewMODIFICATION();
						modification.setCHANGE(functionModification.getChange());
						modification.setREASON(functionModification.getReason());
	            	}
				}
			}
		}
	}
}
