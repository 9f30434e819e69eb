/*
 * Imports one FIBEX signal either as a MOST parameter or as a plain signal, depending on whether
 * the parameter map already holds an entry for the signal's id. For a parameter it sets the name
 * and description, resolves the coding and passes the rest to the importer registered for the
 * signal's schema class, falling back to a default importer. A plain signal gets its name,
 * description, bit length and signedness from its coding. The parameter and signal objects must
 * already exist in the caller's maps and are only filled in here, and parameter type errors are
 * recorded on the import context.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.AbstractSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.ArraySignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.CStreamSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.DefaultSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.MuxSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.NumberSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.SimpleSignalTypeImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.most.signal.StructureSignalTypeImporter;
import de.evrirel.eedb.network.factory.Factory;

import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.ENCODING;
import fibex3.net.asam.xml.LONGNAMEDocument;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPETYPE;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CSTREAMSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.MUXSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.NUMBERSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FibexMOSTParameterImporter extends FibexMOSTImporter {

	public FibexMOSTParameterImporter(Factory pFactory, FibexImportContext pImportContext) {
		super(pFactory, pImportContext);
	}

	/**
	 * The signal's id must be a key in pParameterIdMap or pSignalIdMap, and its CODING-REF must
	 * name an entry in pCodingTypeIdMap. All maps and the set of struct-referenced ids are passed
	 * through to the chosen type importer so that it can resolve nested references.
	 */
	public void importParameter(Map<String, SIGNALTYPE> pId2SignalTypeMap, final SIGNALTYPE pSignalType,
			Map<String, CODINGTYPE> pCodingTypeIdMap, Map<String, MOSTUnit> pMostUnitIdMap,
			Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
			Set<String> paramsReferredFromAStruct) {
		MOSTParameter parameter = pParameterIdMap.get(pSignalType.getID());

		// signals without an associated parameter are imported as plain signals
		if (parameter != null) {
			String signalName = null;
			
			// The first LONG-NAME wins, and the SHORT-NAME is used only when there is no
			// LONG-NAME.
			Iterator<LONGNAMEDocument.LONGNAME> longNameIterator = pSignalType.getLONGNAMEList().iterator();
			if (longNameIterator.hasNext()) {
				signalName = longNameIterator.next().getStringValue();
			} else {
				signalName = pSignalType.getSHORTNAME();
			}
			parameter.setName(signalName);

			// The DESC texts are joined with no separator, and the result is empty when there are
			// none.
			StringBuffer descBuffer = new StringBuffer();
			for (DESCDocument.DESC desc : pSignalType.getDESCList()) {
				descBuffer.append(desc.getStringValue());
			}
			parameter.setDescription(descBuffer.toString());

			SIGNALTYPETYPE signalTypeType = pSignalType.getSIGNALTYPE();
			if (signalTypeType != null) {
			    signalTypeType.getTYPE();
			}

			SIGNALTYPE.CODINGREF codingRef = pSignalType.getCODINGREF();
			final String idRef = codingRef.getIDREF();
			CODINGTYPE codingType = pCodingTypeIdMap.get(idRef);

			AbstractSignalTypeImporter importer = null;
			// The importer is the one whose key class equals the signal's runtime class or is a
			// supertype of it, and the first such key in the map's iteration order is taken. For
			// example, a signal whose class implements ARRAYSIGNALTYPE gets
			// ArraySignalTypeImporter.
			for (Class<? extends SIGNALTYPE> signalTypeImporterClass : SIGNAL_TYPE_IMPORTER_MAP.keySet()) {
				final Class<? extends SIGNALTYPE> signalTypeClass = pSignalType.getClass();
				if (signalTypeImporterClass.isAssignableFrom(signalTypeClass)) {
					importer = SIGNAL_TYPE_IMPORTER_MAP
							.get(signalTypeImporterClass);
					break;
				}
			}

			// A signal type whose class matches no registered key, such as a plain SIGNALTYPE,
			// uses the default importer.
			if (importer == null) {
				importer = DefaultSignalTypeImporter.getInstance();
			}
			// A ParameterTypeException is recorded, and the parameter keeps the name and
			// description already set.
			try {
				importer.importParameter(pSignalType, codingType, parameter, pMostUnitIdMap, pParameterIdMap,
						pSignalIdMap, pId2SignalTypeMap, pCodingTypeIdMap, getImportContext(),
						paramsReferredFromAStruct);
			} catch (ParameterTypeException e) {
				getImportContext().addImportException(new FIBEXMOSTImportException(e));
			}
		} else {
		    this.importSignal(pSignalType, pCodingTypeIdMap, pSignalIdMap);
		}
	}

	/**
	 * Fills in a Signal that must already be in pSignalIdMap under the signal's id. Only the
	 * length and signedness are taken from the coding's CODED-TYPE.
	 */
	private void importSignal(final SIGNALTYPE pSignalType, Map<String, CODINGTYPE> pCodingTypeIdMap,
		Map<String, Signal> pSignalIdMap) {
	    Signal signal = pSignalIdMap.get(pSignalType.getID());
		Iterator<LONGNAMEDocument.LONGNAME> longNameIterator = pSignalType.getLONGNAMEList().iterator();
	    String signalName = null;
		if (longNameIterator.hasNext()) {
			signalName = longNameIterator.next().getStringValue();
		} else {
			signalName = pSignalType.getSHORTNAME();
		}
		signal.setName(signalName);
		
	    StringBuffer descBuffer = new StringBuffer();
	    for (DESCDocument.DESC desc : pSignalType.getDESCList()) {
	        descBuffer.append(desc.getStringValue());
	    }
	    signal.setDescription(descBuffer.toString());
	    
	    SIGNALTYPE.CODINGREF codingRef = pSignalType.getCODINGREF();
		final String idRef = codingRef.getIDREF();
		CODINGTYPE codingType = pCodingTypeIdMap.get(idRef);
		CODEDTYPEDocument.CODEDTYPE codedType = codingType.getCODEDTYPE();
		
		signal.setLength(codedType.getBITLENGTH());
		// Any encoding other than SIGNED, including a missing one, marks the signal as unsigned.
		signal.setSigned(ENCODING.SIGNED.equals(codedType.getENCODING()));
	}

	/**
	 * Map of signal type classes to the importers handling them.
	 */
	private static final Map<Class<? extends SIGNALTYPE>, AbstractSignalTypeImporter> SIGNAL_TYPE_IMPORTER_MAP = new HashMap<Class<? extends SIGNALTYPE>, AbstractSignalTypeImporter>();

	static {
		// Runs once when the class loads, so the table is complete before any import runs.
		initialize();
	}

	/**
	 * Six schema classes are registered, each paired with the instance its importer's getInstance
	 * returns.
	 */
	private static void initialize() {
		SIGNAL_TYPE_IMPORTER_MAP.put(ARRAYSIGNALTYPE.class, ArraySignalTypeImporter.getInstance());
		SIGNAL_TYPE_IMPORTER_MAP.put(SIMPLESIGNALTYPE.class, SimpleSignalTypeImporter.getInstance());
		SIGNAL_TYPE_IMPORTER_MAP.put(CSTREAMSIGNALTYPE.class, CStreamSignalTypeImporter.getInstance());
		SIGNAL_TYPE_IMPORTER_MAP.put(NUMBERSIGNALTYPE.class, NumberSignalTypeImporter.getInstance());
		SIGNAL_TYPE_IMPORTER_MAP.put(STRUCTURESIGNALTYPE.class, StructureSignalTypeImporter.getInstance());
		SIGNAL_TYPE_IMPORTER_MAP.put(MUXSIGNALTYPE.class, MuxSignalTypeImporter.getInstance());
	}
}
