/*
 * Writes one MOST function into a FIBEX FUNCTIONS container as a FUNCTION element. The export
 * method copies the identity, names, description, classification and flags. It then calls
 * exportParameters to add one output port per parameter and exportFRAMEREFS to add one PDU
 * reference per optype, and it appends the revisions last. All IDs come from FibexMOSTIdManager,
 * and parameter references depend on the caller's parameter-to-number map. The static
 * FUNCTIONCLASSMAP is filled once when the class loads and turns classification names into FIBEX
 * function classes.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTDocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FUNCPORTTYPE;
import fibex3.net.asam.xml.fbx.FUNCTIONOUTPUTPORTS;
import fibex3.net.asam.xml.fbx.PDUREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALREF;
import fibex3.net.asam.xml.fbx.most.FUNCTIONCLASS;
import fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class for exporting MOST functions to FIBEX
 */
public class FibexMOSTFunctionExporter {
		
	/**
	 * Lookups use the exact classification name string, and a name that is not present leaves
	 * FUNCTIONCLASS unset; the map is public, static and mutable, so every instance shares it.
	 */
	public static final Map<String, FUNCTIONCLASS.Enum> FUNCTIONCLASSMAP = new HashMap<String, FUNCTIONCLASS.Enum>();
	
	static {
		// Runs once when the class is initialized, so the map is filled before any export call.
		init();
	}
	
	/**
	 * Exports one mostFunction to FIBEX.
	 * 
	 * @param pFunctions Parent container to add the functions.
	 * @param pAbstractFunction Function to export.
	 * @param pParameterIdMap provides the id number of each parameter
	 * @param pContext other helping objects
	 */
	public void export(ELEMENTS.FUNCTIONS pFunctions, AbstractFunction pAbstractFunction, Map<AbstractParameter, Integer> pParameterIdMap, FibexMOSTExportContext pContext) {
		
		// Throws ClassCastException for any AbstractFunction that is not a MOSTFunction.
		MOSTFunction mostFunction = (MOSTFunction) pAbstractFunction;
		
		// addNewFUNCTION creates a generic element, and changeType switches it to the MOST
		// FUNCTIONTYPE so the MOST-specific setters below are available.
		FUNCTIONTYPE functionTypeMost = (FUNCTIONTYPE) pFunctions.addNewFUNCTION().changeType(FUNCTIONTYPE.type);
		functionTypeMost.setID(FibexMOSTIdManager.getMOSTFunctionId(mostFunction));
		
		//Add short name
		{
			String mostFunctionName = mostFunction.getName();
			
			// The short name is converted for FIBEX, and the raw name is also kept as LONGNAME
			// when it is not empty; getName must not return null, because its length is read next.
			functionTypeMost.setSHORTNAME(FibexMOSTIdManager.convertShortName(mostFunctionName));
			
			//add LongName
			if(mostFunctionName.length() > 0) {
				
				functionTypeMost.addNewLONGNAME().setStringValue(mostFunctionName);
			}
		}
		
		//Add Description
		if(mostFunction.getDescription() != null &&
			mostFunction.getDescription().length() > 0) {
		
			functionTypeMost.addNewDESC().setStringValue(mostFunction.getDescription());
		}
		
		//Add functionId
		if(mostFunction.getProtocolId() != null) {
			
			functionTypeMost.setFUNCTIONID(mostFunction.getProtocolId());
		}
		
		//Add functionClass
		FUNCTIONCLASS.Enum functionClass = FUNCTIONCLASSMAP.get(mostFunction.getFunctionClassificationName());
		if(functionClass != null) {
			
			functionTypeMost.setFUNCTIONCLASS(functionClass);
		}
		
		if(mostFunction.isWellKnown() != null) {
			
			functionTypeMost.setWELLKNOWN(mostFunction.isWellKnown());
		}
		if(mostFunction.getOccurrence() != null) {
			
			// The occurrence's name is looked up as an OCCURRENCE enumeration string, so it must
			// match one of the schema's values.
			functionTypeMost.setOCCURRENCE(FUNCTIONTYPE.OCCURRENCE.Enum.forString(mostFunction.getOccurrence().getName()));
		}
		
		if(mostFunction.isVirtual() != null) {
			
			functionTypeMost.setVIRTUAL(mostFunction.isVirtual());
		}
		if(mostFunction.getPropertyNotification() != null) {
			
			functionTypeMost.setNOTIFICATION(mostFunction.getPropertyNotification());
		}
		// One FUNCTIONKIND is always written: METHOD when isMethod is true, otherwise PROPERTY.
		if(mostFunction.isMethod()) {
			
			functionTypeMost.setFUNCTIONKIND(FUNCTIONTYPE.FUNCTIONKIND.METHOD);
		}
		else {
			
			functionTypeMost.setFUNCTIONKIND(FUNCTIONTYPE.FUNCTIONKIND.PROPERTY);
		}
		if(mostFunction.getProtocolId() != null) {
			
			functionTypeMost.setFUNCTIONID(mostFunction.getProtocolId());
		}
		
		// Parameter IDs are resolved from pParameterIdMap, so a parameter missing from the map
		// passes null as its number to getMOSTParameterId.
		this.exportParameters(functionTypeMost, mostFunction, pParameterIdMap);

		this.exportFRAMEREFS(functionTypeMost, mostFunction);

		IVersion version = mostFunction;
		// The function itself serves as the IVersion source of its revision history.
		FibexMOSTDocumentExporter.exportRevisions(functionTypeMost.addNewELEMENTREVISIONS(), version, pContext);
	}

	/**
	 * Exports PDUREFS only if the MOSTFunction has Optypes
	 * 
	 * @param pFunctionTypeMost
	 * @param pMostFunction
	 */
	private void exportFRAMEREFS(FUNCTIONTYPE pFunctionTypeMost, MOSTFunction pMostFunction) {

		//If we have at least one Optype
		if(!pMostFunction.getOptypes().isEmpty()) {
			
			//Add PDUREFS
			FUNCTIONTYPE.PDUREFS pduRefs = pFunctionTypeMost.addNewPDUREFS();
			
			//Sort Optypes by their natural order
			Set<AbstractOptype> sortedOptypes = new TreeSet<AbstractOptype>(pMostFunction.getOptypes());
			//Loop over all Optypes to export the right PDU
			for(AbstractOptype optype:sortedOptypes) {
				
				//Export to right PDU
				PDUREFDocument.PDUREF pduRef = pduRefs.addNewPDUREF();
				
				// Each reference points at the ID built for the optype-function pair; the TreeSet
				// uses natural ordering, so optypes that compare as equal collapse into one
				// reference.
				pduRef.setIDREF(FibexMOSTIdManager.getOptypeFunctionId(optype, pMostFunction));
			}
		}
	}

	/**
	 * Adds OUTPUTPORTS only when the function has parameters, with ports numbered in name order;
	 * for example, parameters named B and A give A port 0 and B port 1.
	 */
	private void exportParameters(FUNCTIONTYPE pFunctionTypeMost, MOSTFunction pMostFunction, Map<AbstractParameter, Integer> pParameterIdMap) {

		if(!pMostFunction.getAllParameters().isEmpty()) {
			
			FUNCTIONOUTPUTPORTS outputPorts = pFunctionTypeMost.addNewOUTPUTPORTS();
			
			// Counter for the port IDs; it is incremented after each port, so numbering starts at
			// 0 and has no gaps.
			int portNum = 0;
			
			//One output port per parameter, in name order
			Collection<? extends AbstractParameter> allParameters = pMostFunction.getAllParametersOrderByName();
			for(AbstractParameter parameter : allParameters) {
				
				FUNCPORTTYPE outputPort = outputPorts.addNewOUTPUTPORT();
				
				SIGNALREF parameterRef = outputPort.addNewSIGNALREF();
				// The port references the parameter's signal ID, which is derived from its number
				// in the map.
				parameterRef.setIDREF(FibexMOSTIdManager.getMOSTParameterId(parameter, pParameterIdMap.get(parameter)));
				
				// The port ID combines the function with the running port number, so it is unique
				// within this function.
				outputPort.setID(FibexMOSTIdManager.getFunctionOutputPortId(pMostFunction, portNum));
				
				portNum++;
			}
		}
	}

	/**
	 * Inits the exporter.
	 */
	private static void init() {
	
		FibexMOSTFunctionExporter.initFunctionClassMap();
	}
	
	/**
	 * Creates a map for the Class of the mostFunction.
	 */
	private static void initFunctionClassMap() {
		
		// Keys must match getFunctionClassificationName output exactly, including spaces and case.
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Array", FUNCTIONCLASS.ARRAY);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Bitset", FUNCTIONCLASS.BIT_SET);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Boolfield", FUNCTIONCLASS.BOOL_FIELD);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Container", FUNCTIONCLASS.CONTAINER);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Dynamic Array", FUNCTIONCLASS.DYNAMIC_ARRAY);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Enumeration", FUNCTIONCLASS.ENUMERATION);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Long Array", FUNCTIONCLASS.LONG_ARRAY);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Map", FUNCTIONCLASS.MAP);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Number", FUNCTIONCLASS.NUMBER);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Record", FUNCTIONCLASS.RECORD);
		// The Method and Property variants of Sequence share one FIBEX class, and so do the two
		// Unclassified variants below.
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Sequence Method", FUNCTIONCLASS.SEQUENCE);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Sequence Property", FUNCTIONCLASS.SEQUENCE);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Switch", FUNCTIONCLASS.SWITCH);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Text", FUNCTIONCLASS.TEXT);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Trigger", FUNCTIONCLASS.TRIGGER);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Unclassified Method", FUNCTIONCLASS.UNCLASSIFIED);
		FibexMOSTFunctionExporter.FUNCTIONCLASSMAP.put("Unclassified Property", FUNCTIONCLASS.UNCLASSIFIED);
	}
}
